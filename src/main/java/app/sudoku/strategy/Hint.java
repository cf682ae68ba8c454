package app.sudoku.strategy;

import app.sudoku.Board;
import app.sudoku.Cell;

/**
 * A step that a rule found. The type is the level code of StrategyNames; units[0] is the unit
 * the hint is about. The cell and value are the placement the step ends in, if any.
 */
public abstract class Hint {
    private final Rule rule;
    private final int type;
    private final Cell cell;
    private final int value;
    private final Board.Unit[] units;

    protected Hint(Rule rule, int type, Cell cell, int value, Board.Unit[] units) {
        this.rule = rule;
        this.type = type;
        this.cell = cell;
        this.value = value;
        this.units = units;
    }

    public Rule getRule() {
        return rule;
    }

    public int getType() {
        return type;
    }

    public Cell getCell() {
        return cell;
    }

    public int getValue() {
        return value;
    }

    public Board.Unit[] getUnits() {
        return units;
    }

    public int getRegionIndex() {
        return units[0].getKind();
    }

    /**
     * The number of explanation pages: one for each <prefix>_summary_<page> string of the type.
     */
    public int getStepCount() {
        switch (type) {
            case 1:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 23:
            case 24:
            case 29:
            case 30:
                return 4;
            default:
                return 3;
        }
    }

    @Override
    public String toString() {
        return rule + (cell == null ? "" : ": " + cell + " = " + value);
    }
}
