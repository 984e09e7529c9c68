/*
 * Typed response wrapper carrying a single EndCallInfo object as its Result payload.
 */
package com.zenraro.http.rs;

import com.zenraro.model.EndCallInfo;

public class EndCallResult extends Result<EndCallInfo> {

}
