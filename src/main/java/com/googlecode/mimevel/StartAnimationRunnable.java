/*
 * Last UI-thread step of the timer path: if the task's token is still current, it starts the press
 * animation at the activity's animIndex.
 */
package com.googlecode.mimevel;

class StartAnimationRunnable implements Runnable {
    final UiThreadPoster poster;

    public StartAnimationRunnable(UiThreadPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        if (poster.task.token == poster.task.activity.animationToken) {
            poster.task.activity.startButtonPressAnimation(poster.task.activity.animIndex, poster.task.token);
        }
    }
}
