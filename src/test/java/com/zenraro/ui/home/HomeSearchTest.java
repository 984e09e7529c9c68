/*
 * Opens search from the home tab as user 10001 and checks three results: empty input gives a hint
 * toast, a miss shows the no-data view, and "mi" finds exactly one host. On that host it toggles
 * follow twice through the row's button and then opens the host's detail. The helper `search`
 * types into the field and taps the search button. The helper `follow` rebuilds row 0 to read the
 * button's current label.
 */
package com.zenraro.ui.home;

import static com.zenraro.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.ApiTestSupport;
import com.zenraro.R;
import com.zenraro.ui.GirlDetailsActivity;
import com.zenraro.ui.HomeSearchActivity;
import com.zenraro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    private static void search(HomeSearchActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_search)).setText(text);
        a.findViewById(R.id.tv_search).performClick();
    }

    /**
     * Building row 0 anew each time reads the label from the adapter's current data, not from a
     * stale view.
     */
    private static String follow(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money)).getText().toString();
    }

    @Test
    public void searchFindsHostsByTextFollowsUnfollowsAndOpensTheHost() throws Exception {
        Home.server();
        MainActivity main = Home.main("10001");
        main.findViewById(R.id.iv_search).performClick();
        HomeSearchActivity search = Home.open(ApiTestSupport.next(main));
        ListView list = search.findViewById(R.id.listview);

        search(search, "");
        // Empty text only shows the hint toast, so it is polled for the latest toast.
        waitFor(() -> search.getString(R.string.hint_search_empty).equals(ShadowToast.getTextOfLatestToast()));
        search(search, "nobody");
        waitFor(() -> search.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

        search(search, "mi");
        waitFor(() -> list.getCount() == 1);
        // The no-data view from the earlier miss must be hidden again once a match arrives.
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_data).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mia", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("+关注", follow(list));
        row.findViewById(R.id.tv_money).performClick();
        waitFor(() -> "已关注".equals(follow(list)));
        // The second click is on a freshly built row, whose button reflects the followed state,
        // and it goes back to unfollowed with no dialog tapped.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money).performClick();
        waitFor(() -> "+关注".equals(follow(list)));

        // The row built earlier still opens the host's detail when tapped.
        row.performClick();
        assertEquals(GirlDetailsActivity.class.getName(), ApiTestSupport.next(search).getComponent().getClassName());
    }
}
