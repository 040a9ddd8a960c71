/*
 * Runs two endless looping view animations from one period: the first view bobs up by half its own
 * height and back, while the second tilts up to 45 degrees and back about the middle of its left
 * edge. Both get the same timing, so they move in step.
 */
package utils;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 加载动画：the first image jumps up and falls back while the barrier (the second image) lifts
 * and drops, repeating every period ms until the views are gone. A new call on the same views
 * replaces the running animation.
 */
public class Jumper {

    public void attachToView(int period, ImageView jumper, ImageView barrier) {
        TranslateAnimation jump = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        start(jumper, jump, period);
        // the barrier turns up around its left end
        RotateAnimation lift = new RotateAnimation(0f, -45f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        start(barrier, lift, period);
    }

    private void start(ImageView view, Animation animation, int period) {
        if (view == null) {
            return;
        }
        // Each leg lasts half the period and REVERSE plays it back, so one up-and-down cycle takes
        // the full period. A period of 0 or 1 still gives 1 ms rather than 0.
        animation.setDuration(Math.max(1, period / 2));
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }
}
