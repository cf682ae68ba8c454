package com.googlecode.mimevel.history;

import java.io.Serializable;

/**
 * An undoable change, run against the context that the History holds. Commands are serializable
 * so that the History can keep them in a Bundle.
 */
public interface Command<C> extends Serializable {
    /** Returns true when something changed, so the command is worth undoing. */
    boolean execute(C context);

    void undo(C context);

    void redo(C context);
}
