/*
 * Carries one User as result_data and returns it through getUser.
 */
package com.zenraro.http.rs;

import com.zenraro.model.User;

public class UserResult extends Result<User> {

    public User getUser() {
        return getResult_data();
    }
}
