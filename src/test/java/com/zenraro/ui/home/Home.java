package com.zenraro.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.ui.MainActivity;

import org.robolectric.Robolectric;

import apiserver.ApiServer;
import apiserver.TestStore;

/** The home tabs' tests: a logged-in MainActivity, its pages, and the screens they start. */
final class Home {

    private Home() {
    }

    /** The server, for a test's new host (once a test: it stops the queues of the host before). */
    static ApiServer server() throws Exception {
        ApiTestSupport.prepareHost();
        return ApiTestSupport.server();
    }

    /** MainActivity for the seed user uid, logged in as the login reply left it. */
    static MainActivity main(String uid) throws Exception {
        ApiServer s = ApiTestSupport.server();
        User user = new User();
        user.setUid(uid);
        user.setStatus("1");
        user.setNick(TestStore.user(s, uid).get("nick").getAsString());
        DamiTVAPP.getInstance().setUser(user);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Page i of tab 0's pager. */
    static Fragment page(FragmentActivity main, int i) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("0");
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    /** Opens the screen of the intent as the system would. */
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }
}
