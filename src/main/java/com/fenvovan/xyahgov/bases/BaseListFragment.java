/*
 * Abstract base for fragments that show a paged, pull-to-refresh list loaded over HTTP. initData
 * takes the host activity and gets the adapter from the subclass. initWidget binds or obtains the
 * list view, wraps it in a loading/error/empty overlay, registers the pull listener and requests
 * page 1. load puts the paging values and the timestamp into the URL's query string and keeps the
 * session cookie from the reply. It passes the body to dealResult, which gets the items from
 * doSuccess and replaces or extends mList according to isInitial.
 */
package com.fenvovan.xyahgov.bases;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.application.CustomApplication;
import com.fenvovan.xyahgov.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mehdi.sakout.dynamicbox.DynamicBox;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

public abstract class BaseListFragment<T> extends KJFragment {
    @BindView(id = R.id.list_view)
    protected PullToRefreshListView listView;
    protected ArrayAdapter<T> adapter;
    protected ArrayList<T> mList;

    /**
     * Host activity cast from getActivity. It must be a KJActivity whose application is a
     * CustomApplication, or the casts in initData throw.
     */
    protected KJActivity aty;
    private SharedPreferences sp;
    private CustomApplication app;
    private DynamicBox box;
    /**
     * True when the next result replaces the list (first load, pull-down, retry), false when it is
     * appended after a pull-up.
     */
    private boolean isInitial = true;
    /**
     * Kept in a field so subclasses can reach the same pull listener that initWidget registers.
     */
    protected PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pull_to_refresh_list, container, false);
    }

    @Override
    protected void initData() {
        aty = (KJActivity) getActivity();
        app = (CustomApplication) aty.getApplication();
        mList = new ArrayList<T>();
        // The adapter returned here is attached to the list view in initWidget.
        adapter = iniAdapter();
    }

    @Override
    protected void initWidget(View contentView) {
        // iniListView is consulted only when no list view was bound from the layout. The default
        // returns null, so a subclass that builds its list itself must override it.
        if (listView == null) {
            listView = iniListView();
        }
        box = new DynamicBox(aty, listView.getRefreshableView());
        View customView = aty.getLayoutInflater().inflate(R.layout.empty_data, null, false);
        box.addCustomView(customView, "empty");
        // The overlay shows loading until the first reply; clicking it reloads page 1 as a fresh
        // list.
        box.showLoadingLayout();
        box.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.showLoadingLayout();
                isInitial = true;
                load(1);
            }
        });

        listView.setAdapter(adapter);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setScrollingWhileRefreshingEnabled(false);
        // BOTH allows pull-down refresh and pull-up paging. It drops to PULL_FROM_START after a
        // short page or a failure, and a pull-down restores it.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                isInitial = true;
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                // Do work to refresh the list here.
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load the next page of 10 items
                isInitial = false;
                // With 30 items loaded at 10 per page, 30 / 10 = 3, so page 4 is requested.
                int index = mList.size() / 10;
                load(index + 1);
            }
        });

        load(1);
        listView.setOnItemClickListener(iniOnItemClickListener());
    }

    protected PullToRefreshListView iniListView() {
        return null;
    }

    /**
     * Returns the adapter; called once, from initData.
     */
    protected abstract ArrayAdapter<T> iniAdapter();

    protected abstract AdapterView.OnItemClickListener iniOnItemClickListener();

    /**
     * 请求
     */
    protected abstract String getUrl();

    /**
     * 自定义 httpCallback 处理
     */
    protected abstract List<T> doSuccess(String t);

    private void load(int index) {
        String url = "http://www.credit-service.example/api/" + getUrl();

        HttpParams params = new HttpParams();
        params.putHeaders("ua", "mobile");
        StringBuilder sb = new StringBuilder();
        // Paging goes into the query string: "?" starts it unless getUrl already contains one, in
        // which case "&" joins it on. For getUrl "news/list" and page 2 this gives
        // ".../api/news/list?pageNo=2&pageSize=10&mobile=1&t=" followed by the timestamp.
        if (url.contains("?")) {
            sb.append(url).append("&pageNo=").append(index).append("&pageSize=10&mobile=1");
        } else {
            sb.append(url).append("?pageNo=").append(index).append("&pageSize=10&mobile=1");
        }
        // The timestamp is 80 seconds after now. The same string goes into the t query parameter
        // and, with a fixed suffix, into the MD5 for the Authorization header.
        String t = String.valueOf(System.currentTimeMillis() + 80 * 1000);
        sb.append("&t=").append(t);
        String md5 = Util.MD5(t + "{doublePublicity_salt}");
        params.putHeaders("Authorization", md5);
        addParams(params);
        // Subclasses add request parameters through addParams and extra query text through addUri,
        // which appends to the finished URL after t.
        addUri(sb);

        new KJHttp.Builder()
                .url(sb.toString())
                .params(params)
                .useCache(false)
                .callback(new HttpCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> headers, byte[] t) {
                        // Pulls the JSESSIONID pair out of Set-Cookie into the static
                        // HttpConfig.sCookie, keeping "JSESSIONID=ab12" from "JSESSIONID=ab12;
                        // Path=/".
                        String setCookie = headers.get("Set-Cookie");
                        Pattern pattern = Pattern.compile("JSESSIONID=\\w+");
                        if (setCookie != null) {
                            Matcher matcher = pattern.matcher(setCookie);
                            if (matcher.find()) {
                                HttpConfig.sCookie = matcher.group();
                            }
                        }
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
                        // A failure narrows the list to pull-down only and stops the refresh
                        // indicator before the error layout appears.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        listView.onRefreshComplete();

                        box.showExceptionLayout();
                    }
                })
                .request();
    }

    /**
     * The default adds nothing; an override receives the URL builder after every standard query
     * parameter.
     */
    protected void addUri(StringBuilder sb) {

    }

    protected void addParams(HttpParams params) {

    }

    private void dealResult(String t) {
        List<T> list = doSuccess(t);

        listView.onRefreshComplete();
        // Fewer than 10 items means there is no further page, so pull-up stays off until the next
        // pull-down.
        if (list.size() < 10) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // Clearing waits for the reply, so the old items stay visible while a refresh is pending.
        if (isInitial) {
            mList.clear();
        }
        mList.addAll(list);
        adapter.notifyDataSetChanged();

        // The empty view appears only when no items are loaded at all.
        if (mList.isEmpty()) {
            box.showCustomView("empty");
        }
    }

    public void refreshListView() {
        if (listView == null)
            return;
        // Starts a refresh from code without scrolling and with the header hidden, then restores
        // the header setting. It does nothing before the list view exists.
        listView.setShowViewWhileRefreshing(false);
        listView.setRefreshing(false);
        listView.setShowViewWhileRefreshing(true);
    }

}
