// Stand-in for the Android Upload Service library (net.gotev.uploadservice): uploads one file as a multipart/form-data POST on a background thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MultipartUploadRequest {

    private static final int CHUNK = 8192;

    private final String serverUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File file;
    private String parameterName;
    private int maxRetries;
    private UploadStatusDelegate delegate;
    private String uploadId;
    private long uploaded;
    private long total;
    private volatile boolean cancelled;

    public MultipartUploadRequest(Context context, String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("文件不存在：" + path);
        }
        this.parameterName = parameterName;
        return this;
    }

    /**
     * This stub ignores the config and shows no notification. The library shows the upload's
     * progress in a notification built from it.
     */
    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = Math.max(0, maxRetries);
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public String startUpload() {
        uploadId = UUID.randomUUID().toString();
        UploadService.RUNNING.put(uploadId, this);
        // This stub runs the upload on a plain thread in the app's process and never uses the
        // constructor's Context. The library instead hands the upload to its UploadService, an
        // Android service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runWithRetries();
                } finally {
                    UploadService.RUNNING.remove(uploadId);
                }
            }
        }).start();
        return uploadId;
    }

    void cancel() {
        cancelled = true;
    }

    private void runWithRetries() {
        IOException last = null;
        for (int attempt = 0; attempt <= maxRetries && !cancelled; attempt++) {
            try {
                upload();
                return;
            } catch (IOException e) {
                last = e;
            }
        }
        if (cancelled) {
            post(3, null, null);
        } else {
            post(1, last, null);
        }
    }

    private void upload() throws IOException {
        String boundary = "-------" + UUID.randomUUID().toString().replace("-", "");
        String type = URLConnection.guessContentTypeFromName(file.getName());
        byte[] head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + parameterName + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        total = head.length + file.length() + tail.length;
        uploaded = 0;

        // plain openConnection() so the JVM's http.proxyHost/http.proxyPort apply
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            uploaded += head.length;
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[CHUNK];
                for (int n; (n = in.read(buffer)) != -1; post(0, null, null)) {
                    if (cancelled) {
                        post(3, null, null); // the finally below disconnects
                        return;
                    }
                    out.write(buffer, 0, n);
                    uploaded += n;
                }
            }
            out.write(tail);
            out.flush();
            out.close();
            uploaded = total;
            post(0, null, null);

            int status = conn.getResponseCode();
            InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = body == null ? "" : read(body);
            if (status >= 200 && status < 300) {
                post(2, null, new ServerResponse(text));
            } else {
                post(1, new Exception("上传失败，服务器返回 " + status + "：" + text), null);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = body) {
            byte[] buffer = new byte[CHUNK];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    // what: 0 progress, 1 error, 2 completed, 3 cancelled
    private void post(final int what, final Exception error, final ServerResponse response) {
        if (delegate == null) {
            return;
        }
        final UploadInfo info = new UploadInfo(uploadId, uploaded, total);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case 0: delegate.onProgress(info); break;
                    case 1: delegate.onError(info, error); break;
                    case 2: delegate.onCompleted(info, response); break;
                    default: delegate.onCancelled(info); break;
                }
            }
        });
    }
}
