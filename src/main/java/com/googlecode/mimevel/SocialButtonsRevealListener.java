/*
 * Closes a menu ripple. It is attached to each button's grow-back animation but acts only when
 * that button is the last of menuButtons and the token is still current. It then spins the four
 * social buttons in place for twice animDurationMs, with no delay and no fade.
 */
package com.googlecode.mimevel;

import android.view.animation.Animation;

import com.caa.sudoku.R;

class SocialButtonsRevealListener implements Animation.AnimationListener {
    final ButtonGrowAnimationListener growListener;

    SocialButtonsRevealListener(ButtonGrowAnimationListener growListener) {
        this.growListener = growListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        if (growListener.listener.index + 1 == growListener.listener.activity.menuButtons.length &&
            growListener.listener.token == growListener.listener.activity.animationToken) {
            // Only the facebook spin is chained, so one listener per cycle resets the backgrounds
            // and asks for the next cycle; the other three only spin. With the default 200 ms each
            // spin lasts 400 ms.
            growListener.listener.activity.animateButtonEntrance(growListener.listener.activity.findViewById(R.id.button_fb),
                                                0, growListener.listener.activity.animDurationMs * 2, true, true,
                                                growListener.listener.token);
            growListener.listener.activity.animateButtonEntrance(growListener.listener.activity.findViewById(R.id.button_twitter),
                                                0, growListener.listener.activity.animDurationMs * 2, true, false,
                                                growListener.listener.token);
            growListener.listener.activity.animateButtonEntrance(growListener.listener.activity.findViewById(R.id.button_gplus),
                                                0, growListener.listener.activity.animDurationMs * 2, true, false,
                                                growListener.listener.token);
            growListener.listener.activity.animateButtonEntrance(growListener.listener.activity.findViewById(R.id.button_whatsapp),
                                                0, growListener.listener.activity.animDurationMs * 2, true, false,
                                                growListener.listener.token);
        }            
    }
}
