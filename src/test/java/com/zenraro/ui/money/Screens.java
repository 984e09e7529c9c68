package com.zenraro.ui.money;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the screens the way the app does: each one from the intent its caller built. */
final class Screens {

    private Screens() {
    }

    /** The user is logged in and the main screen shows the My tab. */
    static MainActivity myTab(String uid) throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        User user = new User();
        user.setUid(uid);
        user.setStatus("1");
        DamiTVAPP.getInstance().setUser(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The next screen started (by any screen), of the type expected, opened from its intent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        // permission requests (no component) are the host's, not a screen
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        Intent intent = started[0];
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }
}
