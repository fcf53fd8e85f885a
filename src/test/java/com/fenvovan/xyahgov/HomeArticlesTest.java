/*
 * Checks the home page's article features against the test server, and the list pages they open.
 * Each test starts its own activities with Robolectric and uses AppTestCase.waitFor to run the
 * main looper until requests answer. It follows started intents with opened, which reads and
 * removes the latest one. Some tests redirect the proxy, to a closed port or to answerAll's canned
 * server, and later restore it with server.useAsProxy().
 */
package com.fenvovan.xyahgov;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.fenvovan.xyahgov.activities.DynamicListActivity;
import com.fenvovan.xyahgov.activities.GlobalSearchListActivity;
import com.fenvovan.xyahgov.activities.HomeActivity;
import com.fenvovan.xyahgov.activities.WebUrlDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's article jobs: banner, news tabs, "更多", global search, and the lists' states. */
public class HomeArticlesTest extends AppTestCase {
    /**
     * Title of the newest article on the first news tab; seeing it means the home lists have
     * loaded, and it must be missing from the second tab.
     */
    private static final String NEWEST = "市场监管部门发布第二批红黑名单";

    @Test
    public void bannerShowsPictureArticlesAndOpensTheCurrentOne() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        final InfiniteViewPager pager = home.findViewById(R.id.viewpager);
        // Picture articles newest first; the second one comes up after one auto-scroll.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() > 0 && pager.getCurrentItem() == 1;
            }
        });
        // The banner page is the parent of its title text, and its image view sits in the same
        // page.
        View page = (View) findText(pager, "交通运输行业信用评价结果公布").getParent();
        final ImageView image = page.findViewById(R.id.item_image);
        // A Glide drawable in the view means Glide has finished loading the picture.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
        // Clicking the page starts WebUrlDetailActivity with the article link, and the web view
        // loads exactly that URL.
        page.performClick();
        Intent detail = opened(home, WebUrlDetailActivity.class, "linkUrl", "http://www.portal.example/c/9.htm");
        WebUrlDetailActivity web = Robolectric.buildActivity(WebUrlDetailActivity.class, detail).setup().get();
        assertEquals("http://www.portal.example/c/9.htm",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The default tab shows six dated rows; the second tab replaces them, its rows open their
     * link, and a pull on the scroll view refreshes.
     */
    @Test
    public void newsTabsSwapRowsOpenThemAndReloadOnPull() throws Exception {
        HomeActivity home = openHome();
        ListView list = home.findViewById(R.id.list);
        assertEquals(6, list.getCount());
        assertNotNull(findText(list, "2024-06-20"));
        assertNotNull(findText(list, "税务部门发布纳税信用A级纳税人名单"));

        home.findViewById(R.id.tab2).performClick();
        waitForText(home.getWindow().getDecorView(), "关于公示2024年度守信激励对象名单的公告");
        assertEquals(6, list.getCount());
        assertNull(findText(list, NEWEST));
        assertNotNull(findText(list, "2024-05-22"));
        // Position 0 is the first row of the second tab, whose link is checked below.
        shadowOf(list).performItemClick(0);
        opened(home, WebUrlDetailActivity.class, "linkUrl", "http://www.portal.example/c/15.htm");

        // The refresh ends only when all three requests have answered.
        final PullToRefreshScrollView scroll = home.findViewById(R.id.scrollView);
        // A 400px drag down from near the top starts a refresh at once.
        pull(scroll, 400);
        assertTrue(scroll.isRefreshing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !scroll.isRefreshing();
            }
        });
    }

    /**
     * More opens DynamicListActivity for the current tab's channel and title: 96 for the second
     * tab, "94,95" for the first. That list first allows pulls both ways. Once the second load
     * brings 14 rows in all, only pull-down remains.
     */
    @Test
    public void morePagesTheCurrentTabsChannel() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.tab2).performClick();
        home.findViewById(R.id.more).performClick();
        assertEquals("公示公告", opened(home, DynamicListActivity.class, "channelId", "96").getStringExtra("title"));
        home.findViewById(R.id.tab1).performClick();
        home.findViewById(R.id.more).performClick();
        Intent more = opened(home, DynamicListActivity.class, "channelId", "94,95");

        DynamicListActivity page = Robolectric.buildActivity(DynamicListActivity.class, more).setup().get();
        assertEquals("信用动态", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        final PullToRefreshListView ptr = page.findViewById(R.id.list_view);
        waitFor(rows(ptr, 10));
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
        assertNotNull(findText(ptr, "2024-06-20"));
        final ListView list = ptr.getRefreshableView();
        // Ten scrolls of 300px bring the list to its end, where an upward pull can load the next
        // page.
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(300);
        }
        // A negative dy starts near the bottom and drags upward.
        pull(ptr, -400);
        waitFor(rows(ptr, 14));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
        // Header views come first in the adapter, so header count + 13 is the 14th and last row.
        list.performItemClick(null, list.getHeaderViewsCount() + 13, 0);
        opened(page, WebUrlDetailActivity.class, "linkUrl", "http://www.portal.example/c/14.htm");
    }

    /**
     * An empty keyword gives a toast and starts nothing. With a keyword, the results list marks
     * the keyword in the title with one red span.
     */
    @Test
    public void searchOpensResultsWithTheKeywordInRed() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.search).performClick();
        assertEquals("请先输入关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) home.findViewById(R.id.keyWords)).setText("红黑名单");
        home.findViewById(R.id.search).performClick();
        Intent search = opened(home, GlobalSearchListActivity.class, "keyWord", "红黑名单");
        GlobalSearchListActivity page = Robolectric.buildActivity(GlobalSearchListActivity.class, search).setup().get();
        PullToRefreshListView ptr = page.findViewById(R.id.list_view);
        waitFor(rows(ptr, 4));
        assertNotNull(findText(ptr, "[公示公告]"));
        Spanned title = (Spanned) findText(ptr, "关于红黑名单异议处理有关事项的通知").getText();
        ForegroundColorSpan[] red = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(Color.parseColor("#eb4f38"), red[0].getForegroundColor());
        // In "关于红黑名单…" the two-character prefix puts the four-character keyword from 2 to 6, with
        // the end exclusive.
        assertEquals(2, title.getSpanStart(red[0]));
        assertEquals(6, title.getSpanEnd(red[0]));
    }

    /**
     * Covers list states in order: an empty channel, no server and then a retry, an error page
     * that is not JSON, and rows missing fields. Each list is a fresh activity built by list().
     */
    @Test
    public void listsShowLoadingEmptyFailureAndIncompleteRowsAndRetry() throws Exception {
        waitForText(list(DynamicListActivity.class, "channelId", "97").getWindow().getDecorView(), "暂无数据");

        // No server: the plain message, and a tap on it loads again once the server is back.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        Activity search = list(GlobalSearchListActivity.class, "keyWord", "红黑名单");
        waitForText(search.getWindow().getDecorView(), "加载失败，点击重试");
        server.useAsProxy();
        ((View) findText(search.getWindow().getDecorView(), "加载失败，点击重试").getParent()).performClick();
        // The retry shows the loading text at once, before its request answers.
        assertNotNull(findText(search.getWindow().getDecorView(), "正在加载…"));
        waitForText(search.getWindow().getDecorView(), NEWEST);

        // An error page that is not JSON also shows the plain message.
        answerAll(502, "<html>502: no message</html>");
        waitForText(list(DynamicListActivity.class, "channelId", "94").getWindow().getDecorView(), "加载失败，点击重试");

        // Rows without a title or a release date show empty texts.
        answerAll(200, "{\"data\":[{\"channelName\":\"公示公告\"}]}");
        waitForText(list(GlobalSearchListActivity.class, "keyWord", "红黑名单").getWindow().getDecorView(), "[公示公告]");
        // The one row still counts even though its title and date are empty.
        waitFor(rows((PullToRefreshListView) list(DynamicListActivity.class, "channelId", "96").findViewById(R.id.list_view), 1));
    }

    /**
     * Returns once the first tab shows NEWEST, so list checks see loaded rows.
     */
    private static HomeActivity openHome() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        waitForText(home.getWindow().getDecorView(), NEWEST);
        return home;
    }

    /** A finger drags the view by dy pixels (down when positive) and lets go. */
    private static void pull(View view, int dy) {
        // A downward drag starts 10px below the top and an upward one 10px above the bottom, so
        // each begins inside the view.
        int y = dy > 0 ? 10 : view.getHeight() - 10;
        // dy=400 gives 0, 50, 100, 400, 400: a DOWN, MOVEs to 50, 100 and 400, and an UP where the
        // last MOVE ended.
        int[] at = {0, dy / 8, dy / 4, dy, dy};
        for (int i = 0; i < at.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < at.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent event = MotionEvent.obtain(0, i, action, 100, y + at[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static Activity list(Class<? extends Activity> page, String... extras) {
        Intent intent = new Intent();
        // Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The page the activity started: of this class, with this extra. */
    private static Intent opened(Activity from, Class<?> page, String extra, String value) {
        // Takes and removes the latest started intent; if none was started, it is null and the
        // next line throws, failing the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
        return intent;
    }


    private static Callable<Boolean> rows(final PullToRefreshListView ptr, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = ptr.getRefreshableView();
                // Header and footer views, which getCount includes, are subtracted so only data
                // rows count.
                return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        };
    }
}
