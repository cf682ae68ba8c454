/*
 * Keeps a new Puzzle built from the latest puzzle passed to accept, and always answers false.
 */
package com.googlecode.mimevel.generator;

import com.googlecode.mimevel.model.Puzzle;

public final class PuzzleCopier implements PuzzleVisitor {
    private Puzzle puzzle;

    @Override
    public boolean accept(Puzzle puzzle) {
        this.puzzle = new Puzzle(puzzle);
        return false;
    }

    public Puzzle getPuzzle() {
        return puzzle;
    }
}
