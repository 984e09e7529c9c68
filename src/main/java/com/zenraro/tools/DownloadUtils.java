/*
 * Takes a DownloadInfo of title, description and link, checks the link, picks a file name and
 * queues a DownloadManager request, returning the id the system assigns. The notification stays up
 * while the download runs and after it completes.
 */
package com.zenraro.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

/** Downloads a new APK through the system DownloadManager, with a notification. */
public class DownloadUtils {

    /**
     * Immutable holder: all three fields are final and set once in the constructor.
     */
    public static class DownloadInfo {
        public final String title;
        public final String description;
        public final String url;

        public DownloadInfo(String title, String description, String url) {
            this.title = title;
            this.description = description;
            this.url = url;
        }
    }

    /**
     * Queues the download into the public Download folder and returns its id.
     * Throws IllegalArgumentException when the link is empty or not http(s).
     */
    public static long startDownloadApk(Context context, DownloadInfo info) {
        // Checked before Uri.parse, so a null info or link fails here with the link in the
        // message.
        if (info == null || TextUtils.isEmpty(info.url) || !info.url.startsWith("http")) {
            throw new IllegalArgumentException("bad download url: " + (info == null ? null : info.url));
        }
        Uri uri = Uri.parse(info.url);
        String name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name) || !name.endsWith(".apk")) name = context.getPackageName() + ".apk";
        // The MIME type marks the file as an Android package, and the destination is the public
        // Downloads folder under the chosen name.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(info.title)
                .setDescription(info.description)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the download itself runs in the system service.
        return dm.enqueue(request);
    }
}
