package com.googlecode.mimevel.history;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The undo and redo stacks of the commands run against one context. Only the stacks are saved:
 * the context gives the current state when a command is undone or redone.
 */
public class History<C> {
    private final C context;
    private ArrayList<Command<C>> undoStack = new ArrayList<>();
    private ArrayList<Command<C>> redoStack = new ArrayList<>();

    public History(C context) {
        this.context = context;
    }

    /** Runs the command; one that changed something can be undone and drops what could be redone. */
    public boolean execute(Command<C> command) {
        if (!command.execute(context)) {
            return false;
        }
        undoStack.add(command);
        redoStack.clear();
        return true;
    }

    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        }
        Command<C> command = undoStack.remove(undoStack.size() - 1);
        command.undo(context);
        redoStack.add(command);
        return true;
    }

    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        Command<C> command = redoStack.remove(redoStack.size() - 1);
        command.redo(context);
        undoStack.add(command);
        return true;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    public Bundle saveInstanceState() {
        Bundle state = new Bundle();
        state.putSerializable("undo", undoStack);
        state.putSerializable("redo", redoStack);
        return state;
    }

    @SuppressWarnings("unchecked")
    public void restoreInstanceState(Bundle state) {
        undoStack = (ArrayList<Command<C>>) state.getSerializable("undo");
        redoStack = (ArrayList<Command<C>>) state.getSerializable("redo");
    }
}
