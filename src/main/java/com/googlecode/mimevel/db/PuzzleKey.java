package com.googlecode.mimevel.db;

/**
 * Identifies a saved game: the puzzle source and the 0-based number of the puzzle in it.
 */
public class PuzzleKey {
	public final String sourceId;
	public final int number;

	public PuzzleKey(String sourceId, int number) {
		this.sourceId = sourceId;
		this.number = number;
	}
}
