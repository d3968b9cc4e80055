/*
 * Shows two swipeable pages of the user's own content, built from a PostsFragment and a
 * ReplyFragment that sit in a list the pager adapter reads by position. A page change, whether by
 * swipe (through the pager listener) or by tapping one of two bottom tabs, goes through
 * updateTopStatu and then setPage. setPage shows the underline under the active tab and hides the
 * other one. Selecting the first page also stops audio playback. Resume and pause report page
 * start and end to Umeng analytics under the activity's name.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.ui.IndexViewPager;
import com.ixvizo.pfys.utils.AppManager;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.TitleManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPostsActivity extends FragmentActivity{

	/**
	 * Holds the pages in pager order: index 0 is the posts fragment and index 1 the reply
	 * fragment, matching FIRST_PAGE_INDEX and SECOND_PAGE_INDEX.
	 */
	private ArrayList<Fragment> mFragmentList;// Fragment存储
	private FragmentManager mFragmentManager;// Fragment管理对象
	public static final int FIRST_PAGE_INDEX = 0;// 第一页位置
	public static final int SECOND_PAGE_INDEX = 1;// 第二页位置

	private LinearLayout mFirstPageView, mSecondPageView;// 底部导航栏
	private View post_line, doctor_line;// 底部导航栏横线
	private PostsFragment mPostsFragment;
	private ReplyFragment mReplyFragment;
	public IndexViewPager mainPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws when a window feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myposts);
		initView();
	}


	private void initView() {
		// Built only for its effect on the activity's title bar; the instance is not kept.
		new TitleManager(this, "我发布的", true, false, 0);
		AppManager.getAppManager().addActivity(this);
		mFragmentManager = getSupportFragmentManager();
		mFragmentList = new ArrayList<Fragment>();

		// 初始化碎片
		mPostsFragment = new PostsFragment();
		mReplyFragment = new ReplyFragment();

		mFragmentList.add(mPostsFragment);// 添加碎片
		mFragmentList.add(mReplyFragment);

		// Must run before the pager listener can fire, since updateTopStatu dereferences the
		// underline views looked up here.
		initBottomView();// 初始化底部导航栏
		mainPager = (IndexViewPager) findViewById(R.id.content_pager);
		mainPager.setAdapter(new MainPagerAdapter(mFragmentManager));
		mainPager.setScanScroll(true);// 设置左右滑动
		// Swipes reach the underline update only through onPageSelected; the two scroll callbacks
		// do nothing.
		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateTopStatu(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The explicit updateTopStatu(0) sets the starting underline without relying on the
		// listener firing for the initial page.
		mainPager.setCurrentItem(0);
		updateTopStatu(0);// 布局启动刷新
	}

	// 主界面的适配器
	class MainPagerAdapter extends FragmentStatePagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances rather than creating new ones, so each position
			// always maps to the fragment made in initView.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList == null ? 0 : mFragmentList.size();
		}

		/**
		 * Skipping the superclass call means the adapter never removes a page's fragment when it
		 * scrolls out of range, so both pages stay alive.
		 */
		@Override
		public void destroyItem(ViewGroup container, int arg1, Object object) {
			// 不销毁页面
		}

	}

	/**
	 * 初始化下面导航按钮
	 */
	private void initBottomView() {
		mFirstPageView = (LinearLayout) findViewById(R.id.post_layout);
		post_line = findViewById(R.id.post_line);
		mSecondPageView = (LinearLayout) findViewById(R.id.doctor_layout);
		doctor_line = findViewById(R.id.doctor_line);
		BottomItemOnClickListener mClickListener = new BottomItemOnClickListener();
		mFirstPageView.setOnClickListener(mClickListener);
		mSecondPageView.setOnClickListener(mClickListener);
	}

	/**
	 * 底部整体栏的监听器
	 */
	protected class BottomItemOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A tap moves the pager and updates the underline directly; if the page really
			// changes, onPageSelected runs the same update again, which gives the same result.
			switch (v.getId()) {
			case R.id.post_layout:
				mainPager.setCurrentItem(FIRST_PAGE_INDEX);
				updateTopStatu(FIRST_PAGE_INDEX);
				break;
			case R.id.doctor_layout:
				mainPager.setCurrentItem(SECOND_PAGE_INDEX);
				updateTopStatu(SECOND_PAGE_INDEX);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据页面切换切换底部导航具体按钮
	 */
	private void updateTopStatu(int index) {
		// An index other than the two page constants leaves the underlines as they were.
		switch (index) {
		case FIRST_PAGE_INDEX:
			setPage(true);
			break;
		case SECOND_PAGE_INDEX:
			setPage(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置页面更新的底部具体按钮
	 */
	private void setPage(boolean isSelect) {
		// Both lines are hidden first, so exactly one is visible afterwards, whichever tab was
		// active before.
		post_line.setVisibility(View.INVISIBLE);
		doctor_line.setVisibility(View.INVISIBLE);
		// true means the first (posts) tab, false the second.
		if (isSelect) {
			post_line.setVisibility(View.VISIBLE);
			//页面切换后停止音频的播放
			AudioRecordManager.getIntance(MyPostsActivity.this).StopPlaying();
		} else {
			doctor_line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The name passed to onPageEnd matches the one given to onPageStart in onResume, so the
		// analytics calls pair up.
		MobclickAgent.onPageEnd("MyPostsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyPostsActivity");
		MobclickAgent.onResume(this);
	}
	
}
