/*
 * Offers a dialog for picking a platform plus direct share calls, and every path ends in send.
 * send builds one plain-text ACTION_SEND intent and opens the system chooser. The chosen
 * SHARE_MEDIA only travels to the listener; the intent itself is the same whatever platform was
 * picked.
 */
package com.zenraro.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Sharing to the social platforms. The platform SDK is not available, so the text (title,
 * content and link) is handed to the system share sheet; the listener hears onResult once the
 * sheet has taken it, onError when no app can take it, onCancel when the platform choice is
 * dismissed.
 */
public class ShareUtils {

    /**
     * PLATFORMS and PLATFORM_NAMES are parallel arrays indexed by the tapped dialog row, so they
     * must keep the same order and length.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    private static final String[] PLATFORM_NAMES = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"};

    public static void inviteFriend(Activity activity, String title, String content) {
        // Passes no image, link or listener, so the shared body is the content alone and no
        // callback fires.
        shareVideo(activity, title, content, null, null, null);
    }

    public static void shareVideo(final Activity activity, final String title, final String content,
                                  String imageUrl, final String url, final UMShareListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index, e.g. row 2 picks QQ from PLATFORMS.
                        send(activity, PLATFORMS[which], title, content, url, listener);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without a choice is the only path to onCancel, and
                        // it passes null as the platform.
                        if (listener != null) listener.onCancel(null);
                    }
                }).show();
    }

    public static void shareUploadedVideo(Activity activity, SHARE_MEDIA media, String nick, String title,
                                          String imageUrl, String shareUrl) {
        shareUploaded(activity, media, nick, title, imageUrl, shareUrl, null);
    }

    public static void shareUploaded(Activity activity, SHARE_MEDIA media, String nick, String title,
                                     String imageUrl, String shareUrl, UMShareListener listener) {
        // The subject is the nick and title joined by a colon, e.g. nick "abc" and title "Trip"
        // give "abc: Trip", while the title alone becomes the body text placed before the link.
        send(activity, media, nick + ": " + title, title, shareUrl, listener);
    }

    private static void send(Activity activity, SHARE_MEDIA media, String title, String content, String url,
                             UMShareListener listener) {
        // The body is the content, then the URL after one space; missing content leaves only the
        // URL with no leading space, e.g. content "Hi" and url "u" give "Hi u".
        StringBuilder text = new StringBuilder(TextUtils.isEmpty(content) ? "" : content);
        if (!TextUtils.isEmpty(url)) text.append(text.length() > 0 ? " " : "").append(url);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(intent, title));
            // onResult fires as soon as the chooser starts, before the user picks an app or sends
            // anything.
            if (listener != null) listener.onResult(media);
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(media, e);
        }
    }
}
