/*
 * Groups the latest Message of three types; a field is null when no message of that type was
 * filled in.
 */
package com.zenraro.model;

/**
 * The latest message of each message type.
 */
public class MessageType {
    private Message focuse;
    private Message system;
    private Message invitation;

    public Message getFocuse() {
        return focuse;
    }

    public Message getSystem() {
        return system;
    }

    public Message getInvitation() {
        return invitation;
    }
}
