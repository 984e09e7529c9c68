package com.zenraro.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnables run together, in the order they were added (on the UI thread via UIDispatcher).
 */
public class CallbackGroup implements Runnable {

    private final List<Runnable> callbacks = new ArrayList<Runnable>();

    public void add(Runnable c) {
        callbacks.add(c);
    }

    @Override
    public void run() {
        for (Runnable c : callbacks) {
            c.run();
        }
    }
}
