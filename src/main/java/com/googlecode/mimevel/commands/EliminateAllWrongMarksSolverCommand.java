package com.googlecode.mimevel.commands;

import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;

import java.util.ArrayList;

/**
 * The solver's step that drops, in the cells it found, the marks that the computed marks rule out.
 */
public class EliminateAllWrongMarksSolverCommand extends AbstractCommand {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Position> wrongMarks;

    /** values is the puzzle's live grid, taken as the state to undo to. */
    public EliminateAllWrongMarksSolverCommand(ValueSet[][] values, ArrayList<Position> wrongMarks) {
        super(values);
        this.wrongMarks = wrongMarks;
    }

    @Override
    protected void apply(MimevelPuzzle puzzle) {
        puzzle.deleteAllWrongAnnotations(wrongMarks);
    }
}
