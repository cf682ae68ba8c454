/*
 * PuzzleGenerator returns accept's answer to the solver from isSolved.
 */
package com.googlecode.mimevel.generator;

import com.googlecode.mimevel.model.Puzzle;

public interface PuzzleVisitor {
    boolean accept(Puzzle puzzle);
}
