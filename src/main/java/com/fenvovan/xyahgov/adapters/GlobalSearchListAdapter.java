/*
 * Renders search results as rows with a bracketed channel name, a title whose first match of the
 * keyword is coloured, and a release date reformatted from the Config.DETAIL form to the
 * Config.DATE form. setKeyWords stores the keyword and returns the adapter for chaining. With no
 * keyword, the title is shown plain. One StringBuilder is shared by every getView call and cleared
 * each time, so binding has to stay on a single thread, as list adapters are driven from the UI
 * thread.
 */
package com.fenvovan.xyahgov.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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

public class GlobalSearchListAdapter extends ArrayAdapter<JSONObject> {

	private Context context;
	private String keyWords;
	private LayoutInflater inflater;
	/**
	 * Reused buffer for the channel label, emptied at the start of every getView call.
	 */
	private StringBuilder sbType = new StringBuilder();

	public GlobalSearchListAdapter(Context context, List<JSONObject> list) {
		super(context, 0, list);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public GlobalSearchListAdapter setKeyWords(String keyWords) {
		this.keyWords = keyWords;
		return this;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = getItem(position);
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_global_search_list, parent, false);
		} else {
			view = convertView;
		}
		TextView type = (TextView) ViewFindUtils.hold(view, R.id.type);
		TextView title = (TextView) ViewFindUtils.hold(view, R.id.title);
		TextView date = (TextView) ViewFindUtils.hold(view, R.id.date);
		sbType.delete(0, sbType.length());
		// A missing channelName is appended by StringBuilder as the text "null", giving "[null]".
		sbType.append("[").append(item.getString("channelName")).append("]");
		String _title = item.getString("title") == null ? "" : item.getString("title");
		int keyIndex = -1;
		int keyIndex2 = -1;
		if (keyWords != null) {
			// Only the first occurrence is highlighted. For example, the title "tax rules tax"
			// with keyword "tax" gives keyIndex 0 and keyIndex2 3, so characters 0 to 3 are
			// coloured.
			keyIndex = _title.indexOf(keyWords);
			keyIndex2 = keyIndex + keyWords.length();
		}
		SpannableStringBuilder style = new SpannableStringBuilder(_title);
		// Spans are applied only when the keyword was found and its end lies within the title.
		if (keyIndex != -1 && keyIndex2 <= _title.length()) {
			if (keyIndex > 0) {
				// The text before and after the match gets a plain style, and the match itself
				// gets the fixed foreground colour set below.
				style.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, keyIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (keyIndex2 < _title.length()) {
				style.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), keyIndex2, _title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#eb4f38")), keyIndex, keyIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		type.setText(sbType.toString());
		title.setText(style);

		Date d = null;
		String txt = null;
		try {
			// An unparseable or missing date leaves txt null, so the date view is cleared rather
			// than keeping a recycled row's text.
			d = item.getString("releaseDate") == null ? null : Config.DETAIL.parse(item.getString("releaseDate"));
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
