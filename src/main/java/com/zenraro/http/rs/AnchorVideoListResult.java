/*
 * Typed response wrapper whose Result payload is a list of AnchorVideoInfo entries.
 */
package com.zenraro.http.rs;

import com.zenraro.model.AnchorVideoInfo;

import java.util.ArrayList;

public class AnchorVideoListResult extends Result<ArrayList<AnchorVideoInfo>> {
}
