/*
 * Binds the reply payload result_data to a single VerifiedAnchor object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.VerifiedAnchor;

public class VerifiedAnchorResult extends Result<VerifiedAnchor> {
}
