/*
 * Timer task that, on the Timer thread, posts a UiThreadPoster to the handler, handing on the
 * activity and the cycle token for a later check.
 */
package com.googlecode.mimevel;

import android.os.Handler;

import java.util.TimerTask;

class PostToHandlerTask extends TimerTask {
    final MainActivity activity;
    final Handler handler;
    final int token;

    PostToHandlerTask(MainActivity activity, Handler handler, int token) {
        this.activity = activity;
        this.handler = handler;
        this.token = token;
    }

    @Override
    public void run() {
        handler.post(new UiThreadPoster(this));
    }
}
