/*
 * Binds the reply payload result_data to a single User object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.User;

public class AnchorInfoResult extends Result<User> {
}
