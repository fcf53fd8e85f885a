/*
 * Fills one paged list of double-publicity records through the BaseListFragment hooks. getUrl
 * gives the path with the tab's type and addUri appends the search keyword. doSuccess turns the
 * JSON data array into rows for DoubleNoticeAdapter, and a row tap opens its url in
 * WebUrlDetailActivity. The search button reloads through the pull-down refresh listener, so the
 * keyword is read when that request is built.
 */
package com.fenvovan.xyahgov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.activities.WebUrlDetailActivity;
import com.fenvovan.xyahgov.adapters.DoubleNoticeAdapter;
import com.fenvovan.xyahgov.bases.BaseListFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * Description：双告知列表--fragment
 */
public class DoubleNoticeListFragment extends BaseListFragment<JSONObject> {

    @BindView(id = R.id.keyWords)
    private EditText keyWords;

    @BindView(id = R.id.search, click = true)
    private TextView search;

    private int type;

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_double_notice_list, viewGroup, false);
    }

    @Override
    protected void initData() {
        // type comes from DoubleNoticeFragment and is read before super.initData(), so it is set
        // before any base-class setup that may call getUrl.
        type = getArguments().getInt("type");
        super.initData();
    }

    @Override
    protected String getUrl() {
        return "doublePublicity/page.jspx?type=" + type;
    }

    @Override
    protected List<JSONObject> doSuccess(String t) {
        // Returns an empty list, never null, when data is missing or empty; otherwise each element
        // of data becomes one row unchanged.
        List<JSONObject> list = new ArrayList<>();
        JSONObject response = JSON.parseObject(t);
        JSONObject[] data = response.getObject("data", JSONObject[].class);
        if (null == data || data.length == 0) {
            return list;
        }
        Collections.addAll(list, data);
        return list;
    }

    @Override
    protected ArrayAdapter<JSONObject> iniAdapter() {
        return new DoubleNoticeAdapter(aty, mList);
    }

    @Override
    protected AdapterView.OnItemClickListener iniOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject o = (JSONObject) parent.getItemAtPosition(position);
                Bundle b = new Bundle();
                // The row's url field is passed as linkUrl; a row without that field passes null.
                b.putString("linkUrl", o.getString("url"));
                aty.showActivity(WebUrlDetailActivity.class, b);
            }
        };
    }

    @Override
    protected void widgetClick(View view) {
        switch (view.getId()) {

            // 搜索
            case R.id.search: {
                doSearch();
            }

        }
    }

    @Override
    protected void addUri(StringBuilder builder) {
        String key;
        if (keyWords.getText().toString() == null) {
            key = "";
        } else {
            key = keyWords.getText().toString();
        }
        // getUrl already carries ?type=, so the usual result is ...?type=2&name=<keyword>, and the
        // ? branch covers a path without a query. An empty field gives name= with no value, and
        // URLEncoder turns spaces into +.
        if (builder.toString().contains("?")) {
            builder.append("&name=" + URLEncoder.encode(key));
        } else {
            builder.append("?name=" + URLEncoder.encode(key));
        }
    }

    /**
     * 搜索框查询结果
     */
    public void doSearch() {
        // setRefreshing() only shows the list's refresh; the pull-down listener reloads page 1
        // through addUri with the current keyword.
        listView.setRefreshing();
        refreshListener.onPullDownToRefresh(listView);
    }

}
