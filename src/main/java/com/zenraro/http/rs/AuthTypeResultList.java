/*
 * Binds the reply payload result_data to a list of AuthType entries.
 */
package com.zenraro.http.rs;

import com.zenraro.model.AuthType;

import java.util.ArrayList;

public class AuthTypeResultList extends Result<ArrayList<AuthType>> {
}
