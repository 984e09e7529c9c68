/*
 * Binds the reply payload result_data to a single SipConfig object.
 */
package com.zenraro.http.rs;

import com.zenraro.ngn.SipConfig;

public class VideoChatLoginInfoRequest extends Result<SipConfig> {
}
