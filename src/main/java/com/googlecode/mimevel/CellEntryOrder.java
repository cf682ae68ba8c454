/*
 * Ties each of three entry orders to its EntryHandler class: every constant overrides
 * createHandler to build a new handler of that class around the given EntryContext. Each call
 * therefore returns a fresh handler, and the enum keeps no state.
 */
package com.googlecode.mimevel;

import com.googlecode.mimevel.input.AutomaticEntryHandler;
import com.googlecode.mimevel.input.CellFirstEntryHandler;
import com.googlecode.mimevel.input.EntryHandler;
import com.googlecode.mimevel.input.EntryContext;
import com.googlecode.mimevel.input.ValuesFirstEntryHandler;

public enum CellEntryOrder {

    CELL_THEN_VALUES {
        @Override
        public EntryHandler createHandler(EntryContext ctx) {
            return new CellFirstEntryHandler(ctx);
        }
    },
    VALUES_THEN_CELL {
        @Override
        public EntryHandler createHandler(EntryContext ctx) {
            return new ValuesFirstEntryHandler(ctx);
        }
    },
    AUTOMATIC {
        @Override
        public EntryHandler createHandler(EntryContext ctx) {
            return new AutomaticEntryHandler(ctx);
        }
    };


    public abstract EntryHandler createHandler(EntryContext ctx);
}
