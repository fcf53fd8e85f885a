/*
 * Builds the four-tab credit search screen as a ViewPager of fragments tied to a SlidingTabLayout,
 * with labels taken from mTitles. Tabs 0 to 2 are CreditSearchChildFragment instances whose type
 * argument equals the tab index, and tab 3 is CreditFocusFragment. The title order must therefore
 * match the child's type cases.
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

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

/**
 * Description:信用查询--fragment
 */
public class CreditSearchFragment extends KJFragment {

    private KJActivity aty;

    @BindView(id = R.id.vp)
    private ViewPager mViewPager;

    @BindView(id = R.id.tabs)
    private SlidingTabLayout tabs;

    private String[] mTitles = {"企业", "事业单位", "社会组织", "重点人群"};
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_credit_search, viewGroup, false);
    }

    @Override
    protected void initData() {
        super.initData();
        aty = (KJActivity) getActivity();
        initTab();
    }

    private void initTab() {
        // 初始化Fragment列表
        iniFragment();
        // 初始化视图页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Framework fragments gain getChildFragmentManager in API 17, which nested pages need;
            // older devices fall back to the activity's manager.
            mViewPager.setAdapter(new ViewPageAdapter(getChildFragmentManager(), fragments, mTitles));
        } else {
            mViewPager.setAdapter(new ViewPageAdapter(getFragmentManager(), fragments, mTitles));
        }
        // Bound after the adapter is set, since the tab strip reads its page count and titles from
        // the pager's adapter.
        tabs.setViewPager(mViewPager);
    }

    /**
     * 初始化fragment
     */
    public void iniFragment() {
        // Clearing first keeps a repeated call from doubling the pages, and list order is page
        // order.
        fragments.clear();
        for (int i = 0; i < mTitles.length; i++) {
            if (i == 3) {
                CreditFocusFragment fragment = new CreditFocusFragment();
                fragments.add(fragment);
            } else {
                CreditSearchChildFragment fragment = new CreditSearchChildFragment();
                Bundle b = new Bundle();
                b.putInt("type", i);
                fragment.setArguments(b);
                fragments.add(fragment);
            }
        }
    }

}
