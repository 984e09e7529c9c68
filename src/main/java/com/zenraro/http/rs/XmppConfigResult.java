/*
 * Binds the reply payload result_data to a single XMPPConfigureInfo object.
 */
package com.zenraro.http.rs;

import com.ds.xmpp.XMPPConfigureInfo;

public class XmppConfigResult extends Result<XMPPConfigureInfo> {
}
