/*
 * Tests the anchor identity verification screen opened from settings for two seeded users. For
 * 10001, who is unverified, the test opens the agreement link, submits with missing fields and
 * picks a type from SelectAuthTypeActivity. It then fills the form and supplies ID photos through
 * the gallery option of the photo sheet. The submission must succeed and a reopened screen must
 * show the locked review state. For 10002, already passed, the screen must show masked and
 * disabled data with the card pickers hidden.
 */
package com.zenraro.ui.money;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.money.Screens.next;
import static com.zenraro.ui.money.Screens.text;
import static com.zenraro.ui.money.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.zenraro.R;
import com.zenraro.ui.ForumActivity;
import com.zenraro.ui.SelectAuthTypeActivity;
import com.zenraro.ui.SettingActivity;
import com.zenraro.ui.VerifiedAnchorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VerifiedAnchorTest {

    /**
     * Logs in as the given user through the My tab and opens settings.
     */
    private static SettingActivity settings(String uid) throws Exception {
        Activity main = Screens.myTab(uid);
        main.findViewById(R.id.tv_setting).performClick();
        return next(main, SettingActivity.class).get();
    }

    /** My tab -> settings -> identity: the verification screen with the user's state loaded. */
    private static VerifiedAnchorActivity open(SettingActivity settings, String state) throws Exception {
        settings.findViewById(R.id.tv_identity).performClick();
        VerifiedAnchorActivity verify = next(settings, VerifiedAnchorActivity.class).get();
        // The state label text comes from the server, so the wait ends only once the user's
        // verification state has loaded.
        waitFor(() -> state.equals(text(verify, R.id.tv_verified_info)));
        assertTrue(verify.findViewById(R.id.tv_verified_info).isShown());
        return verify;
    }

    /** The user picks a picture from the gallery for one side of the ID card. */
    private static void pickPhoto(Activity verify, int side, File picture) throws Exception {
        verify.findViewById(side).performClick();
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // A row view is built from the adapter for position 1, the gallery entry, since
        // performItemClick needs a view.
        sheet.performItemClick(sheet.getAdapter().getView(1, null, sheet), 1, 1);
        Intent pick = shadowOf(verify).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker result is delivered by hand, with a file URI for the picture written by the
        // test.
        shadowOf(verify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void applicationNeedsEveryFieldThenIsReviewedAndLocked() throws Exception {
        SettingActivity settings = settings("10001");
        VerifiedAnchorActivity verify = open(settings, "未认证");
        verify.findViewById(R.id.tv_protocol).performClick();
        // The agreement URL is built from the api.host system property the tests point at the
        // local server.
        assertEquals(System.getProperty("api.host") + "/share/agreement", next(verify, ForumActivity.class).getIntent().getStringExtra("url"));

        verify.findViewById(R.id.cb_protocol).performClick();
        // With the protocol ticked and nothing typed, the name check is the first to fail.
        verify.findViewById(R.id.btn_verified_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        verify.findViewById(R.id.tv_auth_type).performClick();
        ActivityController<SelectAuthTypeActivity> types = next(verify, SelectAuthTypeActivity.class);
        RecyclerView list = types.get().findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        // The type screen's own result code and intent are forwarded, so the label shows whichever
        // type it returned for row 1.
        shadowOf(verify).receiveResult(types.getIntent(), shadowOf(types.get()).getResultCode(),
                shadowOf(types.get()).getResultIntent());
        assertEquals("才艺主播", text(verify, R.id.tv_auth_type));

        type(verify, R.id.et_name, "Ming Zhang");
        type(verify, R.id.et_card, "11010519491231002X");
        type(verify, R.id.et_phone, "13800000001");
        type(verify, R.id.et_work_link, "http://example.com/works");
        File picture = new File(verify.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 30 PNG is written so the app can decode the picked picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPhoto(verify, R.id.iv_front, picture);
        verify.findViewById(R.id.btn_verified_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With only the front picked, submission is refused until the back side is added too.
        assertEquals("请上传身份证正反面", ShadowToast.getTextOfLatestToast());
        pickPhoto(verify, R.id.iv_verso, picture);
        verify.findViewById(R.id.btn_verified_submit).performClick();
        // A successful submission finishes the screen before the success toast is checked.
        waitFor(verify::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // under review now: the form is locked away
        VerifiedAnchorActivity again = open(settings, "认证审核中");
        assertEquals(View.GONE, again.findViewById(R.id.fl).getVisibility());
    }

    @Test
    public void passedAnchorSeesItsMaskedDataLocked() throws Exception {
        VerifiedAnchorActivity verify = open(settings("10002"), "认证已通过");
        // Only the first four and last three characters of the card number remain visible.
        assertEquals("1101***********02X", text(verify, R.id.et_card));
        assertEquals("Li Li", text(verify, R.id.et_name));
        assertFalse(verify.findViewById(R.id.et_name).isEnabled());
        // The passed state hides the ID card pickers as well as disabling the fields.
        assertEquals(View.GONE, verify.findViewById(R.id.ll_two_card).getVisibility());
    }
}
