/*
 * Abstract base for activities that show a paged, pull-to-refresh list loaded over HTTP. initData
 * prepares the window and status bar tint, creates an empty backing list and asks the subclass for
 * its adapter. initWidget wraps the list in a loading/error/empty overlay, wires the pull gestures
 * and requests page 1. Each request goes through load, whose callback keeps the session cookie and
 * hands the body to dealResult. dealResult calls the subclass's doSuccess to parse the items, then
 * replaces or extends mList depending on isInitial. Subclasses supply the endpoint, the parsing
 * and the click handling, and may add parameters or change the request method.
 */
package com.fenvovan.xyahgov.bases;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.application.CustomApplication;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mehdi.sakout.dynamicbox.DynamicBox;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.SupportActivity;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.CipherUtils;

/**
 * T is the item type shown in the list; listView and the title views are bound from the layout by
 * their ids.
 */
public abstract class BaseListActivity<T> extends SupportActivity {
    @BindView(id = R.id.list_view)
    protected PullToRefreshListView listView;
    /**
     * Must be assigned by the subclass in iniAdapter, which initData calls; initWidget then
     * attaches it to the list view, so it has to be set by that point.
     */
    protected ArrayAdapter<T> adapter;
    /**
     * Backing items for the adapter; pages accumulate here in order, and the list is cleared only
     * when a replacing result arrives.
     */
    protected ArrayList<T> mList;

    private SharedPreferences sp;

    private CustomApplication app;
    protected SystemBarTintManager tintManager;

    /**
     * Overlay on the list's refreshable view that switches between the loading layout, the
     * exception layout, the custom "empty" view and the list itself.
     */
    private DynamicBox box;
    /**
     * True when the next result should replace the list (first load, pull-down, retry), false when
     * it should be appended (pull-up).
     */
    private boolean isInitial = true;

    @BindView(id = R.id.title_tv)
    protected TextView title_tv;
    @BindView(id = R.id.title_back, click = true)
    protected ImageView title_back;
    @BindView(id = R.id.title_operation1, click = true)
    protected TextView title_operation1;
    @BindView(id = R.id.title_operation2, click = true)
    protected TextView title_operation2;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_pull_to_refresh_list);
    }

    @Override
    public void initData() {
        // The translucent status flag is set only from KitKat on; the tint manager created next
        // paints the status bar area with the title background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        app = (CustomApplication) getApplication();

        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_background_color);

        sp = getSharedPreferences("cache_XYAHGOV", Activity.MODE_PRIVATE);
        mList = new ArrayList<T>();
        iniAdapter();
    }

    @Override
    public void initWidget() {
        // The overlay starts in the loading state and stays there until the first request succeeds
        // or fails. Clicking it, for example on the error layout, shows loading again and reloads
        // page 1 as a fresh list.
        box = new DynamicBox(this, listView.getRefreshableView());
        View customView = getLayoutInflater().inflate(R.layout.empty_data, null, false);
        box.addCustomView(customView, "empty");
        box.showLoadingLayout();
        box.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.showLoadingLayout();
                isInitial = true;
                load(1);
            }
        });

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setAdapter(adapter);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setScrollingWhileRefreshingEnabled(false);
        // BOTH lets the user pull down to refresh and pull up for more. dealResult and onFailure
        // narrow this to PULL_FROM_START when no further page is expected, and a pull-down
        // restores BOTH.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A pull-down always starts over at page 1 and marks the result to replace the
                // current items.
                isInitial = true;
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                // Do work to refresh the list here.
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load the next page of 10 items
                isInitial = false;
                // The next page number comes from how many items are loaded at 10 per page. With
                // 20 items, 20 / 10 = 2, so page 3 is requested.
                int current = mList.size() / 10;
                load(current + 1);
            }
        });

        // The first load is started only after the adapter and the refresh listener are attached
        // to the list.
        load(1);
        listView.setOnItemClickListener(iniOnItemClickListener());
    }

    /**
     * Must assign adapter; it is called from initData, before initWidget attaches the adapter to
     * the list view.
     */
    protected abstract void iniAdapter();

    protected abstract AdapterView.OnItemClickListener iniOnItemClickListener();

    /**
     * Path appended to the fixed base address to form the request URL.
     */
    protected abstract String getUrl();

    /**
     * Parses the response body and adds the page's items to the empty list passed in; dealResult
     * then measures that list to decide whether more pages exist.
     */
    protected abstract void doSuccess(String result, ArrayList<T> list);

    /*
        http 相关
     */
    private void load(int index) {
        String url = "http://www.credit-service.example/api/" + getUrl();

        HttpParams params = new HttpParams();
        params.putHeaders("ua", "mobile");
        params.put("pageNo", index);
        params.put("pageSize", 10);
        params.put("mobile", 1);

        // The timestamp is 80 seconds after the current time. It is sent as the t parameter and
        // also hashed with a fixed suffix into the Authorization header, so both must use the same
        // value.
        long timestamp = System.currentTimeMillis() + 80 * 1000;
        String str = timestamp + "{content_api}";
        params.putHeaders("Authorization", CipherUtils.md5(str));
        params.put("t", String.valueOf(timestamp));

        // Called after the paging and signature parameters are in place, so a subclass can add its
        // own parameters to the same request.
        addParams(params);

        new KJHttp.Builder()
                .url(url)
                .params(params)
                .useCache(false)
                .httpMethod(getMethod())
                .callback(new HttpCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> headers, byte[] t) {
                        // Copies the session id from Set-Cookie into the static
                        // HttpConfig.sCookie. For "JSESSIONID=ab12; Path=/" the pattern stops at
                        // the semicolon and keeps "JSESSIONID=ab12".
                        String setCookie = headers.get("Set-Cookie");
                        Pattern pattern = Pattern.compile("JSESSIONID=\\w+");
                        if (setCookie != null) {
                            Matcher matcher = pattern.matcher(setCookie);
                            if (matcher.find()) {
                                HttpConfig.sCookie = matcher.group();
                            }
                        }
                        // Hands the raw response on to the base callback so its normal success
                        // handling still runs.
                        super.onSuccess(headers, t);
                    }

                    @Override
                    public void onSuccess(String t) {
                        box.hideAll();
                        dealResult(t);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        box.hideAll();
                        // On failure the list goes back to pull-down only, so the user cannot page
                        // further until a refresh succeeds; the refresh indicator is stopped
                        // before the error layout is shown.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        listView.onRefreshComplete();

                        box.showExceptionLayout();

                        // The body is parsed for a JSON "message" field only when it contains that
                        // word. If the field is present and non-empty, its text replaces the error
                        // layout's default message.
                        if (strMsg != null && strMsg.contains("message")) {
                            try {
                                String message = JSON.parseObject(strMsg).getString("message");
                                if (message != null && message.length() != 0) {
                                    box.setOtherExceptionMessage(message);
                                }
                            } catch (RuntimeException e) {
                                // not a JSON answer: the layout keeps its plain message
                            }
                        }
                    }
                })
                .request();
    }

    protected void addParams(HttpParams params) {

    }

    /**
     * Default request method value passed to the builder; subclasses override this to use another
     * method.
     */
    protected int getMethod() {
        return 0;
    }

    private void dealResult(String t) {
        // A fresh list for each response lets this page's size be checked separately from the
        // items already loaded.
        ArrayList<T> list = new ArrayList<T>();
        doSuccess(t, list);

        listView.onRefreshComplete();
        // A page shorter than 10 means the last page was reached, so pull-up is turned off. A page
        // of exactly 10 keeps pull-up on, even if the next page turns out to be empty.
        if (list.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // Clearing happens only here, after the response arrives, so the old items stay visible
        // while a refresh is pending.
        if (isInitial) {
            mList.clear();
        }
        mList.addAll(list);
        adapter.notifyDataSetChanged();

        // The empty view is shown only when the whole list has no items, not merely the latest
        // page.
        if (mList.isEmpty()) {
            box.showCustomView("empty");
        }
    }

    public void refreshListView() {
        if (listView == null)
            return;
        // Starts a refresh from code without scrolling while the header is hidden, then restores
        // the setting for later pulls. The null check above covers calls made before the views are
        // bound.
        listView.setShowViewWhileRefreshing(false);
        listView.setRefreshing(false);
        listView.setShowViewWhileRefreshing(true);
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears the translucent status bit in the window flags, depending on on.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void addUri(StringBuilder sb) {

    }
}
