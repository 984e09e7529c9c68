/*
 * Logs in user 10001 and waits for the status banner to show the connected text. It then logs the
 * same account in from a second client with the same resource, which drops the app's session. The
 * test expects a showing alert dialog with the offline-notice title, confirms it, and checks that
 * WelcomeActivity is among the activities started afterwards.
 */
package com.zenraro.ui.chat;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.WelcomeActivity;
import com.zenraro.xmpp.XmppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tigase.jaxmpp.j2se.Jaxmpp;

@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @Test
    public void loginConnectsThenASecondLoginElsewhereSendsBackToWelcome() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        MainActivity main = ImTestSupport.login("13800000001");
        TextView banner = main.findViewById(R.id.status_tips_view);
        waitFor(() -> main.getString(R.string.connected).equals(banner.getText().toString()));

        // the same account logs in from another device with the same resource: prosody drops this session
        Jaxmpp elsewhere = ImTestSupport.other("10001");
        // The latest dialog may be null or some other dialog until the drop is handled, so both
        // its type and its showing state are awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The second login stays connected while the app's handler no longer is.
        assertTrue(elsewhere.isConnected());
        assertTrue(!XmppHandler.getInstance().isConnected());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Every started intent is drained because more than one may be started, and contains keeps
        // the check independent of their order.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(next.getComponent()));
        }
        // The started list is the failure message, so a failed check shows what was started
        // instead.
        assertTrue(started.toString(), started.contains(new ComponentName(main, WelcomeActivity.class).toString()));
        elsewhere.disconnect();
    }
}
