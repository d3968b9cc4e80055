/*
 * Reads two coordinates from the intent and shows them as labelled text.
 */
package com.ixvizo.pfys.ui.baidumap;

import android.os.Bundle;
import android.widget.TextView;

import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.TitleManager;

/**
 * 医院位置：显示医生详情页传来的医院经纬度（"lng"、"lat"）。
 */
public class MyLocationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_location);
		new TitleManager(this, "医院位置", true, false, 0);
		// A missing extra reads as 0, so an intent without coordinates shows 经度：0.0 and 纬度：0.0.
		double lng = getIntent().getDoubleExtra("lng", 0);
		double lat = getIntent().getDoubleExtra("lat", 0);
		TextView location_lng_tv = (TextView) findViewById(R.id.location_lng_tv);
		TextView location_lat_tv = (TextView) findViewById(R.id.location_lat_tv);
		location_lng_tv.setText("经度：" + lng);
		location_lat_tv.setText("纬度：" + lat);
	}
}
