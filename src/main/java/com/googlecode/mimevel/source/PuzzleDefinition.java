package com.googlecode.mimevel.source;

import com.googlecode.mimevel.model.Difficulty;
import com.googlecode.mimevel.model.Puzzle;

/**
 * One puzzle of a source, with its name (null when it has none) and difficulty.
 */
public class PuzzleDefinition {
	private final String name;
	private final Puzzle puzzle;
	private final Difficulty difficulty;

	public PuzzleDefinition(String name, Puzzle puzzle, Difficulty difficulty) {
		this.name = name;
		this.puzzle = puzzle;
		this.difficulty = difficulty;
	}

	public String getName() {
		return name;
	}

	public Puzzle getPuzzle() {
		return puzzle;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}
}
