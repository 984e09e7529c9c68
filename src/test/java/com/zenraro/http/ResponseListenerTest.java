/*
 * Feeds raw reply strings and Volley errors straight into a ResponseListener for UserResult, then
 * checks the result it hands on. Each callback overwrites the one shared reference.
 */
package com.zenraro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.zenraro.R;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The reply rules every call rests on: what a caller gets for a bad reply or no reply. */
@RunWith(RobolectricTestRunner.class)
public class ResponseListenerTest {

    /**
     * Holds only the last result, so each assertion reads what the call just before it produced.
     */
    private final AtomicReference<UserResult> got = new AtomicReference<>();
    private final ResponseListener<User, UserResult> listener =
            new ResponseListener<>(UserResult.class, got::set);

    @Test
    public void goodReplyIsParsedAndBadRepliesBecome9999() {
        listener.onResponse("{\"result_code\":0,\"message\":\"\",\"result_data\":{\"uid\":\"7\",\"nick\":\"A\"}}");
        assertTrue(got.get().isSuccess());
        assertEquals("7", got.get().getUser().getUid());

        // An empty body and a body that is not JSON both become result code 9999 instead of an
        // exception.
        listener.onResponse("");
        assertEquals(9999, got.get().getResult_code());
        listener.onResponse("<html>not json</html>");
        assertEquals(9999, got.get().getResult_code());
    }

    @Test
    public void noAnswerIsANetworkErrorAndAnHttpFailureKeepsItsStatus() {
        // A VolleyError with no NetworkResponse counts as a network error, and its message comes
        // from hint_inactive_network.
        listener.onErrorResponse(new VolleyError());
        assertTrue(got.get().isNetworkErr());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_inactive_network),
                got.get().getMsg(RuntimeEnvironment.getApplication()));

        // When a response is present, its HTTP status becomes the result code: 500 here.
        listener.onErrorResponse(new VolleyError(new NetworkResponse(500, new byte[0], null, false)));
        assertEquals(500, got.get().getResult_code());
    }
}
