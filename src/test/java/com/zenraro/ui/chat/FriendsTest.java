/*
 * Covers friend requests in both directions over the XMPP server. In the first test, the app user
 * sends a request with a greeting, and another client accepts it. In the second, two clients ask
 * the app user; one is accepted on the new-friends screen and the other refused by a swipe.
 * Results are checked in the contacts list reached through the message centre, in the local search
 * screen, and in the roster subscription each helper client sees. Screens are chained by next,
 * which builds each activity from the intent the previous one started.
 */
package com.zenraro.ui.chat;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.fashion.FashionChatListActivity;
import com.zenraro.fashion.FashionContactsActivity;
import com.zenraro.ui.FriendNewActivity;
import com.zenraro.ui.FriendSendActivity;
import com.zenraro.ui.LocalSearchActivity;
import com.zenraro.ui.MainActivity;
import com.zenraro.xmpp.XmppHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.j2se.Jaxmpp;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Idles the main looper so a pending click has started its activity, asserts the intent
     * targets the expected class, then builds and sets up that activity from the same intent. If
     * nothing was started, the intent is null and the call throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The 速配 tab's friend icon: the message centre. */
    private static FashionChatListActivity centre(MainActivity main) {
        // The tab is selected first because iv_friend belongs to it.
        main.findViewById(R.id.tv_home_fashion).performClick();
        main.findViewById(R.id.iv_friend).performClick();
        return next(main, FashionChatListActivity.class);
    }

    /** Message centre -> contacts (FriendFragment's list from /rand_video/get_user_friends). */
    private static RecyclerView contacts(MainActivity main) {
        // Each call builds a new centre and contacts screen, so a second call sees the friend list
        // loaded afresh.
        FashionChatListActivity centre = centre(main);
        centre.findViewById(R.id.iv_right).performClick();
        return next(centre, FashionContactsActivity.class).findViewById(R.id.recyclerview);
    }

    private static String row(RecyclerView list, int position, int id) {
        // An exact 5000-pixel height lays out every row. In the contacts list, position 1 after a
        // single friend is the row holding the friend count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static List<Presence> subscribes(Jaxmpp client) {
        List<Presence> got = new CopyOnWriteArrayList<>();
        // The handler is registered before any request is sent, so no subscribe presence is
        // missed. The list allows adds from the client's thread.
        client.getEventBus().addHandler(PresenceModule.SubscribeRequestHandler.SubscribeRequestEvent.class,
                (session, stanza, jid) -> got.add(stanza));
        return got;
    }

    @Test
    public void requestWithGreetingAcceptedListsSearchesAndDeletesOnBothSides() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        MainActivity main = ImTestSupport.login("13800000003");
        Jaxmpp ming = ImTestSupport.other("10001");
        List<Presence> asked = subscribes(ming);

        // opened as Ming's profile opens it
        Intent send = new Intent(main, FriendSendActivity.class).putExtra("uid", "10001");
        // Built directly with the uid extra, the way the profile screen would start it.
        FriendSendActivity friendSend = Robolectric.buildActivity(FriendSendActivity.class, send).setup().get();
        String greeting = ((EditText) friendSend.findViewById(R.id.et_msg)).getText().toString();
        assertEquals("我是Mia,很高兴认识你", greeting);
        friendSend.findViewById(R.id.iv_right).performClick();
        waitFor(() -> asked.size() == 1);
        // The greeting travels as the status of the subscribe presence.
        assertEquals(greeting, asked.get(0).getStatus());
        // 10001 accepts by answering subscribed to the requester's bare JID. Its roster then shows
        // "from" for 10003, meaning 10003 now gets its presence.
        ming.getModule(PresenceModule.class).subscribed(JID.jidInstance(asked.get(0).getFrom().getBareJid()));
        waitFor(() -> "from".equals(ImTestSupport.subscription(ming, "10003")));

        RecyclerView friends = contacts(main);
        // The adapter is set only once the friend list request returns.
        waitFor(() -> friends.getAdapter() != null);
        assertEquals("Ming", row(friends, 0, R.id.friend_tv_name));
        assertEquals("已有1位好友", row(friends, 1, R.id.tv_friend_num));

        // the search screen filters the friends by nick
        friends.getRootView().findViewById(R.id.search_bar).performClick();
        // The list's context is the contacts activity, so next reads the intent that screen
        // started.
        LocalSearchActivity search = next((Activity) friends.getContext(), LocalSearchActivity.class);
        EditText query = search.findViewById(R.id.et_search);
        query.setText("Zed");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query matching no nick shows iv_no_data.
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_no_data).getVisibility());
        query.setText("Min");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.lv_local_contact);
        // "Min" matches the one friend, Ming.
        assertEquals(1, found.getAdapter().getCount());

        // a long press deletes the friend: the subscription ends on both sides
        friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_item).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // "none" on 10001's side shows the subscription ended in both directions.
        waitFor(() -> "none".equals(ImTestSupport.subscription(ming, "10003")));
        RecyclerView after = contacts(main);
        // After settling, the empty friend list leaves the new screen with no adapter at all
        // rather than an empty one.
        ApiTestSupport.settle();
        assertEquals(null, after.getAdapter());
        ming.disconnect();
    }

    @Test
    public void requestsToMeShowInNewFriendsOneAcceptedOneRefused() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        MainActivity main = ImTestSupport.login("13800000002");
        Jaxmpp ming = ImTestSupport.other("10001");
        Jaxmpp mia = ImTestSupport.other("10003");
        List<Presence> refused = new CopyOnWriteArrayList<>();
        // Collects unsubscribed events on 10003's client, which is how the refusal reaches it.
        mia.getEventBus().addHandler(PresenceModule.ContactUnsubscribedHandler.ContactUnsubscribedEvent.class,
                (session, stanza, jid) -> refused.add(stanza));
        JID lily = XmppHandler.getInstance().getJid("10002");
        ming.getModule(PresenceModule.class).subscribe(lily, "Hi, Ming here");
        mia.getModule(PresenceModule.class).subscribe(lily, "Mia says hi");
        TextView badge = main.findViewById(R.id.iv_new_mess);
        // The badge counts both pending requests.
        waitFor(() -> "2".equals(badge.getText().toString()));

        FashionChatListActivity centre = centre(main);
        assertEquals("2", ((TextView) centre.findViewById(R.id.tv_num_of_new)).getText().toString());
        centre.findViewById(R.id.ll_friend_new).performClick();
        FriendNewActivity requests = next(centre, FriendNewActivity.class);
        RecyclerView list = requests.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // The order of the two requests is not fixed, so Ming's index is found and the other one
        // is 1 - fromMing. For example, Ming at 1 puts Mia at 0.
        int fromMing = "Ming".equals(row(list, 0, R.id.friend_tv_name)) ? 0 : 1;
        assertEquals("Hi, Ming here", row(list, fromMing, R.id.tv_status));

        list.findViewHolderForAdapterPosition(fromMing).itemView.findViewById(R.id.tv_accept).performClick();
        // "to" on 10001's roster means it now receives 10002's presence.
        waitFor(() -> "to".equals(ImTestSupport.subscription(ming, "10002")));
        assertEquals(requests.getString(R.string.friend_added), row(list, fromMing, R.id.tv_accept));

        // swiping Mia's request away asks first; confirming refuses it
        Field helper = FriendNewActivity.class.getDeclaredField("itemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper.get(requests)))
                .onSwiped(list.findViewHolderForAdapterPosition(1 - fromMing), ItemTouchHelper.END);
        // The swipe first shows a dialog; clicking its confirm sends the refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> refused.size() == 1);
        // The refused request's row is removed, leaving one.
        assertEquals(1, list.getAdapter().getItemCount());

        RecyclerView friends = contacts(main);
        waitFor(() -> friends.getAdapter() != null);
        // Only the accepted request becomes a friend.
        assertEquals("Ming", row(friends, 0, R.id.friend_tv_name));
        assertEquals("已有1位好友", row(friends, 1, R.id.tv_friend_num));
        ming.disconnect();
        mia.disconnect();
    }
}
