/*
 * Checks the home hosts lists. The hot page shows hosts two to a row with their states, and the
 * new-people page loads twelve hosts at a time. Scrolling to the end loads the next page, and
 * pulling down goes back to the first page. The nearby page switches to the no-data adapter when
 * its column is empty. Each test changes the shared server store under the server's lock to set up
 * its data and restores the store in a finally block.
 */
package com.zenraro.ui.home;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zenraro.adapter.LiveHomeAdapter;
import com.zenraro.adapter.NoDataAdapter;
import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.refreshlayout.RefreshLayout;
import com.zenraro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.TestStore;

@RunWith(RobolectricTestRunner.class)
public class HomeVideoTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hostsComeInRowsOfTwoPageOnScrollingAndRefresh() throws Exception {
        ApiServer s = Home.server();
        // This is the store's live array, so appending to it changes what the server returns. The
        // seeded size is kept for the cleanup.
        JsonArray hosts = TestStore.hosts(s);
        int seeded = hosts.size();
        // 13 more hosts of the "new" column: 14 there, a page of 12 and then 2
        synchronized (s) {
            for (int i = 0; i < 13; i++) {
                // deepCopy keeps the seed host's own column list untouched when the copy's columns
                // are replaced.
                JsonObject h = hosts.get(1).getAsJsonObject().deepCopy();
                // Each copy is put in column 1 only, so it shows on the new-people page and
                // nowhere else.
                h.add("columns", new JsonArray());
                h.getAsJsonArray("columns").add(1);
                hosts.add(h);
            }
        }
        try {
            MainActivity main = Home.main("10001");
            ListView hot = Home.page(main, 0).getView().findViewById(R.id.listView);
            // Two rows are the banner header and the one row of seeded hosts.
            waitFor(() -> hot.getCount() == 2);
            ApiTestSupport.settle();
            View row = hot.getAdapter().getView(1, null, hot);
            assertEquals("Lily", text(row, R.id.tv_nick));
            assertEquals("空闲", text(row, R.id.tv_girl_state));
            assertEquals("Mia", text(row, R.id.tv_nick2));
            assertEquals("繁忙", text(row, R.id.tv_girl_state2));

            row.findViewById(R.id.layout2).performClick();
            // The second card of a row opens uid 10003.
            assertEquals("10003", ApiTestSupport.next(main).getStringExtra("uid"));

            main.findViewById(R.id.tv_newpeople).performClick();
            ListView fresh = Home.page(main, 1).getView().findViewById(R.id.listView);
            // One header row plus 6 rows of two is the first page of 12 hosts.
            waitFor(() -> fresh.getCount() == 1 + 6);
            // Selecting the last row and idling the looper puts the list at its end, so the scroll
            // check sees a reason to load more.
            fresh.setSelection(fresh.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            RefreshLayout refresh = Home.page(main, 1).getView().findViewById(R.id.refreshlayout);
            refresh.onScrollChanged();
            // The remaining 2 hosts add a single row.
            waitFor(() -> fresh.getCount() == 1 + 7);
            // pulled down: page 0 again
            refresh.onRefresh();
            // A refresh replaces the list with page 0, so the extra row is gone again.
            waitFor(() -> fresh.getCount() == 1 + 6);
        } finally {
            synchronized (s) {
                while (hosts.size() > seeded) hosts.remove(seeded);
            }
        }
    }

    @Test
    public void anEmptyListShowsTheNoDataView() throws Exception {
        ApiServer s = Home.server();
        // This is the live columns array of host 1, the only nearby host, so removing from it
        // changes the server's reply.
        JsonArray columns = TestStore.hosts(s).get(1).getAsJsonObject().getAsJsonArray("columns");
        MainActivity main = Home.main("10001");
        main.findViewById(R.id.tv_nearby).performClick();
        ListView nearby = Home.page(main, 2).getView().findViewById(R.id.listView);
        waitFor(() -> nearby.getCount() == 1);
        // NoDataAdapter also has one row, so the adapter class is what shows this row holds a real
        // host.
        assertEquals(LiveHomeAdapter.class, nearby.getAdapter().getClass());
        // the only nearby host leaves the column
        JsonArray before = columns.deepCopy();
        synchronized (s) {
            // remove takes the first element equal to 2, which takes the host out of the nearby
            // column.
            columns.remove(new JsonPrimitive(2));
        }
        try {
            ((RefreshLayout) Home.page(main, 2).getView().findViewById(R.id.refreshlayout)).onRefresh();
            // After refresh the empty reply swaps the adapter for NoDataAdapter, whose only row
            // shows the no-data text.
            waitFor(() -> nearby.getAdapter() instanceof NoDataAdapter);
            assertEquals("暂无数据", text(nearby.getAdapter().getView(0, null, nearby), R.id.tv_no_data));
        } finally {
            synchronized (s) {
                // The copy is put back as a new array under the key, rather than being merged into
                // the edited one.
                TestStore.hosts(s).get(1).getAsJsonObject().add("columns", before);
            }
        }
    }
}
