/*
 * Drives one step of the menu-button ripple. When a button's shrink starts, it highlights that
 * button and starts the press pause for the next index. When the shrink ends, it grows the button
 * back and hands over to SocialButtonsRevealListener. Each start is skipped once the captured
 * token differs from the activity's animationToken.
 */
package com.googlecode.mimevel;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ButtonGrowAnimationListener implements Animation.AnimationListener {
    final ButtonPressAnimationListener listener;

    ButtonGrowAnimationListener(ButtonPressAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        listener.activity.highlightMenuButton(true, listener.index);
        // Starting the next button here rather than at the end overlaps the steps, so each button
        // begins shrinking one press pause after the one before.
        if (listener.index + 1 < listener.activity.menuButtons.length &&
            listener.token == listener.activity.animationToken) {
            listener.activity.startButtonPressAnimation(listener.index + 1, listener.token);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        ScaleAnimation scaleAnim = new ScaleAnimation(0.85f, 1f, 0.85f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                                                      Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(listener.activity.animDurationMs);
        scaleAnim.setAnimationListener(new SocialButtonsRevealListener(this));
        if (listener.token == listener.activity.animationToken)
            listener.activity.menuButtons[listener.index].startAnimation(scaleAnim);
    }
}
