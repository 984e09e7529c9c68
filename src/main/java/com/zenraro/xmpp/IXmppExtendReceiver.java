package com.zenraro.xmpp;

import com.ds.xmpp.extend.node.ExtendMsg;

/**
 * Gets every received one-to-one message with its extend payload (gifts, text in calls).
 */
public interface IXmppExtendReceiver {

    /** Returns the uid of the conversation shown, or null. */
    String setOnChatReceived(ExtendMsg msg);
}
