/*
 * Binds the reply payload result_data to a single Checkin object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.Checkin;

public class CheckinResult extends Result<Checkin> {
}
