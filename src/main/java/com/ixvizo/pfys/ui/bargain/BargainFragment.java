/*
 * Hosts two swipeable pages, the activity list and the online store, below a two-part title bar.
 * Tapping a title and swiping both go through changeTitle, which recolours the two titles, swaps
 * the bar background and moves the pager, so the bar and the visible page stay in step. The order
 * of the fragment list fixes the page indexes that changeTitle and onClick rely on.
 */
package com.ixvizo.pfys.ui.bargain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.ui.IndexViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 大砍价
 */
@SuppressLint("ResourceAsColor")
public class BargainFragment extends Fragment implements View.OnClickListener {

    private TextView act_tv;
    private TextView onlinestore_tv;
    /**
     * Public, so code outside this class can reach the pager.
     */
    public IndexViewPager mainPager;
    private ActFragment mActFragment;
    private OnlineStoreFragment mOnlineStoreFragment;
    private ArrayList<Fragment> mFragmentList;
    private LinearLayout title_ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bargain_act, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        title_ll = (LinearLayout) view.findViewById(R.id.title_ll);
        act_tv = (TextView) view.findViewById(R.id.act_tv);
        act_tv.setOnClickListener(this);
        onlinestore_tv = (TextView) view.findViewById(R.id.onlinestore_tv);
        onlinestore_tv.setOnClickListener(this);
        // Index 0 is the activity list and index 1 is the store; the click and title handling
        // assume this order.
        mFragmentList = new ArrayList<Fragment>();
        mActFragment = new ActFragment();
        mOnlineStoreFragment = new OnlineStoreFragment();
        mFragmentList.add(mActFragment);
        mFragmentList.add(mOnlineStoreFragment);
        mainPager = (IndexViewPager) view
                .findViewById(R.id.content_pager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mainPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));
        mainPager.setScanScroll(true);//设置左右可以滑动
        mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem inside changeTitle targets the page that is already selected, and
                // ViewPager does not report a selection for an unchanged page, so this does not
                // loop.
                changeTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // changeTitle is not called here, so the title bar keeps its layout-defined look until the
        // first tap or swipe.
        mainPager.setCurrentItem(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BargainFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BargainFragment");
    }

    /**
     * Any index other than 0 or 1 is ignored and leaves both the bar and the pager unchanged.
     */
    private void changeTitle(int index){
        switch (index) {
            case 0:
                act_tv.setTextColor(getResources().getColor(R.color.qian_white));
                onlinestore_tv.setTextColor(getResources().getColor(R.color.normal_gray));
                title_ll.setBackgroundResource(R.drawable.bargain_left_selected);
                mainPager.setCurrentItem(index);
                break;
            case 1:
                act_tv.setTextColor(getResources().getColor(R.color.normal_gray));
                onlinestore_tv.setTextColor(getResources().getColor(R.color.qian_white));
                title_ll.setBackgroundResource(R.drawable.bargain_right_selected);
                mainPager.setCurrentItem(index);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_tv:
                changeTitle(0);
                break;
            case R.id.onlinestore_tv:
                changeTitle(1);
                break;
            default:
                break;
        }
    }

    /**
     * 填充主体ViewPager
     *
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in initView rather than building new fragments.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Reports zero pages when the list has not been created.
            return mFragmentList == null ? 0 : mFragmentList.size();
        }
    }

}
