/*
 * Builds a home-page section that inflates its own layout, shows the given HomeBargain list in a
 * ListView through HomeBargainAdapter, and sizes that list from its rows. All setup runs once from
 * the constructor through findView, so the list must be filled before the view is constructed. The
 * outer layout starts hidden (GONE). Tapping an item only prints its position.
 */
package com.ixvizo.pfys.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.HomeBargainAdapter;
import com.ixvizo.pfys.bean.HomeBargain;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

/**
 * @Description: 首页特惠优质服务 
 * @FileName: com.ixvizo.pfys.ui.home.HomeBargainView.java 
 */
public class HomeBargainView extends LinearLayout{
	private Context mContext;
	private HomeBargainAdapter adapter;
	private ListView home_bargain_lv;
	private LinearLayout home_bargain_layout;
	
	private ArrayList<HomeBargain> mBargainList;
	public HomeBargainView(Context context,ArrayList<HomeBargain> bargainList) {
		super(context);
		mContext= context;
		mBargainList = bargainList;
		findView();	
	}

	private void findView() {	
		// With this view as root and attachToRoot true, the layout's children are added to this
		// LinearLayout and the returned view is this view itself, so the later lookups search
		// inside it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.home_bargain_view, this,true);
		home_bargain_layout  = (LinearLayout) view.findViewById(R.id.home_bargain_layout);
		home_bargain_layout.setVisibility(View.GONE);
		home_bargain_lv = (ListView)view.findViewById(R.id.home_bargain_lv);
		adapter = new HomeBargainAdapter(mContext, mBargainList);
		home_bargain_lv.setAdapter(adapter);
		// Runs after setAdapter, so the adapter's rows are available when the helper works out the
		// list height.
		ToolsManager.setListViewHeightBasedOnChildren(home_bargain_lv,true);
		home_bargain_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("点击位置bargain=="+position);				
			}
			
		});
		home_bargain_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
}
