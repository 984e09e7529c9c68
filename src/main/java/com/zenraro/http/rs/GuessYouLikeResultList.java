/*
 * Binds the reply payload result_data to a list of User objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.User;

import java.util.ArrayList;

public class GuessYouLikeResultList extends Result<ArrayList<User>> {
}
