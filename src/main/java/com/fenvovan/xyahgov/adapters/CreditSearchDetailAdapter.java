/*
 * Shows one row per key in a fixed key list, pairing a label looked up in the keyName object with
 * a value looked up in the info object under the same key. setInfo and setKeyName return the
 * adapter so they can be chained after construction. Both objects must be set before the first row
 * is drawn, because getView reads from each of them.
 */
package com.fenvovan.xyahgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.utils.ViewFindUtils;

import java.util.List;

public class CreditSearchDetailAdapter extends BaseAdapter {

	protected Context context;
	private List<String> keys;
	private JSONObject infoObj;
	private LayoutInflater inflater;
	private JSONObject keyName;

	public CreditSearchDetailAdapter(Context context, List<String> keys) {
		this.keys = keys;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CreditSearchDetailAdapter setInfo(JSONObject obj) {
		this.infoObj = obj;
		return this;
	}

	public CreditSearchDetailAdapter setKeyName(JSONObject jobj) {
		this.keyName = jobj;
		return this;
	}

	@Override
	public int getCount() {
		// A null key list counts as empty, so the list shows no rows instead of failing.
		return keys == null ? 0 : keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys == null ? null : keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String key = (String) getItem(position);
		// A null entry in the key list binds nothing, and whatever view was passed in is handed
		// back unchanged.
		if (key == null) {
			return convertView;
		}
		View view = null;

		if (convertView == null) {
			view = inflater.inflate(R.layout.item_credit_search_detail, parent, false);
		} else {
			view = convertView;
		}
		TextView title = (TextView) ViewFindUtils.hold(view, R.id.title);
		TextView content = (TextView) ViewFindUtils.hold(view, R.id.content);
		// The same key indexes both objects: with key "x", the title shows keyName's "x" entry and
		// the content shows infoObj's "x" entry. A missing entry becomes empty text, so a recycled
		// row loses its old text.
		String name = keyName.getString(key);
		String value = infoObj.getString(key);
		title.setText(name == null ? "" : name);
		content.setText(value == null ? "" : value);
		return view;
	}
}
