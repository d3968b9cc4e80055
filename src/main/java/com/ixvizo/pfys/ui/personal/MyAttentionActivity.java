/*
 * Shows two swipeable tabs, a post fragment and a doctor fragment, held in a fixed list that the
 * pager adapter reads by index. A swipe or a tap on a tab header reaches updateTopStatu, which
 * shows the selected tab's underline and hides the other. initView must fill the fragment list and
 * look up the tab views before it wires up the pager and sets the first underline. Resume and
 * pause report page start and end to the analytics agent under one fixed page name.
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
import com.ixvizo.pfys.utils.TitleManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的关注页面
 *
 */
public class MyAttentionActivity extends FragmentActivity{

    /**
     * Pager positions of the two tabs; they must match the order in which initView adds the
     * fragments to mFragmentList.
     */
    public static final int FIRST_PAGE_INDEX = 0;
    public static final int SECOND_PAGE_INDEX = 1;

    public IndexViewPager mainPager;

    // mainPager的adapter
    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps straight to the list index, so a position outside the list throws
            // IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        public int getCount() {
            // Guards against a null list; once initView has run, this returns 2.
            return mFragmentList == null ? 0 : mFragmentList.size();
        }

        /**
         * Empty body without a call to super, so the adapter does not remove fragments that leave
         * the pager's range.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    private FragmentManager mFragmentManager;

    // 两个fragment的列表
    private ArrayList<Fragment> mFragmentList;

    // 两个标签item及其下划线
    private LinearLayout mFirstPageView;
    private View post_line;
    private LinearLayout mSecondPageView;
    private View doctor_line;

    private AttentionPostFragment mAttentionPostFragment;
    private AttentionDoctorFragment mAttentionDoctorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_attention);

        initView();
    }

    // 初始化view
    private void initView() {
        // 设置标题
        new TitleManager(this, "我的关注",true,false,0);

        AppManager.getAppManager().addActivity(this);

        mFragmentManager = getSupportFragmentManager();

        mFragmentList = new ArrayList<Fragment>();
        mAttentionPostFragment = new AttentionPostFragment();
        mAttentionDoctorFragment = new AttentionDoctorFragment();

        // Adding order fixes the positions: the post fragment is at 0 and the doctor fragment is
        // at 1.
        mFragmentList.add(mAttentionPostFragment);
        mFragmentList.add(mAttentionDoctorFragment);

        // Must run before updateTopStatu(0) below, which uses the post_line and doctor_line views
        // looked up here.
        initBottomView();

        mainPager = (IndexViewPager) findViewById(R.id.content_pager);
        mainPager.setAdapter(new MainPagerAdapter(mFragmentManager));
        mainPager.setScanScroll(true);
        mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTopStatu(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Setting item 0 while the pager is already at 0 does not fire onPageSelected, so the next
        // line sets the first underline itself.
        mainPager.setCurrentItem(0);
        updateTopStatu(0);
    }

    // 初始化两个标签item并设置点击事件
    private void initBottomView() {
        mFirstPageView = (LinearLayout) findViewById(R.id.post_layout);
        post_line = (View)findViewById(R.id.post_line);
        mSecondPageView = (LinearLayout) findViewById(R.id.doctor_layout);
        doctor_line = (View)findViewById(R.id.doctor_line);

        BottomItemOnClickListener mClickListener = new BottomItemOnClickListener();
        mFirstPageView.setOnClickListener(mClickListener);
        mSecondPageView.setOnClickListener(mClickListener);
    }

    private void updateTopStatu(int index) {
        // Only 0 and 1 are handled; any other index leaves both underlines as they were.
        switch (index) {
            case 0:
                setPage(true);

                break;

            case 1:
                setPage(false);
                break;
        }
    }

    // 设置是哪个模块
    private void setPage(boolean isSelect){
        // Both are hidden first so that exactly one ends up visible: true shows the post
        // underline, false the doctor underline.
        post_line.setVisibility(View.INVISIBLE);
        doctor_line.setVisibility(View.INVISIBLE);
        if(isSelect){
            post_line.setVisibility(View.VISIBLE);
        }else{
            doctor_line.setVisibility(View.VISIBLE);
        }
    }

    // 标签的点击切换事件
    protected class BottomItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sets the underline directly as well, so it is right even when the tapped tab is
            // already current and no page-change callback fires.
            switch (v.getId()) {
                case R.id.post_layout:
                    mainPager.setCurrentItem(FIRST_PAGE_INDEX);
                    updateTopStatu(FIRST_PAGE_INDEX);
                    break;
                case R.id.doctor_layout:
                    mainPager.setCurrentItem(SECOND_PAGE_INDEX);
                    updateTopStatu(SECOND_PAGE_INDEX);
                    break;
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The name given to onPageEnd must match the one given to onPageStart in onResume, so the
        // agent can pair them.
        MobclickAgent.onPageEnd("MyAttentionActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyAttentionActivity");
        MobclickAgent.onResume(this);
    }
}
