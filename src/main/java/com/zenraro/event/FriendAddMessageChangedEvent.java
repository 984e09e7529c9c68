/*
 * Event object carrying a single unread friend-add message count.
 */
package com.zenraro.event;

public class FriendAddMessageChangedEvent {
    public int unReadMsgCount;
    public FriendAddMessageChangedEvent(int unReadMsgCount){
        this.unReadMsgCount = unReadMsgCount;
    }
}
