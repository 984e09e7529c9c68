/*
 * Reports another user from that user's profile screen and checks what the server kept. The flow
 * runs from the profile's more menu to ReportActivity, which finds a snapshot file already in its
 * external files dir. The test reads that file's bytes before submitting, then after the screen
 * finishes takes the newest entry in the server's "reports" store, checks its fields, downloads
 * its snapshot URL to compare bytes, and expects the local file to be gone.
 */
package com.zenraro.ui;

import static com.zenraro.ApiTestSupport.next;
import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenraro.ApiTestSupport;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void reportFromHostDetailUploadsTheSnapshotAndTheServerKeepsIt() throws Exception {
        ApiTestSupport.server();
        ApiTestSupport.prepareHost();
        User me = new User();
        me.setUid("10001");
        // Only a uid is set for the reporter; the reported user's uid comes from the intent extra.
        DamiTVAPP.getInstance().setUser(me);
        // the other user's profile screen, as its callers open it
        AnotherUserCenterActivity host = Robolectric.buildActivity(AnotherUserCenterActivity.class,
                new Intent(DamiTVAPP.getInstance(), AnotherUserCenterActivity.class).putExtra(AnotherUserCenterActivity.EXTRA_UID, "10002")).setup().get();
        // The menu is used only after the profile has loaded, shown by the name field containing
        // Lily.
        waitFor(() -> ((TextView) host.findViewById(R.id.tv_name_sex)).getText().toString().contains("Lily"));
        host.findViewById(R.id.iv_more).performClick();
        // Item 0 of the more menu is the report entry; next(host) is the ReportActivity intent it
        // started.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(0);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next(host)).setup().get();
        File shot = new File(report.getExternalFilesDir(null), "IMG_report.JPEG");
        // Read before submitting, because the upload deletes this file, as the last assertion
        // checks.
        byte[] snapshot = Files.readAllBytes(shot.toPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, report.findViewById(R.id.rl_report).getVisibility());

        // This category is stored as report_type "2"; type "1" marks the report as about a user.
        report.findViewById(R.id.rb_obscene_porn).performClick();
        ((EditText) report.findViewById(R.id.et_report)).setText("rude pictures");
        report.findViewById(R.id.tv_header_right).performClick();
        waitFor(report::isFinishing);
        List<JsonObject> reports = ApiTestSupport.kept("reports");
        // The newest kept report is last, so earlier runs' reports are skipped.
        JsonObject kept = reports.get(reports.size() - 1);
        assertEquals("10002", kept.get("report_id").getAsString());
        assertEquals("1", kept.get("type").getAsString());
        assertEquals("2", kept.get("report_type").getAsString());
        assertEquals("rude pictures", kept.get("content").getAsString());
        String url = kept.get("snapshot_url").getAsString();
        assertTrue(url, url.startsWith(System.getProperty("api.host") + "/img/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(snapshot, in.readAllBytes());
        }
        assertTrue(!shot.exists());
    }
}
