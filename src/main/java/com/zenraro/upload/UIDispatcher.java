/*
 * Handler bound to a given looper that runs the Runnable carried by each UI_MESSAGE on that
 * looper's thread; messages with any other what value are only logged.
 */
package com.zenraro.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 解决UI 线程进度回调
 */
public class UIDispatcher extends Handler {

    public static final int UI_MESSAGE = 1;

    public UIDispatcher(Looper l) {
        super(l);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == UI_MESSAGE) {
            Log.d("Recive", "UIMessage");
            // When what is UI_MESSAGE, obj must be a Runnable, otherwise this cast throws
            // ClassCastException.
            Runnable c = (Runnable) msg.obj;
            c.run();
        }else{
            Log.w("ReciveMessage", String.valueOf(msg.what));
        }
    }

}
