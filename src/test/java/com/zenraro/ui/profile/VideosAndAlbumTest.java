/*
 * Tests a user's cloud videos and cloud album against the test server. Only the owner gets the
 * edit control, and deletes need confirming and hold after the screen is opened again. The album's
 * camera cell uploads a picked picture that the server then serves back byte for byte. Another
 * user's picture can be reported from the photo viewer. Seed data is changed through TestStore,
 * and the added video is removed at the end so later tests see the seed.
 */
package com.zenraro.ui.profile;

import static com.zenraro.ApiTestSupport.waitFor;
import static com.zenraro.ui.profile.Screens.newDialog;
import static com.zenraro.ui.profile.Screens.next;
import static com.zenraro.ui.profile.Screens.open;
import static com.zenraro.ui.profile.Screens.row;
import static com.zenraro.ui.profile.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.dialog.PhotoViewDialogFragment;
import com.zenraro.http.Request;
import com.zenraro.model.AlbumInfo;
import com.zenraro.ui.CloudAlbumActivity;
import com.zenraro.ui.CloudVideoActivity;
import com.zenraro.ui.ReportActivity;
import com.zenraro.view.PhotoViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import apiserver.ApiServer;
import apiserver.TestStore;

@RunWith(RobolectricTestRunner.class)
public class VideosAndAlbumTest {

    /**
     * The uid extra picks whose videos or album the screen shows.
     */
    private static <T extends Activity> T screen(Class<T> screen, String uid) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uid", uid));
    }

    private static GridView grid(CloudVideoActivity videos) {
        return ((PullToRefreshBase<GridView>) videos.findViewById(R.id.refresh_header_gridview)).getRefreshableView();
    }

    @Test
    public void ownerDeletesAVideoInEditModeAfterConfirming() throws Exception {
        ApiServer server = Screens.signIn("10005");
        CloudVideoActivity others = screen(CloudVideoActivity.class, "10002");
        // Another user's videos hide the header's edit control.
        assertEquals(View.GONE, others.findViewById(R.id.tv_header_right).getVisibility());

        // a newer video: the one deleted is not the first of the owner's (equal) rows
        TestStore.videos(server).add(JsonParser.parseString("{id: '599', uid: '10005', title: 'Dusk run', add_time: '1766000000'}"));
        CloudVideoActivity mine = screen(CloudVideoActivity.class, "10005");
        ViewGroup tile = (ViewGroup) row(grid(mine), 1);
        // The tile's last child is its delete mark, hidden outside edit mode.
        View deleteMark = tile.getChildAt(tile.getChildCount() - 1);
        assertEquals("Morning walk", title(tile));
        assertEquals(View.GONE, deleteMark.getVisibility());
        mine.findViewById(R.id.tv_header_right).performClick();
        assertEquals("完成", text(mine, R.id.tv_header_right));
        // Lays the grid out again so the switch to edit mode reaches the tile before its mark is
        // checked.
        row(grid(mine), 1);
        assertEquals(View.VISIBLE, deleteMark.getVisibility());

        tile.performClick();
        Dialog ask = newDialog(null);
        ask.findViewById(R.id.cancel).performClick();
        ApiTestSupport.settle();
        // Cancel leaves both videos.
        assertEquals(2, grid(mine).getAdapter().getCount());
        tile.performClick();
        newDialog(ask).findViewById(R.id.confirm).performClick();
        waitFor(() -> grid(mine).getAdapter().getCount() == 1);
        // Confirming sends exactly one delete request.
        assertEquals(1, Collections.frequency(server.served(), "/video/delete"));
        assertEquals("Dusk run", title((ViewGroup) row(grid(mine), 0)));
        CloudVideoActivity again = screen(CloudVideoActivity.class, "10005");
        assertEquals("Dusk run", title((ViewGroup) row(grid(again), 0)));
        // Removes the video added above, the last in the store, so other tests see the seeded
        // list.
        TestStore.videos(server).remove(TestStore.videos(server).size() - 1);
    }

    private static String title(ViewGroup tile) {
        // Child 1 of a tile is its title text.
        return ((android.widget.TextView) tile.getChildAt(1)).getText().toString();
    }

    @Test
    public void ownerDeletesCheckedPicturesAndAnyoneViewsThemWhileOthersReport() throws Exception {
        ApiServer server = Screens.signIn("10005");
        CloudAlbumActivity album = screen(CloudAlbumActivity.class, "10005");
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        // Position 2 must exist: the camera cell plus two pictures make 3 items.
        row(grid, 2);   // the camera cell and two pictures
        assertEquals(3, grid.getAdapter().getItemCount());
        album.findViewById(R.id.tv_header_right).performClick();
        assertEquals("删除", text(album, R.id.tv_header_right));
        CheckBox first = row(grid, 1).findViewById(R.id.cb_delete_album);
        assertEquals(View.VISIBLE, first.getVisibility());
        // The checked box marks the picture; the second header click deletes what is checked and
        // leaves edit mode.
        first.setChecked(true);
        album.findViewById(R.id.tv_header_right).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("管理", text(album, R.id.tv_header_right));
        // A newly opened screen asks the server again, so 2 items there show the delete was
        // stored.
        RecyclerView reread = screen(CloudAlbumActivity.class, "10005").findViewById(R.id.recyclerview);
        row(reread, 1);
        assertEquals(2, reread.getAdapter().getItemCount());

        // the camera cell adds a picture from the gallery: uploaded to the Qiniu stand-in, then saved to the album
        row(grid, 0).findViewById(R.id.iv_photo_album).performClick();
        // Sheet entry 1 opens the picker, which is started for a result.
        shadowOf((ListView) newDialog(null).findViewById(R.id.dialog_list)).performItemClick(1);
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        ApiTestSupport.pickRedPicture(album, pick, "content://media/external/images/7");
        // Album-list requests counted before the pick, so the wait needs a reload after the
        // upload.
        int lists = served(server, "/user/album_list");
        Screens.until(() -> grid.getAdapter().getItemCount() == 3 && served(server, "/user/album_list") > lists);
        // The picked picture is written to this file; its bytes are compared with what the server
        // serves below.
        byte[] saved = Files.readAllBytes(new File(album.getExternalFilesDir(null), "user_album_.jpeg").toPath());
        row(grid, 1).findViewById(R.id.iv_photo_album).performClick();
        ApiTestSupport.settle();
        PhotoViewPager pager = viewer(album).getDialog().findViewById(R.id.vp_photos);
        // One delete and one upload leave two pictures; the camera cell is not part of the viewer.
        assertEquals(2, pager.getAdapter().getCount());
        AlbumInfo[] newest = new AlbumInfo[1];
        // Reads the album list directly to get the newest picture's URL.
        Request.getInstance(album).loadAlbumList("10005", 0, 1, r -> newest[0] = r.getResult_data().get(0));
        waitFor(() -> newest[0] != null);
        String url = newest[0].getImage_url();
        // The URL must point at api.host's /img/ path, and the bytes served there must equal the
        // saved file.
        assertTrue(url, url.startsWith(System.getProperty("api.host") + "/img/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(saved, in.readAllBytes());
        }

        // another user's pictures: the viewer's sheet reports the picture shown
        CloudAlbumActivity lily = screen(CloudAlbumActivity.class, "10002");
        RecyclerView lilyGrid = lily.findViewById(R.id.recyclerview);
        row(lilyGrid, 1).findViewById(R.id.iv_photo_album).performClick();
        ApiTestSupport.settle();
        PhotoViewDialogFragment photos = viewer(lily);
        // Calls the viewer's long-click handler directly to open its sheet.
        photos.onLongClick(null);
        Dialog sheet = newDialog(photos.getDialog());
        ((android.widget.ListView) sheet.findViewById(R.id.dialog_list)).performItemClick(null, 1, 1);
        Intent report = next(lily);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
    }

    private static int served(ApiServer server, String path) {
        return Collections.frequency(server.served(), path);
    }

    private static PhotoViewDialogFragment viewer(Activity screen) {
        // The viewer is looked up in the platform fragment manager, and the test fails if none is
        // open.
        for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof PhotoViewDialogFragment) return (PhotoViewDialogFragment) f;
        }
        throw new AssertionError("no photo viewer");
    }
}
