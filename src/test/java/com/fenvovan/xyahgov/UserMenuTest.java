/*
 * Opens HomeActivity and checks that the 菜单 button shows and hides a popup menu. It then checks
 * that each of the three entries closes the menu and starts its own activity. For About and
 * Contact, the started activity is built from that intent, and its title and body text are
 * checked.
 */
package com.fenvovan.xyahgov;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvovan.xyahgov.activities.AboutActivity;
import com.fenvovan.xyahgov.activities.ContactActivity;
import com.fenvovan.xyahgov.activities.HomeActivity;
import com.fenvovan.xyahgov.activities.MessageCreateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserMenuTest extends AppTestCase {

    @Test
    public void userButtonTogglesMenuWhoseEntriesOpenTheirPages() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        View user = findText(home.getWindow().getDecorView(), "菜单");
        user.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        user.performClick();
        assertFalse(menu.isShowing());

        Class<?>[] pages = {MessageCreateActivity.class, AboutActivity.class, ContactActivity.class};
        String[] entries = {"随手拍", "关于我们", "联系我们"};
        // null skips building MessageCreateActivity, so only its intent is checked.
        String[] texts = {null, "信用查询服务", "随手拍"};
        for (int i = 0; i < pages.length; i++) {
            // The menu is reopened each round because tapping an entry closes it.
            user.performClick();
            findText(menu.getContentView(), entries[i]).performClick();
            assertFalse(menu.isShowing());
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            if (texts[i] != null) {
                Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), intent).setup().get();
                assertEquals(entries[i], ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
                ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
                // The body is the second child of the content root's first child, and it must be
                // visible and contain the expected text.
                TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
                assertTrue(text.isShown() && text.getText().toString().contains(texts[i]));
            }
        }
    }
}
