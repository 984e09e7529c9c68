/*
 * Binds the reply payload result_data to a single PaperDetail object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.PaperDetail;

public class PaperDetailResult extends Result<PaperDetail> {
}
