/*
 * Updates the shared AppTools.ISWIFI flag on each received broadcast, setting it to the result of
 * NetWork.isConnect for the given context.
 */
package com.ixvizo.pfys.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvizo.pfys.config.AppTools;
import com.ixvizo.pfys.utils.NetWork;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("网络变化");
		if (NetWork.isConnect(context)) {
			AppTools.ISWIFI = true;
		} else {
			AppTools.ISWIFI = false;
		}
	}
}
