/*
 * Edits every field of user 10005's profile through EditMyInfoActivity, opened for a result from
 * the My tab. Text fields and hobbies go through child screens via answer(), which opens the
 * started screen, acts on it and forwards its result. Sex, birthday, area, occupation and tags go
 * through wheel dialogs, and the avatar is picked from the gallery and cut. Saving must return
 * code 105 and update the My tab. A reopened editor must then show every field as saved, and the
 * avatar URL must serve back the exact bytes of the cut file.
 */
package com.zenraro.ui.profile;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.profile.Screens.newDialog;
import static com.zenraro.ui.profile.Screens.open;
import static com.zenraro.ui.profile.Screens.spin;
import static com.zenraro.ui.profile.Screens.text;
import static com.zenraro.ui.profile.Screens.waitText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zenraro.ApiTestSupport;
import com.zenraro.Controller;

import com.zenraro.R;
import com.zenraro.ui.EditMyInfoActivity;
import com.zenraro.ui.HobbyTagActivity;
import com.zenraro.ui.MainActivity;
import com.zenraro.ui.ModifyNickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /** Opens the screen edit started for a result, lets run act on it and hands its result back. */
    private static <T extends Activity> T answer(Activity edit, Class<T> screen, java.util.function.Consumer<T> act) {
        // Only the newest start-for-result is taken, so each call must directly follow the tap
        // that started the screen.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T s = open(screen, started.intent);
        act.accept(s);
        assertTrue(s.isFinishing());
        // Results are not passed between controllers on their own, so the child's code and intent
        // are handed to the editor.
        shadowOf(edit).receiveResult(started.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        return s;
    }

    private static void wheel(Dialog d, int id, int item) {
        spin((WheelView) d.findViewById(id), item);
    }

    @Test
    public void everyFieldIsSavedAndTheNextDetailAndTheMyTabShowIt() throws Exception {
        Screens.signIn("10005");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_home_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment tag "3" holds the My tab view whose nick and signature are checked after
        // saving.
        View my = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        my.findViewById(R.id.iv_bianji).performClick();
        Intent editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditMyInfoActivity edit = open(EditMyInfoActivity.class, editIntent);
        // the seed's profile, birthday 1998-06-15 as epoch seconds
        waitText(edit, R.id.tv_birthday, "1998-6-15");
        assertEquals("广东 广州", text(edit, R.id.tv_area));
        assertEquals("双子座", text(edit, R.id.tv_constellation));
        assertEquals("教师", text(edit, R.id.tv_occupation));
        assertEquals("安静", text(edit, R.id.tv_tag1));

        edit.findViewById(R.id.ll_nick).performClick();
        answer(edit, ModifyNickActivity.class, s -> {
            ((EditText) s.findViewById(R.id.et_nick)).setText("KaiLee");
            s.findViewById(R.id.iv_right).performClick();
        });
        edit.findViewById(R.id.ll_signature).performClick();
        answer(edit, ModifyNickActivity.class, s -> {
            ((EditText) s.findViewById(R.id.et_nick)).setText("Films on Sunday");
            s.findViewById(R.id.iv_right).performClick();
        });
        edit.findViewById(R.id.ll_sex).performClick();
        newDialog(null).findViewById(R.id.tv_woman).performClick();
        edit.findViewById(R.id.ll_birthday).performClick();
        Dialog date = newDialog(null);
        // Index 51 from 1950 is 2001; month index 2 and day index 8 give 2001-03-09, whose sign is
        // the one asserted on reopening.
        wheel(date, R.id.wheelview1, 2001 - 1950);
        wheel(date, R.id.wheelview2, 2);
        wheel(date, R.id.wheelview3, 8);
        edit.findViewById(R.id.ll_area).performClick();
        Dialog area = newDialog(date);
        wheel(area, R.id.wheelview1, 10);   // 浙江, whose first city is 杭州
        wheel(area, R.id.wheelview2, 1);    // 宁波
        edit.findViewById(R.id.ll_occupation).performClick();
        wheel(newDialog(area), R.id.wheelview1, 4);   // 设计师
        edit.findViewById(R.id.ll_tag).performClick();
        Dialog tags = newDialog(null);
        wheel(tags, R.id.wheelview1, 0);    // 温柔
        wheel(tags, R.id.wheelview2, 5);    // 可爱
        edit.findViewById(R.id.ll_hobby).performClick();
        answer(edit, HobbyTagActivity.class, s -> {
            GridView grid = s.findViewById(R.id.gvTag);
            // Three hobby taps are made; the editor keeps only the first two.
            for (int i = 0; i < 3; i++) {
                grid.performItemClick(null, i, i);
            }
            s.findViewById(R.id.bt_play).performClick();
        });
        // the avatar: a picture from the gallery, cut, uploaded to the OSS stand-in on saving
        edit.findViewById(R.id.ic_avatar).performClick();
        // Item 1 of the avatar sheet is the gallery choice.
        shadowOf((ListView) newDialog(null).findViewById(R.id.dialog_list)).performItemClick(1);
        ApiTestSupport.pickAndCut(edit, Color.BLUE);
        // The cut file's bytes are kept to compare with what the server later serves.
        byte[] picked = Files.readAllBytes(new File(edit.getFilesDir(), "user_head_.png").toPath());
        // at most two hobbies: the third tap was ignored
        assertEquals("旅行 音乐", text(edit, R.id.tv_hobby).trim());
        assertEquals("2001-03-09", text(edit, R.id.tv_birthday));
        assertEquals("浙江 宁波", text(edit, R.id.tv_area));

        edit.findViewById(R.id.tv_header_right).performClick();
        waitFor(edit::isFinishing);
        // The editor finishes with result code 105, which is forwarded to the main screen so the
        // My tab refreshes.
        assertEquals(105, shadowOf(edit).getResultCode());
        shadowOf(main).receiveResult(editIntent, 105, null);
        assertEquals("KaiLee", text(my, R.id.tv_nick));
        assertEquals("Films on Sunday", text(my, R.id.tv_signature));

        // Reopening with the same intent reloads all fields from the server.
        EditMyInfoActivity again = open(EditMyInfoActivity.class, editIntent);
        waitText(again, R.id.tv_birthday, "2001-3-9");
        String[][] shown = {{"KaiLee", "女", "浙江 宁波", "双鱼座", "设计师", "温柔", "可爱", "旅行 音乐", "Films on Sunday"}, new String[9]};
        int[] ids = {R.id.tv_nick, R.id.tv_sex, R.id.tv_area, R.id.tv_constellation, R.id.tv_occupation, R.id.tv_tag1,
                R.id.tv_tag2, R.id.tv_hobby, R.id.tv_signature};
        for (int i = 0; i < ids.length; i++) {
            shown[1][i] = text(again, ids[i]).trim();
        }
        // Expected and shown fields are joined with "|", so one failure message shows every field
        // side by side.
        assertEquals(String.join("|", shown[0]), String.join("|", shown[1]));
        String avatar = Controller.getInstance(edit).getUser().getHead_image_url();
        assertTrue(avatar, avatar.startsWith(System.getProperty("api.host") + "/img/"));
        // Downloading the avatar URL must return exactly the picked and cut bytes.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(picked, in.readAllBytes());
        }
    }
}
