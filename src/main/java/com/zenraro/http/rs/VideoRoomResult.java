/*
 * Binds the reply payload result_data to a single VideoRoom object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.VideoRoom;

public class VideoRoomResult extends Result<VideoRoom> {
}
