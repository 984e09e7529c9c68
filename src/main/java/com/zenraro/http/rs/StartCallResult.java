/*
 * Typed response wrapper carrying a StartCallInfo payload, which holds the call record ID.
 */
package com.zenraro.http.rs;

import com.zenraro.model.StartCallInfo;

public class StartCallResult extends Result<StartCallInfo> {
}
