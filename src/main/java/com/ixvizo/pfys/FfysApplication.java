/*
 * Sets up app-wide services when the process starts: one location client, whose listener copies
 * each non-null fix into PreferenceUtil as latitude and longitude strings, and the image loader
 * configuration.
 */
package com.ixvizo.pfys;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixvizo.pfys.utils.CheckImageLoaderConfiguration;
import com.ixvizo.pfys.utils.PreferenceUtil;

public class FfysApplication extends Application {

	/**
	 * Public and assigned in onCreate, so it is null before then.
	 */
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// 定位：StartActivity 设置参数并开始定位，每次得到的位置都存起来
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	/**
	 * 把定位结果存到 PreferenceUtil，请求头里的 lng/lat 取的就是它
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped, which leaves the last stored coordinates in place.
			if (location == null) {
				return;
			}
			PreferenceUtil.getInstance(FfysApplication.this).setLatitude(
					String.valueOf(location.getLatitude()));
			PreferenceUtil.getInstance(FfysApplication.this).setLongitude(
					String.valueOf(location.getLongitude()));
		}
	}
}
