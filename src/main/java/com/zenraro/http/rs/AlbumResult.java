/*
 * Binds the reply payload result_data to a single AlbumInfo object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.AlbumInfo;

public class AlbumResult extends Result<AlbumInfo> {
}
