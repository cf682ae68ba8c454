package com.googlecode.mimevel.commands;

import com.googlecode.mimevel.model.MimevelPuzzle;

/**
 * Replaces the pencil marks of every open cell with the candidates that the placed values leave.
 */
public class ComputeAllPencilMarksCommand extends AbstractCommand {
    private static final long serialVersionUID = 1L;

    @Override
    protected void apply(MimevelPuzzle puzzle) {
        puzzle.computePencilMarks();
    }
}
