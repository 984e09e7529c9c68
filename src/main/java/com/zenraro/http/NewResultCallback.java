/*
 * Receives NewResponseListener's Result, including failure ones carrying only a code.
 */
package com.zenraro.http;

import com.zenraro.http.rs.Result;

public interface NewResultCallback<T> {

    void onCallback(Result<T> result);

}
