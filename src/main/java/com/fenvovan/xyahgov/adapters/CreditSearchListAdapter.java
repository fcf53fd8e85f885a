/*
 * Shows each JSON object of a list as a two-field row whose fields are chosen at run time by the
 * key array passed to setKeys. The key array must be set, with at least two entries, before any
 * row is drawn.
 */
package com.fenvovan.xyahgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.utils.ViewFindUtils;

import java.util.List;

public class CreditSearchListAdapter extends ArrayAdapter<JSONObject> {

	private Context context;
	private LayoutInflater inflater;
	private JSONArray keyArray;
	private JSONObject keyNames;

	public CreditSearchListAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setKeys(JSONArray keys) {
		this.keyArray = keys;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = getItem(position);
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_credit_search_list, parent, false);
		} else {
			view = convertView;
		}
		TextView title = (TextView) ViewFindUtils.hold(view, R.id.title);
		TextView content = (TextView) ViewFindUtils.hold(view, R.id.content);
		// The first key names the field shown as the title and the second names the field shown as
		// content. With keys ["a","b"], the item {"a":"X"} shows title X and empty content.
		String name = item.getString(keyArray.getString(0));
		String value = item.getString(keyArray.getString(1));
		title.setText(name == null ? "" : name);
		content.setText(value == null ? "" : value);
		return view;
	}
}
