// Stand-in for the Android Upload Service library (net.gotev.uploadservice): callbacks of an upload, called on the main thread.
package net.gotev.uploadservice;

public interface UploadStatusDelegate {

    void onProgress(UploadInfo uploadInfo);

    void onError(UploadInfo uploadInfo, Exception exception);

    void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(UploadInfo uploadInfo);
}
