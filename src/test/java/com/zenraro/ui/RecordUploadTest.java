/*
 * Walks the content creation flow from the tab bar's "+" menu: recording a video, uploading it
 * with a title, then checking that the show tab and the user's cloud video list both list it
 * first, and finally taking and posting a photo. Camera apps are simulated by reading the intent
 * the app started for a result, writing bytes to the EXTRA_OUTPUT file it names, and delivering
 * RESULT_OK. MediaScanner is registered under the MediaStore authority before MainActivity is
 * built, so its call method is in place for whatever the app sends to that authority. The server
 * is checked by fetching the listed video URL and comparing its bytes with what the fake camera
 * wrote.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.LiveShowTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshHeadeAndFooterGridView;
import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.AnchorVideoInfo;
import com.zenraro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {

    /** The device's media scanner, which registers the files the camera is to write (file:// on this old target). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations do nothing; queries, inserts and types give null and delete and
         * update report 0 rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aRecordedVideoAndATakenPhotoArePostedAndTheVideoIsListed() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        User user = new User();
        user.setUid("10001");
        user.setStatus("1");
        DamiTVAPP.getInstance().setUser(user);
        // Installs the scanner for the MediaStore authority so resolver calls to it land in
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the "+" of the tab bar opens the menu
        main.findViewById(R.id.iv_home_more).performClick();
        // The menu is the application's latest popup window; its play-circle entry opens
        // PlayCircleStartActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fl_play_circle).performClick();
        PlayCircleStartActivity circle = Robolectric.buildActivity(PlayCircleStartActivity.class,
                started(PlayCircleStartActivity.class)).setup().get();
        circle.findViewById(R.id.iv_take_video).performClick();
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class,
                started(RecordVideoActivity.class)).setup().get();

        // the camera app records into the file it was handed
        ShadowActivity.IntentForResult capture = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera app: the recorded bytes go to the exact path handed over in
        // EXTRA_OUTPUT, and the same text is expected back from the server later.
        Files.write(new File(out.getPath()).toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        // The result intent is empty; the recorder is expected to use the file it named, not
        // returned data.
        shadowOf(record).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals(record.getString(R.string.video_recorded),
                ((TextView) record.findViewById(R.id.tv_state)).getText().toString());

        ((EditText) record.findViewById(R.id.et_title)).setText("My first clip");
        record.findViewById(R.id.tv_upload).performClick();
        String sent = record.getString(R.string.hint_send_success);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // A successful upload both shows the success toast and closes the recorder.
        assertTrue(record.isFinishing());

        // the show tab lists it first, playable from the server
        main.findViewById(R.id.tv_home_xiu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View tab = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        GridView videos = ((PullToRefreshHeadeAndFooterGridView) tab.findViewById(R.id.gridview)).getRefreshableView();
        waitFor(() -> videos.getAdapter().getCount() > 0);
        // The show tab's adapter holds AnchorVideoInfo items and the newest upload must be first.
        AnchorVideoInfo first = (AnchorVideoInfo) videos.getAdapter().getItem(0);
        assertEquals("My first clip", first.getTitle());
        assertEquals(10001, first.getUid());
        // Downloads the listed URL and compares it with the written text, proving the server
        // stored the uploaded file and not only its metadata.
        byte[] stored = new java.net.URL(first.getVideo_url()).openStream().readAllBytes();
        assertEquals("a short clip", new String(stored, StandardCharsets.UTF_8));

        // and in the user's own videos
        CloudVideoActivity.actives(main, "10001");
        CloudVideoActivity mine = Robolectric.buildActivity(CloudVideoActivity.class, started(CloudVideoActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GridView own = ((PullToRefreshBase<GridView>) mine.findViewById(R.id.refresh_header_gridview)).getRefreshableView();
        // The cloud list's adapter may be unset or still hold other items at first, so the wait
        // requires a User at position 0.
        waitFor(() -> own.getAdapter() != null && own.getAdapter().getItem(0) instanceof User);
        assertEquals("My first clip", ((User) own.getAdapter().getItem(0)).getTitle());

        // a photo taken by the camera app is posted to the album
        circle.findViewById(R.id.iv_take_pic).performClick();
        TakePictureUploadActivity photo = Robolectric.buildActivity(TakePictureUploadActivity.class,
                started(TakePictureUploadActivity.class)).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A 40 by 30 solid green bitmap written as PNG to the requested output path stands in for
        // the captured photo.
        Bitmap taken = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.GREEN);
        Uri at = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = new FileOutputStream(at.getPath())) {
            taken.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Null result data again, so the screen must read the photo from the output file it chose.
        shadowOf(photo).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ((EditText) photo.findViewById(R.id.et_title)).setText("Sunny day");
        photo.findViewById(R.id.tv_upload).performClick();
        waitFor(() -> photo.isFinishing());
        // Photo posting reuses the same success string as the video upload.
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
    }
}
