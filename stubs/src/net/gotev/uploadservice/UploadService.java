// Stand-in for the Android Upload Service library (net.gotev.uploadservice): keeps the running uploads so they can be stopped.
package net.gotev.uploadservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadService {

    static final Map<String, MultipartUploadRequest> RUNNING = new ConcurrentHashMap<>();

    public static void stopUpload(String uploadId) {
        MultipartUploadRequest request = RUNNING.get(uploadId);
        if (request != null) {
            request.cancel();
        }
    }
}
