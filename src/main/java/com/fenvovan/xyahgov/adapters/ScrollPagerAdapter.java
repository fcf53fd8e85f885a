/*
 * Feeds an infinite-scrolling pager with one page per JSON object, each page showing its title and
 * an image that Glide loads from the typeImg field. Every page shares the single click listener
 * given to setListener. That listener is read when a page is bound, so it must be set before pages
 * are created in order to reach them.
 */
package com.fenvovan.xyahgov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.utils.ViewFindUtils;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;

import java.util.List;

public class ScrollPagerAdapter extends InfinitePagerAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<JSONObject> mList;
	private View.OnClickListener listener;

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public ScrollPagerAdapter(Context context, List<JSONObject> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_infinite_viewpager, container, false);
		}

		// position is used directly as an index into mList, so it must fall between 0 and
		// getItemCount() minus one.
		JSONObject obj = mList.get(position);
		TextView desc = (TextView) ViewFindUtils.hold(convertView, R.id.title);
		desc.setText(obj.getString("title"));
		ImageView imageView = (ImageView) ViewFindUtils.hold(convertView, R.id.item_image);
		// Glide loads into the recycled ImageView, shows none_thumb if the load fails, and caches
		// the source data on disk.
		Glide.with(mContext).load(obj.getString("typeImg")).error(R.drawable.none_thumb).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
		// The same listener goes on every page, so it has to tell pages apart from the clicked
		// view itself.
		convertView.setOnClickListener(listener);
		return convertView;
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero pages.
		return mList == null ? 0 : mList.size();
	}
}
