/*
 * Builds the main screen for logged-in user 10001 and checks its start-up work against the local
 * server. That work is the version check with its update dialog and download, the next splash
 * image saved to disk, and the message-type flag.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startUpOffersTheNewVersionKeepsTheNextSplashAndReadsMessageTypes() throws Exception {
        ApiServer server = ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        // Only requests made after this point count, because the server's log may already hold
        // earlier ones.
        int from = server.served().size();
        User user = new User();
        user.setUid("10001");
        user.setStatus("1");
        DamiTVAPP.getInstance().setUser(user);
        // Cleared first, so a later true value can only come from this start-up.
        DamiTVAPP.isNewMessage = false;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All three start-up requests are awaited, in any order.
        waitFor(() -> server.served().subList(from, server.served().size()).containsAll(
                Arrays.asList("/version/index", "/advertising/get_bg_images", "/user/message_type")));

        // the seed's version 2 is newer than this build's 1
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
        // the next splash image is kept for the next start
        File splash = new File(main.getFilesDir(), "welcome");
        waitFor(() -> splash.length() > 0);
        // user 10001 has an unread invitation
        waitFor(() -> DamiTVAPP.isNewMessage);
        // The dialog is still showing after the rest of the start-up work has finished.
        assertTrue(update.isShowing());

        // "update now" asks for storage first, then downloads the seed's newer apk
        update.findViewById(R.id.confirm).performClick();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The storage permission is requested before any download.
        assertEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(storage);
        // Granting and then idling lets the app act on the permission before the downloads are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download was queued, and its URI ends with the seed's apk path.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("/apk/app-1.1.apk"));
    }
}
