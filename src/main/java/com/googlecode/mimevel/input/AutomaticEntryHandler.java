package com.googlecode.mimevel.input;

import android.os.Bundle;

import com.googlecode.mimevel.model.Position;

/**
 * Cell then values while a cell is marked, values then cell while none is: digits pressed with
 * no cell marked make up a selection that the next taps put in, and a tap with no selection
 * marks its cell.
 */
public class AutomaticEntryHandler implements EntryHandler {
    private final EntryContext ctx;
    private final CellFirstEntryHandler cellFirst;
    private final ValuesFirstEntryHandler valuesFirst;

    public AutomaticEntryHandler(EntryContext ctx) {
        this.ctx = ctx;
        cellFirst = new CellFirstEntryHandler(ctx);
        valuesFirst = new ValuesFirstEntryHandler(ctx);
    }

    /** The handler that the keys go to. */
    private EntryHandler keys() {
        return ctx.getMarkedPosition() != null ? cellFirst : valuesFirst;
    }

    @Override
    public void activate() {
        keys().activate();
    }

    @Override
    public void reset() {
        valuesFirst.reset();
    }

    @Override
    public void touchCell(Position p, boolean modifiable) {
        if (valuesFirst.hasSelection()) {
            valuesFirst.touchCell(p, modifiable);
        } else {
            cellFirst.touchCell(p, modifiable);
        }
    }

    @Override
    public void enterValue(int digit) {
        keys().enterValue(digit);
    }

    @Override
    public void clearSelection() {
        keys().clearSelection();
    }

    /** Drops the marked cell and shows the selection. */
    @Override
    public void clear() {
        valuesFirst.clear();
    }

    @Override
    public void invert() {
        keys().invert();
    }

    /** Marking a cell with the cursor leaves the selection behind. */
    @Override
    public void moveCursor(int dRow, int dCol) {
        valuesFirst.clearSelection();
        cellFirst.moveCursor(dRow, dCol);
    }

    @Override
    public void refresh() {
        keys().refresh();
    }

    @Override
    public void saveState(Bundle outState) {
        valuesFirst.saveState(outState);
    }

    @Override
    public void restoreState(Bundle savedState) {
        valuesFirst.restoreState(savedState);
        refresh();
    }
}
