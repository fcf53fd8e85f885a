/*
 * Pages through credit search results posted to openSearch/page.jspx and opens a detail screen for
 * a tapped row. The search field names and values come from the intent and are added as request
 * parameters. Each successful response appends its data rows to the list and refreshes the field
 * order and labels. A row click forwards these, as JSON strings, to CreditSearchDetailActivity
 * together with the row and its title field.
 */
package com.fenvovan.xyahgov.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.adapters.CreditSearchListAdapter;
import com.fenvovan.xyahgov.bases.BaseListActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.kymjs.kjframe.http.HttpParams;

/**
 * 信用查询列表页面
 */

public class CreditSearchListActivity extends BaseListActivity<JSONObject> {
    private String keys;
    private String values;

    private String titleKey;
    private JSONArray keyArray;
    private JSONObject keyNames = new JSONObject();

    @Override
    public void initData() {
        // Assigned before super.initData() so both are already set while that call runs.
        keys = getIntent().getStringExtra("keys");
        values = getIntent().getStringExtra("values");
        super.initData();
        this.title_tv.setText("信用查询列表");
        this.titleKey = getIntent().getStringExtra("titleKey");
    }

    @Override
    protected void addParams(HttpParams params) {
        // The comma-separated lists are paired by position: keys "name,code" with values "ABC,42"
        // add name=ABC and code=42. If the counts differ, no parameter is added at all. For
        // example, values "ABC," split to one item because split drops trailing empty strings.
        if (keys != null && values != null) {
            String[] _keys = keys.split(",");
            String[] _values = values.split(",");
            if (_keys.length == _values.length)
                for (int i = 0; i < _keys.length; i++) {
                    params.put(_keys[i], _values[i]);
                }
        }
    }

    @Override
    protected void doSuccess(String t, ArrayList<JSONObject> mList) {
        JSONObject jobj = JSON.parseObject(t);
        JSONObject[] data = jobj.getObject("data", JSONObject[].class);
        // Replaced by each response that has them and read later by the click handler. They hold
        // the latest field order and labels sent; the labels are empty until a response has some.
        if (jobj.getJSONArray("keys") != null)
            this.keyArray = jobj.getJSONArray("keys");
        if (jobj.getJSONObject("keyNames") != null)
            this.keyNames = jobj.getJSONObject("keyNames");
        if (data != null) {
            Collections.addAll(mList, data);
        }
        ((CreditSearchListAdapter) this.adapter).setKeys(this.keyArray);
    }

    @Override
    protected void iniAdapter() {
        this.adapter = new CreditSearchListAdapter(this, this.mList);
    }

    @Override
    protected AdapterView.OnItemClickListener iniOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
                Bundle extras = new Bundle();
                extras.putString("infoObj", obj.toJSONString());
                extras.putString("keyNames", keyNames.toJSONString());
                extras.putString("keys", keyArray.toJSONString());
                // The detail title is the row's value under titleKey, or null when no titleKey was
                // passed in.
                extras.putString("title", titleKey != null ? obj.getString(titleKey) : null);
                showActivity(CreditSearchDetailActivity.class, extras);
            }
        };
    }

    @Override
    protected int getMethod() {
        // POST
        return 1;
    }

    @Override
    protected String getUrl() {
        return "openSearch/page.jspx";
    }
}
