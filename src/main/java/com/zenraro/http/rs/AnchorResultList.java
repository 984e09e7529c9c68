/*
 * Typed response wrapper whose Result payload is a list of User objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.User;

import java.util.ArrayList;

public class AnchorResultList extends Result<ArrayList<User>> {
}
