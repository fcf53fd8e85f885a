/*
 * Contact page: shows the activity_contact layout under the shared title bar and gives it its
 * title once the base setup has run.
 */
package com.fenvovan.xyahgov.activities;

import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.bases.BaseActivity;

/**
 * 联系我们
 */

public class ContactActivity extends BaseActivity {
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_contact);
    }

    @Override
    public void initData() {
        super.initData();
        this.title_tv.setText("联系我们");
    }
}
