package com.googlecode.mimevel;

/**
 * Keys of the extras that start the game and practice screens.
 */
public class IntentExtras {
	/** String: the puzzle source id; none opens the asset standard_n_1. */
	public static final String PUZZLE_SOURCE_ID = "com.googlecode.mimevel.PUZZLE_SOURCE_ID";
	/** int: the 0-based number of the puzzle in its source. */
	public static final String PUZZLE_NUMBER = "com.googlecode.mimevel.PUZZLE_NUMBER";
	/** boolean: open the puzzle playing instead of ready to play. */
	public static final String START_PLAYING = "com.googlecode.mimevel.START_PLAYING";
	/** int: the strategy tutorial page that the practice screen trains. */
	public static final String PUZZLE_VARIANT = "com.googlecode.mimevel.PUZZLE_VARIANT";
}
