package com.googlecode.mimevel.input;

import android.os.Bundle;

import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.ValueSet;

/**
 * Values then cell: the digit keys make up a selection, and each tapped cell then toggles the
 * selected digits. The keypad shows the selection.
 */
public class ValuesFirstEntryHandler extends CellFirstEntryHandler {
    private static final String SELECTION = "entrySelection";

    private ValueSet selection = new ValueSet();
    /** The cell taken since the last reset, so that one touch changes it once. */
    private Position touched;

    public ValuesFirstEntryHandler(EntryContext ctx) {
        super(ctx);
    }

    boolean hasSelection() {
        return !selection.isEmpty();
    }

    @Override
    public void reset() {
        touched = null;
    }

    @Override
    public void touchCell(Position p, boolean modifiable) {
        if (p == null || p.equals(touched)) {
            return;
        }
        touched = p;
        if (modifiable && !selection.isEmpty()) {
            ValueSet values = ctx.getValues(p);
            for (int digit = selection.nextValue(0); digit != -1; digit = selection.nextValue(digit + 1)) {
                toggle(values, digit);
            }
            ctx.setValues(p, values);
        }
    }

    @Override
    public void enterValue(int digit) {
        if (selection.contains(digit)) {
            selection.remove(digit);
        } else {
            selection.add(digit);
        }
        refresh();
    }

    /** Empties the selection, so that a long press on a key selects that digit alone. */
    @Override
    public void clearSelection() {
        selection.clear();
        refresh();
    }

    @Override
    public void invert() {
        selection = inverse(selection);
        refresh();
    }

    @Override
    public void refresh() {
        show(selection);
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putInt(SELECTION, selection.toInt());
    }

    @Override
    public void restoreState(Bundle savedState) {
        selection = new ValueSet(savedState.getInt(SELECTION));
        super.restoreState(savedState);
    }
}
