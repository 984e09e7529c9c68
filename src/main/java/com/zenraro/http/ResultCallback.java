package com.zenraro.http;

/**
 * Receives the parsed result of a request, on success and on failure alike.
 */
public interface ResultCallback<V> {

    void onCallback(V result);
}
