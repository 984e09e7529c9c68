/*
 * Drives a one-to-one chat between the app user 10002 and a second XMPP client logged in as 10001
 * on the running server. An incoming text raises the unread badge and a conversation row, and
 * opening the chat from that row clears the badge. A typed reply and a gallery picture reach the
 * other client, whose received stanzas an event handler collects. An incoming picture message then
 * shows as an image. Each network step is awaited with waitFor rather than asserted at once.
 */
package com.zenraro.ui.chat;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.xmpp.extend.node.Extend;
import com.ds.xmpp.extend.node.Msg;
import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.fashion.ChatActivity;
import com.zenraro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.j2se.Jaxmpp;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * measure(0, 0) passes unspecified specs, and the phone-sized 1080x1920 layout then binds the
     * first rows, enough for positions up to 4 used here.
     */
    private static String text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void textArrivesInTheListAndTheChatAndTheReplyReachesTheSender() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        MainActivity main = ImTestSupport.login("13800000002");
        Jaxmpp ming = ImTestSupport.other("10001");
        // A CopyOnWriteArrayList is used because the handler adds from the client's thread while
        // the test thread reads the size.
        List<Message> received = new CopyOnWriteArrayList<>();
        ming.getEventBus().addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class,
                (session, stanza) -> received.add(stanza));

        // Type 0 is sent for plain text; send also copies the body into the msg's fileUrl.
        ImTestSupport.send(ming, ImTestSupport.user("10001", "Ming"), "10002", "Hi Lily", 0);
        TextView badge = main.findViewById(R.id.iv_new_mess);
        // The badge must be visible and read "1" for the single unread message.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        main.findViewById(R.id.tv_home_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView conversations = main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.recyclerview);
        assertEquals("Ming", text(conversations, 0, R.id.tv_name));
        assertEquals("Hi Lily", text(conversations, 0, R.id.tv_content));
        // tv_num shows this conversation's unread count.
        assertEquals("1", text(conversations, 0, R.id.tv_num));

        // a tap opens the chat the way MainActivity starts it; opening it reads the unread message
        conversations.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chat is built from the exact intent the row click started, so it gets the extras
        // MainActivity put there.
        Intent open = shadowOf(main).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerview);
        assertEquals("Hi Lily", text(messages, 0, R.id.tv_content));
        // Idling lets the main-thread work that follows opening the chat run before the badge is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());

        // the reply goes through prosody to Ming, with Lily in its extend
        ((EditText) chat.findViewById(R.id.et_chat)).setText("Hello Ming");
        chat.findViewById(R.id.tv_send_chat).performClick();
        waitFor(() -> received.size() == 1);
        assertEquals("Hello Ming", received.get(0).getBody());
        // The reply's extend carries the sender's user; parsing it back gives uid 10002.
        assertEquals("10002", new Extend().parser(received.get(0).getExtend()).getUser().getUid());
        // The reply sits at position 1, after the incoming message at 0.
        assertEquals("Hello Ming", text(messages, 1, R.id.tv_content));

        // while the chat is open a new message shows in it and counts as read
        ImTestSupport.send(ming, ImTestSupport.user("10001", "Ming"), "10002", "Are you free?", 0);
        // Three items are expected: the first incoming text, the reply and the new incoming text.
        waitFor(() -> messages.getAdapter().getItemCount() == 3);
        assertEquals("Are you free?", text(messages, 2, R.id.tv_content));
        assertEquals(View.GONE, badge.getVisibility());

        // a picture from the gallery goes up through ImageUploadManager and reaches Ming as a picture message
        chat.findViewById(R.id.iv_select_pic).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The pick result is handed back to the chat, and the upload and send finish
        // asynchronously, hence the wait for a second stanza.
        ApiTestSupport.pickRedPicture(chat, pick, "content://media/external/images/9");
        waitFor(() -> received.size() == 2);
        Msg sent = new Extend().parser(received.get(1).getExtend()).getMsg();
        // Type 6 is the picture type, and fileUrl holds the uploaded address.
        assertEquals(6, sent.getType());
        // Downloading the address and comparing it with the file the app wrote as live_cover_.png
        // shows the bytes arrived unchanged.
        try (InputStream in = new URL(sent.getFileUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(chat.getFilesDir(), "live_cover_.png").toPath()), in.readAllBytes());
        }

        // Ming's picture message shows as a picture, loaded from its address
        ImTestSupport.send(ming, ImTestSupport.user("10001", "Ming"), "10002", sent.getFileUrl(), 6);
        waitFor(() -> messages.getAdapter().getItemCount() == 5);
        // Called only to lay out the list so position 4 has a holder.
        text(messages, 4, R.id.tv_content);
        ImageView shown = messages.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_img);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The image loads asynchronously. A red pixel at (5, 5) matches the red picture that was
        // uploaded.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5));
        ming.disconnect();
    }
}
