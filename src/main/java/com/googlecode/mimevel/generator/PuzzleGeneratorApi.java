/*
 * Contract for filling a puzzle and passing results to a visitor.
 */
package com.googlecode.mimevel.generator;

import com.googlecode.mimevel.model.Puzzle;

public interface PuzzleGeneratorApi {
    void generate(Puzzle puzzle, PuzzleVisitor callback);
}
