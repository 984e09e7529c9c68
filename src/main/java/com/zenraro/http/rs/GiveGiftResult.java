/*
 * Binds the reply payload result_data to a single GiveGift object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.GiveGift;

public class GiveGiftResult extends Result<GiveGift> {
}
