/*
 * Checks the home page's first state and its switch to the credit search tab: the title, the tab
 * count, and the four-page pager that appears after the tab tap.
 */
package com.fenvovan.xyahgov;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovan.xyahgov.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeActivityTest extends AppTestCase {

    @Test
    public void opensOnNewsAndSwitchesToCreditSearch() throws Exception {
        final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        TextView title = home.findViewById(R.id.title_tv);
        assertEquals("信用动态", title.getText().toString());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.tabs)).getChildCount());

        ((View) findText(home.findViewById(R.id.tabs), "信用查询").getParent()).performClick();
        // The pager may not exist or be shown until the tab's content is created, so the test
        // waits for both.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.vp) != null && home.findViewById(R.id.vp).isShown();
            }
        });
        assertEquals("信用查询", title.getText().toString());
        // Four pages, one for each kind of credit search form.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.vp)).getAdapter().getCount());
        assertTrue(findText(home.getWindow().getDecorView(), "事业单位") != null);
    }
}
