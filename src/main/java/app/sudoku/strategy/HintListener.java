package app.sudoku.strategy;

/**
 * Receives each hint a rule finds. Throwing InterruptedException stops the search.
 */
public interface HintListener {
    void onHint(Hint hint) throws InterruptedException;
}
