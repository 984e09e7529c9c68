/*
 * Binds the reply payload result_data to a single PushToken object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.PushToken;

public class PushTokenResult extends Result<PushToken> {
}
