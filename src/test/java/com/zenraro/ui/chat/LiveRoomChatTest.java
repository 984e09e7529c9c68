/*
 * Exercises a live room's chat from both sides: as the anchor streaming in CameraLiveActivity, and
 * as a viewer in LiveClientActivity. A Guest is a second XMPP client joined to the multi-user room
 * named "live" plus the anchor's uid. It records the bodies it hears, whether its own nick left
 * the room, and its latest affiliation. Screen rows are read through the chat ListView's adapter,
 * and admin and card actions go through the user card dialog that a row tap opens.
 */
package com.zenraro.ui.chat;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.LiveShowTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.ds.xmpp.lib.RoomsManager;
import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.ui.CameraLiveActivity;
import com.zenraro.ui.LiveShowTest;
import com.zenraro.ui.LiveClientActivity;
import com.zenraro.ui.MainActivity;
import com.zenraro.xmpp.XmppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.j2se.Jaxmpp;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomChatTest {

    /** Another user of this machine in a live room, with the room's messages it hears and whether it was put out. */
    private static final class Guest {
        /**
         * Events arrive on the client's thread while the test thread reads, hence the
         * copy-on-write list.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();
        /**
         * One-element arrays let the event lambdas write values that waitFor reads on the test
         * thread.
         */
        final boolean[] out = new boolean[1];
        final Affiliation[] affiliation = new Affiliation[1];
        final Jaxmpp client;
        final RoomsManager.XRoom room;
        final Extend extend = new Extend();

        Guest(String uid, String nick, String anchorUid) throws Exception {
            client = ImTestSupport.other(uid);
            MucModule muc = client.getModulesManager().register(new MucModule(new RoomsManager()));
            client.getEventBus().addHandler(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class,
                    (s, stanza, room, n, t) -> heard.add(stanza.getBody()));
            client.getEventBus().addHandler(MucModule.OccupantLeavedHandler.OccupantLeavedEvent.class,
                    (s, room, occupant, presence) -> out[0] |= uid.equals(occupant.getNickname()));
            client.getEventBus().addHandler(MucModule.OccupantChangedPresenceHandler.OccupantChangedPresenceEvent.class,
                    (s, room, occupant, presence, old) -> {
                        // Only presence changes of the guest's own nick update the affiliation.
                        if (uid.equals(occupant.getNickname())) affiliation[0] = occupant.getAffiliation();
                    });
            // The constructor blocks until the join event, so say can be called right after it
            // returns.
            boolean[] in = new boolean[1];
            client.getEventBus().addHandler(MucModule.YouJoinedHandler.YouJoinedEvent.class, (s, room, n, a) -> in[0] = true);
            extend.setUser(new XmppUser(ImTestSupport.user(uid, nick)));
            // Joins room "live"+anchorUid on conference.localhost with the uid as nick, sending
            // the extend carrying the user's nick.
            room = (RoomsManager.XRoom) muc.join("live" + anchorUid, "conference.localhost", uid, extend.toElement());
            waitFor(() -> in[0]);
        }

        void say(String text) throws Exception {
            // Each message reuses the extend with the user and a fresh type 0 msg.
            extend.setMsg(new Msg(0));
            room.sendExtendMessage(new RoomsManager.XMessage(text, extend.toElement()));
        }
    }

    /** The rows of a live room's chat as the screen shows them. */
    private static String row(ListView chat, int position) {
        // Builds a fresh row view from the adapter with no convertView, so any position can be
        // read without laying out the list.
        return ((TextView) chat.getAdapter().getView(position, null, chat).findViewById(R.id.tv_content)).getText().toString();
    }

    private static boolean shows(ListView chat, String text) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) if (row(chat, i).equals(text)) return true;
        return false;
    }

    private static int rowOf(ListView chat, String text) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) if (row(chat, i).equals(text)) return i;
        // Returns -1 when no row has the text.
        return -1;
    }

    private static void say(ListView chat, String text) {
        // The input and send button are looked up in the chat list's parent view.
        View room = (View) chat.getParent();
        ((EditText) room.findViewById(R.id.et_chat)).setText(text);
        room.findViewById(R.id.tv_send).performClick();
    }

    /** Taps the user's row and the card's action. */
    private static void act(ListView chat, String row, int action) throws InterruptedException {
        // After the row tap, the latest dialog is taken as the user card, and the action is
        // clicked only once its loading view is hidden.
        chat.performItemClick(null, rowOf(chat, row), 0);
        Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> card.findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
        card.findViewById(action).performClick();
    }

    @Test
    public void theAnchorsRoomChatsMakesAnAdminMutesAndLeaves() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        MainActivity main = ImTestSupport.login("13800000001");
        // Starts the live at the rtmp address; started then returns the intent that was fired for
        // CameraLiveActivity.
        CameraLiveActivity.active(main, "rtmp://127.0.0.1:1935/live/10001");
        ActivityController<CameraLiveActivity> controller = Robolectric.buildActivity(CameraLiveActivity.class,
                started(CameraLiveActivity.class)).setup();
        CameraLiveActivity live = controller.get();
        ListView chat = live.findViewById(R.id.lv_chat);
        String joined = live.getString(R.string.live_room_joined);
        // The room-joined notice shows that the anchor's own join finished before the guest
        // arrives.
        waitFor(() -> shows(chat, joined));

        // a viewer comes and talks; the anchor answers
        Guest lily = new Guest("10002", "Lily", "10001");
        try {
            lily.say("Hello Ming");
            waitFor(() -> shows(chat, "Lily:Hello Ming"));
            assertEquals(live.getString(R.string.live_audience_count, 1), ((TextView) live.findViewById(R.id.tv_audience)).getText());
            say(chat, "Welcome Lily");
            waitFor(() -> lily.heard.contains("Welcome Lily"));

            // made an admin: the room is told and her name carries the mark
            act(chat, "Lily:Hello Ming", R.id.tv_set_manage);
            waitFor(() -> lily.heard.contains("Lily 设为房管"));
            waitFor(() -> lily.affiliation[0] == Affiliation.admin);
            lily.say("Thanks");
            // An admin's messages show with the admin mark before the nick.
            waitFor(() -> shows(chat, "<房管>Lily:Thanks"));

            // an admin is first unmade, then muted: she is put out of the room
            act(chat, "<房管>Lily:Thanks", R.id.tv_set_manage);
            waitFor(() -> lily.heard.contains("Lily 取消房管"));
            ApiTestSupport.settle();
            // The earlier unmarked row is tapped again. The card's tv_follow_go action here
            // removes her, seen as her own occupant leaving and the audience count dropping to 0.
            act(chat, "Lily:Hello Ming", R.id.tv_follow_go);
            waitFor(() -> lily.out[0]);
            waitFor(() -> live.getString(R.string.live_audience_count, 0).equals(
                    ((TextView) live.findViewById(R.id.tv_audience)).getText().toString()));

            // closing ends the live and leaves the room
            live.findViewById(R.id.iv_close).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the close handling, and the controller then takes the activity through
            // pause, stop and destroy, after which the app must no longer be in live10001.
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
            waitFor(() -> !XmppHandler.getInstance().isJoinRoom("live10001"));
        } finally {
            // The guest always disconnects, even when a step fails.
            lily.client.disconnect();
        }
    }

    @Test
    public void aViewerChatsWithTheAnchorAndOpensHerCard() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        // Every media source gets a 3600000 ms duration and no preparation delay, so the viewer's
        // player can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The anchor's live state for 10002 is switched on here and off again in the finally
        // block.
        LiveShowTest.anchorLive("10002", true);
        // Guest 10002 joins her own room live10002 before the viewer logs in.
        Guest lily = new Guest("10002", "Lily", "10002");
        try {
            MainActivity main = ImTestSupport.login("13800000001");
            LiveClientActivity.actives(main, ImTestSupport.user("10002", "Lily"));
            LiveClientActivity live = Robolectric.buildActivity(LiveClientActivity.class, started(LiveClientActivity.class))
                    .setup().get();
            ListView chat = live.findViewById(R.id.lv_chat);
            String joined = live.getString(R.string.live_room_joined);
            waitFor(() -> shows(chat, joined));
            assertFalse(live.findViewById(R.id.iv_rotate).isShown());

            say(chat, "Hi Lily");
            waitFor(() -> lily.heard.contains("Hi Lily"));
            lily.say("Hi Ming");
            // In the viewer's list the anchor's messages carry the anchor mark.
            waitFor(() -> shows(chat, "<主播>Lily:Hi Ming"));
            chat.performItemClick(null, rowOf(chat, "<主播>Lily:Hi Ming"), 0);
            Dialog card = ShadowDialog.getLatestDialog();
            // The card's nick fills in asynchronously, so it is awaited.
            waitFor(() -> "Lily".equals(((TextView) card.findViewById(R.id.tv_anchor_nick)).getText().toString()));
            assertEquals("去主页", ((TextView) card.findViewById(R.id.tv_follow_go)).getText().toString());
        } finally {
            lily.client.disconnect();
            // Turns the anchor's live state off again whatever the outcome.
            LiveShowTest.anchorLive("10002", false);
        }
    }
}
