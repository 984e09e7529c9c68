package com.zenraro.tools;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/** Scale animations for the selected / unselected choice (e.g. the sex buttons). */
public class AnimationUtils {

    private static final long DURATION = 200;

    /** Grows the view to 1.2 times its size. */
    public static void increasePropertyAnimation(Context context, View view) {
        scaleTo(view, 1.2f);
    }

    /** Brings the view back to its normal size. */
    public static void OutPropertyAnimation(Context context, View view) {
        scaleTo(view, 1f);
    }

    private static void scaleTo(View view, float scale) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), scale),
                ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), scale));
        set.setDuration(DURATION);
        set.start();
    }
}
