/*
 * Binds the reply payload result_data to a single QiNiuToken object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.QiNiuToken;

public class QiNiuResult extends Result<QiNiuToken> {
}
