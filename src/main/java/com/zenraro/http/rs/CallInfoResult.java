/*
 * Typed response wrapper carrying a single CallInfo object as its Result payload.
 */
package com.zenraro.http.rs;

import com.zenraro.model.CallInfo;

public class CallInfoResult extends Result<CallInfo> {


}
