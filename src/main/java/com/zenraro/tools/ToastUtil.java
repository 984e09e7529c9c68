/*
 * Shows toasts from any thread by posting to the main looper and reusing a single static Toast, so
 * a new message replaces the text of the current one instead of queuing. The overloads either
 * resolve a string resource or supply LENGTH_SHORT, then pass to showToast(Context, String, int).
 */
package com.zenraro.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Created on the first show and afterwards only has its text replaced; it is only touched
	 * inside runnables posted to the main thread.
	 */
	private static Toast toast;


    public static void showToast(final Context context, final String text, final int duration) {
        if (context == null) {
            return;
        }

        // This exact text is dropped silently; any other string is shown.
        if ("解析数据格式错误".equals(text)){
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (toast == null) {
                    // Built from the application context, so the static toast keeps no reference
                    // to the calling Activity.
                    toast = Toast.makeText(context.getApplicationContext(), text, duration);
                } else {
                    toast.setText(text);
                }
                toast.show();
            }

        });
    }

    public static void showToast(final Context context, final int code, final int duration) {
        if (context != null) {

            String text;
            try {
                text = context.getString(code);
            } catch (Exception e) {
                LogUtils.e("showToast code " + code + " not found");
                LogUtils.e(e.getMessage());
                // A resource id that cannot be resolved falls back to this fixed text instead of
                // throwing.
                text = "未知错误";
            }
            showToast(context, text, duration);
        }
    }



	public static void noConnectToast(Context con) {
		showToast(con, "当前没有可用的网络连接", Toast.LENGTH_SHORT);
	}

    public static void showToast(Context con, int resourceId) {
        showToast(con, con.getString(resourceId));
    }

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}
}
