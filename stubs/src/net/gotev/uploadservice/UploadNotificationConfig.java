// Stand-in for the Android Upload Service library (net.gotev.uploadservice): notification settings of an upload.
package net.gotev.uploadservice;

public class UploadNotificationConfig {
    // Intentionally empty: the stand-in shows no notification.
}
