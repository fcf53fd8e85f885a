/*
 * Lists content items of one channel from content/page.jspx and opens a tapped item's page in
 * WebUrlDetailActivity. The channel id and the bar title come from the intent. The id is sent as
 * the channelIds parameter, and each successful response's data array is appended to the list the
 * adapter shows.
 */
package com.fenvovan.xyahgov.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.adapters.DynamicListAdapter;
import com.fenvovan.xyahgov.bases.BaseListActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.kymjs.kjframe.http.HttpParams;

public class DynamicListActivity extends BaseListActivity<JSONObject> {
    private String channelId;
    private String title;


    @Override
    public void initData() {
        // Assigned before super.initData() so both are set while that call runs; the title is then
        // shown in the title bar.
        this.channelId = getIntent().getStringExtra("channelId");
        this.title = getIntent().getStringExtra("title");
        super.initData();
        this.title_tv.setText(this.title);
    }

    @Override
    protected void addParams(HttpParams params) {
        params.put("channelIds", this.channelId);
    }

    @Override
    protected void doSuccess(String t, ArrayList<JSONObject> mList) {
        JSONObject jobj = JSON.parseObject(t);
        JSONObject[] data = jobj.getObject("data", JSONObject[].class);
        // A missing or empty data array adds nothing, leaving the rows already loaded unchanged.
        if (data != null && data.length != 0) {
            Collections.addAll(mList, data);
        }
    }

    @Override
    protected void iniAdapter() {
        this.adapter = new DynamicListAdapter(this, this.mList);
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

    /**
     * The row's url field is passed on as the linkUrl extra of the web detail screen.
     */
    public void gotoContentDetail(String url) {
        Bundle extras = new Bundle();
        extras.putString("linkUrl", url);
        showActivity(WebUrlDetailActivity.class, extras);
    }

    @Override
    protected String getUrl() {
        return "content/page.jspx";
    }
}
