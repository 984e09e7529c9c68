package com.zenraro;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenraro.config.Constants;
import com.zenraro.tools.AES;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.ui.MainActivity;
import com.zenraro.xmpp.XmppHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Two users of this machine: one logs in through the app's screens, the other talks to the server directly. */
public final class CallTestSupport {

    private CallTestSupport() {
    }

    /** Logs in through the welcome screen's form, as a user does; returns once the IM login is up. */
    public static void login(String mobile) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GPreferencesUtils.putInt(app, "version_code", AndroidUtils.getAppVersionCode(app));
        ApiTestSupport.login(mobile, "123456");
        next(MainActivity.class);
        // the IM login is up before the test goes on, so that the next test's host can log it out
        waitFor(() -> XmppHandler.getInstance().isConnected());
    }

    /** Another user on the replacement server, as its own client sends the form. */
    public static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.host") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String result = JsonParser.parseString(body).getAsJsonObject().get("result").getAsString();
        return JsonParser.parseString(AES.decrypt(Constants.ENCRYPT_KEY, result)).getAsJsonObject();
    }

    /** The next start of this screen, skipping other starts (they are kept application-wide). */
    public static Intent next(Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> type) throws Exception {
        return start(type).get();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, next(type)).setup();
    }

}
