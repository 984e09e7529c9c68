/*
 * Binds the reply payload result_data to a single FocusState object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.FocusState;

public class FocusStateResultList extends Result<FocusState> {
}
