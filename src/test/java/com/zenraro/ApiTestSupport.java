package com.zenraro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.ds.xmpp.extend.dm.DmXmppService;
import com.norrofen.NorroFenEngine;
import com.zenraro.av.AVManager;
import com.zenraro.http.Request;
import com.zenraro.ui.SettingActivity;
import com.zenraro.ui.WelcomeActivity;
import com.zenraro.xmpp.XmppHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import io.agora.rtc.RtcEngine;
import org.greenrobot.eventbus.EventBus;
import org.fenvavia.ngn.a_2;
import org.fenvavia.ngn.services.g;

/** Starts the replacement API server once, on the port of the api.host setting, and waits for replies. */
public final class ApiTestSupport {

    private static ApiServer server;
    private static DmXmppService im;

    private ApiTestSupport() {
    }

    public static synchronized ApiServer server() throws IOException {
        if (server == null) {
            int port = URI.create(System.getProperty("api.host")).getPort();
            server = ApiServer.start(port, new File(System.getProperty("seed.file")));
        }
        return server;
    }

    /**
     * The user allows the camera and the microphone, as the first start asks, and the IM service
     * answers bindService (Robolectric binds no service by itself). Each test has a new
     * application (the earlier one dropped its requests, stopped its IM service and closed its
     * databases when it ended: TestDamiTVAPP), so the XmppHandler is forgotten. The SIP engine,
     * whose receivers listen on an earlier application, starts again on this one with an empty
     * registrar, the Agora engine is made again with no channels left, and the screens of earlier
     * tests no longer hear the event bus.
     */
    public static void prepareHost() throws ReflectiveOperationException {
        Field handler = XmppHandler.class.getDeclaredField("instance");
        handler.setAccessible(true);
        handler.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        try {
            NorroFenEngine.getInstance().release();
        } catch (IllegalArgumentException e) {
            // its receivers listen on an earlier test's application
        }
        for (Class<?> c : new Class<?>[]{NorroFenEngine.class, a_2.class}) {
            Field f = c.getDeclaredField(c == a_2.class ? "instance" : "INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field registrar = g.class.getDeclaredField("REGISTRAR");
        registrar.setAccessible(true);
        ((Map<?, ?>) registrar.get(null)).clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the call state a new process starts with
        DamiTVAPP.isAVCalling = false;
        DamiTVAPP.inFashionVideoSearch = false;
        DamiTVAPP.currentRemoteCallerUid = "";
        DamiTVAPP.surfaceView = null;
        DamiTVAPP.localSurfaceViewHolder = null;
        // the device plays every sound it is given (the ring of an incoming call lasts 30 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        NorroFenEngine.getInstance().start(app);
        AVManager.destroy();
        Field channels = RtcEngine.class.getDeclaredField("CHANNELS");
        channels.setAccessible(true);
        ((Map<?, ?>) channels.get(null)).clear();
        AVManager.init(app, app.getString(R.string.av_app_id));
        ServiceController<DmXmppService> service = Robolectric.buildService(DmXmppService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DmXmppService.class), service.get().onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        im = service.create().get();
    }

    /**
     * Stops the IM service (it logs out), then closes the chat databases and forgets them: Robolectric deletes the
     * test's files, and a connection left open on them crashed the JVM natively once a later test's file took their place.
     */
    static void closeDatabases() throws ReflectiveOperationException {
        if (im != null) {
            im.onDestroy();
            im = null;
        }
        for (Class<?> c : new Class<?>[]{ChatDBManager.class, ChatHistoryDBManager.class, AskFriendDbManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                ((SQLiteOpenHelper) instance.get(null)).close();
            }
            instance.set(null, null);
        }
    }

    /** Cancels the requests of the Request singleton (no late reply is delivered), stops its queues and forgets it. */
    static void dropRequests() throws ReflectiveOperationException {
        Field single = Request.class.getDeclaredField("sRequest");
        single.setAccessible(true);
        if (single.get(null) != null) {
            for (String queue : new String[]{"mRequestQueue", "mFileRequestQueue"}) {
                Field q = Request.class.getDeclaredField(queue);
                q.setAccessible(true);
                ((RequestQueue) q.get(single.get(null))).cancelAll(r -> true);
            }
            ((Request) single.get(null)).terminate();
            single.set(null, null);
        }
    }

    /** Runs the main looper for half a second, so that replies already answered are delivered. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Logs out as Settings' switch account does, once the last login's detail refresh is delivered: delivered
     * later, it would store the user again, and the next welcome screen would log it in instead of showing the form.
     */
    public static void logOut() throws IOException, InterruptedException {
        List<String> served = server().served();
        int login = served.lastIndexOf("/user/login");
        waitFor(() -> served.subList(login + 1, served.size()).contains("/user/detail_info"));
        settle();
        SettingActivity.clear();
    }

    /** Runs the main looper until the condition holds: replies come from Volley's threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next screen the activity opens (intents for outside apps, such as the gallery, are passed over). */
    public static Intent next(Activity a) throws InterruptedException {
        waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) shadowOf(a).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        return shadowOf(a).getNextStartedActivity();
    }

    /** The login form, filled in and submitted. */
    public static WelcomeActivity login(String mobile, String password) throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) welcome.findViewById(R.id.et_login_username)).setText(mobile);
        ((EditText) welcome.findViewById(R.id.et_login_password)).setText(password);
        welcome.findViewById(R.id.btn_login).performClick();
        return welcome;
    }

    /** Answers the gallery pick the screen asked for with a red picture at uri, as the system's picker does. */
    public static void pickRedPicture(Activity screen, Intent pick, String uri) {
        Uri picture = Uri.parse(uri);
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Answers the gallery pick the screen asked for, then the crop screen that follows with a cut of that colour; returns the crop request. */
    public static Intent pickAndCut(Activity screen, int color) {
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bitmap cut = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        cut.eraseColor(color);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
        return crop;
    }

    /** The SMS code the server printed to its log for mobile and type, as the user reads it there. */
    @SuppressWarnings("unchecked")
    public static String smsCode(String mobile, int type) throws ReflectiveOperationException {
        Field codes = ApiServer.class.getDeclaredField("smsCodes");
        codes.setAccessible(true);
        synchronized (server) {
            String[] c = ((Map<String, String[]>) codes.get(server)).get(mobile + "|" + type);
            return c == null ? null : c[0];
        }
    }

    /** What the replacement server keeps in a part's field (e.g. "reports"), newest last. */
    @SuppressWarnings("unchecked")
    public static <T> T kept(String name) throws ReflectiveOperationException {
        Field areas = ApiServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object area : (List<Object>) areas.get(server)) {
            for (Field f : area.getClass().getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return (T) f.get(area);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }
}
