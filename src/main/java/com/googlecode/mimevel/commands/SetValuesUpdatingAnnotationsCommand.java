package com.googlecode.mimevel.commands;

import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;

/**
 * Sets one cell's values and keeps the pencil marks of its peers in step with it.
 */
public class SetValuesUpdatingAnnotationsCommand extends AbstractCommand {
    private static final long serialVersionUID = 1L;

    private final Position position;
    private final int newValues;

    public SetValuesUpdatingAnnotationsCommand(Position position, ValueSet newValues) {
        this.position = position;
        this.newValues = newValues.toInt();
    }

    @Override
    protected void apply(MimevelPuzzle puzzle) {
        puzzle.setValuesUpdatingAnnotations(position.row, position.col, new ValueSet(newValues));
    }
}
