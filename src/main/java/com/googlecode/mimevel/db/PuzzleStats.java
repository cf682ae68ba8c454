package com.googlecode.mimevel.db;

/**
 * Statistics over the solved games of one source; times in milliseconds.
 */
public class PuzzleStats {
	public final int solvedCount;
	public final long bestTime;
	private final long totalTime;

	public PuzzleStats(int solvedCount, long totalTime, long bestTime) {
		this.solvedCount = solvedCount;
		this.totalTime = totalTime;
		this.bestTime = bestTime;
	}

	public long getTotalTime() {
		return totalTime;
	}
}
