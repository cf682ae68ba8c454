package com.googlecode.mimevel.model;

public enum PuzzleType {
	STANDARD, STANDARD_X, STANDARD_HYPER, //
	SQUIGGLY, SQUIGGLY_X, SQUIGGLY_HYPER, //
    STANDARD_PERCENT, SQUIGGLY_PERCENT, //
    STANDARD_COLOR, SQUIGGLY_COLOR, //
    STANDARD_DOT, STANDARD_WHEEL, //
    SQUIGGLY_DOT, SQUIGGLY_WHEEL;
	// funcion que dado un entero dice de que tipo es

	public static PuzzleType forOrdinal(int ordinal) {
		// Ordinals follow declaration order, so reordering constants changes the mapping;
		// out-of-range values throw.
		return values()[ordinal];
	}

}
