/*
 * Checks the home message tab's conversation list against rows written straight into the local
 * chat history store. The list shows newest first, with a first page of twelve, and the thirteenth
 * row arrives through the fragment's load-more callback. A tap opens a chat with that row's peer,
 * and a long press with the popup confirm deletes the row from both the list and the store. A
 * freshly built MainActivity then reads the store again to show the deletion lasts.
 */
package com.zenraro.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.ChatHistoryDBManager;
import com.zenraro.R;
import com.zenraro.fashion.ChatActivity;
import com.zenraro.model.ChatHistory;
import com.zenraro.model.User;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    /**
     * Clicks the message tab button and drains the main looper so the fragment transaction commits
     * before the fragment is looked up under tag "2".
     */
    private static RecyclerView conversations(MainActivity main) {
        main.findViewById(R.id.tv_home_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.recyclerview);
    }

    /** The row's nick, with every row laid out (the list is as tall as needed). */
    static String nick(RecyclerView list, int position) {
        // An exact 30000-pixel height lays out every row at once, so
        // findViewHolderForAdapterPosition returns a holder, not null, for any position read;
        // thirteen rows fit well inside it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void newestFirstInPagesOfTwelveTapOpensLongPressDeletesForGood() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        MainActivity main = ImTestSupport.login("13800000002");
        ChatHistoryDBManager db = ChatHistoryDBManager.getInstance(main);
        // Thirteen conversations for uid 10002 with curTime 1000*i, so i=13 is newest: peer
        // "20013", nick "User 13", time 13000.
        for (int i = 1; i <= 13; i++) {
            ChatHistory h = new ChatHistory();
            h.uid = "10002";
            h.toUid = "200" + i;
            h.nick = "User " + i;
            h.content = "hello " + i;
            h.curTime = 1000L * i;
            db.insertChatHistory(h);
        }
        RecyclerView list = conversations(main);
        // Only twelve of the thirteen come on the first page: position 0 is User 13 (largest
        // curTime) and position 11 is User 2, leaving User 1 for the next page.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("User 13", nick(list, 0));
        assertEquals("User 2", nick(list, 11));
        ((RefreshLayout.RefreshListener) main.getSupportFragmentManager().findFragmentByTag("2")).onloading();
        // The onloading call just above, made on the fragment as a refresh listener, fetches the
        // next page, so the count becomes 13 with User 1 last.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("User 1", nick(list, 12));

        // Called only for its measure and layout, so a holder exists at position 1 before it is
        // clicked.
        nick(list, 0);
        // Position 1 is User 12, so the started chat carries uid 20012.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("20012", ((User) open.getParcelableExtra("user")).getUid());

        // The long press on the newest row (peer 20013) shows a popup, and clicking its content
        // view confirms the delete.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertEquals(12, list.getAdapter().getItemCount());
        // A null from queryUser shows the row left the database, not only the adapter.
        assertNull(db.queryUser("10002", "20013"));
        // a new start of the screen reads the list again: the conversation stays deleted
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new activity reads the same store, so its first page starts at User 12 and holds the
        // twelve rows that remain.
        RecyclerView reread = conversations(again);
        assertEquals("User 12", nick(reread, 0));
        assertEquals(12, reread.getAdapter().getItemCount());
    }
}
