/*
 * Base for pages with the shared title bar. Subclasses set a layout in setRootView that holds the
 * title_tv, title_back and title_user views the BindView fields expect. They call super in
 * initData and initWidget before using those fields.
 */
package com.fenvovan.xyahgov.bases;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovan.xyahgov.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * Pages with the shared title bar: a tinted translucent status bar, a title and a back button that closes the page.
 */
public abstract class BaseActivity extends KJActivity {
    @BindView(id = R.id.title_tv)
    protected TextView title_tv;
    @BindView(id = R.id.title_back, click = true)
    protected ImageView title_back;
    @BindView(id = R.id.title_user, click = true)
    protected View title_user;

    /**
     * Created in initData; it stays null until that runs.
     */
    protected SystemBarTintManager tintManager;

    @Override
    public void initData() {
        // The flag lets the window draw under the status bar, where the tint manager places its
        // colored view; it exists only from KitKat on, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_background_color);
    }

    @Override
    public void initWidget() {
        // Back closes only this page and returns to whatever started it.
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
