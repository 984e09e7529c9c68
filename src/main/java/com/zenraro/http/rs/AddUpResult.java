/*
 * Binds the reply payload result_data to a single AddUp object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.AddUp;

public class AddUpResult extends Result<AddUp> {
}
