/*
 * Runs the anchor's path against the local API server: from the main screen's menu, through the
 * live settings screen, to the camera live screen. It checks which API paths were served and what
 * the server then reports for the room. liveInfo() brings a test to a filled-in settings screen,
 * served() limits the server's log to requests made since then, and started() picks the intent of
 * a wanted screen out of the activities the app started. anchorLive() and room() talk to the
 * server directly; LiveWatchTest also uses anchorLive() and started().
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.LiveInfoResult;
import com.zenraro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LiveShowTest {

    /** The platform's camera when the user refused its permission. */
    @Implements(Camera.class)
    public static class RefusedCamera extends ShadowCamera {
        /**
         * Replaces Camera.open so that opening any camera fails with a runtime error.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    private ApiServer server;
    /**
     * Size of the server's log when liveInfo() began; it is set only there, so served() is
     * meaningful only after liveInfo().
     */
    private int from;

    private List<String> served() {
        // Copying first makes the sub-list a view of a snapshot, not of a log the server keeps
        // appending to.
        List<String> all = new ArrayList<>(server.served());
        return all.subList(from, all.size());
    }

    /** User 10001 opens the live settings from the main screen and fills in a title and a category. */
    private LiveInfoActivity liveInfo() throws Exception {
        server = ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        from = server.served().size();
        User user = new User();
        user.setUid("10001");
        user.setStatus("1");
        user.setNick("Ming");
        // The head image URL points at the local server's port, so it is served locally.
        user.setHead_image_url("http://127.0.0.1:" + server.port() + "/img/u10001.png");
        DamiTVAPP.getInstance().setUser(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the "+" of the tab bar opens the menu
        main.findViewById(R.id.iv_home_more).performClick();
        // The popup opened by the "+" is reached through the application shadow, and its fl_live
        // entry starts the settings screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fl_live).performClick();
        LiveInfoActivity info = Robolectric.buildActivity(LiveInfoActivity.class, started(LiveInfoActivity.class))
                .setup().get();
        // Both the category list and the last room info must have been requested before the form
        // is filled, and settle() lets pending work finish first.
        waitFor(() -> served().contains("/cate/get_list") && served().contains("/anchor/get_last_house_info"));
        ApiTestSupport.settle();
        ((EditText) info.findViewById(R.id.et)).setText("Evening talk");
        info.findViewById(R.id.txv_select_type).performClick();
        Application app = RuntimeEnvironment.getApplication();
        ListView categories = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // Position 1 of the seed's category list is Music, as the next line checks.
        categories.performItemClick(null, 1, 1);
        assertEquals("Music", ((TextView) info.findViewById(R.id.txv_select_type)).getText().toString());
        return info;
    }

    /** The next screen started for cls, passing over others the app started meanwhile (permission asks). */
    public static Intent started(Class<?> cls) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the started-activity queue and drops intents for other screens; the loop
            // stops at the match, so later intents stay queued, and an empty queue makes waitFor
            // poll again.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A seed anchor starts or ends her live as her own app tells the server (nobody is live in the seed). */
    public static void anchorLive(String uid, boolean on) throws InterruptedException {
        // The anchor becomes the app's user only for these requests; the previous user is put back
        // once the server has answered.
        User before = Controller.getInstance(RuntimeEnvironment.getApplication()).getUser();
        User anchor = new User();
        anchor.setUid(uid);
        anchor.setStatus("1");
        DamiTVAPP.getInstance().setUser(anchor);
        Request request = Request.getInstance(RuntimeEnvironment.getApplication());
        boolean[] done = new boolean[1];
        if (on) {
            // A start counts as done only on a successful reply, so a failed start keeps waitFor
            // polling; an end counts as done on any reply.
            request.startLive(uid, "127.0.0.1", "0", result -> done[0] = result.isSuccess());
        } else {
            request.endLive(uid, 0, result -> done[0] = true);
        }
        waitFor(() -> done[0]);
        DamiTVAPP.getInstance().setUser(before);
    }

    /** The anchor's room as the server tells it. */
    private static User room(String uid) throws InterruptedException {
        User[] room = new User[1];
        // The wait ends only when a reply carries non-null live info.
        Request.getInstance(RuntimeEnvironment.getApplication()).getAnchorHouse(uid, new ResultCallback<LiveInfoResult>() {
            @Override
            public void onCallback(LiveInfoResult result) {
                room[0] = result.getLiveInfo();
            }
        });
        waitFor(() -> room[0] != null);
        return room[0];
    }

    @Test
    public void anchorGoesLiveWorksTheCameraAndEnds() throws Exception {
        LiveInfoActivity info = liveInfo();
        // a cover from the gallery, cut by the crop screen
        info.findViewById(R.id.tv_modify_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        // Sends a blue picture through the gallery pick and crop steps, so there is a cover to
        // upload.
        ApiTestSupport.pickAndCut(info, Color.BLUE);

        info.findViewById(R.id.tv_start_live).performClick();
        // the start is shared, the cover uploaded, the room saved and a publish address fetched
        Intent camera = started(CameraLiveActivity.class);
        // The order is not checked, only that all three paths were requested after liveInfo()
        // began.
        assertTrue(served().containsAll(List.of("/upload/get_img_token", "/anchor/update_house_info", "/anchor/get_push_token")));
        String cover = room("10001").getImage_url();
        // The URL is passed as the message, so a failing prefix check shows it.
        assertTrue(cover, cover.startsWith("http://127.0.0.1:" + server.port() + "/img/"));
        // Reading the URL back and decoding it shows the uploaded cover is a real image on the
        // local server.
        assertTrue(BitmapFactory.decodeStream(new URL(cover).openStream()).getWidth() > 0);

        CameraLiveActivity live = Robolectric.buildActivity(CameraLiveActivity.class, camera).setup().get();
        // the pager opens on the bare preview; the controls are one page away
        assertEquals(1, live.mViewPager.getCurrentItem());
        // Item 0 shows the controls; the start_live request is awaited after the switch.
        live.mViewPager.setCurrentItem(0);
        waitFor(() -> served().contains("/anchor/start_live"));
        assertEquals("1", room("10001").getIs_live());
        // the duration counts wall-clock seconds
        TextView duration = (TextView) live.findViewById(R.id.tv_duration);
        assertEquals("00:00:00", duration.getText().toString());
        // Sleeping lets a real second pass, and one second of idling lets the screen redraw,
        // because the count follows the wall clock and not the looper's time; the pattern accepts
        // 1 to 9 seconds so a slow run still passes.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(duration.getText().toString().matches("00:00:0[1-9]"));

        // camera switch, torch and beauty reach the camera
        assertTrue(live.mCamera.isFrontCamera());
        // Each button flips or turns on one setting, read back from mCamera.
        live.findViewById(R.id.iv_rotate).performClick();
        assertFalse(live.mCamera.isFrontCamera());
        live.findViewById(R.id.iv_torch).performClick();
        assertTrue(live.mCamera.isTorchOn());
        live.findViewById(R.id.iv_fair).performClick();
        assertTrue(live.mCamera.isFilterActive());

        // closing asks first, then ends the live
        live.findViewById(R.id.iv_close).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the confirm button of the question ends the live; idling the looper runs the
        // click's work before finishing is checked.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());
        waitFor(() -> served().contains("/anchor/end_live"));
        // The server's room info confirms the end: is_live goes from "1" back to "0".
        assertEquals("0", room("10001").getIs_live());
    }

    @Test
    @Config(shadows = RefusedCamera.class)
    public void aRefusedCameraKeepsTheAnchorOnTheSettings() throws Exception {
        LiveInfoActivity info = liveInfo();
        info.findViewById(R.id.tv_start_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With every camera open failing, a start shows str_camera_disabled_tip.
        assertEquals(info.getString(R.string.str_camera_disabled_tip), ShadowToast.getTextOfLatestToast());
        ApiTestSupport.settle();
        // After settling, update_house_info was never requested, so the failure stops the start
        // before the room is saved.
        assertFalse(served().contains("/anchor/update_house_info"));
    }
}
