package com.zenraro.http.rs;

import com.zenraro.model.User;

/**
 * The anchor's room (title, cover, share url...) carried as a User.
 */
public class LiveInfoResult extends Result<User> {

    public User getLiveInfo() {
        return getResult_data();
    }
}
