/*
 * Ends the short press pause of one menu button by shrinking it from full size to 85 percent
 * around its centre over animDurationMs, and ButtonGrowAnimationListener continues the chain from
 * there. The fields carry the button index, the token of the cycle that created it and the
 * activity whose menuButtons and animationToken it reads.
 */
package com.googlecode.mimevel;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ButtonPressAnimationListener implements Animation.AnimationListener {
    final int index;
    final int token;
    final MainActivity activity;

    ButtonPressAnimationListener(MainActivity activity, int index, int token) {
        this.activity = activity;
        this.index = index;
        this.token = token;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f,
                                                      Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(activity.animDurationMs);
        scaleAnim.setAnimationListener(new ButtonGrowAnimationListener(this));

        // Either branch starts the shrink only while the token is current and the index lies
        // within menuButtons.
        if (index == activity.menuButtons.length - 1 &&
            token == activity.animationToken) {
            activity.menuButtons[index].startAnimation(scaleAnim);
        } else if (index < activity.menuButtons.length &&
                   token == activity.animationToken) {
            activity.menuButtons[index].startAnimation(scaleAnim);
        }
    }
}
