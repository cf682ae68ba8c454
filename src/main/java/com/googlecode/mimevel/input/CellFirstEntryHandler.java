package com.googlecode.mimevel.input;

import android.os.Bundle;

import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;

/**
 * Cell then values: a tap marks a cell, and each digit key then changes that cell. The keypad
 * shows the marked cell's digits.
 */
public class CellFirstEntryHandler implements EntryHandler {
    /** The marker that the puzzle keeps beside a lone pencil mark. */
    private static final int LONE_MARK = 11;
    private static final String MARKED_CELL = "entryMarkedCell";

    protected final EntryContext ctx;

    public CellFirstEntryHandler(EntryContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void activate() {
        refresh();
    }

    /** Each touchCell only marks its cell, so a repeated one does no harm and nothing is tracked. */
    @Override
    public void reset() {
    }

    @Override
    public void touchCell(Position p, boolean modifiable) {
        ctx.selectCell(p);
        refresh();
    }

    @Override
    public void enterValue(int digit) {
        Position p = changeableCell();
        if (p != null) {
            ValueSet values = ctx.getValues(p);
            toggle(values, digit);
            ctx.setValues(p, values);
        }
    }

    @Override
    public void clearSelection() {
        Position p = changeableCell();
        if (p != null) {
            ctx.setValues(p, new ValueSet());
        }
    }

    @Override
    public void clear() {
        ctx.selectCell(null);
        refresh();
    }

    /** The cell gets the digits it lacks. */
    @Override
    public void invert() {
        Position p = changeableCell();
        if (p != null) {
            ctx.setValues(p, inverse(ctx.getValues(p)));
        }
    }

    /** With no cell marked, the first move marks the top left cell. */
    @Override
    public void moveCursor(int dRow, int dCol) {
        Position p = ctx.getMarkedPosition();
        int last = ctx.getSize() - 1;
        ctx.selectCell(p == null ? new Position(0, 0) : new Position(
                Math.max(0, Math.min(last, p.row + dRow)), Math.max(0, Math.min(last, p.col + dCol))));
        refresh();
    }

    @Override
    public void refresh() {
        Position p = ctx.getMarkedPosition();
        show(p == null ? new ValueSet() : ctx.getValues(p));
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putSerializable(MARKED_CELL, ctx.getMarkedPosition());
    }

    @Override
    public void restoreState(Bundle savedState) {
        ctx.selectCell((Position) savedState.getSerializable(MARKED_CELL));
        refresh();
    }

    /** Turns on the keys of the digits, and highlights the digit when it is the only one. */
    protected void show(ValueSet digits) {
        for (int i = 0; i < ctx.getKeyCount(); i++) {
            ctx.setToggle(i, digits.contains(i) ? 1 : 0);
        }
        ctx.setHighlightedDigit(digits.size() == 1 ? digits.nextValue(0) : null);
    }

    protected ValueSet inverse(ValueSet values) {
        ValueSet inverse = ValueSet.all(ctx.getSize());
        for (int digit = 0; digit < ctx.getSize(); digit++) {
            if (values.contains(digit)) {
                inverse.remove(digit);
            }
        }
        return inverse;
    }

    /**
     * Toggles the digit in a cell's values. A lone pencil mark {d, marker} takes the digit in
     * instead: d places d and e gives the marks {d, e}, so the marker is never left alone.
     */
    static void toggle(ValueSet values, int digit) {
        if (values.contains(LONE_MARK)) {
            values.remove(LONE_MARK);
            values.add(digit);
        } else if (values.contains(digit)) {
            values.remove(digit);
        } else {
            values.add(digit);
        }
    }

    /** The marked cell, unless none is marked or it is a clue. */
    private Position changeableCell() {
        Position p = ctx.getMarkedPosition();
        return p == null || ctx.isClue(p) ? null : p;
    }
}
