package app.sudoku;

import java.util.EnumSet;
import java.util.Set;

/**
 * The solver's settings: which techniques StrategyManager builds rules for. Nothing narrows
 * them, so every technique is enabled.
 */
public class TutorialSettings {
    private static final TutorialSettings current = new TutorialSettings();

    private final Set<Technique> enabledStrategies = EnumSet.allOf(Technique.class);

    public static TutorialSettings current() {
        return current;
    }

    public Set<Technique> getEnabledStrategies() {
        return enabledStrategies;
    }

    public boolean isForcingChainsEnabled() {
        return true;
    }
}
