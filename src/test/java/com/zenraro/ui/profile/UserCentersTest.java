/*
 * Checks the two user-center screens against seeded users. One is the signed-in user's own center,
 * with its daily check-in that is kept across reopening and its links. The other is another user's
 * center, with its profile fields, album and action sheets. The helpers read which resource the
 * check-in icon was made from, and click a view to return the class of the screen it starts.
 */
package com.zenraro.ui.profile;

import static com.zenraro.ui.profile.Screens.newDialog;
import static com.zenraro.ui.profile.Screens.next;
import static com.zenraro.ui.profile.Screens.open;
import static com.zenraro.ui.profile.Screens.text;
import static com.zenraro.ui.profile.Screens.waitText;
import static com.zenraro.ui.profile.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.tools.Tools;
import com.zenraro.ui.AnotherUserCenterActivity;
import com.zenraro.ui.CloudAlbumActivity;
import com.zenraro.ui.ContributeAnchorActivity;
import com.zenraro.ui.ForumActivity;
import com.zenraro.ui.FriendSendActivity;
import com.zenraro.ui.MyUserCenterActivity;
import com.zenraro.ui.ReportActivity;
import com.zenraro.ui.SettingActivity;
import com.zenraro.ui.UserDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCentersTest {

    /**
     * Robolectric records the resource id a drawable was inflated from, and comparing it tells the
     * normal check-in icon from the selected one.
     */
    private static int signIcon(MyUserCenterActivity center) {
        return shadowOf(((ImageView) center.findViewById(R.id.iv_sign)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Consumes the started intent, so each call sees only the screen its own click opened.
     */
    private static String opened(Activity from, int id) throws InterruptedException {
        from.findViewById(id).performClick();
        return next(from).getComponent().getClassName();
    }

    @Test
    public void myCenterChecksInOnceADayAndLinksOn() throws Exception {
        Screens.signIn("10005");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyUserCenterActivity.class);
        MyUserCenterActivity center = open(MyUserCenterActivity.class, intent);
        waitText(center, R.id.tvId, "ID: 10005");
        // 10005 starts with 100 coins; a check-in adds 10, giving the 110 checked below.
        assertEquals("100 潮币", text(center, R.id.tv_isplay_num));
        assertEquals("Lv1", text(center, R.id.tv_level));
        assertEquals(R.drawable.iv_sign_normal, signIcon(center));
        center.findViewById(R.id.iv_sign).performClick();
        waitToast("签到成功，获得10潮币");
        assertEquals("110 潮币", text(center, R.id.tv_isplay_num));
        assertEquals(R.drawable.iv_sign_selected, signIcon(center));
        // A second check-in on the same day is refused with a toast.
        center.findViewById(R.id.iv_sign).performClick();
        waitToast("you have already checked in today");
        // A second center opened with the same intent reads everything again, so the balance and
        // the selected icon must have been stored by the server.
        MyUserCenterActivity again = open(MyUserCenterActivity.class, intent);
        waitText(again, R.id.tv_isplay_num, "110 潮币");
        assertEquals(R.drawable.iv_sign_selected, signIcon(again));

        assertEquals(CloudAlbumActivity.class.getName(), opened(center, R.id.tv_album));
        assertEquals(ContributeAnchorActivity.class.getName(), opened(center, R.id.tv_rank));
        assertEquals(ForumActivity.class.getName(), opened(center, R.id.tv_help));
        assertEquals(SettingActivity.class.getName(), opened(center, R.id.tv_setting));
        center.findViewById(R.id.civ_my_head).performClick();
        // The head picture starts its screen for a result, so the intent is taken from the
        // for-result queue, which next does not read.
        UserDataActivity data = open(UserDataActivity.class, shadowOf(center).getNextStartedActivityForResult().intent);
        waitText(data, R.id.tv_uid, "10005");
        assertEquals("1998-06-15", text(data, R.id.tv_birthday));
    }

    @Test
    public void anotherUsersCenterShowsTheProfileAlbumAndItsActions() throws Exception {
        Screens.signIn("10005");
        AnotherUserCenterActivity lily = open(AnotherUserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnotherUserCenterActivity.class).putExtra("uid", "10002"));
        waitText(lily, R.id.tv_name_sex, "Lily");
        assertEquals("ID: 10002", text(lily, R.id.txv_wc_no));
        assertEquals("3500 潮票", text(lily, R.id.tv_isplay_num));
        // The expected age comes from Tools.getAge on the same value, so the check follows that
        // method and not a fixed number that would change with the date.
        assertEquals(String.valueOf(Tools.getAge(935150400L)), text(lily, R.id.tv_age));
        assertEquals("狮子座", text(lily, R.id.tv_constellation));
        assertEquals("四川 成都", text(lily, R.id.tv_area));
        // hobbies 音乐 美食, character 温柔 可爱, profession 模特
        assertEquals(5, ((ViewGroup) lily.findViewById(R.id.ll_hobby)).getChildCount());
        // until moves the clock on while waiting, because the album's two pictures arrive through
        // delayed work.
        Screens.until(() -> ((ViewGroup) lily.findViewById(R.id.ll_albums)).getChildCount() == 2);
        assertEquals(View.VISIBLE, lily.findViewById(R.id.rl_album).getVisibility());
        assertEquals("加为好友", text(lily, R.id.tv_follow));

        assertEquals(FriendSendActivity.class.getName(), opened(lily, R.id.tv_follow));
        assertEquals(CloudAlbumActivity.class.getName(), opened(lily, R.id.ll_albums));
        lily.findViewById(R.id.civ_my_head).performClick();
        // The head click only has to show some dialog; its content is not checked.
        newDialog(null);
        lily.findViewById(R.id.iv_more).performClick();
        ((ListView) newDialog(null).findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
        Intent report = next(lily);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // Lets pending requests finish before the test ends.
        ApiTestSupport.settle();
    }
}
