/*
 * Binds each JSON object of a list to a three-field row showing its name, obj and fileNumber
 * values. A row is inflated only when the list supplies no recycled view; otherwise the recycled
 * one is rebound.
 */
package com.fenvovan.xyahgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.utils.ViewFindUtils;

import java.util.List;

public class DoubleNoticeAdapter extends ArrayAdapter<JSONObject> {

	private Context context;
	private LayoutInflater inflater;

	public DoubleNoticeAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = getItem(position);
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_double_notice, parent, false);
		} else {
			view = convertView;
		}
		TextView title = (TextView) ViewFindUtils.hold(view, R.id.title);
		TextView name = (TextView) ViewFindUtils.hold(view, R.id.name);
		TextView number = (TextView) ViewFindUtils.hold(view, R.id.number);
		// A missing field becomes a single space, which still replaces any text left over from a
		// recycled row.
		title.setText(item.getString("name") == null ? " " : item.getString("name"));
		name.setText(item.getString("obj") == null ? " " : item.getString("obj"));
		number.setText(item.getString("fileNumber") == null ? " " : item.getString("fileNumber"));
		return view;
	}
}
