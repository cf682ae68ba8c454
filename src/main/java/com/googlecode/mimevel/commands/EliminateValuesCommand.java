package com.googlecode.mimevel.commands;

import com.googlecode.mimevel.model.MimevelPuzzle;

/**
 * Fills the empty cells with every candidate and removes those that a placed value rules out.
 */
public class EliminateValuesCommand extends AbstractCommand {
    private static final long serialVersionUID = 1L;

    @Override
    protected void apply(MimevelPuzzle puzzle) {
        puzzle.eliminateValues();
    }
}
