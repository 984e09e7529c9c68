/*
 * Typed response wrapper carrying a single VideoCallDetail object as its Result payload.
 */
package com.zenraro.http.rs;

import com.zenraro.model.VideoCallDetail;

public class VideoCallDetailResult extends Result<VideoCallDetail>{

}
