/*
 * Checks HintFinder's hints, and the texts of their pages, on positions given as state strings.
 * puzzle builds a MimevelPuzzle on the given areas and variant and fills the static GameConfig
 * fields that the finder reads. hint runs findHints and copies the hint, its chain and a unique
 * rectangle's removable digits into GameConfig. texts then walks the pages by setting
 * GameConfig.solverStep. Because these are static fields, each assertion reads whatever the latest
 * hint call left there.
 */
package com.googlecode.mimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.sudoku.Cell;
import app.sudoku.strategy.Hint;
import app.sudoku.strategy.SetHint;
import app.sudoku.strategy.rules.FishHint;
import app.sudoku.strategy.rules.HiddenSingleHint;
import app.sudoku.strategy.rules.chains.ChainHint;
import app.sudoku.strategy.rules.chains.ChainLink;
import app.sudoku.strategy.rules.chains.ForcingChainRule;
import app.sudoku.strategy.rules.uniqueness.UniqueLoopHint;
import app.sudoku.strategy.rules.uniqueness.UniqueRectangleHint;

import com.googlecode.mimevel.layout.AreaCodeLayout;
import com.googlecode.mimevel.model.Difficulty;
import com.googlecode.mimevel.model.ExtraRegion;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.Puzzle;
import com.googlecode.mimevel.model.PuzzleType;
import com.googlecode.mimevel.model.Region;
import com.pelsavia.tutorial.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The solver panel's hints, found by HintFinder on a puzzle set up as the game screen does. A
 * state of digits and dots gets the pencil marks that the menu computes; a state with (marks)
 * keeps them. Each position is one where the technique is the simplest step.
 */
@RunWith(RobolectricTestRunner.class)
public class HintFinderTest {
    /**
     * Robolectric's application context, passed to the finder's title, summary and explanation
     * calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own finder.
     * Calls within one test share it and its last hint.
     */
    private final HintFinder finder = new HintFinder();

    private MimevelPuzzle puzzle(int[][] areas, PuzzleType variant, String state) {
        MimevelPuzzle puzzle = new MimevelPuzzle("test", new Puzzle(areas, ExtraRegion.shapesOf(variant)), Difficulty.EASY);
        puzzle.restore_from_representation(state);
        // A state with no '(' is a grid of digits and dots, so its marks are computed. A state
        // with parentheses already carries the player's marks.
        if (state.indexOf('(') < 0)
            puzzle.computePencilMarks();
        GameConfig.puzzleType = puzzle.getPuzzleType();
        GameConfig.positionGrid = new Position[9][];
        // getRegions lists the areas in area-code order, so positionGrid[k] ends up with the
        // positions of area k, and all nine entries are filled.
        int area = 0;
        for (Region region : puzzle.getPuzzleProblem().getRegions())
            if (region.type.equals("area"))
                GameConfig.positionGrid[area++] = region.positions;
        return puzzle;
    }

    /**
     * The hint the solver button shows, with the chain list and the extra digit of a type-2
     * unique rectangle that the game screen and the view keep for its pages.
     */
    private Hint hint(int[][] areas, PuzzleType variant, String state) {
        finder.findHints(puzzle(areas, variant, state));
        Hint hint = GameConfig.currentHint = finder.getCurrentHint();
        // For a chain hint, the links of the first chain start are kept, each inserted at index 0.
        // GameConfig.chain therefore lists them in the reverse of getChain's order.
        if (hint instanceof ChainHint) {
            ChainHint chain = (ChainHint) hint;
            GameConfig.chain = new ArrayList<ChainLink>();
            for (ChainLink link : chain.getChain(chain.getChainStarts().iterator().next()))
                GameConfig.chain.add(0, link);
        }
        // For a unique rectangle, this keeps the candidates removable at step 0 from the hint's
        // third cell. When the hint is of another kind, chain and candidateBits keep their old
        // values.
        if (hint instanceof UniqueRectangleHint)
            GameConfig.candidateBits = ((SetHint) hint).getRemovablePotentials(0).get(((SetHint) hint).getCells()[2]);
        return hint;
    }

    /**
     * Standard boxes and no extra regions.
     */
    private Hint hint(String state) {
        return hint(AreaCodeLayout.create(9), PuzzleType.STANDARD, state);
    }

    /** The title, then the text of each page. */
    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        texts.add(finder.getTitle(context));
        // The page is passed through GameConfig.solverStep, so it must be set before each text is
        // read. Index 0 holds the title, so page p's text is at index p + 1.
        for (int page = 0; page < GameConfig.currentHint.getStepCount(); page++) {
            GameConfig.solverStep = page;
            // Forcing chain hints are read with getExplanation and every other hint with
            // getSummary.
            texts.add(GameConfig.currentHint.getRule() instanceof ForcingChainRule
                    ? finder.getExplanation(context) : finder.getSummary(context));
        }
        return texts;
    }

    /**
     * Renders a SetHint as its cells and then the map of digits removable at step 0, as in "[r7c5,
     * r9c4] {r8c5={3, 5}, r9c5={3, 5}}".
     */
    private static String eliminations(Hint hint) {
        SetHint set = (SetHint) hint;
        return Arrays.toString(set.getCells()) + " " + set.getRemovablePotentials(0);
    }

    @Test
    public void singlesComeFromTheValuesPlaced() {
        // The one empty cell is the seventh of the eighth row and is shown as r8c7, so rows and
        // columns count from 1. That row holds 4, 6, 2, 9, 3, 7, 1 and 5, which leaves 8.
        assertEquals("Full House: r8c7 = 8",
                hint("943176528851429673726385149539642781287513964614798352195864237462937.15378251496").toString());
        assertEquals(Arrays.asList("Full House", "Look at the marked region.", "Only one cell of the region is empty.",
                "It takes the missing digit 8."), texts());

        Hint cross = hint("6...29.41..2.67.59....4.2.65276..9143......8581.....2...1...5622..45619..652..4..");
        assertEquals("Cross Hatching: r5c6 = 2", cross.toString());
        // Cross hatching comes as a HiddenSingleHint, so it is told apart from a plain hidden
        // single by its title, not its class.
        assertTrue(cross instanceof HiddenSingleHint);
        assertEquals(Arrays.asList("Cross Hatching", "Look at the lines that cross the marked box.",
                "The digit 2 already stands in those lines.", "So only one cell of the box can take 2.", "That cell is 2."),
                texts());
        assertEquals("[Column 5, Row 4, Row 6, Column 4]", finder.findPeers().toString());

        assertEquals("Hidden Single: r3c4 = 9",
                hint(".28...59.7..5....2.51..4......7..8.1867....3.21.....7.984.37...57249.3..136......").toString());
        assertEquals(2, GameConfig.currentHint.getRegionIndex());
        assertEquals("[Hidden Single, Look at the marked region., The digit 9 fits only one of its cells., That cell is 9.]",
                texts().toString());

        Hint naked = hint("94....528851.29.7.72..85...539..2781287513...61479835219.8.....46.93....37.2...9.");
        assertEquals("Naked Single: r8c8 = 1", naked.toString());
        // Index 3 is the third page, since index 0 is the title.
        assertEquals("The cell is 1.", texts().get(3));
        assertEquals("[Row 8, Column 8]",
                finder.removeRedundant(finder.getGroupsFor(naked.getCell())).toString());
    }

    @Test
    public void hiddenSingleOnThePlayersMarks() {
        // Every empty cell here carries the player's marks in parentheses, so no marks are
        // computed, and the title says that the hint uses pencil marks.
        assertEquals("Hidden Single: r5c5 = 1", hint("(346)28(136)7(136)59(346)7(49)(39)5(68)(368)(146)(16)2(36)51924"
                + "(67)(68)(3678)(34)(49)(359)7(456)(23569)8(25)1867(12)(145)(1259)(249)3(459)21(359)(368)(4568)(35689)"
                + "(469)7(4569)984(16)37(126)(25)(56)57249(16)3(168)(68)136(28)(58)(258)(79)4(79)").toString());
        assertEquals(Arrays.asList("Hidden Single (pencil marks)", "Look at the pencil marks of the marked region.",
                "Only one cell of the region has the mark 1.", "That cell is 1."), texts());
    }

    @Test
    public void setsAndIntersectionsRemoveCandidates() {
        // The same grid that practiceAsksForOneTechnique uses.
        assertEquals("[r7c5, r9c4] {r8c5={3, 5}, r9c5={3, 5}}",
                eliminations(hint("6189257432546..891793..465298..4.2.64.2..65.9.6.2.94788.94.216..2.7.1.84.4...8.2.")));
        assertEquals(Arrays.asList("Naked Pair", "Look at the marked cells.", "Together they hold only the digits 3, 5.",
                "These digits can be removed from the other cells of the region."), texts());

        assertEquals("[r2c8, r2c9] {r2c8={1}, r2c9={1, 9}}",
                eliminations(hint("...459...6.3872......316.7289..3....4.....5....5..1....2.....3....1.329....26.4..")));
        assertEquals("The digits 4, 5 fit only these cells of the region.", texts().get(2));

        assertEquals("[r2c7, r2c9] {r2c4={1}, r2c5={1}}",
                eliminations(hint("34.8..9.55.8..4...961357..24..2....965.43....1..7.....294...35.716543298835....1.")));
        assertEquals(Arrays.asList("Pointing", "Look at the marked box.", "In this box the digit 1 fits only the marked cells.",
                "They all lie in one row, so 1 of that row is in this box.", "Remove 1 from the rest of the row."), texts());

        // With the marks given, the step is found on exactly these candidates and not on computed
        // ones.
        assertEquals("[r3c7, r3c8] {r1c8={4}, r2c8={4}}", eliminations(hint("(5789)(56)(467)3(2478)(2467)1(4579)(5689)"
                + "(789)1(467)5(478)(467)3(479)2(578)23(68)19(467)(457)(568)4(56)(67)(18)(89)(57)2(19)3(57)312(4579)(4567)"
                + "(467)8(569)289(16)(457)3(467)(1457)(56)1927385643459618276784(25)(25)931")));
        assertEquals(14, GameConfig.currentHint.getType());
        assertEquals("In this row the digit 4 fits only cells of one box.", texts().get(2));

        assertEquals("[r2c5, r2c7, r5c5, r5c7] {r5c6={6}}", eliminations(hint("(27)361(45)8(27)9(45)(78)412(56)9(67)(58)3"
                + "(28)9537(46)(12)(18)(46)46893(17)5(17)29275(46)(146)(16)38153(67)8294(67)68941(57)32(57)572893461314(67)2"
                + "(567)8(57)9")));
        assertEquals(Arrays.asList("X-Wing", "Look at the two marked columns.",
                "In each, the digit 6 fits only two cells, in the same two rows.",
                "Whatever happens, 6 takes one cell of each of these rows.", "Remove 6 from the rest of the two rows."), texts());
    }

    @Test
    public void wingsAndUniqueRectangles() {
        Hint xy = hint("3..2.87458423751697.5.418235........4..15...66.34.25711..82935.23.516...958734612");
        assertEquals("[r8c3, r5c3, r8c7] {r5c7={9}}", eliminations(xy));
        assertTrue(xy instanceof FishHint);
        assertEquals("[Row 8, Column 3, StandardRegion 7]", finder.findChainGroups(((SetHint) xy).getCells(), 0).toString());
        assertEquals(Arrays.asList("XY-Wing", "Look at the three marked cells with two pencil marks each.",
                "Together they hold the digits 4, 7, 9.",
                "The middle cell sees both wings, so one wing must hold their shared digit.",
                "Remove 9 from the cells that see both wings."), texts());

        assertEquals("[r6c1, r5c1, r6c5] {r6c2={9}}", eliminations(hint("6853(47)(47)1294(29)168(29)(357)(37)(357)(239)"
                + "(2379)(237)(25)1(259)684(1235)(235)876(12)49(13)(19)4(37)(19)582(37)6(129)(279)64(29)385(17)(235)(235)4"
                + "(129)(2379)(127)(379)6881(23)(259)(2379)6(3579)4(357)7698(34)(45)(35)12")));
        assertEquals(Arrays.asList("XYZ-Wing", "Look at the three marked cells.",
                "The middle cell holds three digits, each wing two of them.",
                "One of the three cells must hold the shared digit.", "Remove 9 from the cells that see all three."), texts());

        Hint loop = hint("236945(18)7(18)594871(26)3(26)817623(459)(45)(59)6(25)17893(25)478(25)3(16)4(1256)9(1256)9435(16)2"
                + "(16)873(25)84(59)671(29)1(67)923(78)(458)(456)(58)4(67)(25)1(59)(78)(289)(26)3");
        assertEquals("[r5c5, r5c7, r6c5, r6c7] {r5c7={1, 6}}", eliminations(loop));
        // This four-cell pattern is reported as a UniqueLoopHint, not as a rectangle.
        assertTrue(loop instanceof UniqueLoopHint);
        assertEquals("Three of them hold only the pair 1, 6.", texts().get(2));

        assertEquals("[r6c1, r6c3, r2c1, r2c3] {r1c1={4}, r1c3={4}, r2c9={4}, r2c1={4}, r2c3={4}}", eliminations(hint(
                "(1245)8(1245)(239)6(29)(457)(37)(1457)(146)9(146)(38)752(38)(14)(25)73(28)14(568)(68)975(89)(69)4(369)1"
                + "(289)(23)34(89)(12)5(12)(78)(789)6(16)2(16)7(39)8(49)5(34)(2489)6(247)5(2389)(379)(79)1(27)(259)3(257)"
                + "(169)(29)(1679)(5679)48(289)1(257)4(289)(679)3(2679)(257)")));
        // Cells 2 and 3, r2c1 and r2c3, are the two that hold the extra 4. The common group is Row
        // 2 and StandardRegion 1.
        Cell[] rectangle = ((SetHint) GameConfig.currentHint).getCells();
        assertEquals("[Row 2, StandardRegion 1]", finder.findCommonGroup(rectangle).toString());
        // The same with a cell of the extra digit first.
        assertEquals("[Row 2, StandardRegion 1]",
                finder.findCommonGroup(new Cell[] { rectangle[2], rectangle[0], rectangle[1], rectangle[3] }).toString());
        assertEquals(Arrays.asList("Unique Rectangle Type 2", "Look at the four marked cells: two rows, two columns, two regions.",
                "All hold one pair; two of them hold one more digit, 4.",
                "4 must be in one of those two cells, else the puzzle would have two solutions.",
                "Remove 4 from the cells that see both."), texts());
    }

    @Test
    public void chainsExplainOneLinkAPage() {
        // A one-digit chain that starts and ends at r1c1, so the removal is 7 from r1c1 itself.
        // The hint names no single cell, so getCell is null.
        hint(".931.854.4817.5.926..4.9.818..37.41991.854.3..3491..585692418733486971251..583964");
        assertEquals("[r1c1 = 7, r1c9 != 7, r3c7 = 7, r6c7 != 7, r6c1 = 7, r1c1 != 7] {r1c1={7}}",
                GameConfig.chain + " " + ((SetHint) GameConfig.currentHint).getRemovablePotentials(0));
        assertNull(GameConfig.currentHint.getCell());
        List<String> texts = texts();
        assertEquals(Arrays.asList("Turbot Fish", "Follow a short chain of the digit 7."), texts.subList(0, 2));
        // Indexes 3 to 7 explain the chain's second to sixth links in order, each naming the row,
        // column or region that forces it. Index 8 draws the conclusion.
        assertEquals(Arrays.asList("Then this cell is not 7, because a digit occurs only once in a row.",
                "Then this cell is 7, because it is the last place for it in the region.",
                "Then this cell is not 7, because a digit occurs only once in a column.",
                "Then this cell is 7, because it is the last place for it in the row.",
                "Then this cell is not 7, because a digit occurs only once in a column.",
                "Whatever the start, this cell cannot be 7: remove it."), texts.subList(3, 9));

        // Here the second link follows from the first inside the same cell: r1c2 = 4 gives r1c2 !=
        // 3. Its page at index 3 says so, and index 6 explains the fifth link, r6c3 = 4.
        hint("7..965....52371.961962843576.945.7..5..1...692..69.58..615...78..57.6.3.327819645");
        assertEquals("[r1c2 = 4, r1c2 != 3, r1c3 = 3, r6c3 != 3, r6c3 = 4, r6c9 != 4, r1c9 = 4, r1c2 != 4]",
                GameConfig.chain.toString());
        texts = texts();
        assertEquals("Forcing Chain", texts.get(0));
        assertEquals("Then this cell is not 3: it already holds 4.", texts.get(3));
        assertEquals("So this cell is 4, the last value it can take.", texts.get(6));

        hint("1(78)6(78)345292(57)4(179)(1579)(1579)68339(58)6(58)21747435(18)(18)2969614237588(25)(25)(79)(79)64315"
                + "(18)(89)2(46)(19)3(46)74(12)(29)3(1679)(179)8(16)5637(18)(1458)(158)9(14)2");
        assertEquals("Forcing Y-Chain", texts().get(0));
        assertEquals("{r1c4={8}}", ((SetHint) GameConfig.currentHint).getRemovablePotentials(0).toString());

        hint("2(78)31(57)4(5678)9(568)(59)4(17)(79)86(1257)3(125)(5689)(15789)(1678)(379)(3579)2(1578)(17)4(48)6(1248)"
                + "(279)(79)(578)3(147)(1258)(348)(123)9(237)6(3578)(12578)(147)(1258)7(238)541(38)(28)69(369)(239)(26)54(139)"
                + "(16)871(789)(78)62(79)453(3456)(357)(467)8(37)(137)92(16)");
        assertEquals(53, GameConfig.currentHint.getType());
        assertEquals(10, GameConfig.currentHint.getStepCount());
        assertEquals("Follow a chain of the digit 3 through strong and weak links.", texts().get(1));
        // A link's page with no chain list kept has no explanation.
        GameConfig.chain = null;
        GameConfig.solverStep = 2;
        assertEquals("", finder.getExplanation(context));
    }

    @Test
    public void variantUnitsGiveTheirHints() {
        hint(AreaCodeLayout.create(9), PuzzleType.STANDARD_X,
                "...51...383..6........3.6.....9....8.1..8...9298..7...9....5.....6.......83......");
        assertEquals("Hidden Single: r2c8 = 9 [XMarks 2]",
                GameConfig.currentHint + " " + Arrays.toString(GameConfig.currentHint.getUnits()));
        assertEquals(3, GameConfig.currentHint.getRegionIndex());

        hint(AreaCodeLayout.create(9), PuzzleType.STANDARD_HYPER,
                "...4.25.9.9...5....5.796......26.....29.7..4..1.95.2..9.25.......3829.5...56.....");
        assertEquals("Hidden Single: r2c3 = 6 [HyperMarks 1]",
                GameConfig.currentHint + " " + Arrays.toString(GameConfig.currentHint.getUnits()));

        // Box 0 takes (0,3) from box 1, which takes (2,2); box 4 takes (3,6) from box 5, which
        // takes (5,5); box 7 takes (6,2) from box 6, which takes (8,3).
        String codes = "000011222000111222001111222333444455333444555333445555667777888666777888666677888";
        // Area codes are read one digit per cell, row by row, in the same way that parseAreas
        // reads squiggly lines.
        int[][] areas = new int[9][9];
        for (int i = 0; i < 81; i++)
            areas[i / 9][i % 9] = codes.charAt(i) - '0';
        hint(areas, PuzzleType.SQUIGGLY, ".4..76...6.8..13......8..64.65.94....2........9.7..6.1...2..8.........12........5");
        assertEquals("Cross Hatching: r7c9 = 6 [Squiggly 9]",
                GameConfig.currentHint + " " + Arrays.toString(GameConfig.currentHint.getUnits()));
        assertEquals(8, finder.getSquigglyPositions());
    }

    @Test
    public void practiceAsksForOneTechnique() {
        MimevelPuzzle puzzle = puzzle(AreaCodeLayout.create(9), PuzzleType.STANDARD,
                "6189257432546..891793..465298..4.2.64.2..65.9.6.2.94788.94.216..2.7.1.84.4...8.2.");
        // findHintsFor limits the search to one technique index, so the hint found has type 7 on
        // the same grid for which the full search gives a naked pair.
        finder.findHintsFor(puzzle, (short) 7);
        assertEquals(7, finder.getCurrentHint().getType());
        assertTrue(finder.hasHintFor(puzzle, (short) 18));
        assertFalse(finder.hasHintFor(puzzle, (short) 15));
    }

    @Test
    public void solvedAndStuckPuzzlesGiveNoHint() {
        // A solved grid gives no hint. The second grid's marks give no hint either, and hasHints
        // agrees.
        assertNull(hint("943176528851429673726385149539642781287513964614798352195864237462937815378251496"));
        assertNull(hint("(27)(78)(278)459(136)(16)(136)6138729(45)(45)(59)(45)(49)31687289(127)(567)3(457)(167)(1246)"
                + "(1467)4(367)(127)(679)(289)(78)5(1268)(13679)(237)(367)5(679)(2489)1(367)(2468)(34789)(157)2(4678)(579)"
                + "(489)(4578)(167)3(15678)(57)(45)(467)1(48)329(5678)(13579)(378)(89)26(57)4(158)(1578)"));
        assertFalse(finder.hasHints());
    }
}
