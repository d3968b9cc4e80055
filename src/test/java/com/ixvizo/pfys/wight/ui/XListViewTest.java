/*
 * Checks that clicking XListView's last row, taken as its load-more footer, reaches the listener's
 * onLoadMore only while pull-load is enabled; the loadMoreCalls field counts those calls.
 */
package com.ixvizo.pfys.wight.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private int loadMoreCalls;

	@Test
	public void footerLoadsMoreOnlyWhenEnabled() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loadMoreCalls++;
			}
		});
		activity.setContentView(list);
		// The footer is taken to be the last position the list reports, after the three strings.
		int footerPos = list.getCount() - 1;
		View footer = list.getAdapter().getView(footerPos, null, list);

		list.setPullLoadEnable(true);
		list.performItemClick(footer, footerPos, footerPos);
		assertEquals(1, loadMoreCalls);
		list.stopLoadMore();

		list.setPullLoadEnable(false);
		list.performItemClick(footer, footerPos, footerPos);
		// The count is still 1 because, with pull-load off, the same click no longer calls
		// onLoadMore.
		assertEquals(1, loadMoreCalls);
	}
}
