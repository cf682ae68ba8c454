package app.sudoku;

/**
 * The techniques that TutorialSettings can switch on or off, one for each group of rules that
 * StrategyManager builds.
 */
public enum Technique {
    FullHouse, CrossHatching, HiddenSingle, NakedSingle,
    NakedPair, NakedTriplet, NakedQuad, HiddenPair, HiddenTriplet, HiddenQuad,
    PointingClaiming, XWing, Swordfish, Jellyfish, XYWing, XYZWing, UniqueLoop,
    NestedForcingChain, ForcingChainCycle
}
