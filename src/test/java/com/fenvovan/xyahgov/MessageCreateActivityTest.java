/*
 * Robolectric tests of MessageCreateActivity, the form that loads letter categories into a
 * spinner, checks and submits a message, uploads picked photos and asks for storage permission.
 * Each test first sets page, and every helper reads it. A network failure is forced by pointing
 * http.proxyPort at port 1. Later, server.useAsProxy lets the same requests through, and the
 * assertions then read the server's messages() and uploads(). dialogShows, showsPhoto and finished
 * build conditions for waitFor, and pick plays the photo picker's answer back into the activity.
 */
package com.fenvovan.xyahgov;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.fenvovan.xyahgov.activities.MessageCreateActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MessageCreateActivityTest extends AppTestCase {
    /**
     * The activity under test; open() or the test itself must set it before any helper runs.
     */
    private MessageCreateActivity page;

    @Test
    public void loadsCategoriesAndRetriesAfterFailure() throws Exception {
        System.setProperty("http.proxyPort", "1"); // nothing listens there: the request fails
        page = Robolectric.setupActivity(MessageCreateActivity.class);
        // The category load fails, so instead of a filled spinner the activity offers a retry
        // dialog.
        waitFor(dialogShows("立即重试"));
        fill("主题", "内容");
        page.findViewById(R.id.submit).performClick();
        // With title and content filled but no category to choose, submit is refused with a toast
        // asking for a category.
        assertEquals("请选择信件类别类别！", ShadowToast.getTextOfLatestToast());

        server.useAsProxy();
        // Retrying once the proxy points at the server reloads the categories.
        inDialog("立即重试").performClick();
        // The wait dialog is up while the reload runs and is gone once the first category shows.
        assertNotNull(inDialog("请稍后..."));
        waitForText(page.getWindow().getDecorView(), "咨询");
        assertNull(inDialog("请稍后..."));
        assertEquals(Arrays.asList("咨询", "建议", "投诉举报"), spinner().getItems());
    }

    @Test
    public void submitChecksFieldsThenSendsMessageOrShowsRefusalOrRetries() throws Exception {
        open();
        // With nothing filled in, submit shows the fill-in-everything toast.
        page.findViewById(R.id.submit).performClick();
        assertEquals("请将信息输入完整！", ShadowToast.getTextOfLatestToast());

        fill(" ", "内容"); // the server trims the title to nothing and refuses it
        page.findViewById(R.id.submit).performClick();
        // The server's refusal text reaches the user in a dialog, and 稍后再说 closes it.
        waitFor(dialogShows("标题不能为空"));
        inDialog("稍后再说").performClick();

        fill("路灯损坏", "内容");
        ((EditText) page.findViewById(R.id.email)).setText("a@b.cn");
        // The dropdown must be expanded before choose can find its rows.
        spinner().expand();
        choose(spinner().getListView(), "投诉举报");
        // Breaks the network for the submission itself, so the retry path of submit is covered as
        // well as that of the category load.
        System.setProperty("http.proxyPort", "1");
        page.findViewById(R.id.submit).performClick();
        waitFor(dialogShows("立即重试"));
        server.useAsProxy();
        inDialog("立即重试").performClick();
        // A successful save finishes the activity.
        waitFor(finished());
        assertEquals("信息提交成功！", ShadowToast.getTextOfLatestToast());
        JSONObject message = lastMessage();
        // Choosing 投诉举报, the third category, sends ctgId 3.
        assertEquals("3", message.getString("ctgId"));
        assertEquals("路灯损坏", message.getString("title"));
        assertEquals("a@b.cn", message.getString("email"));
    }

    @Test
    public void uploadedPhotosShowFirstAndCanBeViewedOrRemoved() throws Exception {
        open();
        // Both files hold the same PNG and differ only in path.
        File a = image("a.png"), b = image("b.png");
        pick(a);
        pick(b);
        ViewGroup uploads = (ViewGroup) page.findViewById(R.id.uploadsLayout);
        // Two thumbnails plus one further child.
        assertEquals(3, uploads.getChildCount());
        // Newest first: child 0 is b and child 1 is a, and each is waited on until its photo is
        // shown.
        waitFor(showsPhoto(uploads.getChildAt(0)));
        waitFor(showsPhoto(uploads.getChildAt(1)));
        // A thumbnail's tag holds the path the server returned for the upload, which submit later
        // sends as attachmentPath.
        String pathA = (String) uploads.getChildAt(1).getTag();
        assertNotNull(server.uploads().get(uploads.getChildAt(0).getTag()));

        uploads.getChildAt(0).performClick();
        // Tapping a thumbnail opens a list dialog offering 查看 (view) and 删除 (delete).
        choose(dialogList(), "查看");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Viewing opens the local file, not the uploaded copy.
        assertEquals(Uri.fromFile(b), view.getData());
        assertEquals("image/png", view.getType());

        uploads.getChildAt(0).performClick();
        choose(dialogList(), "删除");
        // Deleting b leaves a's thumbnail and the other child.
        assertEquals(2, uploads.getChildCount());
        fill("标题", "内容");
        page.findViewById(R.id.submit).performClick();
        waitFor(finished());
        // Only the remaining photo's path is sent.
        assertEquals(pathA, lastMessage().getString("attachmentPath"));
    }

    @Test
    public void refusedOrCancelledUploadAddsNoPhoto() throws Exception {
        open();
        File text = new File(page.getCacheDir(), "a.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // The text file is refused with 只能上传图片, shown in a dialog that 确定 closes.
        pick(text, "只能上传图片");
        inDialog("确定").performClick();

        // A socket bound with backlog 1 but never accepted lets the connection open while no reply
        // ever comes, so the upload stays pending until it is cancelled.
        ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
        // A null outcome returns while the upload dialog is still up, so 取消 can be tapped.
        pick(image("a.png"), null);
        inDialog("取消").performClick();
        stalled.close();
        // The cancel is reported with 已取消上传.
        waitFor(dialogShows("已取消上传"));
        // Still just the one child that the layout has without photos, so the cancelled upload
        // added no thumbnail.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.uploadsLayout)).getChildCount());
    }

    @Test
    public void asksForStorageAndLeadsToSettingsWhenDeniedForGood() throws Exception {
        page = Robolectric.setupActivity(MessageCreateActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The activity asks for storage when it is created, with request code 127.
        assertEquals(127, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));

        // While a rationale would still be shown, a denial only gives a toast.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        page.onRequestPermissionsResult(127, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未获得权限，无法使用该功能", ShadowToast.getTextOfLatestToast());

        // No rationale after a denial means the user asked not to be asked again, so the activity
        // offers a dialog that leads to the app's settings page.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], false);
        page.onRequestPermissionsResult(127, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(inDialog("存储权限不可用"));
        inDialog("立即开启").performClick();
        // The settings screen is started for a result, so the wait watches that queue rather than
        // plain starts.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivityForResult() != null;
            }
        });
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.fenvovan.xyahgov"), settings.getData());

        // A later grant gives the success toast.
        page.onRequestPermissionsResult(127, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("权限获取成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for 咨询, the first category, so that the form is loaded before the test goes on.
     */
    private void open() throws Exception {
        page = Robolectric.setupActivity(MessageCreateActivity.class);
        waitForText(page.getWindow().getDecorView(), "咨询");
    }

    private MaterialSpinner spinner() {
        return (MaterialSpinner) page.findViewById(R.id.typeSpinner);
    }

    private void fill(String subject, String content) {
        ((EditText) page.findViewById(R.id.subject)).setText(subject);
        ((EditText) page.findViewById(R.id.content)).setText(content);
    }

    /**
     * Copies a PNG from the test resources into the cache dir, replacing any earlier file so names
     * can repeat.
     */
    private File image(String name) throws Exception {
        File file = new File(page.getCacheDir(), name);
        Files.copy(getClass().getResourceAsStream("/standin/u/img/1.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Taps "choose", hands the file back as the picker does, and waits for the upload's dialog to show the text. */
    private void pick(File file, String outcome) throws Exception {
        page.findViewById(R.id.choose).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        // The picker must be started with request code 233, and the result below is delivered for
        // that same intent.
        assertEquals(233, picker.requestCode);
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> selected = new ArrayList<>(Arrays.asList(file.getAbsolutePath()));
        // The picker's answer: RESULT_OK with the chosen absolute paths under SELECTED_PHOTOS.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", selected));
        // The upload starts at once, behind the 正在上传… dialog.
        assertNotNull(inDialog("正在上传…"));
        // A null outcome returns with the upload still running.
        if (outcome != null) {
            waitFor(dialogShows(outcome));
        }
    }

    private void pick(File file) throws Exception {
        // Expects a successful upload and closes its dialog so that the next step sees the page.
        pick(file, "上传成功");
        inDialog("确定").performClick();
    }

    private static ListView dialogList() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void choose(ListView list, String item) {
        // Idles the main looper so that posted work filling the list rows has run before the row
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View row = findText(list, item);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private JSONObject lastMessage() {
        List<JSONObject> messages = server.messages();
        // The newest saved message; with an empty list this throws, which is what happens when
        // nothing was saved.
        return messages.get(messages.size() - 1);
    }

    private static View inDialog(String text) {
        // The view showing the text in the latest dialog, or null; tests use null to see that a
        // text is gone.
        return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The latest dialog shows the text. */
    private static Callable<Boolean> dialogShows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inDialog(text) != null;
            }
        };
    }

    /** Glide has faded the picked photo in over the placeholder. */
    private static Callable<Boolean> showsPhoto(final View thumbnail) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable shown = ((ImageView) thumbnail).getDrawable();
                // Before the load the drawable is no transition; after it, layer 1 is the loaded
                // bitmap.
                return shown instanceof TransitionDrawable && ((TransitionDrawable) shown).getDrawable(1) instanceof GlideBitmapDrawable;
            }
        };
    }

    private Callable<Boolean> finished() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the activity has begun to finish.
                return page.isFinishing();
            }
        };
    }
}
