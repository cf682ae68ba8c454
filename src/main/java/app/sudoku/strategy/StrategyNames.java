/*
 * Maps numeric hint levels to technique names for display. getStrategyName returns plain English
 * text from public fields or literals, and getTitle returns localized strings from the app's
 * resources through an Android Context. getDisplayTitle folds the hidden set and naked set levels
 * onto one shared title each before delegating to getTitle. getInstance creates a single shared
 * instance on first use.
 */
package app.sudoku.strategy;

import android.content.Context;

import com.caa.sudoku.R;

public class StrategyNames {

    /**
     * getInstance sets this on first use and reuses it afterwards.
     */
    private static StrategyNames instance;

    /**
     * The name fields are public and mutable, so a caller can overwrite a name and every later
     * getStrategyName call on the shared instance returns the new text.
     */
    public String fullHouse = "Full House";
    public String crossHatching = "Cross Hatching";
    public String hiddenSingle = "Hidden Single";
    public String directPointing = "Direct Pointing";
    public String directHiddenPair = "Direct Hidden Pair";
    public String directHiddenQuad = "Direct Hidden Quad";
    public String directHiddenSet = "Direct Hidden Set";
    public String hiddenSet = "Hidden Set";
    public String nakedSingle = "Naked Single";
    public String nakedSet = "Naked Set";
    public String directHiddenTriplet = "Direct Hidden Triplet";
    public String pointingAndClaiming = "Pointing & Claiming";
    public String pointing = "Pointing";
    public String claiming = "Claiming";
    public String directClaiming = "Direct Claiming";
    public String nakedPair = "Naked Pair";
    public String xWing = "X-Wing";
    public String hiddenPair = "Hidden Pair";
    public String nakedTriplet = "Naked Triplet";
    public String swordfish = "Swordfish";
    public String hiddenTriplet = "Hidden Triplet";
    public String xyWing = "XY-Wing";
    public String xyzWing = "XYZ-Wing";
    public String uniqueRectangleLoop = "Unique Rectangle / Loop";
    public String nakedQuad = "Naked Quad";
    public String jellyfish = "Jellyfish";
    public String hiddenQuad = "Hidden Quad";
    public String bivalueUniversalGrave = "Bivalue Universal Grave";
    public String alignedPairExclusion = "Aligned Pair Exclusion";
    public String forcingChainsCycles = "Forcing Chains & Cycles";
    public String alignedTripletExclusion = "Aligned Triplet Exclusion";
    public String nishioForcingChains = "Nishio Forcing Chains";
    public String multipleForcingChains = "Multiple Forcing Chains";
    public String dynamicForcingChains = "Dynamic Forcing Chains";
    public String dynamicForcingChainsPlus = "Dynamic Forcing Chains (+)";
    public String nestedForcingChains = "Nested Forcing Chains";

    /**
     * Creates the instance only while the field is null, so every caller after the first gets the
     * same object and sees any field changes made through it.
     */
    public static StrategyNames getInstance(){
        if (instance == null)
            instance = new StrategyNames();

        return instance;
    }

    /**
     * Levels 50 to 53, 23 to 28 and 100 to 102 return literals rather than fields, so changing the
     * name fields does not affect them. Levels 11 and 12 map to the direct pointing and claiming
     * fields. For example, 15 returns xWing, which is "X-Wing" unless it has been overwritten.
     */
    public String getStrategyName(int hintLevel) {
        switch (hintLevel) {
            case 0:
                return fullHouse;
            case 1:
                return crossHatching;

            case 2:
                return hiddenSingle;
            case 3:
                return directHiddenPair;
            case 4:
                return directHiddenTriplet;
            case 5:
                return directHiddenQuad;
            case 6:
                return directHiddenSet;
            case 7:
                return hiddenPair;
            case 8:
                return hiddenTriplet;
            case 9:
                return hiddenQuad;
            case 10:
                return hiddenSet;
            case 13:
                return pointing;
            case 14:
                return claiming;
            case 15:
                return xWing;
            case 16:
                return swordfish;
            case 17:
                return jellyfish;
            case 18:
                return nakedPair;
            case 19:
                return nakedTriplet;
            case 20:
                return nakedQuad;
            case 21:
                return nakedSet;
            case 22:
                return nakedSingle;
            case 29:
                return xyWing;
            case 30:
                return xyzWing;
            case 50:
                return "Forcing Chain";
            case 51:
                return "Forcing Y Chain";
            case 52:
                return "Turbot Fish";
            case 100:
                return "Nishio Chain";
            case 101:
                return "Contadiction Forcing Chain";
            case 102:
                return "Double Forcing Chain";
            case 11:
                return directPointing;
            case 12:
                return directClaiming;
            case 23:
                return "Unique Rectangles Type 1";
            case 24:
                return "Unique Rectangles Type 2";
            case 25:
                return "Unique Rectangles Type 3";
            case 26:
                return "Unique Rectangles Type 3 Hidden";
            case 27:
                return "Unique Rectangles Type 3 Naked";
            case 28:
                return "Unique Rectangles Type 4";
            case 53:
                return "Forcing X Chain";
        }

        // Any level without a case, such as 31 or a negative value, ends here.
        return "No identificada";
    }

    /**
     * Follows the same cases as getStrategyName but mostly reads localized resources. Hidden
     * levels 3 and 7 share one title, as do 4 and 8, 5 and 9, and 6 and 10, while 11 and 13 share
     * the pointing title and 12 and 14 the claiming title. Levels 25 to 28 and 100 to 102 return
     * literals, and 29 returns the xyWing field.
     */
    public String getTitle(int hintLevel, Context context) {
        switch (hintLevel) {
            case 0:
                return context.getString(R.string.full_house_title);
            case 1:
                return context.getString(R.string.cross_hatching_title);

            case 2:
                return context.getString(R.string.hidden_single_title);
            case 3:
                return context.getString(R.string.hidden_pairs_title);
            case 4:
                return context.getString(R.string.hidden_triplets_title);
            case 5:
                return context.getString(R.string.hidden_quads_title);
            case 6:
                return context.getString(R.string.hidden_sets_title);
            case 7:
                return context.getString(R.string.hidden_pairs_title);
            case 8:
                return context.getString(R.string.hidden_triplets_title);
            case 9:
                return context.getString(R.string.hidden_quads_title);
            case 10:
                return context.getString(R.string.hidden_sets_title);
            case 13:
                return context.getString(R.string.pointing_title);
            case 14:
                return context.getString(R.string.claiming_title);
            case 15:
                return context.getString(R.string.xwing_title);
            case 16:
                return context.getString(R.string.swordfish_title);
            case 17:
                return context.getString(R.string.jellyfish_title);
            case 18:
                return context.getString(R.string.naked_pairs_title);
            case 19:
                return context.getString(R.string.naked_triplets_title);
            case 20:
                return context.getString(R.string.naked_quads_title);
            case 21:
                return context.getString(R.string.naked_sets_title);
            case 22:
                return context.getString(R.string.naked_single_title);
            case 29:
                return xyWing;
            case 30:
                return context.getString(R.string.xyzwing_title);
            case 50:
                return context.getString(R.string.forcing_chain_title);
            case 51:
                return context.getString(R.string.forcing_y_chain_title);
            case 52:
                return context.getString(R.string.turbot_fish_title);
            case 100:
                return "Nishio Chain";
            case 101:
                return "Contadiction Forcing Chain";
            case 102:
                return "Double Forcing Chain";
            case 11:
                return context.getString(R.string.pointing_title);
            case 12:
                return context.getString(R.string.claiming_title);
            case 23:
                return context.getString(R.string.unique_rectangle_type1_title);
            case 24:
                return context.getString(R.string.unique_rectangle_type2_title);
            case 25:
                return "Unique Rectangles Type 3";
            case 26:
                return "Unique Rectangles Type 3 Hidden";
            case 27:
                return "Unique Rectangles Type 3 Naked";
            case 28:
                return "Unique Rectangles Type 4";
            case 53:
                return context.getString(R.string.forcing_x_chain_title);
        }

        // Unknown levels get the human_mind_title resource, not the fallback string that
        // getStrategyName uses.
        return context.getString(R.string.human_mind_title);
    }

    /**
     * Groups levels 3 to 10 under the title of level 10 and levels 18 to 21 under the title of
     * level 21, so each hidden or naked set size shows one shared heading. Other levels pass
     * through unchanged. For example, 19 yields getTitle(21), which is the naked_sets_title
     * resource.
     */
    public String getDisplayTitle(int hintLevel, Context context) {
        switch (hintLevel) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 3:
            case 4:
            case 5:
            case 6:
                return getTitle(10, context);
            case 18:
            case 19:
            case 20:
            case 21:
                return getTitle(21, context);
        }
        return getTitle(hintLevel, context);
    }
}
