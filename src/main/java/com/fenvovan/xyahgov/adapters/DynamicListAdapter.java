/*
 * Lists JSON objects as rows of a title and a release date. The date is converted from the text
 * form that Config.DETAIL parses to the form that Config.DATE produces. A date that cannot be
 * parsed only prints its stack trace, and the row is still returned.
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
import com.fenvovan.xyahgov.utils.Config;
import com.fenvovan.xyahgov.utils.ViewFindUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class DynamicListAdapter extends ArrayAdapter<JSONObject> {

	private Context context;
	private LayoutInflater inflater;

	public DynamicListAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = getItem(position);
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_dynamic_list, parent, false);
		} else {
			view = convertView;
		}
		TextView title = (TextView) ViewFindUtils.hold(view, R.id.title);
		TextView date = (TextView) ViewFindUtils.hold(view, R.id.date);
		// A missing title becomes a single space, so a reused row never keeps a previous title.
		title.setText(item.getString("title")==null?" ":item.getString("title"));
		Date d = null;
		String txt = null;
		try {
			// A release date that is missing or does not match Config.DETAIL leaves txt null, so the
			// date view is cleared rather than keeping a recycled row's old text.
			d = item.getString("releaseDate")==null?null:Config.DETAIL.parse(item.getString("releaseDate"));
			if (d != null) {
				// Formatting runs only after a successful parse, so txt is set only when the
				// stored date matched the expected form.
				txt = Config.DATE.format(d);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		date.setText(txt == null ? "" : txt);
		return view;
	}
}
