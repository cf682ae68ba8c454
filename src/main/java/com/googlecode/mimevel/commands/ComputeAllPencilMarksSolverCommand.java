package com.googlecode.mimevel.commands;

import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;

import java.util.ArrayList;

/**
 * The solver's step that gives the cells it found the marks they need: the solution value, or
 * the computed marks in an empty cell.
 */
public class ComputeAllPencilMarksSolverCommand extends AbstractCommand {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Position> neededMarks;

    /** values is the puzzle's live grid, taken as the state to undo to. */
    public ComputeAllPencilMarksSolverCommand(ValueSet[][] values, ArrayList<Position> neededMarks) {
        super(values);
        this.neededMarks = neededMarks;
    }

    @Override
    protected void apply(MimevelPuzzle puzzle) {
        puzzle.addRemainAnnotations_all(neededMarks);
    }
}
