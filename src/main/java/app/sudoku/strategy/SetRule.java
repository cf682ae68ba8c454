package app.sudoku.strategy;

/**
 * A rule that removes candidates rather than placing a value.
 */
public interface SetRule extends Rule {
}
