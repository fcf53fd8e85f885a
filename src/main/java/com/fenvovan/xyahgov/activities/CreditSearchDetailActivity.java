/*
 * Shows one credit search record as a list of labelled fields. The record, the map of field labels
 * and the ordered list of field keys arrive in the intent as JSON strings. initData parses them,
 * and initWidget hands them to the adapter, so initWidget relies on initData having already run.
 */
package com.fenvovan.xyahgov.activities;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.adapters.CreditSearchDetailAdapter;
import com.fenvovan.xyahgov.bases.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class CreditSearchDetailActivity extends BaseActivity {
    @BindView(id = R.id.infoList)
    private ListView infoList;
    @BindView(id = R.id.title)
    private TextView title;
    private JSONObject infoObj;
    private JSONObject keyNames;
    private List<String> keys;
    private CreditSearchDetailAdapter adapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_credit_search_detail);
    }

    @Override
    public void initData() {
        super.initData();
        this.title_tv.setText("信用查询详情");
        // A missing title extra is replaced by an empty string before it is displayed.
        String t = getIntent().getStringExtra("title");
        this.title.setText(t == null ? "" : t);
        this.infoObj = JSONObject.parseObject(getIntent().getStringExtra("infoObj"));
        this.keyNames = JSONObject.parseObject(getIntent().getStringExtra("keyNames"));
        this.keys = JSONArray.parseArray(getIntent().getStringExtra("keys"), String.class);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Without a keys extra the adapter gets an empty list, so the screen shows no rows.
        if (this.keys == null)
            this.keys = new ArrayList<>();
        this.adapter = new CreditSearchDetailAdapter(this, this.keys).setInfo(this.infoObj).setKeyName(this.keyNames);
        this.infoList.setAdapter(this.adapter);
    }
}
