/*
 * Shows two tabs of double-publicity lists, administrative licensing and administrative penalty,
 * in a ViewPager driven by a SlidingTabLayout. Each page is a DoubleNoticeListFragment whose type
 * argument is its tab index plus one, and that fragment puts the type into its request URL.
 */
package com.fenvovan.xyahgov.fragments;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.adapters.ViewPageAdapter;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

/**
 * Description:双告知--fragment
 */
public class DoubleNoticeFragment extends KJFragment {

    @BindView(id = R.id.contentViewPager)
    private ViewPager contentViewPager;

    @BindView(id = R.id.tabs)
    private SlidingTabLayout tabs;

    private String[] mTitles = {"行政许可信息", "行政处罚信息"};
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_double_notice, viewGroup, false);
    }

    @Override
    protected void initData() {
        super.initData();
        initTab();
    }


    private void initTab() {
        // 初始化Fragment列表
        iniFragment();
        // 初始化视图页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Same API 17 split as the credit search screen: the child manager is used where
            // framework fragments have it.
            contentViewPager.setAdapter(new ViewPageAdapter(getChildFragmentManager(), fragments, mTitles));
        } else {
            contentViewPager.setAdapter(new ViewPageAdapter(getFragmentManager(), fragments, mTitles));
        }
        tabs.setViewPager(contentViewPager);
    }

    /**
     * 初始化fragment
     */
    public void iniFragment() {
        fragments.clear();
        for (int i = 0; i < mTitles.length; i++) {
            DoubleNoticeListFragment doubleNoticeListFragment = new DoubleNoticeListFragment();
            Bundle b = new Bundle();
            // Types are 1-based: tab 0 (licensing) gets type 1 and tab 1 (penalty) gets type 2,
            // which become type=1 or type=2 in DoubleNoticeListFragment's URL.
            b.putInt("type", i + 1);
            doubleNoticeListFragment.setArguments(b);
            fragments.add(doubleNoticeListFragment);
        }
    }

}
