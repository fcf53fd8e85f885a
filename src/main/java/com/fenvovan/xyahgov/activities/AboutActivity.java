/*
 * Shows the about page: it sets the about layout as the content view and puts the about title in
 * the shared title bar.
 */
package com.fenvovan.xyahgov.activities;

import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.bases.BaseActivity;

/**
 * 关于我们
 */

public class AboutActivity extends BaseActivity {
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void initData() {
        super.initData();
        this.title_tv.setText("关于我们");
    }
}
