package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.CallTestSupport.login;
import static com.zenraro.CallTestSupport.next;
import static com.zenraro.CallTestSupport.open;
import static com.zenraro.CallTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ds.xmpp.extend.dm.XmppGift;
import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.zenraro.model.User;
import com.zenraro.ui.chat.ImTestSupport;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.j2se.Jaxmpp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norrofen.NorroFenEngine;
import com.norrofen.engine.NorroFenMediaType;
import com.zenraro.ApiTestSupport;
import com.zenraro.R;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.services.g;
import org.fenvavia.ngn.sip.NgnInviteSession;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;

/** The SIP engine's registration and paid calls between a user of the app and a second user of this machine. */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

    /**
     * Shared with the payments helper and the tests, which read its list of served request paths.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the server and host state these two
        // calls set up.
        server = ApiTestSupport.server();
        ApiTestSupport.prepareHost();
    }

    /**
     * Counts how many "/video_call/payment" paths the server served from index from to the end.
     * For example, with from at 12 and five payments after it, the result is 5 whatever came
     * before index 12.
     */
    private long payments(int from) {
        return server.served().subList(from, server.served().size()).stream().filter("/video_call/payment"::equals).count();
    }

    /**
     * Reads the user's balance from the server's /user/detail_info reply as text, taken from
     * result_data.coin. Tests compare it as a string such as "30".
     */
    private static String coin(String uid) throws Exception {
        return post("/user/detail_info", "mi_uid=" + uid).getAsJsonObject("result_data").get("coin").getAsString();
    }

    /** A second user of this machine on the SIP stand-in: its own account "uid-00", its events kept. */
    static final class Party extends BroadcastReceiver {
        /**
         * Both lists are CopyOnWriteArrayList, so the test thread can read them while onReceive
         * appends. Index i of codes belongs to the event at index i of calls.
         */
        final List<NgnInviteEventArgs> calls = new CopyOnWriteArrayList<>();
        final List<Short> codes = new CopyOnWriteArrayList<>();
        final g sip;

        Party(String uid) {
            org.fenvavia.ngn.services.b conf = new org.fenvavia.ngn.services.b();
            conf.a(org.fenvavia.ngn.a.b.r, "sip:" + uid + "-00@127.0.0.1");
            conf.a(org.fenvavia.ngn.a.b.s, uid + "-00");
            conf.a(org.fenvavia.ngn.a.b.B, "127.0.0.1");
            conf.a(org.fenvavia.ngn.a.b.v, "127.0.0.1");
            conf.c();
            sip = new g(conf, this);
            sip.a(null);
        }

        /**
         * Keeps only invite events and ignores other NgnEventArgs. When an intent has no "sipCode"
         * extra, 0 is stored, so codes stays the same length as calls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Object args = intent.getParcelableExtra(NgnEventArgs.a);
            if (args instanceof NgnInviteEventArgs) {
                calls.add((NgnInviteEventArgs) args);
                codes.add(intent.getShortExtra("sipCode", (short) 0));
            }
        }

        org.fenvavia.ngn.sip.a call(String uid) {
            org.fenvavia.ngn.sip.a s = org.fenvavia.ngn.sip.a.a(sip.d(), NgnMediaType.AudioVideo);
            s.a("sip:" + uid + "-00@127.0.0.1");
            return s;
        }

        /** The last event of the given type, waiting for it. */
        int await(NgnInviteEventTypes type) throws InterruptedException {
            // Only the last recorded event counts. A matching event followed by any later event
            // does not satisfy the wait, so the returned index always points at an event of the
            // requested type.
            waitFor(() -> !calls.isEmpty() && calls.get(calls.size() - 1).b() == type);
            return calls.size() - 1;
        }

        /**
         * Looks up the session named by the most recent INCOMING event, waiting until that event
         * is the last one recorded.
         */
        org.fenvavia.ngn.sip.a incoming() throws InterruptedException {
            return org.fenvavia.ngn.sip.a.a(calls.get(await(NgnInviteEventTypes.INCOMING)).a());
        }
    }

    /**
     * True when any message logged under the "NorroFen" tag contains text. Tests use it to follow
     * the engine's registration state and errors through its log.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NorroFen")) if (item.msg.contains(text)) return true;
        return false;
    }

    @Test
    public void theEngineRegistersAfterLoginAndAgainOnResumeWhileUnregistered() throws Exception {
        // Logs in as 13800000010, whose SIP account the next line expects as 10010-00.
        login("13800000010");
        waitFor(() -> NorroFenEngine.getInstance().isRegister() && g.lookup("sip:10010-00@127.0.0.1") != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The engine's own log has to report registration, not just isRegister(), before the test
        // goes on to unregister.
        waitFor(() -> logged("isRegistered=true"));

        NorroFenEngine.getInstance().unRegister();
        waitFor(() -> logged("isRegistered=false") && !NorroFenEngine.getInstance().isRegister());
        // Taken after unregistering, so the wait below only matches a config request caused by the
        // pause and resume.
        int from = server.served().size();
        // Resuming MainActivity while unregistered has to fetch /config/get_fs_config_info again
        // and then register the engine.
        main.pause().resume();
        waitFor(() -> server.served().subList(from, server.served().size()).contains("/config/get_fs_config_info"));
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
    }

    @Test
    public void dialingAgainWhileItRingsKeepsTheNewCallWhenTheOldOneEnds() throws Exception {
        Party host = new Party("10002");
        login("13800000010");
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        NorroFenEngine.getInstance().makeCall("10002-00", NorroFenMediaType.NorroFenMediaTypeAudioVideo);
        // Keeps the first ringing session's R() value so the loop below can tell the second call's
        // session apart from it.
        long first = host.incoming().R();
        NorroFenEngine.getInstance().makeCall("10002-00", NorroFenMediaType.NorroFenMediaTypeAudioVideo);
        // the main looper stands still until the second call rings, so the first call's end comes after it
        for (int i = 0; i < 1500 && org.fenvavia.ngn.sip.a.a().values().stream()
                .noneMatch(s -> s.R() != first && s.L() == NgnInviteSession.InviteState.INCOMING); i++) {
            // Polls for up to 1500 × 10 ms, about 15 seconds, for a session other than the first
            // that is in INCOMING state.
            Thread.sleep(10);
        }
        // The host has to have recorded exactly three invite events before it acts on the latest
        // incoming session.
        waitFor(() -> host.calls.size() == 3);
        host.incoming().y();
        waitFor(() -> NorroFenEngine.getInstance().isJoined());
        // The redial must not have ended in a failure logged by the engine, even though the first
        // call ended while the second was ringing.
        assertFalse(logged("errorCode=NorroFenErrorFailed"));
        NorroFenEngine.getInstance().hangUpCall();
        host.await(NgnInviteEventTypes.TERMINATED);
    }

    @Test
    public void paidCallFromTheHostDetailIsChargedEachMinuteWarnsAtThreeMinutesAndSettles() throws Exception {
        Party host = new Party("10002");
        // Allows 80 / 10 = 8 minutes, which is the EXTRA_MAXTIME and the "00:08:00" timer checked
        // below.
        login("13800000010"); // 80 coins; the host costs 10 a minute
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), GirlDetailsActivity.class).putExtra("uid", "10002");
        GirlDetailsActivity girl = Robolectric.buildActivity(GirlDetailsActivity.class, detail).setup().get();
        girl.findViewById(R.id.tv_detial_video).performClick();
        // Clicking the video button on the host's detail screen has to start
        // FashionFaceChatActivity.
        FashionFaceChatActivity call = open(FashionFaceChatActivity.class);
        assertEquals(8, call.getIntent().getIntExtra(FashionFaceChatActivity.EXTRA_MAXTIME, 0));
        TextView name = call.findViewById(R.id.tv_name);
        waitFor(() -> "Lily".equals(name.getText().toString()));

        host.incoming().y();
        // Taken after the host's side is handled, so /video_call/start_call and the payments are
        // counted only from this point.
        int from = server.served().size();
        waitFor(() -> call.findViewById(R.id.video_layout).getVisibility() == View.VISIBLE
                && server.served().subList(from, server.served().size()).contains("/video_call/start_call"));
        assertEquals("00:08:00", ((TextView) call.findViewById(R.id.tv_chat_time)).getText().toString());

        // five minutes of call: a payment each minute, the warning when three are left
        for (int i = 0; i < 400 && payments(from) < 5; i++) {
            // Each pass moves the main looper's clock on by one second, at most 400 simulated
            // seconds. The short sleep gives time to threads outside the looper, such as the
            // server and the SIP side.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
        waitFor(() -> payments(from) == 5);
        // Five payments of 10 coins take the balance from 80 to 30, which lasts three minutes and
        // triggers the warning dialog read next.
        assertEquals("30", coin("10010"));
        TextView warning = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals("您的余额仅够通话3分钟，请及时充值，以免通话中断", warning.getText().toString());
        // Confirming the warning has to open RechargeActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        next(RechargeActivity.class);

        call.findViewById(R.id.iv_close).performClick();
        // The end toast reports 50 coins spent, which matches five charges of 10. The seconds part
        // of the duration can be any two digits.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("聊天结束！聊天时长:00:\\d\\d,花费50金币！"));
        assertTrue(call.isFinishing());
        host.await(NgnInviteEventTypes.TERMINATED);
        // The balance stays at 30, so closing the call does not charge again.
        assertEquals("30", coin("10010"));
    }

    @Test
    public void theCalleeAnswersAcceptsOrRejectsAndTheCallerHearsDecline() throws Exception {
        Party caller = new Party("10010");
        // The app user here is 10011, and the Party plays caller 10010.
        login("13800000011");
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        org.fenvavia.ngn.sip.a first = caller.call("10011");
        FashionFaceChatActivity answer = open(FashionFaceChatActivity.class);
        // The incoming call opens the answer screen with the caller's number and the receive
        // buttons, and loads the caller's name from the server.
        assertEquals("10010", answer.getIntent().getStringExtra(FashionFaceChatActivity.EXTRA_PHONENUM));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.receive_layout).getVisibility());
        TextView name = answer.findViewById(R.id.tv_name);
        waitFor(() -> "Leo".equals(name.getText().toString()));
        answer.findViewById(R.id.tv_accept).performClick();
        caller.await(NgnInviteEventTypes.CONNECTED);
        waitFor(() -> answer.findViewById(R.id.video_layout).getVisibility() == View.VISIBLE);
        // The callee's screen hides the chat timer, unlike the caller's screen in the paid test.
        assertEquals(View.GONE, answer.findViewById(R.id.tv_chat_time).getVisibility());
        first.z();
        waitFor(answer::isFinishing);

        caller.call("10011");
        FashionFaceChatActivity second = open(FashionFaceChatActivity.class);
        second.findViewById(R.id.tv_reject).performClick();
        int end = caller.await(NgnInviteEventTypes.TERMINATED);
        // 603 is the SIP Decline status. codes and calls share indices, so end selects the code
        // and the reason of the same TERMINATED event.
        assertEquals(603, (int) caller.codes.get(end));
        assertEquals("Decline", caller.calls.get(end).d());
        waitFor(second::isFinishing);
    }

    @Test
    public void busyAndUnreachableCalleesShowTheBusyDialogAndAnEndedCallDoesNotBlockTheNext() throws Exception {
        // Before the app user logs in, 10003 calls 10011 and 10011 handles it, so 10011 is already
        // in a call when the app dials it.
        Party busy = new Party("10011"), other = new Party("10003");
        other.call("10011");
        busy.incoming().y();
        login("13800000010");
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The third argument, 5, is passed to FashionFaceChatActivity.call. In the paid test, the
        // same value is carried by EXTRA_MAXTIME.
        FashionFaceChatActivity.call(main, "10011", 5);
        FashionFaceChatActivity toBusy = open(FashionFaceChatActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("对方正在忙碌", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        // Confirming the busy dialog has to finish the call screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(toBusy.isFinishing());

        // Clears the busy dialog, so the next wait only passes on a dialog shown for the
        // unreachable call.
        ShadowDialog.reset();
        FashionFaceChatActivity.call(main, "10004", 5); // registered nowhere
        FashionFaceChatActivity toNobody = open(FashionFaceChatActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // the failed call's session is over: a call coming in now is answered
        other.call("10010");
        // An incoming call now has to open the answer screen, which shows that the failed call
        // left no session in the way.
        FashionFaceChatActivity answer = open(FashionFaceChatActivity.class);
        assertEquals("10003", answer.getIntent().getStringExtra(FashionFaceChatActivity.EXTRA_PHONENUM));
        assertNotNull(answer.findViewById(R.id.tv_accept));
    }
    /**
     * Sets up the app user 10011 on both SIP and IM, a Jaxmpp client for 10010 ("Leo"), and a
     * handler that records each message's parsed Msg and body at matching indices. A parse failure
     * is rethrown as IllegalStateException.
     */
    @Test
    public void inTheCallTextGiftsAndBlurTravelOverImAndAGiftCostsTheSender() throws Exception {
        Party host = new Party("10010");
        MainActivity main = ImTestSupport.login("13800000011");
        waitFor(() -> NorroFenEngine.getInstance().isRegister());
        Jaxmpp leo = ImTestSupport.other("10010");
        User him = ImTestSupport.user("10010", "Leo");
        List<Msg> got = new CopyOnWriteArrayList<>();
        List<String> bodies = new CopyOnWriteArrayList<>();
        leo.getEventBus().addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, (session, stanza) -> {
            try {
                got.add(new Extend().parser(stanza.getExtend()).getMsg());
                bodies.add(stanza.getBody());
            } catch (Exception e) {
                // Rethrows so that a message the parser cannot read is not silently skipped.
                throw new IllegalStateException(e);
            }
        });
        FashionFaceChatActivity.call(main, "10010", 5);
        FashionFaceChatActivity call = open(FashionFaceChatActivity.class);
        TextView name = call.findViewById(R.id.tv_name);
        waitFor(() -> "Leo".equals(name.getText().toString()));
        host.incoming().y();
        waitFor(() -> call.findViewById(R.id.video_layout).getVisibility() == View.VISIBLE);

        call.findViewById(R.id.iv_send).performClick();
        EditText text = call.findViewById(R.id.et_chat);
        text.setText("Hi Leo");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A typed chat line has to reach Leo as a message of type 0 with the same body.
        waitFor(() -> bodies.contains("Hi Leo") && got.get(bodies.indexOf("Hi Leo")).getType() == 0);
        ListView chat = call.findViewById(R.id.lv_chat);
        ImTestSupport.send(leo, him, "10011", "Hi Zoe", 0);
        // Two rows: the line the app user sent and Leo's reply.
        waitFor(() -> chat.getAdapter().getCount() == 2);

        // Leo's blur covers his picture; his gift plays its animation here
        View mask = call.findViewById(R.id.remote_mask);
        // Msg types are checked through this test: 20 shows the mask over the remote picture, 21
        // hides it, and 1 is a gift.
        ImTestSupport.send(leo, him, "10011", "", 20);
        waitFor(() -> mask.getVisibility() == View.VISIBLE);
        ImTestSupport.send(leo, him, "10011", "", 21);
        waitFor(() -> mask.getVisibility() == View.GONE);
        // Builds a gift message of type 1 by hand: gift id "1", played and combo counts of 1, Leo
        // as the sender, addressed to 10011 on localhost.
        Msg rose = new Msg(1);
        XmppGift gift = new XmppGift();
        gift.setId("1");
        gift.setPlayGiftNum(1);
        gift.setHitCombo(1);
        rose.setGift(gift);
        Extend extend = new Extend();
        extend.setUser(new XmppUser(him));
        extend.setMsg(rose);
        Message message = Message.create();
        message.setType(StanzaType.chat);
        message.setTo(JID.jidInstance("10011", "localhost"));
        message.setBody("送礼物");
        message.setExtend(extend.toElement());
        leo.getModule(MessageModule.class).writeMessage(message);
        ImageView shown = call.findViewById(R.id.gimagv_gift);
        waitFor(() -> shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null);
        // Moves the clock on four seconds past the gift's appearance, so that the incoming gift's
        // display has time to run before the app user opens the gift dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // Zoe's gift: her balance falls by its price and Leo gets it
        call.findViewById(R.id.iv_gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView gifts = dialog.findViewById(R.id.gv_gift);
        // Robolectric does not lay out the grid on its own; this creates its child views so
        // getChildAt(1) exists.
        shadowOf(gifts).populateItems();
        // Picks the gift at position 1, which the checks below expect to reach Leo with id "2".
        gifts.performItemClick(gifts.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.tv_gift_send).performClick();
        TextView balance = dialog.findViewById(R.id.tv_gift_balance);
        // The dialog's balance and the server's balance both have to read 40 after the gift.
        waitFor(() -> balance.getText().toString().contains("40"));
        waitFor(() -> got.get(got.size() - 1).getType() == 1);
        assertEquals("2", got.get(got.size() - 1).getGift().getId());
        assertEquals("40", coin("10011"));

        CheckBox blur = call.findViewById(R.id.cb_xuhua1);
        // Checking the box sends type 20 to Leo, and unchecking it sends type 21, the same codes
        // Leo's messages used above.
        blur.setChecked(true);
        waitFor(() -> got.get(got.size() - 1).getType() == 20);
        blur.setChecked(false);
        waitFor(() -> got.get(got.size() - 1).getType() == 21);
        // Closes Leo's IM connection, which the test opened itself.
        leo.disconnect();
    }
}
