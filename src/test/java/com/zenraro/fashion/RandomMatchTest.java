package com.zenraro.fashion;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.CallTestSupport.login;
import static com.zenraro.CallTestSupport.open;
import static com.zenraro.CallTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.norrofen.NorroFenEngine;
import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.ui.FilterActivity;
import com.zenraro.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** Random video match: the filter, the pool on the replacement server, the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class RandomMatchTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiTestSupport.server();
        ApiTestSupport.prepareHost();
    }

    @Test
    public void theFilterIsKeptAndTheServerPairsTwoWaitingUsers() throws Exception {
        login("13800000001");
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home_fashion).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_home_pager).getVisibility());
        main.findViewById(R.id.tv_filter).performClick();
        FilterActivity filter = open(FilterActivity.class);
        RadioGroup genders = filter.findViewById(R.id.rg_filter);
        assertEquals(R.id.iv_all, genders.getCheckedRadioButtonId());
        genders.check(R.id.iv_women);
        assertEquals(0, GPreferencesUtils.getInt(DamiTVAPP.getInstance(), "filter_gender", 2));

        assertEquals(0, post("/rand_video/start_rand", "mi_uid=10002&sex=2").get("result_code").getAsInt());
        int from = server.served().size();
        filter.findViewById(R.id.btn_start).performClick();
        FashionVideoChatActivity chat = open(FashionVideoChatActivity.class);
        waitFor(() -> server.served().subList(from, server.served().size()).contains("/rand_video/rand_user"));
        ApiTestSupport.settle();
        // both were taken out of the pool as a pair
        assertEquals(1, post("/rand_video/rand_user", "mi_uid=10002").get("result_code").getAsInt());
        assertTrue(chat.findViewById(R.id.av_random_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMenuAndTheFilterFetchTheServerInfoAndRegisterBeforeMatching() throws Exception {
        login("13800000001");
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DamiTVAPP.getInstance().randomServerInfo = null;
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.iv_home_more).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.fl_fashion).performClick();
            // the first tap only fetches the server's info; the second opens the match
            waitFor(() -> DamiTVAPP.getInstance().randomServerInfo != null);
        }
        open(FashionVideoSearchActivity.class).finish();

        NorroFenEngine.getInstance().unRegister();
        waitFor(() -> !NorroFenEngine.getInstance().isRegister());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        NorroFenEngine.getInstance().unRegister();
        waitFor(() -> !NorroFenEngine.getInstance().isRegister());
        filter.findViewById(R.id.btn_start).performClick();
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        for (Intent i; (i = shadowOf(filter).getNextStartedActivity()) != null; ) {
            assertNull("not yet: " + i, i.getComponent() == null ? null : i.getComponent().getClassName().contains("Chat") ? i : null);
        }
        filter.findViewById(R.id.btn_start).performClick();
        open(FashionVideoChatActivity.class);
    }
}
