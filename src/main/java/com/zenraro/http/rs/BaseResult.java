package com.zenraro.http.rs;

/**
 * The outer reply {"result": "&lt;AES text&gt;"} that wraps the encrypted Result JSON.
 */
public class BaseResult {

    private String result;

    public String getResult() {
        return result;
    }
}
