/*
 * Shows JSON objects as rows of a title and a release date. The date is parsed from the
 * Config.DETAIL form and written in the Config.DATE form. The row layout contains an avatar image,
 * but getView hides it on every row.
 */
package com.fenvovan.xyahgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.utils.Config;
import com.fenvovan.xyahgov.utils.ViewFindUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class HomeListAdapter extends ArrayAdapter<JSONObject> {

	private int type = -1;
	private Context context;
	private LayoutInflater inflater;

	public HomeListAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setType(int type) {
		this.type = type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = getItem(position);
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_home_list, parent, false);
		} else {
			view = convertView;
		}

		ImageView avatar = (ImageView) ViewFindUtils.hold(view, R.id.avatar);
		TextView title = (TextView) ViewFindUtils.hold(view, R.id.title);
		TextView date = (TextView) ViewFindUtils.hold(view, R.id.date);

		// The avatar is hidden on every row, including recycled ones, so no row leaves space for
		// an image.
		avatar.setVisibility(View.GONE);
		// A missing title shows as a single space, so a reused row never keeps its previous title.
		title.setText(item.getString("title")==null? " ":item.getString("title"));
		Date d = null;
		String txt = null;
		try {
			// A missing or unparseable release date leaves txt null. The parse error is only
			// printed, and the date view is set to empty text.
			d = item.getString("releaseDate")==null?null:Config.DETAIL.parse(item.getString("releaseDate"));
			if (d != null) {
				txt = Config.DATE.format(d);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		date.setText(txt == null ? "" : txt);
		return view;
	}

}
