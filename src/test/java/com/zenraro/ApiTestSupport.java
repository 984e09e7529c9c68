package com.zenraro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.ds.xmpp.extend.dm.DmXmppService;
import com.zenraro.http.Request;
import com.zenraro.xmpp.XmppHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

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
     * application, so the Request singleton of an earlier test, whose queue would hold requests
     * whose replies were dropped with that test's looper, is cancelled (no late reply is delivered),
     * stopped and forgotten; so are the earlier IM service (it logs out), the XmppHandler and the
     * chat databases.
     */
    public static void prepareHost() throws ReflectiveOperationException {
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
        if (im != null) {
            im.onDestroy();
        }
        for (Class<?> c : new Class<?>[]{XmppHandler.class, ChatDBManager.class, ChatHistoryDBManager.class, AskFriendDbManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DmXmppService> service = Robolectric.buildService(DmXmppService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DmXmppService.class), service.get().onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        im = service.create().get();
    }

    /** Runs the main looper for half a second, so that replies already answered are delivered. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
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
