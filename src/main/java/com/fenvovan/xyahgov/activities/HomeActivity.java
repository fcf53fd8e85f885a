/*
 * Hosts the main screen: a bottom tab bar with three tabs, plus a popup menu under the user button
 * of the title bar. Each tab swaps one fragment into the container and sets the title bar text.
 * initData builds the tabs and fragments and then the popup, so both exist before any click.
 * initWidget hides the back button and shows the user button. The popup's items open the message,
 * about and contact screens.
 */
package com.fenvovan.xyahgov.activities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.bases.BaseActivity;
import com.fenvovan.xyahgov.fragments.CreditSearchFragment;
import com.fenvovan.xyahgov.fragments.DoubleNoticeFragment;
import com.fenvovan.xyahgov.fragments.HomeFragment;
import com.fenvovan.xyahgov.models.TabEntity;
import com.fenvovan.xyahgov.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

public class HomeActivity extends BaseActivity {
    @BindView(id = R.id.tabs)
    private CommonTabLayout tabs;
    @BindView(id = R.id.container)
    private FrameLayout container;

    /**
     * The icon and title arrays are index-aligned with each other and with the fragments added in
     * initTabs; tab position i uses entry i of every one. Adding a tab therefore means extending
     * all of them in the same order.
     */
    private int[] iconUnselected = {R.drawable.ft1, R.drawable.ft2, R.drawable.ft3,};
    private int[] iconSelected = {R.drawable.ft1_h, R.drawable.ft2_h, R.drawable.ft3_h,};
    private String[] bottomTitles = {"信用动态", "双公示", "信用查询",};
    private String[] topTitles = {"信用动态", "双公示", "信用查询",};

    private PopupWindow popupWindow;

    /**
     * Each fragment is created once and reused every time its tab is selected.
     */
    private List<KJFragment> fragments = new ArrayList<>(bottomTitles.length);

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initData() {
        super.initData();
        initTabs();
        iniPopWindow();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        this.title_back.setVisibility(View.GONE);
        this.title_user.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化Tab及添加Fragment
     */
    private void initTabs() {
        fragments.add(new HomeFragment());
        fragments.add(new DoubleNoticeFragment());
        fragments.add(new CreditSearchFragment());
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>(bottomTitles.length);
        for (int i = 0; i < bottomTitles.length; i++) {
            tabEntities.add(new TabEntity(bottomTitles[i], iconSelected[i], iconUnselected[i]));
        }
        this.tabs.setTabData(tabEntities);
        this.tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                HomeActivity.this.title_tv.setText(HomeActivity.this.topTitles[position]);
                changeFragment(R.id.container, fragments.get(position));
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // The first tab's title and fragment are set here directly so the screen starts on tab 0.
        this.tabs.setCurrentTab(0);
        this.title_tv.setText(this.topTitles[0]);
        changeFragment(R.id.container, fragments.get(0));
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.title_user:
                // The user button toggles the popup: it is shown when hidden and dismissed when
                // showing. It is placed at the button's left edge just below it; a button at
                // screen position (20, 50) and 48 px high puts the popup at (20, 98).
                if (!popupWindow.isShowing()) {
                    int[] location = new int[2];
                    this.title_user.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1] + this.title_user.getHeight();
                    popupWindow.showAtLocation(this.title_user, Gravity.START | Gravity.TOP, x, y);
                } else {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    public void iniPopWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mPopWindow = mLayoutInflater.inflate(R.layout.popwindow_menu, null);
        mPopWindow.setFocusable(true);
        TextView easyPhotoView = (TextView) ViewFindUtils.find(mPopWindow, R.id.easyPhoto);
        TextView aboutView = (TextView) ViewFindUtils.find(mPopWindow, R.id.about);
        TextView contactView = (TextView) ViewFindUtils.find(mPopWindow, R.id.contact);
        // This item checks for and dismisses the popup before opening its screen, while the other
        // two items open their screen first and dismiss afterwards.
        easyPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing())
                        popupWindow.dismiss();
                }
                showActivity(MessageCreateActivity.class);
            }
        });
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(AboutActivity.class);
                popupWindow.dismiss();
            }
        });
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(ContactActivity.class);
                popupWindow.dismiss();
            }
        });

        // Created after the listeners are set; they read the field only when clicked, by which
        // time it is assigned.
        this.popupWindow = new PopupWindow(mPopWindow,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set together with outside touch so that tapping outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }
}
