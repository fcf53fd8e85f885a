/*
 * Lets the user compose a message: it loads message categories from a server into a spinner,
 * uploads a picked photo in the background, and posts the form with the uploaded paths joined into
 * one attachment field. A photo pick returns through onActivityResult, which fills selectedPhotos
 * and calls upload. The upload service then reports back through the UploadStatusDelegate
 * callbacks, which on success append the server path to attachmentPath and add a thumbnail to
 * uploadsLayout. Tapping a thumbnail can open the file or remove it, which strips its path again.
 * The single dialog field is shared by the load, submit and upload flows, each replacing it with a
 * new instance, so every callback acts on whichever dialog was created last.
 */
package com.fenvovan.xyahgov.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.application.CustomApplication;
import com.fenvovan.xyahgov.bases.BaseActivity;
import com.fenvovan.xyahgov.utils.Config;
import com.fenvovan.xyahgov.utils.DisplayUtils;
import com.fenvovan.xyahgov.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * The activity is passed to the upload request as its own delegate, so the service's progress,
 * error, completion and cancel calls land in the four methods at the bottom of this class.
 */
public class MessageCreateActivity extends BaseActivity implements UploadStatusDelegate{

    @BindView(id=R.id.subject)
    private EditText subject;
    @BindView(id=R.id.content)
    private EditText content;
    @BindView(id=R.id.email)
    private EditText email;
    @BindView(id=R.id.phoneNum)
    private EditText phoneNum;
    @BindView(id=R.id.name)
    private EditText name;
    @BindView(id=R.id.typeSpinner)
    private MaterialSpinner typeSpinner;
    @BindView(id=R.id.uploadsLayout)
    private LinearLayout uploadsLayout;

    /**
     * Only choose and submit are bound with click=true, so only these two views reach widgetClick.
     */
    @BindView(click=true , id=R.id.choose)
    private ImageView choose;
    @BindView(click=true , id=R.id.submit)
    private TextView submit;


    /**
     * Shared by load, doSubmit and upload, each of which assigns a fresh dialog here; the HTTP and
     * upload callbacks read this field rather than a local, so they always change the most
     * recently created dialog.
     */
    private SweetAlertDialog dialog;
    private SweetAlertDialog dialogProgress;
    private CustomApplication app;
    /**
     * Parallel lists filled by load: index i in typeNames is the spinner label for the category id
     * at index i in typeIds, so the spinner's selected index maps straight into typeIds.
     */
    private List<String> typeNames = new ArrayList<>();
    private List<Integer> typeIds = new ArrayList<>();
    private String subjectStr = null;
    private String contentStr = null;
    private String emailStr = null;
    private String phoneNumStr = null;
    private String qqStr = null;
    private String nameStr = null;
    /**
     * -1 means no category chosen; hasEmpty rejects the form while it stays -1, which is the case
     * until a load has filled typeIds.
     */
    private int typeId = -1;
    /**
     * Holds each uploaded server path with a leading comma, for example ",a.jpg,b.jpg"; doSubmit
     * drops the first character to send "a.jpg,b.jpg", and removeUpload finds an entry by its
     * comma-prefixed form.
     */
    private StringBuilder attachmentPath = new StringBuilder();
    /**
     * Maps an upload id returned by the service to its local file, so onCompleted can build the
     * thumbnail for the right file; ids of failed or cancelled uploads are removed.
     */
    private Map<String, File> uploadMap = new HashMap<>();
    private String uploadKey = UUID.randomUUID().toString().replaceAll("-", "");
    /**
     * Name of the camera picture, joined to the picture folder under Config.FILE_PATH when a
     * REQUEST_CODE_GETPHOTO result arrives.
     */
    private String cameraPicName;


    @Override
    public void setRootView() {

        setContentView(R.layout.activity_message_create);
        // Thumbnail edge in pixels, 80dp converted for the screen density; getImageView uses it
        // for both width and height.
        size = DensityUtils.dip2px(MessageCreateActivity.this, 80);
    }

    @Override
    public void initData() {
        super.initData();

        title_tv.setText("随手拍");
        app = (CustomApplication) getApplication();
        // Categories are fetched as soon as the screen is set up, under a progress dialog, so the
        // spinner is filled before the user can submit.
        load();

    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The request is made only when storage access is not already held, with code 127, the
        // only code onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 127);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.submit:

                // Inputs are copied into fields because hasEmpty and doSubmit, including a retry
                // from the error dialog, read the fields and not the views.
                subjectStr = subject.getText().toString();
                contentStr = content.getText().toString();
                emailStr = email.getText().toString();
                phoneNumStr = phoneNum.getText().toString();
                nameStr = name.getText().toString();
                // The spinner is read only when categories were loaded; otherwise typeId keeps its
                // previous value, which is -1 until a load succeeds.
                if(typeIds.size() != 0) {
                    typeId = typeIds.get(typeSpinner.getSelectedIndex());
                }

                // hasEmpty shows its own toast, so the click simply stops here when validation
                // fails.
                if(hasEmpty()) {
                    return;
                }

                doSubmit();

                break;
            case R.id.choose:

                goToAlbum();

                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the form must not be sent: subject or content empty, or no category. The
     * checks run in that order and only the first failing one is toasted; email, phone and name
     * are not checked.
     */
    public boolean hasEmpty() {
        boolean flag = true;

        if(StringUtils.isEmpty(subjectStr) || StringUtils.isEmpty(contentStr)) {
            ViewInject.toast("请将信息输入完整！");
        } else if (typeId == -1) {
            ViewInject.toast("请选择信件类别类别！");
        } else {
            flag = false;
        }

        return flag;
    }


    /**
     * 加载信件类型信息
     */
    public void load() {

        // Stored in the shared field so the callbacks below can dismiss it on success or turn it
        // into the retry prompt on failure.
        dialog = new SweetAlertDialog(MessageCreateActivity.this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("请稍后...");
        dialog.setCancel(false);
        dialog.show();

        new KJHttp.Builder()
                .url("http://www.portal.example/api/guestbookctg/list.jspx")
                .callback(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {

                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismissWithAnimation();
                        }

                        // Both lists are cleared before refilling, so a retry or a repeated load
                        // does not append duplicate categories.
                        typeNames.clear();
                        typeIds.clear();

                        if(result != null) {
                            // The body is read as a JSON array of objects with name and id; for
                            // example [{"name":"A","id":3}] gives the label A for category 3.
                            JSONArray infos = JSON.parseArray(result);
                            for(int i = 0; i < infos.size(); i ++) {
                                JSONObject info = infos.getJSONObject(i);
                                typeNames.add(info.getString("name"));
                                typeIds.add(info.getIntValue("id"));
                            }
                        } else {
                            ViewInject.toast("出现未知错误");
                        }

                        // Selecting index 0 makes the first category the default, so submit reads
                        // typeIds.get(0) unless the user picks another one.
                        typeSpinner.setItems(typeNames);
                        typeSpinner.setSelectedIndex(0);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        // On failure the same progress dialog becomes a warning; its confirm
                        // button dismisses it and calls load again, which builds a fresh dialog
                        // and request.
                        strMsg = Util.failMessage(strMsg);
                        strMsg += "\n是否重试？";

                        dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE)
                                .setContentText(strMsg)
                                .showConfirmButton(true)
                                .showCancelButton(true)
                                .setTitleText("出错啦")
                                .setCancelText("稍后再说")
                                .setConfirmText("立即重试")
                                .setCancelClickListener(null)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        load();
                                    }
                                });
                    }
                })
                .request(app.kjHttp);
    }

    /**
     * 提交
     */
    public void doSubmit() {

        // A new progress dialog replaces the shared one, so the callbacks of this request act on
        // it.
        dialog = new SweetAlertDialog(MessageCreateActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("正在提交...");
        dialog.setCancel(false);
        dialog.show();

        // Every entry in attachmentPath starts with a comma, so substring(1) drops only the
        // leading one: ",a,b" becomes "a,b". With no uploads an empty string is sent.
        String attachment = attachmentPath.length() > 0
                ? attachmentPath.substring(1)
                : "";
        HttpParams params = new HttpParams();
        // The keys are the server's form field names; siteId is sent as the constant 1 on every
        // submit.
        params.put("siteId", 1);
        params.put("ctgId", typeId);
        params.put("title", subjectStr);
        params.put("content", contentStr);
        params.put("email", emailStr);
        params.put("phone", phoneNumStr);
        params.put("name", nameStr);
        params.put("attachmentPath", attachment);

        new KJHttp.Builder()
                .url("http://www.portal.example/api/guestbook/save.jspx")
                .params(params)
                .httpMethod(1)
                .callback(new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {

                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Only a body containing the text status is parsed as a JSON object;
                        // anything else is reported as an unknown error and the dialog stays
                        // dismissed.
                        if(result != null && result.contains("status")) {
                            JSONObject info = JSON.parseObject(result);
                            // A true status closes the activity. A false one reshows the dismissed
                            // dialog as a warning that carries the raw body passed through
                            // Util.failMessage, with a retry that resubmits.
                            if(info.getBoolean("status")) {
                                ViewInject.toast("信息提交成功！");
                                MessageCreateActivity.this.finish();
                            } else {
                                dialog.show();
                                dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE)
                                        .setContentText(Util.failMessage(result))
                                        .showConfirmButton(true)
                                        .showCancelButton(true)
                                        .setTitleText("出错啦")
                                        .setCancelText("稍后再说")
                                        .setConfirmText("立即重试")
                                        .setCancelClickListener(null)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                // doSubmit reads the stored fields, so a retry sends
                                                // exactly what was captured at the last submit
                                                // click.
                                                doSubmit();
                                            }
                                        });
                            }
                        } else {
                            ViewInject.toast("出现未知错误！");
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {

                        // Network failure follows the same retry pattern as load; the message from
                        // Util.failMessage gets a second line asking whether to retry.
                        strMsg = Util.failMessage(strMsg);
                        strMsg += "\n是否重试？";

                        dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE)
                                .setContentText(strMsg)
                                .showConfirmButton(true)
                                .showCancelButton(true)
                                .setTitleText("出错啦")
                                .setCancelText("稍后再说")
                                .setConfirmText("立即重试")
                                .setCancelClickListener(null)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        doSubmit();
                                    }
                                });
                    }
                })
                .request(app.kjHttp);
    }




    /**
     * Opens the photo picker for a single photo in a four-column grid; its result comes back to
     * onActivityResult under PhotoPicker.REQUEST_CODE.
     */
    private void goToAlbum() {
        PhotoPicker.builder()
                .setGridColumnCount(4)
                .setPhotoCount(1)
                .start(this);
    }




    private int size;
    @NonNull
    private View getImageView(final File selectedFile) {
        final ImageView imageView = new ImageView(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(1,1,1,1);

        imageView.setLayoutParams(layoutParams);

        Glide.with(this).load(selectedFile).placeholder(R.drawable.icon_error).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(aty).setSingleChoiceItems(new String[]{getString(R.string.check), getString(R.string.remove)}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row: 0 for the first item, any other value for the
                        // second.
                        if (which == 0)
                            DisplayUtils.openWithOtherApp(aty, selectedFile);
                        else {
                            removeUpload(imageView);
                        }
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        return  imageView;
    }

    /**
     * Removes the thumbnail view, then the first occurrence of "," plus its tag from
     * attachmentPath; for tag b.jpg, ",a.jpg,b.jpg" becomes ",a.jpg". The upload map is left
     * unchanged.
     */
    private void removeUpload(View imageView) {
        uploadsLayout.removeView(imageView);
        String path = "," + imageView.getTag();
        if(attachmentPath.toString().contains(path)) {
            int start = attachmentPath.indexOf(path);
            attachmentPath.delete(start, start + path.length());
        }
    }

    /**
     * Request codes for gallery, camera and file-chooser results, kept apart from 127 to 130,
     * which serve the permission request and the settings screen.
     */
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 256;
    public static final int REQUEST_CODE_GETPHOTO = 257;
    public static final int REQUET_FILE_SELECT = 258;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The app settings screen (request codes 128 to 130) answers RESULT_CANCELED, and its
        // results still go on to their permission rechecks.
        if(resultCode != Activity.RESULT_OK && (requestCode < 128 || requestCode > 130)) {
            return;
        }

        // This local list shadows the field of the same name; this.selectedPhotos below is the
        // field that upload reads.
        List<String> selectedPhotos = null;
        String path = null;

        // results coming back from the photo picker
        if(resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666)){
            if(data != null) {
                selectedPhotos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            // The field is cleared on every picker result, so upload only sees the latest pick;
            // when the result carries no photo list it stays empty and no upload starts.
            this.selectedPhotos.clear();
            if(selectedPhotos != null) {
                this.selectedPhotos.addAll(selectedPhotos);
                upload();
            }
            return;

        } else if (requestCode == 128) {
            // Back from the settings screen opened with code 128: if storage is still not granted,
            // the settings prompt is shown again with the same code, so the user goes round until
            // granting or declining; otherwise the dialog is closed and success is toasted. Below
            // Android M nothing is done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    showDialogTipUserGoToAppSettting(aty.getString(R.string.no_storage_permission), aty.getString(R.string.please_open_storage_permission), requestCode);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(MessageCreateActivity.this, aty.getString(R.string.permission_get_successful), Toast.LENGTH_SHORT).show();
                }
            }
            return;

        } else if (requestCode == 129) {
            // Same recheck as the storage branch, for the camera permission and code 129.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    showDialogTipUserGoToAppSettting(aty.getString(R.string.no_camera_permission), aty.getString(R.string.please_open_camera_permission), requestCode);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(MessageCreateActivity.this, aty.getString(R.string.permission_get_successful), Toast.LENGTH_SHORT).show();
                }
            }
            return;

        } else if (requestCode == 130) {
            // Same recheck for the audio recording permission and code 130.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                    showDialogTipUserGoToAppSettting(aty.getString(R.string.no_audio_permission), aty.getString(R.string.please_open_audio_permission), requestCode);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(MessageCreateActivity.this, aty.getString(R.string.permission_get_successful), Toast.LENGTH_SHORT).show();
                }
            }
            return;

        } else if(requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD || requestCode == REQUET_FILE_SELECT) {
            // Gallery and file-chooser results carry a content Uri that FileUtils turns into a
            // file system path.
            Uri uri = data.getData();
            path = FileUtils.getPath(this, uri);

        } else if(requestCode == REQUEST_CODE_GETPHOTO) {
            // A camera result carries no data, so the path is rebuilt from the known folder and
            // cameraPicName.
            path = Config.FILE_PATH + "/picture/" + cameraPicName;
        }

        // Any branch that produced no path, or a path whose file does not exist, ends here with a
        // toast.
        if(path == null || !new File(path).exists()) {
            ViewInject.toast(getString(R.string.choose_file_failed));
            return;
        }

        if(requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD && !Util.isImage(path)) {
            ViewInject.toast(getString(R.string.only_image));
        }

        upload();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode,  permissions,  grantResults);

        // Only the storage request made in initWidget uses 127, and only the first permission's
        // result is examined.
        if (requestCode == 127 && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        // 用户拒绝了权限，并且, 再也不再提示权限申请了
                        switch (permissions[0]) {
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                                // Each branch passes the code that onActivityResult rechecks after
                                // the settings screen: 128 for storage, 129 for camera, 130 for
                                // audio.
                                showDialogTipUserGoToAppSettting(aty.getString(R.string.no_storage_permission), aty.getString(R.string.please_open_storage_permission), 128);
                                break;
                            }
                            case Manifest.permission.CAMERA: {
                                showDialogTipUserGoToAppSettting(aty.getString(R.string.no_camera_permission), aty.getString(R.string.please_open_camera_permission), 129);
                                break;
                            }
                            case Manifest.permission.RECORD_AUDIO: {
                                showDialogTipUserGoToAppSettting(aty.getString(R.string.no_audio_permission), aty.getString(R.string.please_open_audio_permission), 130);
                                break;
                            }
                            default:
                                break;
                        }

                    } else {
                        // 用户拒绝了权限，但是，可以再次申请
                        ViewInject.toast(aty.getString(R.string.can_not_use_this_operation));
                    }

                } else {
                    // Granted on the first ask, so the user only gets a success toast.
                    Toast.makeText(MessageCreateActivity.this, aty.getString(R.string.permission_get_successful), Toast.LENGTH_SHORT).show();
                }
            }
        }


    }



    /**
     * Paths from the latest picker result; upload sends one file taken from this list.
     */
    private List<String> selectedPhotos = new ArrayList<>();
    private String uploadIdTemp = null;

    /**
     * Starts a background multipart upload of the selected photo under the form field uploadFile,
     * with at most two retries, no notification and this activity as delegate. The loop leaves
     * file on the last path in the list, the only one when the picker allows a single photo.
     * Exceptions while building or starting the request are logged.
     */
    private void upload() {

        File file = null;
        try{
            for (int i = 0; i < selectedPhotos.size(); i++) {
                file = new File(selectedPhotos.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            final String uploadId = new MultipartUploadRequest(MessageCreateActivity.this, "http://www.portal.example/guestbook/o_upload_image.jspx")
                    .addFileToUpload(file.getAbsolutePath(), "uploadFile")
                    .setNotificationConfig(null)
                    .setMaxRetries(2)
                    .setDelegate(MessageCreateActivity.this)
                    .startUpload();

            // The id returned by startUpload keys the local file, so the delegate callbacks, which
            // only get an UploadInfo, can find it again.
            uploadMap.put(uploadId, file);

            dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                    .setCancelText(getString(R.string.cancel))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The cancel button captures this upload's id, so stopping targets
                            // only it; the service then reports through onCancelled.
                            UploadService.stopUpload(uploadId);
                        }
                    })
                    .showCancelButton(true)
                    .showConfirmButton(false)
                    .setTitleText(getString(R.string.uploading))
                    .showContentText(true);
            dialog.show();


        } catch (Exception exc) {
            Log.e("AndroidUploadService", exc.getMessage(), exc);
        }

    }


    private AlertDialog requestDialog;

    private void showDialogTipUserGoToAppSettting(String title, String text, final int requestCode) {
        requestDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(aty.getString(R.string.open_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting(requestCode);
                    }
                })
                .setNegativeButton(aty.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void goToAppSetting(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }



    @Override
    public void onProgress(UploadInfo uploadInfo) {

        // The progress text reads uploaded size, a slash, then total size, each formatted by
        // Util.getFileLength.
        String progressDescription = Util.getFileLength(uploadInfo.getUploadedBytes()) + "/" + Util.getFileLength(uploadInfo.getTotalBytes());

        dialog.setContentText(progressDescription);
        // Fraction uploaded, for example 512 of 2048 bytes gives 0.25; the float cast before
        // dividing avoids integer division, which would give 0.
        dialog.getProgressHelper().setInstantProgress((float) uploadInfo.getUploadedBytes() / uploadInfo.getTotalBytes());

    }

    @Override
    public void onError(UploadInfo uploadInfo, Exception exception) {

        // The failed id leaves the map, and the upload dialog turns into an error showing the
        // exception message.
        uploadMap.remove(uploadInfo.getUploadId());
        dialog.setTitleText(getString(R.string.error_occurred))
                .setContentText(exception.getMessage())
                .showConfirmButton(true)
                .showCancelButton(false)
                .changeAlertType(SweetAlertDialog.ERROR_TYPE);

    }

    @Override
    public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
        // The body is parsed as a JSON object: a message key means the server refused the file,
        // otherwise uploadPath holds the stored path.
        JSONObject object = JSON.parseObject(serverResponse.getBodyAsString());

        if(object.containsKey("message")) {
            uploadMap.remove(uploadInfo.getUploadId());
            dialog.setTitleText(getString(R.string.error_occurred))
                    .setContentText(object.getString("message"))
                    .showConfirmButton(true)
                    .showCancelButton(false)
                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
        } else {
            dialog.setTitleText(getString(R.string.upload_succeed))
                    .showContentText(false)
                    .showConfirmButton(true)
                    .showCancelButton(false)
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

            // The local file is found by upload id for the thumbnail; the server path goes into
            // attachmentPath with its separator comma and onto the view as its tag, which
            // removeUpload matches later.
            File file = uploadMap.get(uploadInfo.getUploadId());
            attachmentPath.append(",").append(object.getString("uploadPath"));
            View imageView = getImageView(file);
            imageView.setTag(object.getString("uploadPath"));
            // Index 0 puts the newest thumbnail first in the row.
            uploadsLayout.addView(imageView, 0);
        }


    }

    @Override
    public void onCancelled(UploadInfo uploadInfo) {

        // The cancelled id leaves the map and the dialog becomes a warning with only a confirm
        // button.
        uploadMap.remove(uploadInfo.getUploadId());
        dialog.showCancelButton(false)
                .showConfirmButton(true)
                .setTitleText(getString(R.string.has_canceled))
                .showContentText(false)
                .changeAlertType(SweetAlertDialog.WARNING_TYPE);
    }



}
