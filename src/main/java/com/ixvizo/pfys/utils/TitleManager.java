/*
 * Sets up a shared title bar by finding the title text, back and more views in an Activity or a
 * given View. set() then fills the title and picks icons and visibility for both side buttons from
 * the flag. The same flag later decides in onClick what each button does, and all setup runs
 * inside the constructor.
 */
package com.ixvizo.pfys.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.home.SearchActivity;

public class TitleManager implements View.OnClickListener {
	private View mView;
	private String mTitle;
	/**
	 * set() reads this for icons and onClick reads it for actions, so adding a value means
	 * updating both switches.
	 */
	private int mFlag;
	private boolean mBack;
	private boolean mMore;
	private Activity mActivity;
	public LinearLayout title_more_layout, title_back_layout;
	public TextView main_title_back_iv, main_title_tv;
	public ImageView main_title_more_iv;

	/**
	 * Looks the views up in the Activity's layout, so the content view must already hold them; a
	 * missing id gives null and set() then fails.
	 */
	public TitleManager(Activity mActivity, String mTitle, boolean mBack, boolean mMore, int flag) {
		this.mActivity = mActivity;
		this.mTitle = mTitle;
		this.mFlag = flag;
		this.mBack = mBack;
		this.mMore = mMore;
		initView(mActivity);
	}


	/**
	 * Views come from mView, while resources and click actions still use mActivity.
	 */
	public TitleManager(Activity mActivity, View mView, String mTitle, boolean mBack, boolean mMore, int flag) {
		this.mActivity = mActivity;
		this.mTitle = mTitle;
		this.mFlag = flag;
		this.mBack = mBack;
		this.mMore = mMore;
		this.mView = mView;
		initView(mView);
	}

//	set Content

	@SuppressLint("NewApi")
	private void set(int flag) {

		//title
		if (mTitle.equals("凡肤医生")) {
			// Sizes the text view to the image's minimum size and clears its text so only the
			// image shows; the cast assumes a LinearLayout parent.
			Drawable draw = mActivity.getResources().getDrawable(R.drawable.home_title_pic);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) main_title_tv.getLayoutParams();
			linearParams.height = draw.getMinimumHeight();
			linearParams.width = draw.getMinimumWidth();
			main_title_tv.setLayoutParams(linearParams);
			main_title_tv.setBackgroundResource(R.drawable.home_title_pic);
			main_title_tv.setText("");
		} else {
			main_title_tv.setText(mTitle);
		}
		if (mMore) {
		}
		// Both layouts get clicks even if the more icon is hidden below; flag 0 gives back plus
		// share, 1 search plus more, 2 back plus more, and other values keep current backgrounds.
		if (mBack) {
			main_title_back_iv.setVisibility(View.VISIBLE);
			title_back_layout.setOnClickListener(this);
			title_more_layout.setOnClickListener(this);
			switch (flag) {
				case 0:
					main_title_back_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_back));
					main_title_more_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_share));
					break;
				case 1:
					main_title_back_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_search));
					main_title_more_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_more));
					break;
				case 2:
					main_title_back_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_back));
					main_title_more_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_more));
					break;
			}
		} else {
			main_title_back_iv.setVisibility(View.INVISIBLE);
		}

		// Runs after the back block, so its right icon wins: flag 3 shows search, and any flag but
		// 0 or 3 shows more.
		if (mMore) {
			title_more_layout.setOnClickListener(this);
			main_title_more_iv.setVisibility(View.VISIBLE);
			switch (flag) {
				case 0:
					main_title_more_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_share));
					break;
				case 3:
					main_title_more_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_search));
					break;
				default:
					main_title_more_iv.setBackground(mActivity.getResources().getDrawable(R.drawable.main_title_more));
			}
		} else {
			main_title_more_iv.setVisibility(View.INVISIBLE);
		}
	}


	private void initView(Activity mActivity) {
		title_more_layout = mActivity.findViewById(R.id.title_more_layout);
		title_back_layout = mActivity.findViewById(R.id.title_back_layout);
		main_title_back_iv = mActivity.findViewById(R.id.main_title_back_iv);
		main_title_more_iv = mActivity.findViewById(R.id.main_title_more_iv);
		main_title_tv = mActivity.findViewById(R.id.main_title_tv);
		set(mFlag);
	}

	private void initView(View mView) {
		title_more_layout = mView.findViewById(R.id.title_more_layout);
		title_back_layout = mView.findViewById(R.id.title_back_layout);
		main_title_back_iv = mView.findViewById(R.id.main_title_back_iv);
		main_title_more_iv = mView.findViewById(R.id.main_title_more_iv);
		main_title_tv = mView.findViewById(R.id.main_title_tv);
		set(mFlag);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen for flag 0 and opens search for flag 1; more acts only for flag
		// 2, and other flags do nothing.
		switch (v.getId()) {
			case R.id.title_back_layout:
				if (mFlag == 0) {
					mActivity.finish();
				} else if (mFlag == 1) {
					mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
				}
				break;
			case R.id.title_more_layout:
				if (mFlag == 2) {
					Utils.isLogin(mActivity, SendPostActivity.class);
				}
				break;
		}

	}


}
