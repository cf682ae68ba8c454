package app.sudoku.strategy;

import app.sudoku.Board;

/**
 * A solving technique. apply reports every hint it finds on the board, in a fixed order, so a
 * second run reports the same hints again first. toString gives the technique's name.
 */
public interface Rule {
    void apply(Board board, HintListener listener) throws InterruptedException;
}
