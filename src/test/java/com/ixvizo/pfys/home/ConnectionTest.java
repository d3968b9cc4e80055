/*
 * Checks that AppTools.ISWIFI tracks connectivity. It sets a disconnected and then a connected
 * Wi-Fi network on Robolectric's ConnectivityManager shadow, sending CONNECTIVITY_ACTION after
 * each change.
 */
package com.ixvizo.pfys.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixvizo.pfys.config.AppTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's record of the connection (AppTools.ISWIFI) follows the system's connectivity broadcasts. */
public class ConnectionTest extends HomeScreens {

	@Test
	public void theConnectionFlagFollowsTheConnection() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, so the looper must be idled before the
		// flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppTools.ISWIFI);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppTools.ISWIFI);
	}
}
