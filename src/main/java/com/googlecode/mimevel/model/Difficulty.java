package com.googlecode.mimevel.model;

/**
 * The levels 1 to 5 in order, as listed by the difficulties array, then UNKNOWN, which is never
 * shown.
 */
public enum Difficulty {
	VERY_EASY, EASY, MEDIUM, HARD, VERY_HARD, UNKNOWN
}
