package com.ixvizo.pfys;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appNameResolves() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals("凡肤医生", c.getString(R.string.app_name));
    }
}
