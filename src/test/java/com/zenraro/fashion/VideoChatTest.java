/*
 * Exercises video calls end to end under Robolectric: a second XMPP session plays the other user,
 * sending typed call signals through signal() and recording the types it receives through
 * signals(), while a Peer joins the Agora channel that the app's chat screen uses. The first test
 * covers the callee side: ringing, reject, cancel, timeout, accept and busy. The second calls a
 * friend from a profile and covers the caller side: accept, refuse, busy and no answer. signals()
 * must be attached before the app sends anything, because it records only messages that arrive
 * after the handler is registered.
 */
package com.zenraro.fashion;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.CallTestSupport.open;
import static com.zenraro.CallTestSupport.post;
import static com.zenraro.CallTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ds.xmpp.extend.node.Extend;
import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;
import com.zenraro.ui.AVIncomingActivity;
import com.zenraro.ui.AnotherUserCenterActivity;
import com.zenraro.ui.chat.ImTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.j2se.Jaxmpp;

/** The XMPP-signalled Agora video chat between the app's user and another user of this machine. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets the local API server and host setup before any screen is built.
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
    }

    /** The other user's Agora engine in this process, its video on. */
    static final class Peer extends IRtcEngineEventHandler {
        /**
         * Filled from Agora callback threads while the test thread polls them, hence the
         * copy-on-write lists; each entry is the uid of a remote user who joined or went offline.
         */
        final List<Integer> joined = new CopyOnWriteArrayList<>(), left = new CopyOnWriteArrayList<>();
        final RtcEngine engine;

        Peer(String channel) {
            Context app = RuntimeEnvironment.getApplication();
            // Uses the av_app_id string resource as the Agora app id, and this Peer as the handler
            // that receives onUserJoined and onUserOffline.
            engine = RtcEngine.create(app, app.getString(R.string.av_app_id), this);
            engine.enableVideo();
            // Joins with no token and uid 0, which lets Agora assign the uid; the channel name
            // must match the one the app's chat screen joins, which is "10011-00" in both tests.
            engine.joinChannel(null, channel, null, 0);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            joined.add(uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            left.add(uid);
        }
    }

    /** The signal types (Msg types) that reach the other user. */
    static List<Integer> signals(Jaxmpp other) {
        // Returned live: the handler keeps appending to it after return, and tests read it while
        // messages arrive on the client's thread.
        List<Integer> types = new CopyOnWriteArrayList<>();
        other.getEventBus().addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class,
                (session, stanza) -> {
                    try {
                        // Parses each incoming stanza's extend payload and keeps only the Msg
                        // type; a payload that fails to parse surfaces as IllegalStateException in
                        // the handler instead of being dropped.
                        types.add(new Extend().parser(stanza.getExtend()).getMsg().getType());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
        return types;
    }

    static void signal(Jaxmpp from, User sender, String to, int type) throws Exception {
        // Sends from the given client to the uid in to, with an empty body, so only the type
        // carries meaning.
        ImTestSupport.send(from, sender, to, "", type);
    }

    private static boolean showsRemote(FashionVideoChatActivity chat) {
        // The remote video counts as shown once any child view has been added to the remote frame.
        return ((FrameLayout) chat.findViewById(R.id.fl_remote_video)).getChildCount() > 0;
    }

    @Test
    public void theCalleeRingsRejectsHearsTheCancelAndAcceptsIntoTheCallersChannel() throws Exception {
        // The app's user is 10011 and the other client is 10010, so every signal in this test goes
        // from 10010 to 10011.
        ImTestSupport.login("13800000011");
        Jaxmpp leo = ImTestSupport.other("10010");
        User him = ImTestSupport.user("10010", "Leo");
        List<Integer> signals = signals(leo);

        signal(leo, him, "10011", 1000);
        AVIncomingActivity ring = open(AVIncomingActivity.class);
        TextView name = ring.findViewById(R.id.tv_name);
        waitFor(() -> "Leo".equals(name.getText().toString()));
        ring.findViewById(R.id.tv_reject).performClick();
        // Rejecting sends 1001 back to the caller; only after that is the ringing screen checked
        // as finishing.
        waitFor(() -> signals.contains(1001));
        assertTrue(ring.isFinishing());

        signal(leo, him, "10011", 1000);
        AVIncomingActivity cancelled = open(AVIncomingActivity.class);
        // A 1005 from the caller while the screen is ringing closes it without any tap.
        signal(leo, him, "10011", 1005);
        waitFor(cancelled::isFinishing);

        signal(leo, him, "10011", 1000);
        AVIncomingActivity unanswered = open(AVIncomingActivity.class);
        // Fifteen seconds on the main looper with no answer are enough for the ringing screen to
        // give up and clear isAVCalling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(unanswered.isFinishing());
        assertTrue(!DamiTVAPP.isAVCalling);

        signal(leo, him, "10011", 1000);
        open(AVIncomingActivity.class).findViewById(R.id.tv_accept).performClick();
        // Accepting sends 1002, and the chat screen then opens with the caller's uid in EXTRA_UID.
        waitFor(() -> signals.contains(1002));
        FashionVideoChatActivity chat = open(FashionVideoChatActivity.class);
        assertEquals("10010", chat.getIntent().getStringExtra(FashionVideoChatActivity.EXTRA_UID));
        Peer caller = new Peer("10011-00");
        // The wait needs both the remote view in the app and exactly one joined uid on the peer's
        // side.
        waitFor(() -> showsRemote(chat) && caller.joined.size() == 1);

        // a second caller meanwhile hears that this user is busy
        signal(leo, him, "10011", 1000);
        // While the call is on, a new 1000 is answered with 1003.
        waitFor(() -> signals.contains(1003));

        chat.findViewById(R.id.iv_close).performClick();
        // Closing sends 1006 and leaves the channel, which the peer sees as exactly one offline
        // uid.
        waitFor(() -> signals.contains(1006) && caller.left.size() == 1);
        assertTrue(chat.isFinishing());
        leo.disconnect();
    }

    @Test
    public void aFriendIsCalledFromTheProfileAndBothJoinOnAcceptOthersRefuseOrDoNotAnswer() throws Exception {
        // a random match where both liked made Leo and Zoe friends
        String room = post("/rand_video/start_video", "mi_uid=10010&uid=10011")
                .getAsJsonObject("result_data").get("room_id").getAsString();
        // The room id from start_video ties both up calls to the same match.
        post("/rand_video/up", "mi_uid=10010&room_id=" + room);
        post("/rand_video/up", "mi_uid=10011&room_id=" + room);
        // Here the app's user is 10010 and the other client is 10011, the reverse of the first
        // test.
        ImTestSupport.login("13800000010");
        Jaxmpp zoe = ImTestSupport.other("10011");
        User her = ImTestSupport.user("10011", "Zoe");
        List<Integer> signals = signals(zoe);

        Intent other = new Intent(RuntimeEnvironment.getApplication(), AnotherUserCenterActivity.class).putExtra("uid", "10011");
        AnotherUserCenterActivity profile = Robolectric.buildActivity(AnotherUserCenterActivity.class, other).setup().get();
        TextView friend = profile.findViewById(R.id.tv_follow);
        // Once the profile has loaded the friendship, the follow button reads been_freind, and a
        // click on it places a call.
        waitFor(() -> profile.getString(R.string.been_freind).equals(friend.getText().toString()));
        friend.performClick();
        FashionVideoConnectActivity connect = open(FashionVideoConnectActivity.class);
        waitFor(() -> signals.contains(1000));
        signal(zoe, her, "10010", 1002);
        // After the callee's 1002, the caller sends 1004 and its connecting screen finishes; the
        // chat screen is then started from the queued intent.
        waitFor(() -> signals.contains(1004) && connect.isFinishing());
        ActivityController<FashionVideoChatActivity> screen = start(FashionVideoChatActivity.class);
        FashionVideoChatActivity chat = screen.get();
        // A call started this way carries CHALLENGE_1; the 0 default would show up if the extra
        // were missing.
        assertEquals(FashionVideoChatActivity.CHALLENGE_1, chat.getIntent().getIntExtra(FashionVideoChatActivity.EXTRA_CHALLENGE, 0));
        Peer callee = new Peer("10011-00");
        waitFor(() -> showsRemote(chat) && callee.joined.size() == 1);
        // a call without paid time is not billed and does not end by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!chat.isFinishing());
        chat.findViewById(R.id.iv_close).performClick();
        waitFor(() -> signals.contains(1006) && callee.left.size() == 1);
        // The chat screen finishes only some time after the close, so the looper is advanced 2
        // seconds before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(chat.isFinishing());
        // Runs the chat screen through the rest of its lifecycle so it is gone before the next
        // calls.
        screen.pause().stop().destroy();

        // Each row pairs the answer the callee sends with the status text the caller must show; 0
        // means no answer at all.
        int[][] answers = {{1001, R.string.hint_opposite_refuse}, {1003, R.string.hint_opposite_busy}, {0, R.string.hint_opposite_out}};
        for (int[] answer : answers) {
            // The count before the click marks where this call's 1000 must land, so an earlier
            // signal is not mistaken for it.
            int sent = signals.size();
            friend.performClick();
            FashionVideoConnectActivity again = open(FashionVideoConnectActivity.class);
            waitFor(() -> signals.size() > sent && signals.get(sent) == 1000);
            if (answer[0] != 0) {
                signal(zoe, her, "10010", answer[0]);
                TextView status = again.findViewById(R.id.av_status);
                waitFor(() -> again.getString(answer[1]).equals(status.getText().toString()));
            } else {
                // With no answer, 15 seconds on the main looper bring up the hint_opposite_out
                // status.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
                assertEquals(again.getString(answer[1]), ((TextView) again.findViewById(R.id.av_status)).getText().toString());
            }
            // In every case the connecting screen closes itself within 2 more seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(again.isFinishing());
        }
        zoe.disconnect();
    }
}
