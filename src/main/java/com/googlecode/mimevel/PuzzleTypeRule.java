/*
 * Each constant holds a fixed set of puzzle types, and appliesTo tells callers whether a given
 * type is in that set, so a rule can be on for some puzzle types and off for others.
 */
package com.googlecode.mimevel;

import com.googlecode.mimevel.model.PuzzleType;

import java.util.EnumSet;

public enum PuzzleTypeRule {

	/**
	 * The empty set makes appliesTo false for every type.
	 */
	NEVER(EnumSet.noneOf(PuzzleType.class)),

	STANDARD_SQUIGGLY(EnumSet.of(PuzzleType.STANDARD, PuzzleType.SQUIGGLY)),

	STANDARD_X_HYPER_SQUIGGLY(EnumSet.of(PuzzleType.STANDARD, 
			PuzzleType.STANDARD_X, PuzzleType.STANDARD_HYPER, PuzzleType.STANDARD_PERCENT,
			PuzzleType.SQUIGGLY, PuzzleType.STANDARD_DOT, PuzzleType.STANDARD_WHEEL)),

	ALWAYS(EnumSet.of(PuzzleType.STANDARD,
			PuzzleType.STANDARD_X, PuzzleType.STANDARD_HYPER, PuzzleType.STANDARD_PERCENT,
			PuzzleType.SQUIGGLY, PuzzleType.SQUIGGLY_X, PuzzleType.SQUIGGLY_HYPER, PuzzleType.SQUIGGLY_PERCENT,
			PuzzleType.STANDARD_DOT, PuzzleType.STANDARD_WHEEL, PuzzleType.SQUIGGLY_DOT, PuzzleType.SQUIGGLY_WHEEL));

	private final EnumSet<PuzzleType> types;

	private PuzzleTypeRule(EnumSet<PuzzleType> types) {
		this.types = types;
	}

	public boolean appliesTo(PuzzleType pt) {
		// The lookup runs on the EnumSet given to the constant; a null pt returns false.
		return types.contains(pt);
	}
}
