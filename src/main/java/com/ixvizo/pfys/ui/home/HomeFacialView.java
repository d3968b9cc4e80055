/*
 * Builds a home-page section that inflates its layout into itself and shows the given HomeFacial
 * list in a ListView through HomeFacialAdapter. The constructor stores the list and an offset,
 * then runs findView once. The offset only decides whether the adapter is told that its data
 * changed right after it is attached. The outer layout starts hidden, and the list is made
 * non-focusable before its height is set from its rows.
 */
package com.ixvizo.pfys.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.HomeFacialAdapter;
import com.ixvizo.pfys.bean.HomeFacial;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

/**
 * @Description: 首页每日新话题
 * @FileName: com.ixvizo.pfys.ui.home.HomeFacialView.java
 */
public class HomeFacialView extends LinearLayout {
	private Context mContext;
	private HomeFacialAdapter adapter;
	private ListView home_facial_lv;
	private LinearLayout home_facial_layout;

	private ArrayList<HomeFacial> mFacialList;
	private int offset;
	public HomeFacialView(Context context, ArrayList<HomeFacial> arrayList, int offset) {
		super(context);
		mContext = context;
		this.mFacialList = arrayList;
		this.offset = offset;
		findView();
	}
	
	private void findView() {	
		View view = LayoutInflater.from(mContext).inflate(R.layout.home_facial_view, this,true);
		home_facial_layout = (LinearLayout)view.findViewById(R.id.home_facial_layout);
		home_facial_layout.setVisibility(View.GONE);
		home_facial_lv = (ListView)view.findViewById(R.id.home_facial_lv);	
		adapter = new HomeFacialAdapter(mContext, mFacialList);
		// Both branches attach the same new adapter. A nonzero offset, such as 5, only adds a
		// notifyDataSetChanged call on top of what offset 0 does.
		if(offset == 0){
			home_facial_lv.setAdapter(adapter);			
		}else{
			home_facial_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		// With focus turned off, the list does not take focus away from the views around it.
		home_facial_lv.setFocusable(false);
		ToolsManager.setListViewHeightBasedOnChildren(home_facial_lv,true);
	}
}
