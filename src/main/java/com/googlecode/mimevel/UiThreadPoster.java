/*
 * Runs from the Handler and forwards the task to the activity's UI thread as a
 * StartAnimationRunnable.
 */
package com.googlecode.mimevel;

class UiThreadPoster implements Runnable {
    final PostToHandlerTask task;

    public UiThreadPoster(PostToHandlerTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        task.activity.runOnUiThread(new StartAnimationRunnable(this));
    }
}
