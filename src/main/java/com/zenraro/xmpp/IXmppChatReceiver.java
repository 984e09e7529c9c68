package com.zenraro.xmpp;

import com.zenraro.model.Chat;

/**
 * Gets the one-to-one messages stored for the open conversation.
 */
public interface IXmppChatReceiver {

    /** Returns the uid of the conversation shown, so the message is not counted as unread. */
    String setOnChatReceived(Chat chat);
}
