/*
 * Changes one cell, keeping the new values as their int code and rebuilding a ValueSet on each
 * apply; AbstractCommand snapshots the whole grid around it for undo and redo.
 */
package com.googlecode.mimevel.commands;

import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;

/**
 * Sets one cell's values; the other cells stay as they are.
 */
public class SetValuesCommand extends AbstractCommand {
    private static final long serialVersionUID = 1L;

    private final Position position;
    private final int newValues;

    public SetValuesCommand(Position position, ValueSet newValues) {
        this.position = position;
        this.newValues = newValues.toInt();
    }

    @Override
    protected void apply(MimevelPuzzle puzzle) {
        puzzle.setValues(position.row, position.col, puzzle.values, new ValueSet(newValues));
    }
}
