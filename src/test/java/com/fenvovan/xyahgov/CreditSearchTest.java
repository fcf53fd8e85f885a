/*
 * Drives the credit search tab against the test server reached as the HTTP proxy. Each test opens
 * the home page, then the credit search tab, then one of its four form pages. It fills fields and
 * the captcha the server issued for the session cookie, replays the started intents into list and
 * detail activities, and compares their shown texts. The helpers share the home field, so open
 * must run first in each test. search and tap each take the latest started intent, so each must
 * follow the click that started it.
 */
package com.fenvovan.xyahgov;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovan.xyahgov.activities.CreditSearchDetailActivity;
import com.fenvovan.xyahgov.activities.CreditSearchListActivity;
import com.fenvovan.xyahgov.activities.HomeActivity;
import com.fenvovan.xyahgov.adapters.ViewPageAdapter;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.kymjs.kjframe.http.HttpConfig;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreditSearchTest extends AppTestCase {
    /**
     * Index i in PAGES, TYPES and each test's per-page arrays means the same form page; TYPES are
     * the captcha kinds the server is asked about.
     */
    private static final String[] PAGES = {"企业", "事业单位", "社会组织", "重点人群"};
    private static final String[] TYPES = {"companySearch", "institutionSearch", "organizationSearch", "keyPopulation"};
    /**
     * Set by the first open call; JUnit makes a new instance for each test, so each test starts
     * its own home page.
     */
    private HomeActivity home;

    /**
     * For every page this checks the form label, a captcha 100px wide, and, after two quick taps,
     * the page's wait toast and a different picture; the fourth page's wait text differs from the
     * other three.
     */
    @Test
    public void eachFormShowsItsLabelAndRenewsItsCaptchaOnTap() throws Exception {
        String[] labels = {"企业名称", "事业单位名称", "社会组织名称", "姓名"};
        String[] waits = {"正在请求，请稍后...", "正在请求，请稍后...", "正在请求，请稍后...", "正在加载，请稍后..."};
        for (int i = 0; i < 4; i++) {
            View form = open(i);
            assertTrue(findText(form, labels[i]) != null);
            ImageView img = form.findViewById(R.id.codeImg);
            Drawable shown = newImage(img, null);
            assertEquals(100, ((BitmapDrawable) shown).getBitmap().getWidth());
            // The second tap is expected to land while the first reload is pending, which makes
            // the wait toast the latest one.
            img.performClick();
            img.performClick();
            assertEquals(waits[i], ShadowToast.getTextOfLatestToast());
            assertEquals(100, ((BitmapDrawable) newImage(img, shown)).getBitmap().getWidth());
        }
    }

    /**
     * performClick calls the listener even on a disabled button, so the page's own checks show
     * their toasts; the button's enabled state follows typeName and identityCode together.
     */
    @Test
    public void searchButtonFollowsWatchersAndIncompleteSearchOpensNothing() throws Exception {
        View form = open(0);
        View search = form.findViewById(R.id.search);
        type(form, R.id.identityCode, "1");
        assertFalse(search.isEnabled());
        search.performClick();
        assertEquals("请至少输入一个查询条件！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.typeName, "示例");
        assertTrue(search.isEnabled());
        type(form, R.id.identityCode, "");
        assertFalse(search.isEnabled());
        search.performClick();
        assertEquals("请至少输入验证码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Searches the first three pages by one field each, then opens the last result's detail; each
     * row's texts read "[name][code]" in the order shown.
     */
    @Test
    public void searchListsMatchingRecordsAndRowShowsAllFields() throws Exception {
        int[] fields = {R.id.typeName, R.id.code, R.id.typeName};
        String[] queries = {"示例", "EXAMPLE002X", "协会"};
        String[] shown = {"[示例餐饮管理有限公司][91340000EXAMPLE0003]", "[示例市检验检测中心][12340000EXAMPLE002X]",
                "[样板县志愿者协会][51340000EXAMPLE0002]"};
        String[] hidden = {"样板建设工程有限公司", "示例市第一示范中学", "示例市诚信促进会"};
        Activity list = null;
        for (int i = 0; i < 3; i++) {
            View form = open(i);
            type(form, fields[i], queries[i]);
            // captcha(i) asks the server for the answer bound to the current cookie and page type,
            // so it must follow open(i), which loads that captcha.
            type(form, R.id.identityCode, captcha(i));
            list = search(form);
            assertTrue(texts(list.findViewById(R.id.list_view)).contains(shown[i]));
            assertFalse(texts(list.findViewById(R.id.list_view)).contains(hidden[i]));
        }
        Activity detail = tap(list, "样板县志愿者协会");
        // The detail gives the title bar, the heading, then label and value pairs in order.
        assertEquals("[信用查询详情][样板县志愿者协会][社会组织名称][样板县志愿者协会][统一社会信用代码][51340000EXAMPLE0002]"
                + "[法定代表人][孙样板][登记管理机关][样板县民政局]", texts(detail.getWindow().getDecorView()));
    }

    /**
     * A wrong captcha still opens the list page, which shows the server's message instead of rows.
     */
    @Test
    public void wrongCaptchaShowsServerMessage() throws Exception {
        View form = open(0);
        type(form, R.id.code, "91340000EXAMPLE0001");
        type(form, R.id.identityCode, "abcd");
        Activity list = search(form);
        assertTrue(findText(list.getWindow().getDecorView(), "验证码错误") != null);
    }

    /**
     * Every request gets the canned answer, so the list page is built directly, and titleKey names
     * the field used as the row title. The answer carries keys but no labels, so the detail shows
     * the title twice, then the bare values.
     */
    @Test
    public void resultWithoutFieldLabelsOpensItsDetailWithValues() throws Exception {
        answerAll(200, "{\"data\":[{\"DYXM\":\"王示例\",\"LB\":\"律师\"}],\"keys\":[\"DYXM\",\"LB\"]}");
        Activity list = Robolectric.buildActivity(CreditSearchListActivity.class,
                new Intent().putExtra("titleKey", "DYXM")).setup().get();
        waitForText(list.getWindow().getDecorView(), "王示例");
        assertEquals("[信用查询详情][王示例][王示例][律师]", texts(tap(list, "王示例").getWindow().getDecorView()));
    }

    /**
     * The key-population page loads its type list into a spinner. Search checks the name and then
     * the captcha before starting anything, and the chosen type shows in the result row.
     */
    @Test
    public void keyPopulationSearchSendsSelectedType() throws Exception {
        final View form = open(3);
        final MaterialSpinner spinner = form.findViewById(R.id.typeSpinner);
        waitForItems(spinner);
        assertEquals(Arrays.asList("律师", "注册会计师", "执业医师"), spinner.getItems());
        form.findViewById(R.id.search).performClick();
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.name, "示例");
        form.findViewById(R.id.search).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        spinner.expand();
        // Idling lets the expanded popup create and lay out its list so the item can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ListView types = spinner.getListView();
        View item = findText(types, "执业医师");
        types.performItemClick(item, types.getPositionForView(item), 0);
        type(form, R.id.identityCode, captcha(3));
        Activity list = search(form);
        assertEquals("[信用查询列表][王示例][执业医师]", texts(list.getWindow().getDecorView()));
        assertEquals("王示例", ((TextView) tap(list, "王示例").findViewById(R.id.title)).getText().toString());
    }

    /**
     * When the type list cannot load, a retry dialog appears and search refuses without a type;
     * confirming retries, and the spinner then shows its first item.
     */
    @Test
    public void failedTypeListOffersRetryAndBlocksSearch() throws Exception {
        // Opens home and gets the cookie through the working proxy first, so only the type-list
        // request meets the broken port.
        open(0);
        // With the proxy port set to 1, requests fail until server.useAsProxy() points the proxy
        // back.
        System.setProperty("http.proxyPort", "1");
        View form = open(3);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        server.useAsProxy();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(findText(dialog.getWindow().getDecorView(), "所属人群获取失败，是否重试？") != null);
        type(form, R.id.name, "示例");
        type(form, R.id.identityCode, "1234");
        form.findViewById(R.id.search).performClick();
        assertEquals("请选择所属人群！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        findText(dialog.getWindow().getDecorView(), "确定").performClick();
        final MaterialSpinner spinner = form.findViewById(R.id.typeSpinner);
        waitForItems(spinner);
        assertFalse(dialog.isShowing());
        assertEquals("律师", spinner.getText().toString());
    }

    /** The form of that page of the credit search tab, opened from a freshly started home page, its captcha loaded. */
    private View open(int page) throws Exception {
        // Only the first call starts the home page. It clears the shared cookie, so waiting for a
        // new one shows the session request has answered. Then it taps the tab's container, the
        // view that takes the click.
        if (home == null) {
            HttpConfig.sCookie = null;
            home = Robolectric.setupActivity(HomeActivity.class);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return HttpConfig.sCookie != null;
                }
            });
            ((View) findText(home.findViewById(R.id.tabs), "信用查询").getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewPager pager = home.findViewById(R.id.vp);
        // Page titles are searched from the window root, not only inside the pager.
        findText(pager.getRootView(), PAGES[page]).performClick();
        final View form = ((ViewPageAdapter) pager.getAdapter()).getItem(page).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The waiting view is hidden once the captcha has loaded, so the form is ready
                // when this returns.
                return form.findViewById(R.id.waiting).getVisibility() == View.GONE;
            }
        });
        return form;
    }

    /** Waits for a captcha picture other than the old one and returns it. */
    private static Drawable newImage(final ImageView img, final Drawable old) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares by identity, so any fresh drawable counts, even one with the same
                // picture.
                return img.getDrawable() instanceof BitmapDrawable && img.getDrawable() != old;
            }
        });
        return img.getDrawable();
    }

    private String captcha(int page) {
        // Relies on HttpConfig.sCookie holding the session the app used to fetch that page's
        // captcha.
        return server.captchaOf(HttpConfig.sCookie, TYPES[page]);
    }

    private static void waitForItems(final MaterialSpinner spinner) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spinner.getItems() != null;
            }
        });
    }

    /**
     * setText fires the fields' text watchers, so the search button's state updates at once.
     */
    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Clicks search and runs the list page it starts until its request has answered. */
    private Activity search(View form) throws Exception {
        form.findViewById(R.id.search).performClick();
        // Robolectric only records the started intent, so the list page is built from it here.
        final Activity list = Robolectric.buildActivity(CreditSearchListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading text goes away once the list's request has answered, with either
                // rows or a message.
                return findText(list.getWindow().getDecorView(), "正在加载…") == null;
            }
        });
        return list;
    }

    private static Activity tap(Activity list, String title) {
        // The title text sits directly in the row view, whose parent is the ListView;
        // performItemClick then runs the list's item listener.
        View row = (View) findText(list.findViewById(R.id.list_view), title).getParent();
        ListView view = (ListView) row.getParent();
        view.performItemClick(row, view.getPositionForView(row), 0);
        return Robolectric.buildActivity(CreditSearchDetailActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    /** The shown texts under the view, each in brackets. */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // A view adds its own text only while shown. Children are still visited, but a hidden
        // ancestor makes them unshown too, so hidden subtrees add nothing. A title "A" over a row
        // with "B" and "C" gives "[A][B][C]".
        if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
            all.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
