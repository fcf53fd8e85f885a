/*
 * Robolectric tests of HomeActivity's 双公示 tab, a ViewPager with one pull-to-refresh list per
 * notice type. The lists are filled page by page from the server, and each has a name search, an
 * empty view and a retry text. Tests start through open(), which waits until the first type shows
 * its 10 rows. waitRows also re-reads the pager field that page() depends on, so it must have run
 * before page() is called.
 */
package com.fenvovan.xyahgov.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvovan.xyahgov.AppTestCase;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.activities.HomeActivity;
import com.fenvovan.xyahgov.activities.WebUrlDetailActivity;
import com.fenvovan.xyahgov.adapters.ViewPageAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DoubleNoticeFragmentTest extends AppTestCase {
    private HomeActivity home;
    private ViewPager pager;

    @Test
    public void listsEachTypePagedAndSwitchesTabs() throws Exception {
        View page = open();
        assertNotNull(findText(page, "样板纸业有限公司"));
        assertNotNull(findText(page, "示许字〔2024〕012号"));
        pullUp(page);
        // Pulling up loads the next page, so the 10 rows become 12.
        waitRows(0, 12);
        click(home.findViewById(R.id.tabs), "行政处罚信息");
        assertEquals(1, pager.getCurrentItem());
        // The second type loads when its tab is chosen and has 4 rows.
        waitRows(1, 4);
        assertNotNull(findText(page(1), "违反价格法行政处罚"));
        click(home.findViewById(R.id.tabs), "行政许可信息");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void searchReloadsByNameAndEmptyListsAll() throws Exception {
        View page = open();
        pullUp(page);
        waitRows(0, 12);
        search(page, "食品");
        // Searching reloads the list with only the names containing the word, here 3 rows.
        waitRows(0, 3);
        assertNotNull(findText(page, "食品生产许可"));
        search(page, "");
        // An empty name drops the filter and brings back the first page of 10.
        waitRows(0, 10);
        // After the search the list can again be pulled both ways.
        assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshListView) page.findViewById(R.id.list_view)).getMode());
    }

    @Test
    public void tappingNoticeOpensItsUrl() throws Exception {
        View page = open();
        View row = (View) findText(page, "示许字〔2024〕011号").getParent();
        // Taps the row holding that notice number, then builds WebUrlDetailActivity from the
        // started intent to see which URL it loads.
        list(page).performItemClick(row, list(page).getPositionForView(row), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        WebView web = Robolectric.buildActivity(WebUrlDetailActivity.class, intent).setup().get().findViewById(R.id.webView);
        assertEquals("http://www.credit-service.example/sgs/1-11.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noMatchShowsEmptyViewUntilMatches() throws Exception {
        View page = open();
        search(page, "不存在");
        // With no match, the list shows 暂无数据 (no data).
        waitForText(page, "暂无数据");
        search(page, "");
        waitRows(0, 10);
        assertNull(findText(page, "暂无数据"));
    }

    @Test
    public void failedLoadShowsRetryThatReloads() throws Exception {
        System.setProperty("http.proxyPort", "1");
        home = Robolectric.setupActivity(HomeActivity.class);
        click(home.findViewById(R.id.tabs), "双公示");
        // The failed load shows a retry text, and tapping it reloads once the proxy points at the
        // server.
        waitForText(home.getWindow().getDecorView(), "加载失败，点击重试");
        server.useAsProxy();
        click(home.getWindow().getDecorView(), "加载失败，点击重试");
        waitRows(0, 10);
    }

    private View open() throws Exception {
        home = Robolectric.setupActivity(HomeActivity.class);
        click(home.findViewById(R.id.tabs), "双公示");
        waitRows(0, 10);
        return page(0);
    }

    private View page(int i) {
        // The fragment's view, which is null until the fragment has been created.
        return ((ViewPageAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** Scrolls to the end, then drags the list up past its footer and lets go. */
    private static void pullUp(View page) {
        // Ten scrolls of 200 px bring the list to its end, where a pull up loads more.
        for (int i = 0; i < 10; i++) {
            list(page).scrollListBy(200);
        }
        // The events are DOWN at y 200, MOVE to 150, 140 and -300, then UP at -300: a drag of 500
        // px upward. Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP.
        int[] ys = {200, 150, 140, -300, -300};
        for (int i = 0; i < 5; i++) {
            page.findViewById(R.id.list_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i == 4 ? 1 : 2, 100, ys[i], 0));
        }
    }

    private void waitRows(final int i, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-read on each poll, since the pager may not exist yet.
                pager = home.findViewById(R.id.contentViewPager);
                ListView list = pager == null || page(i) == null ? null : list(page(i));
                // Counts data rows only, leaving out header and footer views.
                return list != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
            }
        });
    }


    private static void search(View page, String name) {
        ((EditText) page.findViewById(R.id.keyWords)).setText(name);
        page.findViewById(R.id.search).performClick();
    }

    private static void click(View root, String text) {
        View v = findText(root, text);
        // Climbs from the text to its first clickable ancestor, since a tab's label may not take
        // clicks itself.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
