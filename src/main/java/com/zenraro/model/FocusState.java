package com.zenraro.model;

/**
 * The follow relation to a user.
 */
public class FocusState {
    private String focus_state;    // 0 none, 1 following, 2 mutual

    public String getFocus_state() {
        return focus_state;
    }
}
