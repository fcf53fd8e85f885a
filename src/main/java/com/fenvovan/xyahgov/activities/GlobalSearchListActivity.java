/*
 * Lists full-text search results for a keyword from lucene/page.jspx and opens a tapped result's
 * page in WebUrlDetailActivity. The keyword comes from the intent; it is sent as the q parameter
 * and is also given to the adapter. Each successful response's data array is appended to the list.
 */
package com.fenvovan.xyahgov.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.adapters.GlobalSearchListAdapter;
import com.fenvovan.xyahgov.bases.BaseListActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.kymjs.kjframe.http.HttpParams;

public class GlobalSearchListActivity extends BaseListActivity<JSONObject> {
    private String keyWord;

    @Override
    public void initData() {
        // Assigned before super.initData() so it is already set while that call runs.
        this.keyWord = getIntent().getStringExtra("keyWord");
        super.initData();
        this.title_tv.setText("信用安徽");
    }

    @Override
    protected void addParams(HttpParams params) {
        // The one-argument URLEncoder.encode uses the platform default charset, so a keyword such
        // as 信用 is sent percent-encoded in that charset.
        params.put("q", URLEncoder.encode(this.keyWord));
    }

    @Override
    protected void doSuccess(String t, ArrayList<JSONObject> mList) {
        JSONObject jobj = JSON.parseObject(t);
        JSONObject[] data = jobj.getObject("data", JSONObject[].class);
        // A missing or empty data array adds no rows.
        if (data != null && data.length != 0) {
            Collections.addAll(mList, data);
        }
    }

    @Override
    protected void iniAdapter() {
        this.adapter = new GlobalSearchListAdapter(this, this.mList).setKeyWords(this.keyWord);
    }

    @Override
    protected AdapterView.OnItemClickListener iniOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
                gotoContentDetail(obj.getString("url"));
            }
        };
    }

    public void gotoContentDetail(String url) {
        Bundle extras = new Bundle();
        extras.putString("linkUrl", url);
        showActivity(WebUrlDetailActivity.class, extras);
    }

    @Override
    protected String getUrl() {
        return "lucene/page.jspx";
    }
}
