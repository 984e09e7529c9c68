/*
 * Event object carrying a single unread chat message count.
 */
package com.zenraro.event;

public class ChatMessageChangedEvent {

    public int unReadMsgCount;

    public ChatMessageChangedEvent(int unReadMsgCount){
        this.unReadMsgCount = unReadMsgCount;
    }
}
