/*
 * Builds the home screen: an auto-scrolling banner pager on top and a two-tab news list below it,
 * all inside a pull-to-refresh scroll view. On start and on each pull-down, three requests go out:
 * one for banner items and one for each channel. Each request carries an Authorization header that
 * is the MD5 of a shifted timestamp followed by a fixed token, and the same timestamp is sent as
 * the t parameter. Every callback, success or failure, bumps the shared loadOk counter, and the
 * third one ends the refresh animation. Channel replies fill per-tab lists, and the visible tab's
 * items are copied into the list the adapter was built on.
 */
package com.fenvovan.xyahgov.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.activities.DynamicListActivity;
import com.fenvovan.xyahgov.activities.GlobalSearchListActivity;
import com.fenvovan.xyahgov.activities.HomeActivity;
import com.fenvovan.xyahgov.activities.WebUrlDetailActivity;
import com.fenvovan.xyahgov.adapters.HomeListAdapter;
import com.fenvovan.xyahgov.adapters.ScrollPagerAdapter;
import com.fenvovan.xyahgov.application.CustomApplication;
import com.fenvovan.xyahgov.utils.Util;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;
import com.zanlabs.widget.infiniteviewpager.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.CipherUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class HomeFragment extends KJFragment {

	private HomeActivity aty;
	private CustomApplication app;
	private SharedPreferences sp;

	/* 布局控件及适配器、适配器内容*/
	@BindView(id = R.id.viewpager)
	private InfiniteViewPager myPager;
	@BindView(id = R.id.indicator)
	private CirclePageIndicator indicator;
	private ScrollPagerAdapter pagerAdapter;
	/**
	 * Banner items, shared by reference with pagerAdapter and read by position in the banner click
	 * handler, so dealScrollData refills this list in place.
	 */
	private List<JSONObject> pagerItems;
	@BindView(click = true, id = R.id.search)
	private TextView search;
	@BindView(id = R.id.keyWords)
	private EditText keyWords;
	@BindView(id = R.id.tabText1)
	private TextView tabText1;
	@BindView(id = R.id.tabText2)
	private TextView tabText2;
	@BindView(click = true, id = R.id.tab1)
	private LinearLayout tab1;
	@BindView(click = true, id = R.id.tab2)
	private LinearLayout tab2;
	@BindView(id = R.id.divider1)
	private View divider1;
	@BindView(id = R.id.divider2)
	private View divider2;
	@BindView(click = true, id = R.id.more)
	private TextView more;
	@BindView(id = R.id.list)
	private ListView list;
	@BindView(id = R.id.scrollView)
	private PullToRefreshScrollView scrollView;
	private HomeListAdapter homeListAdapter;
	/**
	 * Per-tab caches of at most six items each. contentTemp is the list handed to homeListAdapter,
	 * so it is refilled in place and never replaced.
	 */
	private List<JSONObject> contentsTab1 = new ArrayList<JSONObject>(),
			contentsTab2 = new ArrayList<JSONObject>(),
			contentTemp = new ArrayList<JSONObject>();

	/**
	 * 0 means the dynamic tab and 1 the notice tab; only changeContentList assigns it.
	 */
	private int currentTab = 0;
	/**
	 * Channel_Dynamic requests channels 94 and 95 together; Channel_Notice requests 96 alone.
	 */
	public static final int Channel_Dynamic = 94, Channel_Notice = 96;
	/**
	 * Counts finished requests in one load round, failures included. At 3 it resets to 0 and stops
	 * the refresh indicator.
	 */
	private int loadOk = 0;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		return inflater.inflate(R.layout.fragment_home, group, false);
	}

	@Override
	protected void initData() {
		super.initData();
		// The host activity must be a HomeActivity or this cast throws.
		aty = (HomeActivity) getActivity();
		app = (CustomApplication) aty.getApplication();
		sp = aty.getSharedPreferences("cache_XYAHGOV", Context.MODE_PRIVATE);
		// Sets up the banner and sends the first banner request, which is the third request of the
		// initial round.
		iniScrollPage();
		// 加载信用动态栏目内容
		loadContent(Channel_Dynamic);
		// 加载公示公告栏目内容
		loadContent(Channel_Notice);
	}

	@Override
	protected void initWidget(View parentView) {
		// The adapter holds contentTemp itself, so changeContentList must mutate that same list.
		homeListAdapter = new HomeListAdapter(aty, contentTemp);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Each row's object comes back from the adapter, and its "url" field opens the
				// detail page.
				JSONObject jsonObject = (JSONObject) parent
						.getItemAtPosition(pos);
				gotoContentDetail(jsonObject.getString("url"));
			}
		});
		list.setAdapter(homeListAdapter);
		// Only pull-down is enabled, so the empty pull-up handler never runs.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Shows the current time, abbreviated, as the last-updated label.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Issues the same three requests as initData, so loadOk again reaches 3 and ends
				// the refresh.
				getScrollData();
				loadContent(Channel_Dynamic);
				loadContent(Channel_Notice);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}

	public void loadContent(final int channelId) {
		HttpParams httpParams = new HttpParams();
		// For a current time T, t becomes T+80000 and the header is the MD5 of T+80000's decimal
		// digits followed by the token text.
		long timestamp = System.currentTimeMillis() + 80000L;
		httpParams.putHeaders("ua", "mobile");
		httpParams.putHeaders("Authorization",
				CipherUtils.md5(timestamp + "API_TOKEN"));
		String channelIds = "";
		// Any id other than Channel_Dynamic falls through to channel 96.
		switch (channelId) {
		case Channel_Dynamic:
			channelIds = "94,95";
			break;
		case Channel_Notice:
		default:
			channelIds = "96";
		}
		String url = "http://www.portal.example/api/content/list.jspx?"
				+ "&count=10&channelIds=" + channelIds + "&mobile=1&t=" + timestamp;
		new KJHttp.Builder().url(url).params(httpParams)
				.callback(new HttpCallBack() {

					@Override
					public void onSuccess(String jsonStr) {
						loadOk++;
						if (loadOk == 3) {
							loadOk = 0;
							scrollView.onRefreshComplete();
						}
						// Parsing runs after the counter check, so the indicator may stop just
						// before this reply's rows appear.
						dealContent(channelId, jsonStr);
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						loadOk++;
						if (loadOk == 3) {
							loadOk = 0;
							scrollView.onRefreshComplete();
						}
					}
				}).request(app.kjHttp);
	}

	public void dealContent(int channelId, String jsonStr) {
		// A reply starting with "{" is an object, not an array, and is ignored; the previous items
		// stay.
		if (jsonStr.startsWith("{")) {
			return;
		}
		JSONObject[] response = JSON.parseObject(jsonStr, JSONObject[].class);
		if (response == null || response.length == 0) {
			return;
		}
		switch (channelId) {
		case Channel_Dynamic:
			contentsTab1.clear();
			// Keeps the first six items, although the request asks for ten.
			for (int i = 0; i < response.length && i < 6; i++) {
				contentsTab1.add(response[i]);
			}
			// A hidden tab's cache updates silently and is shown only when the user switches to
			// it.
			if (currentTab == 0) {
				changeTab(0);
				changeContentList(0);
			}
			break;
		case Channel_Notice:
			contentsTab2.clear();
			for (int i = 0; i < response.length && i < 6; i++) {
				contentsTab2.add(response[i]);
			}
			if (currentTab == 1) {
				changeTab(1);
				changeContentList(1);
			}
			break;
		default:
		}
	}

	private void iniScrollPage() {
		pagerItems = new ArrayList<JSONObject>();
		pagerAdapter = new ScrollPagerAdapter(aty, pagerItems);
		pagerAdapter.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is picked by the pager's current position in pagerItems.
				JSONObject jsonObject = pagerItems.get(myPager
						.getCurrentItem());
				gotoContentDetail(jsonObject.getString("url"));
			}
		});
		myPager.setAdapter(pagerAdapter);
		// Advances the banner every 5000 ms once startAutoScroll is called.
		myPager.setAutoScrollTime(5 * 1000L);
		indicator.setViewPager(myPager, 2);
		getScrollData();
	}

	private void getScrollData() {
		HttpParams httpParams = new HttpParams();
		httpParams.putHeaders("ua", "mobile");
		long timestamp = System.currentTimeMillis() + 80000L;
		httpParams.putHeaders("Authorization",
				CipherUtils.md5(timestamp + "API_TOKEN"));
		String url = "http://www.portal.example/api/content/list.jspx?"
				+ "typeIds=2&count=4&channelIds=94,95&mobile=1&t=" + timestamp;
		new KJHttp.Builder().url(url).httpMethod(0).params(httpParams)
				.useCache(false).callback(new HttpCallBack() {
					@Override
					public void onSuccess(Map<String, String> headers, byte[] t) {
						// Takes the first "JSESSIONID=" followed by word characters from
						// Set-Cookie and stores it in the static HttpConfig.sCookie. For example,
						// "JSESSIONID=ab12; Path=/" yields "JSESSIONID=ab12". The superclass call
						// then continues normal handling.
						String cookies = headers.get("Set-Cookie");
						Pattern pattern = Pattern.compile("JSESSIONID=\\w+");
						if (cookies != null) {
							Matcher m = pattern.matcher(cookies);
							if (m.find()) {
								HttpConfig.sCookie = m.group();
							}
						}
						super.onSuccess(headers, t);
					}

					@Override
					public void onSuccess(String jsonStr) {
						loadOk++;
						if (loadOk == 3) {
							loadOk = 0;
							scrollView.onRefreshComplete();
						}
						dealScrollData(jsonStr);
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						loadOk++;
						if (loadOk == 3) {
							loadOk = 0;
							scrollView.onRefreshComplete();
						}
						// Only the banner request shows a failure toast.
						ViewInject.toast("数据更新失败，下拉刷新试试");
					}
				}).request(app.kjHttp);
	}

	public void dealScrollData(String jsonStr) {
		// Cleared before parsing, so a malformed reply leaves the banner empty. Up to five items
		// are kept, but the request asks for four.
		pagerItems.clear();
		try {
			JSONArray response = JSON.parseArray(jsonStr);
			for (int i = 0; i < response.size() && i < 5; i++) {
				JSONObject subObject = response.getJSONObject(i);
				pagerItems.add(subObject);
			}
			// Refreshes the pages and restarts auto-scroll only after a successful parse.
			pagerAdapter.notifyDataSetChanged();
			myPager.startAutoScroll();
		} catch (Exception e) {
			/* malformed data is ignored */
		}
	}

	public void gotoContentDetail(String url) {
		Bundle bundle = new Bundle();
		// The detail activity reads the address under the "linkUrl" key.
		bundle.putString("linkUrl", url);
		aty.showActivity(WebUrlDetailActivity.class, bundle);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			Bundle bundle;
			// Passes the same channel id strings that loadContent uses, so "more" opens the full
			// list for the visible tab. Any other currentTab value does nothing.
			switch (currentTab) {
			case 0:
				bundle = new Bundle();
				bundle.putString("title", "信用动态");
				bundle.putString("channelId", "94,95");
				aty.showActivity(DynamicListActivity.class, bundle);
				break;
			case 1:
				bundle = new Bundle();
				bundle.putString("title", "公示公告");
				bundle.putString("channelId", "96");
				aty.showActivity(DynamicListActivity.class, bundle);
				break;
			}
			break;
		case R.id.search:
			// An empty keyword stops the search and shows a prompt.
			if (StringUtils.isEmpty(keyWords.getText().toString())) {
				ViewInject.toast("请先输入关键字");
				return;
			}
			doGlobalSearch();
			break;
		case R.id.tab1:
			// The highlight is always reapplied, but content is swapped only when the tab actually
			// changes; currentTab itself is set inside changeContentList.
			changeTab(0);
			if (currentTab != 0) {
				changeContentList(0);
			}
			break;
		case R.id.tab2:
			changeTab(1);
			if (currentTab != 1) {
				changeContentList(1);
			}
			break;
		}
	}

	public void doGlobalSearch() {
		Bundle bundle = new Bundle();
		bundle.putString("keyWord", keyWords.getText().toString());
		aty.showActivity(GlobalSearchListActivity.class, bundle);
	}

	public void changeTab(int pos) {
		switch (pos) {
		case 0:
			changeTabStatus(true, tabText1, divider1);
			changeTabStatus(false, tabText2, divider2);
			break;
		case 1:
			changeTabStatus(false, tabText1, divider1);
			changeTabStatus(true, tabText2, divider2);
			break;
		}
	}

	/**
	 * The active tab gets blue text and a visible divider. The inactive tab gets grey text, and
	 * its divider is GONE, so it takes no space.
	 */
	public void changeTabStatus(boolean active, TextView tabText, View divider) {
		if (active) {
			tabText.setTextColor(Color.parseColor("#00558e"));
			divider.setVisibility(View.VISIBLE);
		} else {
			tabText.setTextColor(Color.parseColor("#5e5e5e"));
			divider.setVisibility(View.GONE);
		}
	}

	public void changeContentList(int pos) {
		switch (pos) {
		case 0:
			currentTab = 0;
			// Copies items rather than pointing the adapter at the cache, so the adapter keeps the
			// same list object. Adapter type 0 or 1 matches the tab.
			contentTemp.clear();
			for (JSONObject item : contentsTab1) {
				contentTemp.add(item);
			}
			homeListAdapter.setType(0);
			break;
		case 1:
			currentTab = 1;
			contentTemp.clear();
			for (JSONObject item : contentsTab2) {
				contentTemp.add(item);
			}
			homeListAdapter.setType(1);
			break;
		}
		homeListAdapter.notifyDataSetChanged();
		// Called after notifyDataSetChanged, so it works from the new rows.
		Util.setListViewHeightBasedOnChildren(list);
	}

}
