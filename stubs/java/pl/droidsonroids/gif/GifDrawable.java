// Stand-in for android-gif-drawable (served, but its GIF decoder is native code that the JVM host can't load):
// shows the first frame that the platform decoder reads and reports the single pass as completed.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(String filePath) throws IOException {
        super(null, decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        Bitmap frame = filePath == null ? null : BitmapFactory.decodeFile(filePath);
        if (frame == null) {
            throw new IOException("not a readable GIF: " + filePath);
        }
        return frame;
    }

    public void addAnimationListener(final AnimationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationCompleted();
            }
        });
    }
}
