/*
 * Callback for elapsed milliseconds, which Stopwatch calls on each tick and state change.
 */
package com.googlecode.mimevel;

public interface TimeListener {
	void onTimeChanged(long timeInMillis);
}
