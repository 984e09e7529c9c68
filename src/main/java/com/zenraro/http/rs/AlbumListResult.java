/*
 * Binds the reply payload result_data to a list of AlbumInfo photos.
 */
package com.zenraro.http.rs;

import com.zenraro.model.AlbumInfo;

import java.util.ArrayList;

public class AlbumListResult extends Result<ArrayList<AlbumInfo>> {
}
