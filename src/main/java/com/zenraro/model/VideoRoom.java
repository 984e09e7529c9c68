package com.zenraro.model;

/**
 * A random video chat room.
 */
public class VideoRoom {
    public String room_id;
}
