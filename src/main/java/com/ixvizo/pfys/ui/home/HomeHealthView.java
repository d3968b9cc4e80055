/*
 * Builds the home page's skin-health section: it inflates its layout into itself, shows the given
 * list of string maps in a ListView through HomeHealthAdapter, and sizes that list from its rows.
 * Setup runs once from the constructor. The outer layout starts hidden. Tapping that layout opens
 * SkinHealthActivity, while tapping a list item only prints its position.
 */
package com.ixvizo.pfys.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.HomeHealthAdapter;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 首页每日皮肤健康快报
 * @FileName: com.ixvizo.pfys.ui.home.HomeHealthView.java
 */
public class HomeHealthView extends LinearLayout{
	private Context mContext;
	private HomeHealthAdapter adapter;
	private TextView health_name,health_more;
	private ListView home_health_lv;
	private LinearLayout home_health_layout;
	/**
	 * Each row is a String-to-String map that HomeHealthAdapter reads. The view keeps the
	 * reference it was given.
	 */
	private ArrayList<HashMap<String, String>> mHealthList;
	public HomeHealthView(Context context,ArrayList<HashMap<String, String>> healthList) {
		super(context);
		mContext = context;
		mHealthList = healthList;
		findView();
	}

	private void findView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.home_health_view, this, true);
		home_health_layout = (LinearLayout)view.findViewById(R.id.home_health_layout);
		home_health_layout.setVisibility(View.GONE);
		health_name = (TextView)view.findViewById(R.id.health_name);
		health_more = (TextView)view.findViewById(R.id.health_more);
		home_health_lv = (ListView)view.findViewById(R.id.home_health_lv);
		adapter = new HomeHealthAdapter(mContext, mHealthList);
		home_health_lv.setAdapter(adapter);		
		// Runs after setAdapter, so the rows it measures come from mHealthList.
		ToolsManager.setListViewHeightBasedOnChildren(home_health_lv,true);
		
		home_health_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the activity from the context passed to the constructor, so the same
				// context also hosts the new screen.
				mContext.startActivity(new Intent(mContext,SkinHealthActivity.class));				
			}
		});
		home_health_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("点击位置==" + position);
			}

		});
	}
}
