/*
 * Tests following and the screens around it, each test first signing in a seeded user. It covers
 * the fans list's follow button with its confirm-before-unfollow, a follow showing up as a focus
 * message that leads to the follower, and the goddess album's follow and one-like rule. It also
 * covers the contribution ranking. Follows are made either through the UI or directly with
 * Request's addFollow and cancleFollow. The second test undoes its direct follow in a finally
 * block, so the seeded follows hold for later tests even when its checks fail.
 */
package com.zenraro.ui.profile;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.profile.Screens.list;
import static com.zenraro.ui.profile.Screens.newDialog;
import static com.zenraro.ui.profile.Screens.next;
import static com.zenraro.ui.profile.Screens.open;
import static com.zenraro.ui.profile.Screens.row;
import static com.zenraro.ui.profile.Screens.text;
import static com.zenraro.ui.profile.Screens.waitText;
import static com.zenraro.ui.profile.Screens.waitToast;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.adapter.NoDataAdapter;
import com.zenraro.http.Request;
import com.zenraro.ui.AnotherUserCenterActivity;
import com.zenraro.ui.CloudAlbumActivity;
import com.zenraro.ui.ContributeAnchorActivity;
import com.zenraro.ui.GirlDetailsActivity;
import com.zenraro.ui.GoddessAlbumActivity;
import com.zenraro.ui.GoddessAlbumInfoActivity;
import com.zenraro.ui.MessageListActivity;
import com.zenraro.ui.MyMessageActivity;
import com.zenraro.ui.MyUserCenterActivity;
import com.zenraro.ui.UserFocusOrFansListActivity;
import com.zenraro.view.WithFousButton;
import com.zenraro.view.dialog.ContributeAnchorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * "is_focus" true lists whom uid follows and false lists uid's fans, as the asserts in the
     * first test show.
     */
    private static UserFocusOrFansListActivity fansOrFollows(String uid, boolean follows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFocusOrFansListActivity.class);
        intent.putExtra("is_focus", follows);
        intent.putExtra("uid", uid);
        return open(UserFocusOrFansListActivity.class, intent);
    }

    /**
     * Follows or unfollows the user "to" for the signed-in user through Request, without the UI,
     * and blocks until the server reports success. A failed reply leaves done false, so waitFor
     * keeps polling.
     */
    private static void follow(String to, boolean add) throws InterruptedException {
        boolean[] done = new boolean[1];
        Request request = Request.getInstance(RuntimeEnvironment.getApplication());
        if (add) {
            request.addFollow(to, r -> done[0] = r.isSuccess());
        } else {
            request.cancleFollow(to, r -> done[0] = r.isSuccess());
        }
        waitFor(() -> done[0]);
    }

    @Test
    public void fansRowFollowsAtOnceAndUnfollowsOnlyAfterConfirming() throws Exception {
        // The signed-in user 10005 is the Kai of the note beside the state check below.
        Screens.signIn("10005");
        UserFocusOrFansListActivity fans = fansOrFollows("10005", false);
        AbsListView list = list(fans, R.id.expandable_listview);
        View mia = row(list, 0);
        assertEquals("Mia", text(mia, R.id.tv_user_nick));
        WithFousButton button = mia.findViewById(R.id.with_fous_bt);
        // Following needs no confirmation, so the click alone takes the button from state 2 to 4.
        // Going back to 2 happens only after the confirm dialog.
        assertEquals(2, button.getCurrentState());   // she follows Kai, Kai not her
        mia.findViewById(R.id.ll).performClick();
        waitFor(() -> button.getCurrentState() == 4);
        assertEquals("已关注", text(mia, R.id.tv_focus_state));
        // A freshly opened follows list asks the server again, so Mia at row 0 proves the follow
        // was stored and not only drawn.
        View kaiFollows = row(list(fansOrFollows("10005", true), R.id.expandable_listview), 0);
        assertEquals("Mia", text(kaiFollows, R.id.tv_user_nick));

        // unfollowing asks first: cancel keeps the follow
        mia.findViewById(R.id.ll).performClick();
        // null accepts any showing dialog. This dialog is passed later, so the next wait looks for
        // a different one.
        Dialog ask = newDialog(null);
        assertEquals("确定要取消关注么？", ((android.widget.TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        ask.findViewById(R.id.cancel).performClick();
        // Lets any request the cancel might have sent finish, so the state check below cannot pass
        // just by being early.
        ApiTestSupport.settle();
        assertEquals(4, button.getCurrentState());
        mia.findViewById(R.id.ll).performClick();
        // Passing ask makes the wait skip the dismissed first dialog and return the new
        // confirmation.
        newDialog(ask).findViewById(R.id.confirm).performClick();
        waitFor(() -> button.getCurrentState() == 2);
        UserFocusOrFansListActivity follows = fansOrFollows("10005", true);
        // With no follows left, the list's adapter becomes NoDataAdapter instead of a list of
        // rows.
        waitFor(() -> list(follows, R.id.expandable_listview).getAdapter() instanceof NoDataAdapter);

        // a verified anchor's row opens her page
        list.performItemClick(mia, 0, 0);
        assertEquals(GirlDetailsActivity.class.getName(), next(fans).getComponent().getClassName());
    }

    @Test
    public void aFollowByAnotherUserIsAFocusMessageThatLeadsToTheFollower() throws Exception {
        Screens.signIn("10002");
        // The follow is made directly as 10002, so the message is produced by server state and not
        // by any UI here.
        follow("10005", true);
        try {
            aFollowIsAFocusMessage();
        } finally {
            // cancleFollow acts for the current user, who is 10005 after the check, so 10002 must
            // be signed in again before unfollowing.
            Screens.signIn("10002");
            follow("10005", false);
        }
    }

    private static void aFollowIsAFocusMessage() throws Exception {
        Screens.signIn("10005");
        MyMessageActivity types = open(MyMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
        AbsListView typeList = list(types, R.id.listview);
        // row waits until real rows are laid out; row 0 is the welcome message and row 1 the focus
        // type.
        assertEquals("Welcome", text(row(typeList, 0), R.id.tv_title));
        View focus = row(typeList, 1);
        assertEquals("Lily followed you", text(focus, R.id.tv_content));
        focus.performClick();
        // The focus row's click starts MessageListActivity, and that started intent is used to
        // build the screen with the same extras.
        MessageListActivity messages = open(MessageListActivity.class, next(types));
        assertEquals("关注通知", text(messages, R.id.tv_mid_title));
        AbsListView list = list(messages, R.id.listview);
        View first = row(list, 0);
        assertEquals("Lily followed you", text(first, R.id.tv_content));
        list.performItemClick(first, 0, 0);
        Intent center = next(messages);
        assertEquals(AnotherUserCenterActivity.class.getName(), center.getComponent().getClassName());
        // The follower's uid travels as the "uid" extra; 10002 is the user who followed above.
        assertEquals("10002", center.getStringExtra("uid"));
    }

    @Test
    public void goddessPhotoFollowsUnfollowsAfterConfirmingAndTakesOneLike() throws Exception {
        ApiServer server = Screens.signIn("10005");
        GoddessAlbumActivity album = open(GoddessAlbumActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoddessAlbumActivity.class));
        com.lee.pullrefresh.ui.PullToRefreshGridView pull = album.findViewById(R.id.gv_goddess_album);
        // Row 1 of the grid is Mia's photo, with 5 likes.
        View mia = row(pull.getRefreshableView(), 1);
        assertEquals("5", text(mia, R.id.tv_up_count));
        int before = Collections.frequency(server.served(), "/goddess/index");
        // A pull refresh must request "/goddess/index" again; the count taken first means the wait
        // needs a new request.
        pull.doPullRefreshing(true, 0);
        waitFor(() -> Collections.frequency(server.served(), "/goddess/index") > before);

        pull.getRefreshableView().performItemClick(mia, 1, 1);
        GoddessAlbumInfoActivity info = open(GoddessAlbumInfoActivity.class, next(album));
        // Waits until the last served request is the focus-state query, so the follow button shows
        // the server's state before it is clicked.
        waitFor(() -> server.served().get(server.served().size() - 1).equals("/user/focus_state"));
        ApiTestSupport.settle();
        info.findViewById(R.id.tv_fous).performClick();
        waitText(info, R.id.tv_fous, "已关注");
        info.findViewById(R.id.tv_fous).performClick();
        newDialog(null).findViewById(R.id.confirm).performClick();
        waitText(info, R.id.tv_fous, "关注");

        // The like text changes form once a like is made: afterwards only the bare count is
        // expected.
        assertEquals("赞5", text(info, R.id.tv_up));
        info.findViewById(R.id.tv_up).performClick();
        waitText(info, R.id.tv_up, "6");
        // A second like is refused with a toast and the count stays at 6, so each user adds at
        // most one like.
        info.findViewById(R.id.tv_up).performClick();
        waitToast("you have already liked this");
        assertEquals("6", text(info, R.id.tv_up));
        info.findViewById(R.id.tv_photo).performClick();
        Intent photos = next(info);
        assertEquals(CloudAlbumActivity.class.getName(), photos.getComponent().getClassName());
        // The photo entry opens the album of the photo's owner, 10003, and not the signed-in
        // user's.
        assertEquals("10003", photos.getStringExtra("uid"));
    }

    @Test
    public void contributionRankingSumsTheGiftsGivenAndOpensTheGiver() throws Exception {
        Screens.signIn("10002");
        MyUserCenterActivity center = open(MyUserCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyUserCenterActivity.class));
        // Waits for the center to load the profile before its ranking entry is used.
        waitText(center, R.id.tvId, "ID: 10002");
        center.findViewById(R.id.tv_rank).performClick();
        ContributeAnchorActivity rank = open(ContributeAnchorActivity.class, next(center));
        AbsListView list = list(rank, R.id.listview);
        View first = row(list, 0);
        // seed gifts to Lily: Ming 30 + 2 coins, Mia 5
        assertEquals("Ming 32", text(first, R.id.tv_name) + " " + text(first, R.id.tv_coin));
        assertEquals("Mia 5", text(row(list, 1), R.id.tv_name) + " " + text(row(list, 1), R.id.tv_coin));
        list.performItemClick(first, 0, 0);
        // Clicking Ming's row passes his uid, 10001, as "uid".
        assertEquals("10001", next(rank).getStringExtra("uid"));

        // the live room's ranking dialog hands the giver on whole
        ContributeAnchorDialog dialog = new ContributeAnchorDialog(rank, Request.getInstance(rank), "10002", true);
        dialog.show();
        AbsListView inDialog = dialog.findViewById(R.id.listview);
        inDialog.performItemClick(row(inDialog, 0), 0, 0);
        // Opening the started intent must load Ming's page, which shows the dialog passed on the
        // whole giver and not just a row.
        AnotherUserCenterActivity giver = open(AnotherUserCenterActivity.class, next(rank));
        waitText(giver, R.id.tv_name_sex, "Ming");
    }
}
