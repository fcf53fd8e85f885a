// Stand-in for the KJFrame app framework (org.kymjs.kjframe): an Activity that binds its @BindView fields and sends clicks to widgetClick.
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.ViewInject;

public abstract class SupportActivity extends Activity implements View.OnClickListener {
    public SupportActivity activity;

    public abstract void setRootView();

    public void initData() {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ViewInject.setCurrent(this);
        setRootView();
        AnnotateUtil.initBindView(this, getWindow().getDecorView());
        initData();
        initWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewInject.setCurrent(this);
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void showActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showActivity(Class<?> cls, Bundle extras) {
        startActivity(new Intent(this, cls).putExtras(extras));
    }
}
