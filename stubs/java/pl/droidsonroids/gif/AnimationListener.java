// Stand-in for android-gif-drawable (served, but its GIF decoder is native code that the JVM host can't load).
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted();
}
