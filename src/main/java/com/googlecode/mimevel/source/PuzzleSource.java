package com.googlecode.mimevel.source;

/**
 * A numbered list of puzzles: an asset file or a folder of the store.
 */
public interface PuzzleSource {
	String getSourceId();

	int numberOfPuzzles();

	PuzzleDefinition load(int number);

	void close();
}
