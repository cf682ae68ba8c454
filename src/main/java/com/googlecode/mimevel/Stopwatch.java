package com.googlecode.mimevel;

import android.os.Handler;
import android.os.Message;

/**
 * While running, the elapsed time is derived from startTime; while stopped, it is held in elapsed.
 * The no-argument Handler binds to the Looper of the thread that constructs this object, so ticks
 * and listener calls run on that thread.
 */
public class Stopwatch {

	private boolean running = false;
	private long startTime;
	private long elapsed = 0;

	final TimeListener listener;

	public Stopwatch(TimeListener listener) {
		this.listener = listener;
	}

	// ---------------------------------------------------------------------
	// notification handling
	//

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Aims the next tick just past the next whole second. For example, at 3250 ms the
				// delay is 1000 - 250 + 10 = 760, so the tick lands near 4010 and the shown
				// seconds advance. The extra 10 ms keeps the tick from landing just before the
				// boundary.
				long delay = 1000 - ((int) (notifyListener() % 1000)) + 10;
				handler.sendMessageDelayed(handler.obtainMessage(0), delay);
			} else {
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Notifies the listener about the elapsed time.
	 * 
	 * @return the elapsed time notified
	 */
	private long notifyListener() {
		final long elapsed = getElapsed();
		listener.onTimeChanged(elapsed);
		return elapsed;
	}

	/**
	 * Schedules tick events every second in order to receive an update of the
	 * elapsed time until the next tick.
	 */
	private void scheduleTicks() {
		// Clears any pending tick so a restart never leaves two tick chains running.
		handler.removeMessages(0);
		long delay;
		delay = 1000 - ((int) (notifyListener() % 1000)) + 10;
		handler.sendMessageDelayed(handler.obtainMessage(0), delay);
	}

	/**
	 * Cancels all previously scheduled tick events.
	 */
	private void cancelTicks() {
		handler.removeMessages(0);
		notifyListener();
	}

	// ---------------------------------------------------------------------

	/**
	 * Returns the elapsed time on the stopwatch timer.
	 * 
	 * @return the elapsed time in milliseconds
	 */
	public long getElapsed() {
		if (running) {
			return System.currentTimeMillis() - startTime;
		} else {
			return elapsed;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void reset() {
		running = false;
		elapsed = 0;
		cancelTicks();
	}

	public void setElapsed(long elapsed) {
		if (running) {
			// Shifts the start point so the running clock continues counting from the new value.
			this.startTime = System.currentTimeMillis() - elapsed;
		} else {
			this.elapsed = elapsed;
		}
		notifyListener();
	}

	public void start() {
		if (running) {
			return;
		}
		// Resumes from the stored elapsed time, so repeated stop and start calls accumulate.
		startTime = System.currentTimeMillis() - elapsed;
		running = true;
		scheduleTicks();
	}

	public void stop() {
		if (!running) {
			return;
		}
		// Freezes elapsed before clearing running, because getElapsed switches its source on that
		// flag.
		elapsed = System.currentTimeMillis() - startTime;
		running = false;
		cancelTicks();
	}

	@Override
	public String toString() {
		return (running ? "R:" : "S:") + getElapsed();
	}

}
