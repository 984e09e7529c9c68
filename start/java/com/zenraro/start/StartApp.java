package com.zenraro.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ds.xmpp.extend.dm.DmXmppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import apiserver.ApiServer;

/**
 * The start command (see README): starts the replacement API server, opens the manifest's launcher
 * activity under Robolectric as a user of this machine would (camera and microphone allowed), follows
 * the screens it starts (paging through the guide that a new version shows first) for -Dstart.seconds
 * (default 8), optionally logs in with -Dlogin=mobile:password on the login form, then saves the screen to target/screen.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(URI.create(System.getProperty("api.host")).getPort(),
                new File(System.getProperty("seed.file")));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Robolectric binds no service by itself: the IM service answers the app's bindService
        DmXmppService im = Robolectric.buildService(DmXmppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DmXmppService.class), im.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        screen = follow(screen, 2);
        View guideStart = screen.findViewById(com.zenraro.R.id.tv_start);
        if (guideStart != null) {
            // the first start of a version shows the guide: page to its end and tap start
            ViewPager pages = screen.findViewById(com.zenraro.R.id.viewpager);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            guideStart.performClick();
        }
        screen = follow(screen, Integer.getInteger("start.seconds", 8));
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            ((EditText) screen.findViewById(com.zenraro.R.id.et_login_username)).setText(login.split(":", 2)[0]);
            ((EditText) screen.findViewById(com.zenraro.R.id.et_login_password)).setText(login.split(":", 2)[1]);
            screen.findViewById(com.zenraro.R.id.btn_login).performClick();
            screen = follow(screen, 8);
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("shot.file"));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("== screen " + screen.getClass().getSimpleName() + " saved to " + out);
        printTexts(decor);
        server.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets time pass for the given seconds, opening each screen that the current one starts. */
    private static Activity follow(Activity screen, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = open(next);
            }
        }
        return screen;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
