/*
 * Builds lists of solving rules, keeping only the techniques enabled in TutorialSettings, and runs
 * them against a board in a fixed order to produce hints for a HintListener. The constructor fills
 * every list once. selectRules rebuilds the lists for one hint level and then searches, while
 * findHint searches with whatever lists are current. Single rules run on mainBoard first, and the
 * remaining passes run on workingBoard only when HintFinder.hintFound is still false after them.
 * applyRule either feeds previously recorded steps back to the listener or asks the rule to search
 * the board, and resetCandidates and fillCandidates rebuild candidates on the current board
 * according to GameConfig.puzzleType.
 */
package app.sudoku.strategy;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.Technique;
import app.sudoku.TutorialSettings;
import app.sudoku.strategy.rules.CrossHatchingRule;
import app.sudoku.strategy.rules.FishRule;
import app.sudoku.strategy.rules.FullHouseRule;
import app.sudoku.strategy.rules.HiddenSetRule;
import app.sudoku.strategy.rules.NakedSingleRule;
import app.sudoku.strategy.rules.PointingRule;
import app.sudoku.strategy.rules.SetRuleNaked;
import app.sudoku.strategy.rules.SingleRule;
import app.sudoku.strategy.rules.XyRule;
import app.sudoku.strategy.rules.chains.ForcingChainRule;
import app.sudoku.strategy.rules.uniqueness.UniqueRectangleRule;

import com.googlecode.mimevel.HintFinder;
import com.pelsavia.tutorial.GameConfig;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StrategyManager {

    /**
     * The board that rules and candidate helpers act on. Each search points it at mainBoard for
     * the single rules and at workingBoard for the later passes, and it stays on whichever was set
     * last after the search returns.
     */
    private Board board;
    /**
     * Set once in the constructor to the board passed in; nothing in this class reassigns it.
     */
    private Board mainBoard;
    /**
     * Starts as the same board as mainBoard. setWorkingBoard can replace it so that the passes
     * after the single rules search a different board.
     */
    private Board workingBoard;
    /**
     * The rule lists are run in the order they appear in the search. Each list holds only rules
     * whose Technique was enabled when the list was built, so a list can be empty and is then
     * simply skipped.
     */
    private List<Rule> singleRules;
    private List<Rule> secondarySingleRules;
    private List<SetRule> setRules;
    /**
     * Holds the nested forcing chain rules built with last arguments 2 and 3. nestedChainRules2
     * holds those built with 4 and 5, and a search runs them only while resultHint is empty and
     * forcing chains are enabled.
     */
    private List<SetRule> nestedChainRules;
    private List<SetRule> nestedChainRules2;
    /**
     * Both the constructor and selectRules build this list and extraRules2 empty, and nothing here
     * adds to them. extraRules2 is also gated on resultHint being empty.
     */
    private List<Rule> extraRules;
    private List<Rule> extraRules2;
    /**
     * Holds the forcing chain cycle rule when its technique is enabled; otherChains is built empty
     * in both places that create it.
     */
    private List<SetRule> cycleChains;
    private List<SetRule> otherChains;
    /**
     * True while a search runs the nested chain pass, so a search started inside it skips that
     * pass; the search that set it clears it when it ends.
     */
    private boolean inForcingChains;

    public StrategyManager(Board mboard) {
        inForcingChains = false;

        // All three board fields start on the same board, so until setWorkingBoard is called every
        // pass of a search reads and changes one grid.
        board = mboard;
        mainBoard = board;
        workingBoard = board;

        // Order here is search order: full house, cross hatching, hidden single, naked single. The
        // secondary list repeats the two singles with the flag set to true and runs on
        // workingBoard rather than mainBoard.
        singleRules = new ArrayList<>();
        addSingleRule(Technique.FullHouse, singleRules, new FullHouseRule());
        addSingleRule(Technique.CrossHatching, singleRules, new CrossHatchingRule());
        addSingleRule(Technique.HiddenSingle, singleRules, new SingleRule(false));
        addSingleRule(Technique.NakedSingle, singleRules, new NakedSingleRule(false));
        secondarySingleRules = new ArrayList<>();
        addSingleRule(Technique.HiddenSingle, secondarySingleRules, new SingleRule(true));
        addSingleRule(Technique.NakedSingle, secondarySingleRules, new NakedSingleRule(true));

        setRules = new ArrayList<>();

        // The integer follows the technique: 2 goes with the pair, 3 with the triplet and 4 with
        // the quad, and for the fish rules 2 goes with XWing, 3 with Swordfish and 4 with
        // Jellyfish.
        addSetRule(Technique.NakedPair, setRules, new SetRuleNaked(2));
        addSetRule(Technique.NakedTriplet, setRules, new SetRuleNaked(3));
        addSetRule(Technique.NakedQuad, setRules, new SetRuleNaked(4));
        addSetRule(Technique.HiddenPair, setRules, new HiddenSetRule(2, false));
        addSetRule(Technique.HiddenTriplet, setRules, new HiddenSetRule(3, false));
        addSetRule(Technique.HiddenQuad, setRules, new HiddenSetRule(4, false));

        addSetRule(Technique.PointingClaiming, setRules, new PointingRule(false));
        addSetRule(Technique.XWing, setRules, new FishRule(2));
        addSetRule(Technique.Swordfish, setRules, new FishRule(3));
        addSetRule(Technique.Jellyfish, setRules, new FishRule(4));
        // xywing
        addSetRule(Technique.XYWing, setRules, new XyRule(false));
        addSetRule(Technique.XYZWing, setRules, new XyRule(true));
        // unique rectangle/loop
        addSetRule(Technique.UniqueLoop, setRules, new UniqueRectangleRule());

        // nested forcing chains
        nestedChainRules = new ArrayList<>();
        // All four nested rules across both lists are registered under the same Technique, so
        // enabling NestedForcingChain adds all of them at once.
        addSetRule(Technique.NestedForcingChain, nestedChainRules, new ForcingChainRule(true, true, false, 2));
        addSetRule(Technique.NestedForcingChain, nestedChainRules, new ForcingChainRule(true, true, false, 3));
        nestedChainRules2 = new ArrayList<>();
        addSetRule(Technique.NestedForcingChain, nestedChainRules2, new ForcingChainRule(true, true, false, 4));
        addSetRule(Technique.NestedForcingChain, nestedChainRules2, new ForcingChainRule(true, true, false, 5));

        extraRules = new ArrayList<>();
        extraRules2 = new ArrayList<>();

        // forcing chains
        cycleChains = new ArrayList<>();
        otherChains = new ArrayList<>();
        addSetRule(Technique.ForcingChainCycle, cycleChains, new ForcingChainRule(false, false, false, 0));
    }

    /**
     * Reads the enabled set from TutorialSettings.current() on every call, so a list reflects the
     * settings at the moment it is built. A later change to the settings only takes effect once
     * the lists are rebuilt, either by a new StrategyManager or by selectRules.
     */
    private void addSingleRule(Technique technique, Collection<Rule> collection, Rule rule) {
        if (TutorialSettings.current().getEnabledStrategies().contains(technique))
            collection.add(rule);
    }

    /**
     * Applies the same enabled-technique filter as addSingleRule, for the SetRule lists.
     */
    private void addSetRule(Technique technique, Collection<SetRule> collection, SetRule rule) {
        if (TutorialSettings.current().getEnabledStrategies().contains(technique))
            collection.add(rule);
    }

    /**
     * For every unit of the given type, removes each placed value from the candidates of all nine
     * cells of that unit, including the filled cell itself. The loops assume nine cells per unit.
     * For example, a row with 5 in its third cell loses candidate 5 in every one of its cells.
     */
    private <T extends Board.Unit> void removeSolvedCandidates(Class<T> unitType) {
        for (Board.Unit unit : board.unitsOf(unitType)) {
            for (int i = 0; i < 9; i++) {
                Cell cell = unit.getCell(i);
                if (cell.isEmpty()) continue;

                int value = cell.getValue();
                // remove from unit
                for (int j = 0; j < 9; j++)
                    unit.getCell(j).removeCandidate(value);
            }
        }
    }

    /**
     * Either replays steps already recorded in availableSteps or runs the rule on the current
     * board. Results go to the listener in both cases.
     */
    private void applyRule(List<Hint> availableSteps, List<Hint> foundSteps, HintListener listener, Rule rule) throws InterruptedException {
        final Hint lastStep = availableSteps.isEmpty() ? null : availableSteps.get(availableSteps.size() - 1);
        // Replay happens only when more steps are recorded than have been found so far, and the
        // rule is not the one that produced the last recorded step. For example, with 3 recorded
        // steps and 1 found, a rule different from step 3's rule is replayed. The rule behind the
        // final recorded step is therefore always searched live.
        final boolean shouldReplay = availableSteps.size() > foundSteps.size()
                && rule != (lastStep == null ? null : lastStep.getRule());

        if (shouldReplay) {
            // replay the stored steps of this rule until a step of another rule is reached
            while (true) {
                // Each pass reads the step at index foundSteps.size(), so the loop advances only
                // as the listener's handling grows foundSteps. It ends at the first step that
                // belongs to another rule.
                Hint step = availableSteps.get(foundSteps.size());

                if (step.getRule() == rule) {
                    listener.onHint(step);
                } else {
                    return;
                }
            }
        } else {
            // Without replay, the rule searches the board field, which the caller has already
            // pointed at mainBoard or workingBoard.
            rule.apply(board, listener);
        }
    }

    /**
     * Lowers the calling thread to one above minimum priority so the search competes less with
     * other threads. It returns the old priority for restoreThreadPriority, or 0 if the change is
     * refused.
     */
    private int lowerThreadPriority() {
        try {
            final int previousPriority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY + 1);
            return previousPriority;
        } catch (AccessControlException e) {
            // ignore
            return 0;
        }
    }

    /**
     * Pairs with lowerThreadPriority. A refused change is ignored, so the thread keeps its current
     * priority.
     */
    private void restoreThreadPriority(int previousPriority) {
        try {
            Thread.currentThread().setPriority(previousPriority);
        } catch (AccessControlException e) {
            // ignore
        }
    }

    /**
     * Calls clear on every cell whose value is non-zero. It then strips placed values from the
     * candidates of each unit type that the current GameConfig.puzzleType uses.
     */
    public void resetCandidates() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Cell cell = board.getCell(col, row);
                if (cell.getValue() != 0) {
                    cell.clear();
                }
            }
        }

        // Rows and columns are handled for every puzzle type; the switch adds the region and mark
        // units that belong to each type.
        removeSolvedCandidates(Board.Row.class);
        removeSolvedCandidates(Board.Column.class);
        switch (GameConfig.puzzleType) {
            case STANDARD:
                removeSolvedCandidates(Board.StandardRegion.class);
                break;
            case STANDARD_X:
                removeSolvedCandidates(Board.StandardRegion.class);
                removeSolvedCandidates(Board.XMarks.class);
                break;
            case STANDARD_HYPER:
                removeSolvedCandidates(Board.StandardRegion.class);
                removeSolvedCandidates(Board.HyperMarks.class);
                break;
            case STANDARD_PERCENT:
                removeSolvedCandidates(Board.StandardRegion.class);
                removeSolvedCandidates(Board.PercentMarks.class);
                break;
            case STANDARD_COLOR:
                removeSolvedCandidates(Board.StandardRegion.class);
                removeSolvedCandidates(Board.ColorMarks.class);
                break;
            case STANDARD_DOT:
                removeSolvedCandidates(Board.StandardRegion.class);
                removeSolvedCandidates(Board.DotMarks.class);
                break;
            case STANDARD_WHEEL:
                removeSolvedCandidates(Board.StandardRegion.class);
                removeSolvedCandidates(Board.WheelMarks.class);
                break;
            // There is no break here, so SQUIGGLY_X falls through and also processes the Squiggly
            // units, like the other squiggly variants.
            case SQUIGGLY_X:
                removeSolvedCandidates(Board.XMarks.class);
            case SQUIGGLY:
                removeSolvedCandidates(Board.Squiggly.class);
                break;
            case SQUIGGLY_HYPER:
                removeSolvedCandidates(Board.HyperMarks.class);
                removeSolvedCandidates(Board.Squiggly.class);
                break;
            case SQUIGGLY_PERCENT:
                removeSolvedCandidates(Board.PercentMarks.class);
                removeSolvedCandidates(Board.Squiggly.class);
                break;
            case SQUIGGLY_COLOR:
                removeSolvedCandidates(Board.ColorMarks.class);
                removeSolvedCandidates(Board.Squiggly.class);
                break;
            case SQUIGGLY_DOT:
                removeSolvedCandidates(Board.DotMarks.class);
                removeSolvedCandidates(Board.Squiggly.class);
                break;
            case SQUIGGLY_WHEEL:
                removeSolvedCandidates(Board.WheelMarks.class);
                removeSolvedCandidates(Board.Squiggly.class);
                break;
            // Any other puzzle type gets only rows and columns.
            default:
                break;
        }

    }

    /**
     * Runs the current rule lists in order and sends every hint to listener. resultHint holds the
     * hints found so far and drives both the replay check in applyRule and the
     * resultHint.isEmpty() gates. Single rules run on mainBoard, and everything else runs on
     * workingBoard only when HintFinder.hintFound is false afterwards.
     */
    public void findHint(List<Hint> availableSteps, List<Hint> resultHint, HintListener listener) {
        final int previousPriority = lowerThreadPriority();
        // Records whether this call set inForcingChains, so that only this call clears the flag at
        // the end.
        boolean forcingChainsRun = false;
        try {
            // hints will be saved to "resultHint"
            board = mainBoard;
            for (Rule rule : singleRules) {
                applyRule(availableSteps, resultHint, listener, rule);
            }

            if (!HintFinder.hintFound) {
                board = workingBoard;
                for (Rule rule : secondarySingleRules) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                for (Rule rule : setRules) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                for (Rule rule : extraRules) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                // extraRules2 is consulted only when no hint has been found so far.
                if (resultHint.isEmpty()) {
                    for (Rule rule : extraRules2) {
                        applyRule(availableSteps, resultHint, listener, rule);
                    }
                }

                for (Rule rule : cycleChains) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                for (Rule rule : otherChains) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                // forcing chains
                if (!nestedChainRules.isEmpty() || !nestedChainRules2.isEmpty()) {
                    if (!inForcingChains) {
                        forcingChainsRun = true;
                        inForcingChains = true;

                        for (Rule rule : nestedChainRules) {
                            applyRule(availableSteps, resultHint, listener, rule);
                        }

                        for (Rule rule : nestedChainRules2) {
                            // The condition is checked for each rule, so the later rules stop
                            // running as soon as an earlier one yields a hint or forcing chains
                            // are switched off in the settings.
                            if (resultHint.isEmpty() && TutorialSettings.current().isForcingChainsEnabled()) {
                                applyRule(availableSteps, resultHint, listener, rule);
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // search interrupted
        }
        // Clears the flag only when this call set it, then restores the priority saved on entry.
        // An interrupted search also reaches these lines, because the exception is caught above.
        if (forcingChainsRun) inForcingChains = false;
        restoreThreadPriority(previousPriority);
    }

    /**
     * Rebuilds every rule list to hold only the rules tied to one hint level, then runs the same
     * search as findHint. The lists stay replaced afterwards, so a later findHint also uses this
     * narrowed set. For example, hintLevel 15 leaves only FishRule(2) in setRules and every other
     * list empty, and a level with no branch leaves all lists empty.
     */
    public void selectRules(List<Hint> availableSteps, List<Hint> resultHint, HintListener listener, final short hintLevel) {
        // regenerate rules
        singleRules = new ArrayList<>();
        if (hintLevel == 0)
            addSingleRule(Technique.FullHouse, singleRules, new FullHouseRule());
        else if (hintLevel == 1)
            addSingleRule(Technique.CrossHatching, singleRules, new CrossHatchingRule());
        else if (hintLevel == 2)
            addSingleRule(Technique.HiddenSingle, singleRules, new SingleRule(false));
        else if (hintLevel == 22)
            addSingleRule(Technique.NakedSingle, singleRules, new NakedSingleRule(false));

        secondarySingleRules = new ArrayList<>();
        if (hintLevel == 2)
            addSingleRule(Technique.HiddenSingle, secondarySingleRules, new SingleRule(true));
        else if (hintLevel == 22)
            addSingleRule(Technique.NakedSingle, secondarySingleRules, new NakedSingleRule(true));

        setRules = new ArrayList<>();
        // Level 18 loads all three naked set sizes, while 19 and 20 load only the triplet or only
        // the quad. In the same way, 7 loads all three hidden sizes while 8 and 9 load one each.
        if (hintLevel == 18)
        {
            addSetRule(Technique.NakedPair, setRules, new SetRuleNaked(2));
            addSetRule(Technique.NakedTriplet, setRules, new SetRuleNaked(3));
            addSetRule(Technique.NakedQuad, setRules, new SetRuleNaked(4));
        }
        else if (hintLevel == 19)
            addSetRule(Technique.NakedTriplet, setRules, new SetRuleNaked(3));
        else if (hintLevel == 20)
            addSetRule(Technique.NakedQuad, setRules, new SetRuleNaked(4));
        else if (hintLevel == 7)
        {
            addSetRule(Technique.HiddenPair, setRules, new HiddenSetRule(2, false));
            addSetRule(Technique.HiddenTriplet, setRules, new HiddenSetRule(3, false));
            addSetRule(Technique.HiddenQuad, setRules, new HiddenSetRule(4, false));
        }
        else if (hintLevel == 8)
            addSetRule(Technique.HiddenTriplet, setRules, new HiddenSetRule(3, false));
        else if (hintLevel == 9)
            addSetRule(Technique.HiddenQuad, setRules, new HiddenSetRule(4, false));
        else if (hintLevel == 13 || hintLevel == 14)
            addSetRule(Technique.PointingClaiming, setRules, new PointingRule(false));
        else if (hintLevel == 15)
            addSetRule(Technique.XWing, setRules, new FishRule(2));
        else if (hintLevel == 16)
            addSetRule(Technique.Swordfish, setRules, new FishRule(3));
        else if (hintLevel == 17)
            addSetRule(Technique.Jellyfish, setRules, new FishRule(4));
        else if (hintLevel == 29)
            addSetRule(Technique.XYWing, setRules, new XyRule(false));
        else if (hintLevel == 30)
            addSetRule(Technique.XYZWing, setRules, new XyRule(true));
        else if (hintLevel == 23 || hintLevel == 24)
            addSetRule(Technique.UniqueLoop, setRules, new UniqueRectangleRule());

        nestedChainRules = new ArrayList<>();
        // Levels 50 and 52 enable the nested chain rules and the cycle rule together; every other
        // level leaves those lists empty.
        if ((hintLevel == 50 || hintLevel == 52))
            addSetRule(Technique.NestedForcingChain, nestedChainRules, new ForcingChainRule(true, true, false, 2));
        if ((hintLevel == 50 || hintLevel == 52))
            addSetRule(Technique.NestedForcingChain, nestedChainRules, new ForcingChainRule(true, true, false, 3));

        nestedChainRules2 = new ArrayList<>();
        if ((hintLevel == 50 || hintLevel == 52))
            addSetRule(Technique.NestedForcingChain, nestedChainRules2, new ForcingChainRule(true, true, false, 4));
        if ((hintLevel == 50 || hintLevel == 52))
            addSetRule(Technique.NestedForcingChain, nestedChainRules2, new ForcingChainRule(true, true, false, 5));
        extraRules = new ArrayList<>();
        extraRules2 = new ArrayList<>();

        cycleChains = new ArrayList<>();
        otherChains = new ArrayList<>();
        if ((hintLevel == 50 || hintLevel == 52))
            addSetRule(Technique.ForcingChainCycle, cycleChains, new ForcingChainRule(false, false, false, 0));

        // From here on the search matches findHint step for step, including the interrupt handling
        // and the order of cleanup.
        final int previousPriority = lowerThreadPriority();
        boolean forcingChainsRun = false;
        try {
            // hints will be saved to "resultHint"
            board = mainBoard;
            for (Rule rule : singleRules) {
                applyRule(availableSteps, resultHint, listener, rule);
            }

            if (!HintFinder.hintFound) {
                board = workingBoard;
                for (Rule rule : secondarySingleRules) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                for (Rule rule : setRules) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                for (Rule rule : extraRules) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                if (resultHint.isEmpty()) {
                    for (Rule rule : extraRules2) {
                        applyRule(availableSteps, resultHint, listener, rule);
                    }
                }

                for (Rule rule : cycleChains) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                for (Rule rule : otherChains) {
                    applyRule(availableSteps, resultHint, listener, rule);
                }

                // forcing chains
                if (!nestedChainRules.isEmpty() || !nestedChainRules2.isEmpty()) {
                    if (!inForcingChains) {
                        forcingChainsRun = true;
                        inForcingChains = true;

                        for (Rule rule : nestedChainRules) {
                            applyRule(availableSteps, resultHint, listener, rule);
                        }

                        for (Rule rule : nestedChainRules2) {
                            if (resultHint.isEmpty() && TutorialSettings.current().isForcingChainsEnabled()) {
                                applyRule(availableSteps, resultHint, listener, rule);
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // search interrupted
        }
        if (forcingChainsRun) inForcingChains = false;
        restoreThreadPriority(previousPriority);
    }

    /**
     * Gives each empty cell the candidates 1 to 9, then calls resetCandidates so that placed
     * values strike them back out unit by unit.
     */
    public void fillCandidates() {
        // give every empty cell all candidates
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Cell cell = board.getCell(col, row);
                if (cell.getValue() == 0) {
                    for (int i = 1; i <= 9; i++) {
                        cell.addCandidate(i);
                    }
                }
            }
        }

        resetCandidates();
    }

    /**
     * Affects only the passes after the single rules, starting with the next search.
     */
    public void setWorkingBoard(Board mboard) {
        workingBoard = mboard;
    }
}
