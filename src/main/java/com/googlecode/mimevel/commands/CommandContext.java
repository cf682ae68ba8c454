package com.googlecode.mimevel.commands;

import com.googlecode.mimevel.Stopwatch;
import com.googlecode.mimevel.model.MimevelPuzzle;

/**
 * What the commands act on: the current puzzle, and the game's clock.
 */
public interface CommandContext {
    MimevelPuzzle getPuzzle();

    Stopwatch getClock();
}
