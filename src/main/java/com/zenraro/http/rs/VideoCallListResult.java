/*
 * Typed response wrapper whose Result payload is a list of VideoCallInfo entries.
 */
package com.zenraro.http.rs;

import com.zenraro.model.VideoCallInfo;

import java.util.ArrayList;

public class VideoCallListResult extends Result<ArrayList<VideoCallInfo>> {
}
