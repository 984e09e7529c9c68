package com.zenraro.ui.profile;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.adapter.NoDataAdapter;
import com.zenraro.http.Request;
import com.zenraro.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiServer;
import kankan.wheel.widget.WheelView;

/** Helpers of the profile screens' tests: the signed-in user, screens, wheels, dialogs and toasts. */
final class Screens {

    private Screens() {
    }

    private static Object preparedFor;

    /** Starts the server and makes uid the signed-in user with the profile the server holds, as login does. */
    static ApiServer signIn(String uid) throws Exception {
        ApiServer server = ApiTestSupport.server();
        if (preparedFor != RuntimeEnvironment.getApplication()) {
            ApiTestSupport.prepareHost();
            preparedFor = RuntimeEnvironment.getApplication();
        }
        User user = new User();
        user.setUid(uid);
        DamiTVAPP.getInstance().setUser(user);
        User[] loaded = new User[1];
        Request.getInstance(RuntimeEnvironment.getApplication()).loadDetailInfo(uid, r -> loaded[0] = r.getUser());
        waitFor(() -> loaded[0] != null);
        DamiTVAPP.getInstance().setUser(loaded[0]);
        return server;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity started, waiting for it. */
    static Intent next(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the condition, the clock moving on, so that delayed work (a pull-refresh's start) runs. */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** The list's child at position, laid out as the screen shows it, once the rows (not a hint) are in. */
    static View row(ViewGroup list, int position) throws InterruptedException {
        until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > position && !(list instanceof AbsListView
                    && ((AbsListView) list).getAdapter() instanceof NoDataAdapter);
        });
        return list.getChildAt(position);
    }

    /** The list inside the screen's pull-to-refresh view. */
    static AbsListView list(Activity screen, int id) {
        return ((PullToRefreshBase<? extends AbsListView>) screen.findViewById(id)).getRefreshableView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static void waitText(Activity screen, int id, String expected) throws InterruptedException {
        waitFor(() -> expected.equals(text(screen, id)));
    }

    static void waitToast(String expected) throws InterruptedException {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog shown after the one given (null for any). */
    static Dialog newDialog(Dialog before) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the wheel to item and lets it settle, as a finger does. */
    static void spin(WheelView wheel, int item) {
        wheel.setCurrentItem(item);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
