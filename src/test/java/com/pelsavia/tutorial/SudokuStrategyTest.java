/*
 * Tests the strategy tutorial activity. It checks which page an intent opens, the page title, and
 * whether the previous, next and practice buttons are shown. It also checks the givens and pencil
 * marks on the board, paging with the buttons, and the practice intent that is started. The
 * PAGE_TUTO int extra picks the page; without it the rules page opens. Each test sets the board
 * layout for a 320 by 470 size before building the activity. The board view is then drawn so the
 * Board in its private field can be read.
 */
package com.pelsavia.tutorial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.caa.sudoku.R;
import com.googlecode.mimevel.IntentExtras;
import com.googlecode.mimevel.MimevelActivityPracticeTechnique;
import com.googlecode.mimevel.source.SourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SudokuStrategyTest {

	private SudokuStrategy open(Intent intent) {
		// The layout is set before setup() creates and shows the activity.
		GameConfig.layoutBoard(320, 470);
		return Robolectric.buildActivity(SudokuStrategy.class, intent).setup().get();
	}

	private static String title(SudokuStrategy tutorial) {
		return ((TextView) tutorial.findViewById(R.id.strategyTitle)).getText().toString();
	}

	/** Draws the board view twice (a new page shows one frame later) and hands back its Board. */
	private static Board drawnBoard(SudokuStrategy tutorial) {
		// The board view is found as the parent of the title view.
		View board = (View) tutorial.findViewById(R.id.strategyTitle).getParent();
		Bitmap frame = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(frame));
		board.draw(new Canvas(frame));
		// ReflectionHelpers reads the view's private field named board.
		return ReflectionHelpers.getField(board, "board");
	}

	/** The cell of a 1-based row and column: the board's first index is the column. */
	private static Cell cell(Board board, int row, int column) {
		// The indices are used as passed, so row 2, column 5 is cells[5][2], and index 0 is never
		// used by these tests.
		return board.cells[column][row];
	}

	/**
	 * Index 0 stays false; digits 1 to 9 index the array directly, so marks(4, 8) sets entries 4
	 * and 8.
	 */
	private static boolean[] marks(int... digits) {
		boolean[] marks = new boolean[10];
		for (int digit : digits) {
			marks[digit] = true;
		}
		return marks;
	}

	@Test
	public void withoutAPageOpensTheRulesWithNoPractice() {
		SudokuStrategy tutorial = open(new Intent());
		assertEquals(tutorial.getString(R.string.tutorial_rules_title), title(tutorial));
		assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.strategyPrevious).getVisibility());
		assertEquals(View.GONE, tutorial.findViewById(R.id.strategyPractice).getVisibility());
		Board board = drawnBoard(tutorial);
		// ".9......." then "123456789": the 9 in the first row, the digits in order along the second
		assertTrue(cell(board, 1, 2).given);
		// A given shows its digit as its only candidate.
		assertArrayEquals(marks(9), cell(board, 1, 2).candidates);
		for (int column = 1; column < 10; column++) {
			assertArrayEquals(marks(column), cell(board, 2, column).candidates);
		}
		// The empty first cell shows no candidates on the rules page.
		assertEquals(0, cell(board, 1, 1).countCandidates());
	}

	@Test
	public void aPageShowsItsTitleGivensAndPencilMarks() {
		SudokuStrategy tutorial = open(new Intent().putExtra("PAGE_TUTO", 8));
		assertEquals(tutorial.getString(R.string.hidden_sets_title), title(tutorial));
		Board board = drawnBoard(tutorial);
		// "5(1267)(12679)(167)(126)(26)(2478)3(48)" then "4(27)893..."
		assertTrue(cell(board, 1, 1).given);
		assertArrayEquals(marks(5), cell(board, 1, 1).candidates);
		// A cell written as a bracketed group is not a given, and its digits become its
		// candidates.
		assertEquals(false, cell(board, 1, 2).given);
		assertArrayEquals(marks(1, 2, 6, 7), cell(board, 1, 2).candidates);
		assertArrayEquals(marks(4, 8), cell(board, 1, 9).candidates);
		assertArrayEquals(marks(4), cell(board, 2, 1).candidates);
		assertArrayEquals(marks(2, 7), cell(board, 2, 2).candidates);
	}

	@Test
	public void nextAndPreviousTurnThePages() {
		SudokuStrategy tutorial = open(new Intent().putExtra("PAGE_TUTO", 2));
		assertEquals(tutorial.getString(R.string.tutorial_marks_title), title(tutorial));
		drawnBoard(tutorial);
		// Next moves from page 2 to page 3, the first page shown here with a practice button.
		tutorial.findViewById(R.id.strategyNext).performClick();
		assertEquals(tutorial.getString(R.string.full_house_title), title(tutorial));
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.strategyPractice).getVisibility());
		// page 3 starts "5.97...3."
		Board board = drawnBoard(tutorial);
		assertArrayEquals(marks(9), cell(board, 1, 3).candidates);
		assertEquals(0, cell(board, 1, 2).countCandidates());
		tutorial.findViewById(R.id.strategyPrevious).performClick();
		// Two steps back from page 3 reach page 1, which has no practice button.
		tutorial.findViewById(R.id.strategyPrevious).performClick();
		assertEquals(tutorial.getString(R.string.tutorial_grid_title), title(tutorial));
		assertEquals(View.GONE, tutorial.findViewById(R.id.strategyPractice).getVisibility());
		// cells[1][1] is row 1, column 1.
		assertEquals(0, drawnBoard(tutorial).cells[1][1].countCandidates());

		// Page 24 is the last page, so its next button is hidden.
		SudokuStrategy last = open(new Intent().putExtra("PAGE_TUTO", 24));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.strategyNext).getVisibility());
	}

	@Test
	public void practiceStartsThePagesTechnique() {
		SudokuStrategy tutorial = open(new Intent().putExtra("PAGE_TUTO", 16));
		tutorial.findViewById(R.id.strategyPractice).performClick();
		Intent started = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MimevelActivityPracticeTechnique.class.getName(), started.getComponent().getClassName());
		// The practice intent carries the page number as its variant, puzzle number 0, a request
		// to start playing, and the tutorial source id built from the same page.
		assertEquals(16, started.getIntExtra(IntentExtras.PUZZLE_VARIANT, -1));
		assertEquals(0, started.getIntExtra(IntentExtras.PUZZLE_NUMBER, -1));
		assertTrue(started.getBooleanExtra(IntentExtras.START_PLAYING, false));
		assertEquals(SourceUtils.forTutorial(16), started.getStringExtra(IntentExtras.PUZZLE_SOURCE_ID));
	}
}
