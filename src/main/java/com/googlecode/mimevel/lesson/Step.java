package com.googlecode.mimevel.lesson;

/**
 * A page of the strategy tutorial; GameConfig.lessonSteps holds them in page order.
 */
public class Step {
	public final String title;
	/** The page's board as PuzzleBank writes it: a digit, '.' or bracketed pencil marks a cell. */
	public final String grid;

	public Step(String title, String grid) {
		this.title = title;
		this.grid = grid;
	}
}
