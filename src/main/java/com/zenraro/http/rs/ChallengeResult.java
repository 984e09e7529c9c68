/*
 * Binds the reply payload result_data to a single Challenge object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.Challenge;

public class ChallengeResult extends Result<Challenge> {
}
