package com.googlecode.mimevel.commands;

import com.googlecode.mimevel.history.Command;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.ValueSet;

import java.util.Arrays;

/**
 * A change of the puzzle's values, kept as the grid's codes (ValueSet.toInt) before and after it.
 * Undo and redo write the snapshot back rather than run the change again, so they also work
 * after the history went through a Bundle, when the puzzle's computed marks and solution are gone.
 */
public abstract class AbstractCommand implements Command<CommandContext> {
    private static final long serialVersionUID = 1L;

    private int[][] before;
    private int[][] after;

    protected AbstractCommand() {
    }

    /** Takes the snapshot now, from the grid that the caller hands in. */
    protected AbstractCommand(ValueSet[][] values) {
        before = codesOf(values);
    }

    /** Makes the change on the puzzle. */
    protected abstract void apply(MimevelPuzzle puzzle);

    @Override
    public boolean execute(CommandContext context) {
        MimevelPuzzle puzzle = context.getPuzzle();
        if (before == null) {
            before = codesOf(puzzle.values);
        }
        apply(puzzle);
        after = codesOf(puzzle.values);
        return !Arrays.deepEquals(before, after);
    }

    @Override
    public void undo(CommandContext context) {
        writeBack(context.getPuzzle(), before);
    }

    @Override
    public void redo(CommandContext context) {
        writeBack(context.getPuzzle(), after);
    }

    private static int[][] codesOf(ValueSet[][] values) {
        int[][] codes = new int[values.length][values.length];
        for (int row = 0; row < values.length; row++) {
            for (int col = 0; col < values.length; col++) {
                codes[row][col] = values[row][col].toInt();
            }
        }
        return codes;
    }

    /** setValues writes only the cells that differ, and drops their errors. */
    private static void writeBack(MimevelPuzzle puzzle, int[][] codes) {
        for (int row = 0; row < codes.length; row++) {
            for (int col = 0; col < codes.length; col++) {
                puzzle.setValues(row, col, puzzle.values, new ValueSet(codes[row][col]));
            }
        }
    }
}
