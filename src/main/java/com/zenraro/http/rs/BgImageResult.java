/*
 * Binds the reply payload result_data to a single BgImage object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.BgImage;

public class BgImageResult extends Result<BgImage> {
}
