/*
 * Covers three profile screens opened straight from the intents their callers would build. The
 * comment list for video 501 ignores an empty send, prefixes a reply with the author's nick and
 * keeps the reply target across a visit to a user page. It also opens the report screen. The older
 * user editor rejects bad nicks, then saves nick, signature, birthday, area and a cut head image,
 * which the data screen and the server then show. An order detail loads for its owner, and the
 * server refuses it to another user.
 */
package com.zenraro.ui.profile;

import static com.zenraro.ui.profile.Screens.next;
import static com.zenraro.ui.profile.Screens.open;
import static com.zenraro.ui.profile.Screens.row;
import static com.zenraro.ui.profile.Screens.spin;
import static com.zenraro.ui.profile.Screens.text;
import static com.zenraro.ui.profile.Screens.until;
import static com.zenraro.ui.profile.Screens.waitText;
import static com.zenraro.ui.profile.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenraro.ApiTestSupport;
import com.zenraro.CallTestSupport;
import com.zenraro.R;
import com.zenraro.ui.CircleCommentActivity;
import com.zenraro.ui.EditUserInfoActivity;
import com.zenraro.ui.MyUserCenterActivity;
import com.zenraro.ui.OrderDetailActivity;
import com.zenraro.ui.ReportActivity;
import com.zenraro.ui.UserDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsOrderAndEditorTest {

    /**
     * Type "3" and topId "501" are the extras this screen is opened with for a video's comments.
     */
    private static CircleCommentActivity comments() {
        // as PlayVideoActivity's "more comments" starts it for video 501
        return open(CircleCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CircleCommentActivity.class)
                .putExtra("type", "3").putExtra("topId", "501"));
    }

    @Test
    public void commentsListReplyWithTheNickPrefixIgnoreAnEmptyOneAndReport() throws Exception {
        ApiServer server = Screens.signIn("10005");
        CircleCommentActivity screen = comments();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Row 0 is the seeded comment the reply will answer.
        View mia = row(list, 0);
        assertEquals("So nice", text(mia, R.id.tv_content));
        // the sheet first: comment or report
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_more).getVisibility());
        screen.findViewById(R.id.tv_comment).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fl_more).getVisibility());

        EditText input = screen.findViewById(R.id.et_chat);
        // An empty send makes no /comment/add call, leaves the input empty and keeps the hint.
        screen.findViewById(R.id.iv_send).performClick();
        ApiTestSupport.settle();
        assertEquals(0, Collections.frequency(server.served(), "/comment/add"));
        assertEquals("", input.getText().toString());
        assertEquals("写评论…", input.getHint().toString());

        // Tapping a comment starts a reply by filling the input with the author's nick and a
        // colon.
        mia.performClick();
        assertEquals("@Mia:", input.getText().toString());
        input.append("Thank you");
        screen.findViewById(R.id.iv_send).performClick();
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("", input.getText().toString());
        // A fresh screen reloads from the server, where the new reply is first and stored with the
        // reply prefix.
        CircleCommentActivity again = comments();
        View reply = row(again.findViewById(R.id.recyclerview), 0);
        assertEquals("回复@Mia：Thank you", text(reply, R.id.tv_content));

        // a reply to Mia begun, then a look at the own reply's author: the reply still answers Mia
        RecyclerView rows = again.findViewById(R.id.recyclerview);
        // Row 1 is now the original comment; tapping the own reply's avatar afterwards must not
        // change the reply target.
        row(rows, 1).performClick();
        reply.findViewById(R.id.civ_my_head).performClick();
        assertEquals(MyUserCenterActivity.class.getName(), next(again).getComponent().getClassName());
        ((EditText) again.findViewById(R.id.et_chat)).append("Again");
        again.findViewById(R.id.iv_send).performClick();
        until(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("回复@Mia：Again", text(row(comments().findViewById(R.id.recyclerview), 0), R.id.tv_content));

        again.findViewById(R.id.tv_report).performClick();
        // The report screen receives the video id 501 as report_id.
        Intent report = next(again);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("501", report.getStringExtra("report_id"));
    }

    @Test
    public void oldEditorChecksTheNickSavesAndTheDataScreenShowsIt() throws Exception {
        Screens.signIn("10008");
        ActivityController<UserDataActivity> data = Robolectric.buildActivity(UserDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDataActivity.class)).setup();
        data.get().findViewById(R.id.tv_edit).performClick();
        // The editor is started for a result, so its intent is taken from that record.
        Intent editIntent = shadowOf(data.get()).getNextStartedActivityForResult().intent;
        EditUserInfoActivity edit = open(EditUserInfoActivity.class, editIntent);
        EditText nick = edit.findViewById(R.id.et_user_name);
        // "Ka" fails the length check and "Kai#1" the allowed-characters check, each with its own
        // string resource.
        nick.setText("Ka");
        edit.findViewById(R.id.tv_save).performClick();
        waitToast(edit.getString(R.string.nick_length_check_err));
        nick.setText("Kai#1");
        edit.findViewById(R.id.tv_save).performClick();
        waitToast(edit.getString(R.string.nick_wrongful));
        nick.setText("KaiWong");
        ((EditText) edit.findViewById(R.id.et_signature)).setText("Quiet days");
        // a birthday, an area and a head image picked here are saved with the rest
        edit.findViewById(R.id.ibtn_birthday).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The year wheel starts at 1950, so index 45 is 1995; month index 2 and day index 6 give
        // 1995-03-07, the date asserted below.
        spin(pop.findViewById(R.id.wheelview1), 1995 - 1950);
        spin(pop.findViewById(R.id.wheelview2), 2);
        spin(pop.findViewById(R.id.wheelview3), 6);
        pop.findViewById(R.id.tv_confirm).performClick();
        edit.findViewById(R.id.ibtn_area).performClick();
        // The area wheels are found in the same popup content as the date wheels.
        View area = pop.findViewById(R.id.view_wheel_address);
        // Province 10 and city 1 give the area asserted below.
        spin(area.findViewById(R.id.wheelview1), 10);
        spin(area.findViewById(R.id.wheelview2), 1);
        pop.findViewById(R.id.tv_confirm).performClick();
        edit.findViewById(R.id.cv_user_icon).performClick();
        ApiTestSupport.pickAndCut(edit, Color.GREEN);
        edit.findViewById(R.id.tv_save).performClick();
        until(edit::isFinishing);
        // Forwarding the editor's result makes the data screen set its own RESULT_OK for its
        // caller.
        shadowOf(data.get()).receiveResult(editIntent, 0, null);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(data.get()).getResultCode());
        // Resuming refetches the profile so the saved fields appear.
        data.pause().resume();
        waitText(data.get(), R.id.tv_nick, "KaiWong");
        assertEquals("Quiet days", text(data.get(), R.id.tv_signature));
        assertEquals("1995-03-07", text(data.get(), R.id.tv_birthday));
        assertEquals("浙江 宁波", text(data.get(), R.id.tv_area));
        // The saved head URL is read straight from the API to prove the upload reached the server.
        String head = CallTestSupport.post("/user/detail_info", "mi_uid=10008").getAsJsonObject("result_data")
                .get("head_image_url").getAsString();
        assertTrue(head, head.startsWith(System.getProperty("api.host") + "/img/"));
    }

    @Test
    public void orderDetailShowsTheUsersOrderAndRefusesAnother() throws Exception {
        Screens.signIn("10005");
        OrderDetailActivity order = open(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "20251216000001"));
        waitText(order, R.id.tv_statu, "未支付");
        assertEquals("60 币", text(order, R.id.tv_yb_count));
        // The order number and money lines carry a label before the value, hence endsWith.
        assertTrue(text(order, R.id.tv_order_number).endsWith("20251216000001"));
        assertTrue(text(order, R.id.tv_order_money).endsWith("6元"));
        assertTrue(text(order, R.id.tv_play_way).endsWith("微信支付"));

        // The same order id under another user gets the server's no-such-order message as a toast.
        Screens.signIn("10001");
        open(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_id", "20251216000001"));
        waitToast("no such order");
    }
}
