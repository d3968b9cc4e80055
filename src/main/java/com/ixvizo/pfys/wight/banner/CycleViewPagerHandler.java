/*
 * Handler subclass that only stores a Context and adds no message handling.
 */
package com.ixvizo.pfys.wight.banner;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}

}
