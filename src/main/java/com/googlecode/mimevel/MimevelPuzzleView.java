/*
 * Draws a grid puzzle as an Android view and lays solver hints over it step by step. onMeasure
 * passes the chosen size to layoutCells, which works out cell size, padding offsets, text size and
 * the text baseline. onDraw then paints layers in a fixed order: backgrounds, extra regions,
 * candidate tints, errors, hint highlights, cell contents, grid and area lines, the outer border,
 * and last the hint outlines and chain links. Hint data comes from GameConfig static fields and
 * from list fields that the set_* methods fill before a redraw. drawHighlights raises one-shot
 * flags that drawCells and the end of drawPuzzle read in the same frame and then clear.
 */
package com.googlecode.mimevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.SetHint;
import app.sudoku.strategy.StrategyNames;
import app.sudoku.strategy.rules.FishHint;
import app.sudoku.strategy.rules.HiddenSingleHint;
import app.sudoku.strategy.rules.chains.ChainHint;
import app.sudoku.strategy.rules.chains.ChainLink;
import app.sudoku.strategy.rules.chains.ForcingChainHint;
import app.sudoku.strategy.rules.uniqueness.UniqueRectangleHint;

import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.PuzzleType;
import com.googlecode.mimevel.model.RegionError;
import com.googlecode.mimevel.model.ValueSet;
import com.pelsavia.tutorial.GameConfig;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MimevelPuzzleView extends View {
	/**
	 * Cells per side, taken from the puzzle in setPuzzle and 0 while no puzzle is set; every grid
	 * loop runs from 0 to size - 1.
	 */
	private int size;
	private MimevelPuzzle puzzle;

	/**
	 * Digit whose cells drawCandidates tints; null turns that tinting off.
	 */
	private Integer highlightedDigit;
	/**
	 * Cell painted with the marked paint; setMarkedPosition repaints only the old and the new
	 * cell.
	 */
	private Position markedPosition;
	/**
	 * In preview, an unsolved puzzle shows only its clues, every third one as "?", and errors are
	 * not drawn.
	 */
	private boolean preview;
	/**
	 * While paused and unsolved, the paused drawable takes the place of the candidate tints and
	 * the marked cell.
	 */
	private boolean paused;

	// A custom theme used when drawing the puzzle.
	public PuzzleTheme theme;

	/**
	 * Set in layoutCells as the free space divided by size; after the offset translate, every grid
	 * coordinate is a multiple of these.
	 */
	private float cellWidth;
	private float cellHeight;

	/**
	 * Equal to the left and top padding; findPosition, getCellCenter and invalidatePosition use
	 * them to move between view and grid coordinates.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Y of the text baseline measured from a cell's top edge, so a digit in row r is drawn at r *
	 * cellHeight + baseline.
	 */
	private float baseline;

	/**
	 * Draws candidate sets inside one cell; layoutCells gives it the cell size, setPuzzle the
	 * alpha and setTheme the painter.
	 */
	private final CandidateRenderer valuesRenderer = new CandidateRenderer();

	/**
	 * Stays 1 until the first layout sets it to 80% of the smaller cell side.
	 */
	private float textSize = 1f;

	/**
	 * Counts clues drawn in preview and is reset by drawCells, so clues number 0, 3, 6 and so on
	 * in row-major order show "?".
	 */
	private int hintCounter;
	// ultimo obxecto debuxado: o numero da pista
	private boolean digitDrawn = false;
	// indica se se deben debuxar os bordes das primeiras pistas
	private boolean drawPrimaryHints = false;
	// e para as segundas
	private boolean drawSecondaryHints = false;
	// array coas celdas a debuxar
	ArrayList<float[]> primaryHints;
	/**
	 * Each float[] in these hint lists is {col, row}, x first; numberPositions holds cells with
	 * the hint's digit for drawNumberHighlights.
	 */
	ArrayList<float[]> numberPositions;
	/**
	 * Keeps primaryHints while drawHighlights shows secondaryHints in its place for types 11 to
	 * 14; drawPuzzle puts it back after the outlines are drawn.
	 */
	ArrayList<float[]> savedHints;
	/**
	 * Second group of hint cells, filled when a set_* call passes negative_side true.
	 */
	ArrayList<float[]> secondaryHints;
	// engade os candidatos negativos
	public boolean showNegativeCandidates = false;
	// engade os candidatos positivos
	public boolean showPositiveCandidates = false;
	// flag para debuxar as cadeas de senllais
	public boolean drawChainLinks = false;
	// array con posicions onde se deben debuxar os candidatos positivos
	// para identificar a que celda se refiren
	ArrayList<Position> multiPositions;
	// array con posicions onde se deben debuxar os candidatos negativos
	// para identificar a que celda se refiren
	ArrayList<Position> positions;
	// array coas celdas cos candidatos positivos que se desexan resaltar
	ArrayList<ValueSet> markedValueSets;
	// array coas celdas cos candidatos negativos que se desexan resaltar
	ArrayList<ValueSet> candidateValueSets;
	// array coas celdas seleccionadas
	ArrayList<Cell> selectedCells;

	/**
	 * Focusable so the view can take key focus. setTheme must come before the first measure,
	 * because computeBaseline reads the theme with no null check.
	 */
	public MimevelPuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);
	}

	/**
	 * Null-safe equality: two nulls count as equal and a single null never matches.
	 */
	private boolean objectsEqual(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	/**
	 * Both ends of every region error go into one set, so a cell in several conflicts is circled
	 * once, as far as Position equality allows.
	 */
	private HashSet<Position> positionsOfErrors(
			HashSet<RegionError> regionErrors) {
		HashSet<Position> ret = new HashSet<Position>();

		for (RegionError re : regionErrors) {
			ret.add(re.p1);
			ret.add(re.p2);
		}
		return ret;
	}

	/**
	 * Paints one frame. Each layer covers the ones before it, so a change to the order below
	 * changes what is visible.
	 */
	private void drawPuzzle(Canvas canvas) {
		// Grid origin moves to the padding corner, and clipping keeps drawing inside size cells on
		// each axis.
		canvas.save();
		canvas.translate(offsetX, offsetY);
		// restrinxir area de debuxado
		canvas.clipRect(0, 0, cellWidth * size, cellHeight * size);
		// Clip bounds in grid coordinates; the per-cell loops skip any row or column band that
		// lies wholly outside them.
		Rect clip = canvas.getClipBounds();

		// Themes that support the puzzle type colour each cell by its area; other types get one
		// flat background colour.
		if (theme.isSupported(puzzle.getPuzzleType()))
			drawAreaBackgrounds(canvas, clip);
		else
			drawBackground(canvas);

		// Extra regions are painted over the base colours but beneath every layer that follows.
		drawExtraRegions(canvas, clip);

		// A solved or paused puzzle skips the candidate tint and the marked cell; only an
		// unsolved, unpaused puzzle gets them.
		if (puzzle.isSolved())
			drawSolvedBackground(canvas);
		else if (paused)
			drawPausedBackground(canvas);
		else {
			drawCandidates(canvas, clip);
			drawMarkedCell(canvas);
		}

		// Errors are skipped in preview and when the puzzle reports none.
		if (!preview && puzzle.hasErrors())
			drawErrors(canvas, clip);

		// Must run before drawCells: its fills sit beneath the digits, and drawCell reads the
		// show*Candidates flags it sets.
		if (GameConfig.hasPuzzleData())
			drawHighlights(canvas);

		// digitDrawn tells drawCells to leave the hint cell alone, so it is cleared only after the
		// cells are drawn.
		drawCells(canvas, clip);
		// One-shot flags are cleared so the next frame shows nothing from this hint unless
		// drawHighlights sets them again.
		digitDrawn = false;
		showPositiveCandidates = false;
		showNegativeCandidates = false;
		// Grid and area lines come after the cell contents so they stay on top of fills and
		// candidates.
		drawGrid(canvas);

		drawAreaBorders(canvas, clip);

		// The outer border uses whole-view coordinates from getMeasuredWidth, so the grid
		// translate is undone first.
		canvas.restore();

		drawBorder(canvas);

		// Outlines need a primary list, a current hint and at least one flag from drawHighlights.
		// They are drawn above everything under a fresh translate and clip, and the clip bounds
		// from above still apply.
		if (primaryHints != null)
			if (GameConfig.currentHint != null)
				if (drawPrimaryHints || drawSecondaryHints) {
					canvas.save();
					canvas.translate(offsetX, offsetY);
					canvas.clipRect(0, 0, cellWidth * size, cellHeight * size);
					if (drawPrimaryHints)
						drawHintBorders(canvas, clip, theme.getPrimaryHintPaint(), primaryHints);
					if (drawSecondaryHints)
						drawHintBorders(canvas, clip, theme.getSecondaryHintPaint(),
								secondaryHints);
					canvas.restore();
					// Flags are cleared once used. A list saved by the 11 to 14 swap goes back
					// into primaryHints so the next set_* call and frame see the original.
					drawSecondaryHints = false;
					drawPrimaryHints = false;
					if (savedHints != null)
						primaryHints = savedHints;
				}
		// Set by the chain branches of drawHighlights; links are drawn last so they cross over
		// fills and digits.
		if (drawChainLinks) {
			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.clipRect(0, 0, cellWidth * size, cellHeight * size);

			// solverStep caps how many links of GameConfig.chain are drawn. Link i
			// joins entry i-1 to entry i, so level 3 draws at most two links. The size check stops
			// at the end of a shorter list.
			for (int i = 1; i < GameConfig.solverStep; i++)
				if (i < GameConfig.chain.size())
					drawSingleConnection(canvas, GameConfig.chain.get(i-1).cell,
							GameConfig.chain.get(i).cell, theme.getSingleLinkPaint());

			// Arrowheads go on the same pairs as the lines above, and they land at the ends of
			// drawSingleConnection's offset lines.
			for (int i = 1; i < GameConfig.solverStep; i++)
				if (i < GameConfig.chain.size())
					drawDoubleConnection(canvas, GameConfig.chain.get(i-1).cell,
							GameConfig.chain.get(i).cell, theme.getDoubleLinkPaint());
			canvas.restore();
			// Cleared so the links do not show on a later frame once the hint has changed.
			drawChainLinks = false;
		}

	}

	/**
	 * The same size goes to the value paint and to both clue paints, so solved values and clues
	 * match. Before any theme is set the call does nothing.
	 */
	private void updateTextSize() {
		if (theme != null) {
			theme.getValuePaint().setTextSize(textSize);
			theme.getCluePaint(true).setTextSize(textSize);
			theme.getCluePaint(false).setTextSize(textSize);
		}
	}

	/**
	 * Takes the final view size. Example: 400 x 400 with 10 px padding per side and size 9 gives
	 * free space 380, cellWidth about 42.2 and textSize about 33.8.
	 */
	private void layoutCells(int w, int h) {
		setMeasuredDimension(w, h);

		// available space for cells
		int availW = w - getPaddingLeft() - getPaddingRight();
		int availH = h - getPaddingTop() - getPaddingBottom();

		// Float division keeps fractional cell sizes, so the grid fills the free space with no
		// leftover pixels.
		cellWidth = (float) availW / size;
		cellHeight = (float) availH / size;

		offsetX = getPaddingLeft();
		offsetY = getPaddingTop();

		// Text fills 80% of the smaller cell side so digits fit in cells that are not square.
		textSize = Math.min(cellWidth, cellHeight) * 0.8f;
		updateTextSize();
		computeBaseline();

		// The renderer needs the new cell size before the next draw, since it lays candidates out
		// within one cell.
		valuesRenderer.setSize(cellWidth, cellHeight);
	}

	/**
	 * Centres the glyph height inside a cell. ascent is negative, so -ascent - descent is the text
	 * height.
	 */
	private void computeBaseline() {
		Paint.FontMetrics fontMetrics = theme.getValuePaint().getFontMetrics();
		float fontHeight = (-fontMetrics.ascent - fontMetrics.descent);
		// Equal to (cellHeight + fontHeight) / 2 plus half a pixel. Example: cellHeight 40 and
		// fontHeight 24 give 40 - 8 + 0.5 = 32.5.
		baseline = cellHeight - (cellHeight - fontHeight) / 2 + 0.5f;
	}

	/**
	 * Expects the canvas already moved to the cell. The clip makes drawColor fill only that cell,
	 * and the caller's save and restore remove the clip.
	 */
	private void drawAreaBackground(Canvas canvas, int row, int col) {
		int colorCode = puzzle.getAreaColor(row, col);
		int color = theme.getAreaColor(colorCode, puzzle.getNumberOfAreaColors());
		canvas.clipRect(0, 0, cellWidth, cellHeight);
		canvas.drawColor(color);
	}

	/**
	 * A cell is skipped only when its band lies fully outside the clip, so cells that touch the
	 * clip edge are still painted.
	 */
	private void drawAreaBackgrounds(Canvas canvas, Rect clip) {
		for (int row = 0; row < size; row++) {
			float y = row * cellHeight;
			if (y > clip.bottom || y + cellHeight < clip.top)
				continue;

			for (int col = 0; col < size; col++) {
				float x = col * cellWidth;
				if (x > clip.right || x + cellWidth < clip.left)
					continue;

				canvas.save();
				canvas.translate(x, y);
				drawAreaBackground(canvas, row, col);
				canvas.restore();
			}
		}
	}

	/**
	 * Fills the whole clipped grid with one colour when the theme has no area colours for this
	 * puzzle type.
	 */
	private void drawBackground(Canvas canvas) {
		canvas.drawColor(theme.getBackgroundColor());
	}

	/**
	 * The drawable is stretched to the grid size, rounded to whole pixels, and covers the area
	 * colours.
	 */
	private void drawSolvedBackground(Canvas canvas) {
		Drawable background = theme.getSolvedBackground();
		background.setBounds(0, 0, Math.round(size * cellWidth),
				Math.round(size * cellHeight));
		background.draw(canvas);
	}

	/**
	 * Draws three error marks: a circle on each cell in a region conflict, a line between each
	 * conflicting pair, and a cross on each cell whose value is wrong.
	 */
	private void drawErrors(Canvas canvas, Rect clip) {
		Paint paint = theme.getErrorPaint();

		// Marks use 40% of the smaller cell side, so a circle spans 80% of the cell.
		float r = Math.min(cellWidth, cellHeight) * 0.4f;

		float x;
		float y;

		// círculo vermello na casa cos erros
		HashSet<RegionError> regionErrors = puzzle.getRegionErrors();
		// Only cells inside the clip are circled, using the same culling test as the other loops.
		for (Position p : positionsOfErrors(regionErrors)) {
			x = p.col * cellWidth;
			if (x > clip.right || x + cellWidth < clip.left)
				continue;
			y = p.row * cellHeight;
			if (y > clip.bottom || y + cellHeight < clip.top)
				continue;

			canvas.drawCircle(x + cellWidth / 2, y + cellHeight / 2, r, paint);
		}

		// debuxar unha liña que conecte as dúas casas que teñen problemas de
		// repetición
		for (RegionError re : regionErrors) {
			// Lines join cell centres and are then cut back by r at each end so they start and
			// stop at the circle edges.
			float x1 = re.p1.col * cellWidth + cellWidth / 2;
			float y1 = re.p1.row * cellHeight + cellHeight / 2;

			float x2 = re.p2.col * cellWidth + cellWidth / 2;
			float y2 = re.p2.row * cellHeight + cellHeight / 2;

			// Same column: delta is r signed toward p2. Example: rows 1 and 4, cellHeight 40, r 16
			// give centres 60 and 180, trimmed to 76 and 164.
			if (x1 == x2) {
				// same column
				float dy = y2 - y1;
				float delta = dy * (r / Math.abs(dy));
				y1 += delta;
				y2 -= delta;

			} else if (y1 == y2) {
				// same row
				float dx = x2 - x1;
				float delta = dx * (r / Math.abs(dx));
				x1 += delta;
				x2 -= delta;

			} else {
				// Diagonal pair: the direction vector is scaled to length r and then moved in from
				// both ends.
				float dx = x2 - x1;
				float dy = y2 - y1;

				float len = (float) (r / Math.sqrt(dx * dx + dy * dy));
				dx *= len;
				dy *= len;
				x1 += dx;
				y1 += dy;
				x2 -= dx;
				y2 -= dy;
			}

			canvas.drawLine(x1, y1, x2, y2, paint);
		}

		// cruz nas celdas coa solución incorrecta
		for (Position p : puzzle.getCellErrors()) {
			x = p.col * cellWidth;
			if (x > clip.right || x + cellWidth < clip.left)
				continue;
			y = p.row * cellHeight;
			if (y > clip.bottom || y + cellHeight < clip.top)
				continue;

			// Each end point is r / sqrt(2) from the centre on both axes, so both strokes of the
			// cross reach the circle radius along the diagonals.
			canvas.drawLine(x + cellWidth / 2 - r / 1.4142135f, y + cellHeight
					/ 2 - r / 1.4142135f, x + cellWidth / 2 + r / 1.4142135f, y
					+ cellHeight / 2 + r / 1.4142135f, paint);
			canvas.drawLine(x + cellWidth / 2 + r / 1.4142135f, y + cellHeight
					/ 2 - r / 1.4142135f, x + cellWidth / 2 - r / 1.4142135f, y
					+ cellHeight / 2 + r / 1.4142135f, paint);

		}

	}

	/**
	 * Fills the whole cell with a paint chosen by puzzle type and the cell's region code; cells
	 * outside any extra region are left alone.
	 */
	private void drawExtraRegion(Canvas canvas, int row, int col) {

		if (puzzle.isExtraRegion(row, col)) {

			int colorCode = puzzle.getExtraRegionCode(row, col);
			canvas.drawRect(0, 0, cellWidth, cellHeight,
					theme.getExtraRegionPaint(puzzle.getPuzzleType(), colorCode));
		}
	}

	private void drawExtraRegions(Canvas canvas, Rect clip) {
		for (int row = 0; row < size; row++) {
			float y = row * cellHeight;
			if (y > clip.bottom || y + cellHeight < clip.top)
				continue;

			for (int col = 0; col < size; col++) {
				float x = col * cellWidth;
				if (x > clip.right || x + cellWidth < clip.left)
					continue;

				canvas.save();
				canvas.translate(x, y);

				drawExtraRegion(canvas, row, col);

				canvas.restore();
			}
		}
	}

	private void drawGrid(Canvas canvas) {
		Paint borderPaint = theme.getGridPaint();

		final float xMax = size * cellWidth;
		final float yMax = size * cellHeight;
		for (int i = 1; i < size; i++) {
			final float x = cellWidth * i;
			final float y = cellHeight * i;

			canvas.drawLine(0, y, xMax, y, borderPaint);
			canvas.drawLine(x, 0, x, yMax, borderPaint);
		}
	}

	/**
	 * Does nothing with no highlighted digit or in NEVER mode. Otherwise each visible cell whose
	 * value set holds the digit is passed on with its value count.
	 */
	private void drawCandidates(Canvas canvas, Rect clip) {
		if (highlightedDigit == null)
			return;

		if (theme.getHighlightMode() == CandidateMode.NEVER)
			return;

		for (int row = 0; row < size; row++) {
			float y = row * cellHeight;
			if ((y > clip.bottom) || (y + cellHeight < clip.top))
				continue;

			for (int col = 0; col < size; col++) {
				float x = col * cellWidth;
				if ((x > clip.right) || (x + cellWidth < clip.left))
					continue;

				ValueSet vs = puzzle.getValues(row, col);
				if (vs.contains(highlightedDigit))
					drawCandidateCell(canvas, vs.size(), x, y);
			}
		}
	}

	/**
	 * Here size is the cell's value count, not the grid size. ONLY_SINGLE_VALUES mode tints only
	 * cells that hold one value.
	 */
	private void drawCandidateCell(Canvas canvas, int size, float x, float y) {
		if (size != 1 && theme.getHighlightMode() == CandidateMode.ONLY_SINGLE_VALUES)
			return;

		canvas.save();
		canvas.translate(x, y);
		canvas.clipRect(0, 0, cellWidth, cellHeight);
		// One value means the digit is placed, so it gets the single-value colour; otherwise the
		// cell only has the digit as a candidate.
		canvas.drawColor(size == 1 ? theme.getSingleValueColor() : theme.getMultipleValuesColor());
		canvas.restore();
	}

	/**
	 * Does nothing when no cell is marked. A clue cell gets its own marked paint so it can look
	 * different from an editable cell.
	 */
	private void drawMarkedCell(Canvas canvas) {
		if (markedPosition == null)
			return;

		canvas.save();
		canvas.translate(markedPosition.col * cellWidth, markedPosition.row
				* cellHeight);

		boolean clue = puzzle.isClue(markedPosition.row, markedPosition.col);
		Paint markedCellPaint = clue ? theme.getMarkedCluePaint() : theme.getMarkedCellPaint();

		canvas.clipRect(0, 0, cellWidth, cellHeight);
		canvas.drawPaint(markedCellPaint);
		canvas.restore();
	}

	/**
	 * The rounded rectangle is inset by half the stroke width so the whole stroke stays inside the
	 * view; the corner radius is the theme density.
	 */
	private void drawBorder(Canvas canvas) {
		Paint borderPaint = theme.getCandidatePaint();
		float roundRadius = theme.getDensity();
		float borderWidth = borderPaint.getStrokeWidth();

		RectF borderRect = new RectF(borderWidth / 2, borderWidth / 2,
				getMeasuredWidth() - borderWidth / 2, getMeasuredHeight()
						- borderWidth / 2);
		canvas.drawRoundRect(borderRect, roundRadius, roundRadius, borderPaint);
	}

	private void drawPausedBackground(Canvas canvas) {
		Drawable pauseBg = theme.getPausedBackground();
		pauseBg.setBounds(0, 0, Math.round(size * cellWidth), Math
				.round(size * cellHeight));
		pauseBg.draw(canvas);
	}

	/**
	 * Outlines the joined shape of the listed cells. An edge is drawn only where the cell beside
	 * it is not listed, so shared inner edges are dropped.
	 */
	private void drawHintBorders(Canvas canvas, Rect clip, Paint paint,
			ArrayList<float[]> cells) {
		// Lines are stretched by half the stroke width at both ends so the corners meet with no
		// notch.
		float paintWidth = paint.getStrokeWidth() / 2;

		// listed controla que bordes debuxar
		int[][] listed = new int[size][size];

		// Entries are {col, row}, so index 1 is the row. Every entry must lie inside the grid or
		// the array lookup throws.
		for (int k = 0; k < cells.size(); k++) {
			listed[(int) cells.get(k)[1]][(int) cells.get(k)[0]] = 1;
		}
		
		// Bottom and right tests compare with 8, the last index on a nine-cell side, so those
		// outer edges are always drawn.
		for (int k = 0; k < cells.size(); k++) {
			int row = (int) cells.get(k)[1];
			int col = (int) cells.get(k)[0];
			float y1 = row * cellHeight;
			if (y1 > clip.bottom || y1 + cellHeight < clip.top)
				continue;

			float x1 = col * cellWidth;
			if (x1 > clip.right || x1 + cellWidth < clip.left)
				continue;
			// liña superior
			if (row == 0 || (row > 0 && listed[row][col] != listed[row - 1][col]))
				canvas.drawLine(x1 - paintWidth, y1, x1 + cellWidth
						+ paintWidth, y1, paint);

			// liña esquerda
			if (col == 0 || (col > 0 && listed[row][col] != listed[row][col - 1]))
				canvas.drawLine(x1, y1 - paintWidth, x1, y1 + cellHeight
						+ paintWidth, paint);
			// liña inferior
			if (row == 8 || (row < 8 && listed[row][col] != listed[row + 1][col]))
				canvas.drawLine(x1 - paintWidth, y1 + cellHeight, x1
						+ cellWidth + paintWidth, y1 + cellHeight, paint);
			// liña dereita
			if ((col == 8) || (((col < 8) && (listed[row][col] != listed[row][col + 1]))))
				canvas.drawLine(x1 + cellWidth, y1 - paintWidth, x1 + cellWidth,
						y1 + cellHeight + paintWidth, paint);

		}
	}

	/**
	 * Draws a heavier line wherever two neighbouring cells have different area codes. Only each
	 * cell's top and left edge are checked, so every inner edge is tested once and outer edges are
	 * left to drawBorder.
	 */
	private void drawAreaBorders(Canvas canvas, Rect clip) {
		Paint borderPaint = theme.getAreaBorderPaint();

		for (int row = 0; row < size; row++) {
			float y = row * cellHeight;
			if ((y > clip.bottom) || (y + cellHeight < clip.top))
				continue;

			for (int col = 0; col < size; col++) {
				float x = col * cellWidth;
				if ((x > clip.right) || (x + cellWidth < clip.left))
					continue;

				if (row > 0
						&& (puzzle.getAreaCode(row, col) != puzzle.getAreaCode(
								row - 1, col)))
					canvas.drawLine(x, y, x + cellWidth, y, borderPaint);
				if (col > 0
						&& (puzzle.getAreaCode(row, col) != puzzle.getAreaCode(
								row, col - 1)))
					canvas.drawLine(x, y, x, y + cellHeight, borderPaint);
			}
		}
	}

	// debuxa o contido dunha celda
	private void drawCell(Canvas canvas, int row, int col) {
		// Order of cases: an empty cell may show needed marks first. Then preview shows clues
		// only, a single value shows its symbol, and any other cell shows candidates and hint
		// overlays.
		ValueSet vs = puzzle.getValues(row, col);
		// An empty cell shows its remaining marks only when it is listed in
		// GameConfig.neededMarks. Drawing then carries on into the branches below.
		if (vs.isEmpty() ) {
			// With no needed-marks list an empty cell shows nothing and the method ends here.
			if (GameConfig.neededMarks == null)
				return;
			for (int i = 0; i < GameConfig.neededMarks.size(); i++)
				if ((row == GameConfig.neededMarks.get(i).row)
						&& (col == GameConfig.neededMarks.get(i).col)) {
					valuesRenderer.drawValues(canvas, puzzle
							.getValuesMarksRemain(GameConfig.neededMarks
									.get(i)));
					break;
				}
		}				

		// In preview only clues are drawn, and hintCounter picks every third one to show "?" in
		// place of its symbol.
		if (preview && !puzzle.isSolved()) {
			if (puzzle.isClue(row, col)) {
				boolean drawDigit = (hintCounter++ % 3) != 0;
				canvas.drawText(drawDigit ? String.valueOf(theme.getSymbolAt(vs
						.nextValue(0))) : "?", cellWidth / 2, baseline, theme
						.getCluePaint(preview));
			}
		} else if (vs.size() == 1) {
			// The theme maps the zero-based value to the symbol shown, so symbols can differ from
			// plain digits.
			String s = String.valueOf(theme.getSymbolAt(vs.nextValue(0)));

			// Clues and solved values use different paints; the clue paint also depends on
			// preview.
			Paint p = puzzle.isClue(row, col) ? theme.getCluePaint(preview) : theme.getValuePaint();
			canvas.drawText(s, cellWidth / 2, baseline, p);
		} else {
			// With puzzle data, overlay lists take priority in a set order: wrongMarks, then
			// neededMarks, then the candidates of the current hint.
			if(GameConfig.hasPuzzleData()){

				// The trivial-solution cell skips its normal candidates because drawHighlights
				// writes that cell's digit itself.
				if ((GameConfig.trivialSolution == null)
						|| (row != GameConfig.trivialSolution.row || col != GameConfig.trivialSolution.col))
					valuesRenderer.drawValuesQuick(canvas, vs);

				// Wrong marks hide every other overlay, drawing only the wrong values of a listed
				// cell as error values.
				if (GameConfig.wrongMarks == null) {
					// Needed marks come next and show the marks still left in a listed cell.
					if (GameConfig.neededMarks == null) {
						// Hint candidates are drawn only in frames where drawHighlights set one of
						// the show flags.
						if ((showNegativeCandidates || showPositiveCandidates)) {

							// Forcing chains check only the first solverStep entries, so
							// candidates appear one step at a time as the level rises.
							if (GameConfig.currentHint instanceof ForcingChainHint) {
								// double chain
								if (showPositiveCandidates && showNegativeCandidates) {
									// For double chains the first solverStep entries are
									// checked without a break, so a cell that appears several
									// times in the chain gets each of its entries drawn.
									for (int i = 0; i < GameConfig.solverStep; i++) {
										// debuxar candidatos positivos
										if (i < multiPositions.size())
											if ((row == multiPositions.get(i).row)
													&& (col == multiPositions.get(i).col))
												valuesRenderer.drawValues(
														canvas, markedValueSets
																.get(i));
										// e negativos
										if (i < positions.size())
											if ((row == positions.get(i).row)
													&& (col == positions
															.get(i).col))
												valuesRenderer.drawErrorValues(
														canvas,
														candidateValueSets
																.get(i));

									}

								} else {
									// One flag alone draws only that kind of candidate, for
									// entries up to solverStep.
									if (showPositiveCandidates)
										for (int i = 0; i < GameConfig.solverStep; i++) {
											if (i < multiPositions.size())
												if ((row == multiPositions.get(i).row)
														&& (col == multiPositions.get(i).col))
													valuesRenderer.drawValues(
															canvas, markedValueSets
																	.get(i));
										}

									if (showNegativeCandidates)
										for (int i = 0; i < GameConfig.solverStep; i++) {
											if (i < positions.size())
												if ((row == positions.get(i).row)
														&& (col == positions.get(i).col))
													valuesRenderer.drawErrorValues(
															canvas,
															candidateValueSets
																	.get(i));
										}
								}

							} else {
								// Other hints take the first entry that matches this cell and
								// stop. All entries are shown at once, with no solverStep limit.
								if (showPositiveCandidates)
									for (int i = 0; i < multiPositions.size(); i++) {
										if (((row == multiPositions.get(i).row) && (col == multiPositions
												.get(i).col))) {
											valuesRenderer.drawValues(
													canvas, markedValueSets
															.get(i));
											break;
										}
									}

								if (showNegativeCandidates)
									for (int i = 0; i < positions.size(); i++) {
										if (((row == positions.get(i).row) && (col) == positions
												.get(i).col)) {
											valuesRenderer
													.drawErrorValues(
															canvas,
															candidateValueSets
																	.get(i));
											break;
										}
									}

							}
						}
					} else {
						// The first matching needed-mark entry supplies the remaining marks for
						// this cell.
						for (int i = 0; i < GameConfig.neededMarks
								.size(); i++)
							if ((row == GameConfig.neededMarks
									.get(i).row)
									&& (col == GameConfig.neededMarks
											.get(i).col)) {
								valuesRenderer.drawValues(canvas, puzzle
										.getValuesMarksRemain(GameConfig.neededMarks
												.get(i)));
								break;
							}
					}
				} else {
					// The first matching wrong-mark entry supplies the wrong values, drawn in
					// error style.
					for (int i = 0; i < GameConfig.wrongMarks.size(); i++)
						if ((row == GameConfig.wrongMarks.get(i).row)
								&& (col == GameConfig.wrongMarks.get(i).col)) {
							valuesRenderer.drawErrorValues(canvas, puzzle
									.getValuesMarksWrong(GameConfig.wrongMarks
											.get(i)));
							break;
						}
				}

			}
			else
				valuesRenderer.drawValuesQuick(canvas, vs);
    }}

	/**
	 * Resets the preview clue counter, then draws every visible cell in its own translated frame.
	 */
	private void drawCells(Canvas canvas, Rect clip) {
		hintCounter = 0;

		for (int row = 0; row < size; row++) {
			float y = row * cellHeight;
			if ((y > clip.bottom) || (y + cellHeight < clip.top))
				continue;

			for (int col = 0; col < size; col++) {
				float x = col * cellWidth;
				if ((x > clip.right) || (x + cellWidth < clip.left))
					continue;

				// drawCell works in cell-local coordinates, so each cell is drawn inside its own
				// save and restore.
				canvas.save();
				canvas.translate(x, y);
				// se a ultima cousa que se debuxou e o numero non volvas a
				// debuxar
				if (!digitDrawn
						|| (GameConfig.currentHint.getCell().getColumn() != col)
						|| (GameConfig.currentHint.getCell().getRow() != row))
					drawCell(canvas, row, col);
				canvas.restore();

			}
		}
	}

	/**
	 * Fills the whole cell of the current hint with the highlight paint, in grid coordinates.
	 */
	public void drawCursor(Canvas canvas) {

		// Requires GameConfig.currentHint to be non-null.
		canvas.drawRect(GameConfig.currentHint.getCell().getColumn() * cellWidth,
				GameConfig.currentHint.getCell().getRow() * cellHeight,
				GameConfig.currentHint.getCell().getColumn() * cellWidth + cellWidth,
				GameConfig.currentHint.getCell().getRow() * cellHeight + cellHeight,
				theme.getHighlightPaint());
	}

	/**
	 * Maps a touch to a cell. Slack lets touches just outside the grid select the edge cell, and
	 * anything further out gives null.
	 */
	public Position findPosition(float x, float y, float relativeSlack,
			float maxSlack) {
		if (puzzle == null)
			return null;

		x -= offsetX;
		// Slack is the smaller of maxSlack and a share of the cell. Example: cellWidth 40,
		// relativeSlack 0.5 and maxSlack 10 give 10 px.
		float slackX = Math.min(maxSlack, cellWidth * relativeSlack);
		if ((x < -slackX)
				|| (x >= size * cellWidth + slackX))
			return null;

		y -= offsetY;
		float slackY = Math.min(maxSlack, cellHeight * relativeSlack);
		if ((y < -slackY)
				|| (y >= size * cellHeight + slackY))
			return null;

		// Clamping puts touches inside the slack on edge cells. With width 40 and size 9, x = -5
		// floors to -1 and becomes column 0, and x = 365 gives 9, which becomes 8.
		int col = Math.max(0, Math.min(size - 1, (int) Math.floor(x
				/ cellWidth)));
		int row = Math.max(0, Math.min(size - 1, (int) Math.floor(y
				/ cellHeight)));

		return new Position(row, col);
	}

	/**
	 * Returns the centre in view coordinates, padding offset included, unlike the drawing code,
	 * which uses grid coordinates.
	 */
	public PointF getCellCenter(Position position) {
		float x = position.col * cellWidth + cellWidth / 2 + offsetX;
		float y = position.row * cellHeight + cellHeight / 2 + offsetY;
		return new PointF(x, y);
	}

	/**
	 * Collects open cells (value 0) of the given units that have an entry in map. Each unit has
	 * nine cells, and a cell in two units is added twice.
	 */
	public ArrayList<Cell> collectOpenCells(ArrayList<Board.Unit> regionsSet,
			Map<Cell, BitSet> map) {
		ArrayList<Cell> temp = new ArrayList<Cell>();
		for (int i = 0; i < regionsSet.size(); i++) {
			for (int j = 0; j < 9; j++) {
				if (regionsSet.get(i).getCell(j).getValue() == 0)
					if (bitSetToValueSet(map.get(regionsSet.get(i).getCell(j)))!=null)
						temp.add(regionsSet.get(i).getCell(j));
			}	
		}

		return temp;
	}

	/**
	 * Maps bits 1 to 9 to values 0 to 8; bit 0 and bits above 9 are ignored. Example: bits {2, 5}
	 * give values {1, 4}. A null input gives null, and an empty set gives an empty ValueSet.
	 */
	public ValueSet bitSetToValueSet(BitSet bits) {
		ValueSet set=null;
		if (bits != null) {
			set = new ValueSet();
			for (int i = 1; i < 10; i++)
				if (bits.get(i))
					set.add(i - 1);
		}
		return set;
	}

	/**
	 * Builds the {col, row} cells of a hint area from a start position made by computeHintPosition
	 * with the same code. Unknown codes give an empty list.
	 */
	public ArrayList<float[]> createHintPositions(int hintType,
			Position selectedPosition) {
		ArrayList<float[]> hints = new ArrayList<float[]>();

		switch (hintType) {
		// Codes 0 and 4 give the 3 x 3 block whose top-left cell is the start.
		case 0:
			for (int col = 0; col < 3; col++)
				for (int row = 0; row < 3; row++)
					hints.add(new float[] { selectedPosition.col + col,
							selectedPosition.row + row });
			break;

		// Code 1 gives the nine cells of the start column, going down; code 2 gives the start row,
		// going right.
		case 1: {
			for (int row = 0; row < 9; row++)
				hints.add(new float[] {selectedPosition.col, selectedPosition.row + row});
			break;
			}

		case 2:
			for (int col = 0; col < 9; col++)
				hints.add(new float[] { selectedPosition.col + col,
						selectedPosition.row });

			break;
		// diagonal
		case 3:
			int val = selectedPosition.row == 0 ? 1 : -1;
			for (int col = 0; col < 9; col++)
				hints.add(new float[] { selectedPosition.col + col,
						selectedPosition.row + col*val });
			break;

		case 4:
			for (int col = 0; col < 3; col++)
				for (int row = 0; row < 3; row++)
					hints.add(new float[] { selectedPosition.col + col,
							selectedPosition.row + row });
			break;

		// Code 5 gives a block unless the start is on row 8, in which case it walks up the
		// diagonal from (8, col).
		case 5: {

			if (selectedPosition.row != 8) {
				for (int col = 0; col < 3; col++)
					for (int row = 0; row < 3; row++)
						hints.add(new float[] { selectedPosition.col + col,
								selectedPosition.row + row });
			} else {
				for (int col = 0; col < 9; col++)
					hints.add(new float[] { selectedPosition.col + col,
							selectedPosition.row - col });
			}
			break;
		}
		// Code 6 gives nine cells three apart on both axes; with the start from
		// computeHintPosition these are the cells at the same spot within each 3 x 3 block.
		case 6: {
			for (int col = 0; col < 3; col++)
				for (int row = 0; row < 3; row++)
					hints.add(new float[] { selectedPosition.col + col * 3,
							selectedPosition.row + row * 3 });
			break;
		}
		// Code 7 reads row start.row of positionGrid; the start column is ignored.
		case 7: {
			// enche coordenadas da fila indicada da matriz GameConfig.positionGrid
			int index = selectedPosition.row;
			for (int count = 0; count < 9; count++) {
				hints.add(new float[] { GameConfig.positionGrid[index][count].col,
						GameConfig.positionGrid[index][count].row });

			}
			break;
		}
		// Code 8 gives the same three-apart pattern as code 6, listed in row-major order.
		case 8: {
			for (int col = 0; col < 9; col++)
				hints.add(new float[] { selectedPosition.col + (col % 3) * 3,
						selectedPosition.row + (col / 3) * 3 });
			break;
		}
		// Code 9 is a fixed set of nine cells, and the start is ignored.
		case 9: {
			hints.add(new float[]{1,4});
			hints.add(new float[]{2,2});
			hints.add(new float[]{2,6});
			hints.add(new float[]{4,1});
			hints.add(new float[]{4,4});
			hints.add(new float[]{4,7});
			hints.add(new float[]{6,2});
			hints.add(new float[]{6,6});
			hints.add(new float[]{7,4});
			break;
		}
		}

		return hints;
	}

	/**
	 * Works out from GameConfig.currentHint the start that createHintPositions needs for the same
	 * code, so the hint must be set first.
	 */
	public Position computeHintPosition(int hintType) {
		int col = 0;
		int row = 0;

		switch (hintType) {
		// Block origin: columns and rows 0-2, 3-5 and 6-8 map to 0, 3 and 6. Example: cell at row
		// 4, column 7 gives start (3, 6).
		case 0: {
			if (GameConfig.currentHint.getCell().getColumn() > 5)
				col = 6;
			else if (GameConfig.currentHint.getCell().getColumn() > 2)
				col = 3;
			else
				col = 0;

			if (GameConfig.currentHint.getCell().getRow() > 5)
				row = 6;
			else if (GameConfig.currentHint.getCell().getRow() > 2)
				row = 3;
			else
				row = 0;
			break;
		}

		case 1: {
			col = GameConfig.currentHint.getCell()
					.getColumn();
			row = 0;
			break;
		}

		case 2:
			row = GameConfig.currentHint.getCell().getRow();
			col = 0;
			break;
		// diagonal
		case 3: {
			// The first unit is cast to Board.XMarks; index 0 starts at row 0 and goes down, and
			// any other index starts at row 8 and goes up.
			if (((Board.XMarks)GameConfig.currentHint.getUnits()[0]).getIndex() == 0)
				row = 0;
			else
				row = 8;
			col = 0;
			break;
		}

		// Picks one of the blocks starting at 1 or 5 on each axis; cells below 4 use 1, the rest
		// use 5.
		case 4:
			if (GameConfig.currentHint.getCell().getColumn() < 4) {
				col = 1;
				if (GameConfig.currentHint.getCell().getRow() < 4)
					row=1;
				else
					row=5;
			} else {
				col = 5;
				if (GameConfig.currentHint.getCell().getRow() < 4)
					row=1;
				else
					row=5;
			}
			break;

		case 5: {
			// A cell whose row plus column equals 8 gets start (8, 0), the diagonal walk;
			// otherwise row alone chooses block (1, 1) or (5, 5).
			if (8 - GameConfig.currentHint.getCell().getRow() == GameConfig.currentHint.getCell()
					.getColumn()) {
				row = 8;
				col = 0;
			} else if (GameConfig.currentHint.getCell().getRow() < 4) {
				row=1;
				col=1;
			} else {
				row=5;
				col=5;
			}
			break;
		}
		// Position within the block. Example: cell at row 4, column 7 gives (1, 1), and code 6
		// then lists columns and rows 1, 4 and 7.
		case 6: {
			row = GameConfig.currentHint.getCell().getRow() % 3;
			col = GameConfig.currentHint.getCell().getColumn() % 3;
			break;
		}
		// Uses the index of a kind-7 unit holding the hint cell as both row and column, the same
		// (index, index) form set_positions_squiggly passes; the last match wins.
		case 7: {
			col = 0;
			row = 0;
			for (int i = 0; i < 9; i++)
				for (int j = 0; j < GameConfig.currentHint.getUnits().length; j++)
					if (GameConfig.currentHint.getUnits()[j].getKind() == 7
							&& GameConfig.currentHint.getUnits()[j].contains(
							GameConfig.currentHint.getCell())
							&& GameConfig.currentHint.getUnits()[j].contains(
									GameConfig.currentHint.getCell())) {
						row=GameConfig.currentHint.getUnits()[j].getIndex();
						col=row;
					}
			break;
		}

		// Codes 8 and 9 use fixed starts, and unknown codes fall back to (0, 0).
		case 8: {
			row = 1;
			col = 1;
			break;
		}
		case 9: {
			row = 4;
			col = 1;
			break;
		}
		default:
			row = 0;
			col = 0;
			break;
		}

		return new Position(row, col);
	}

	// highlight the selected number
	public void setHighlightedDigit(Integer digit) {
		// Any cell may hold the digit, so the whole view is redrawn, not single cells.
		if (highlightedDigit == digit)
			return;

		this.highlightedDigit = digit;
		invalidate();
	}

	/**
	 * Does nothing without a position or a puzzle. Floor and ceil widen the area to whole pixels
	 * so fractional cell edges are repainted too.
	 */
	public void invalidatePosition(Position position) {
		if (position == null || puzzle == null)
			return;

		float x = offsetX + position.col * cellWidth;
		float y = offsetY + position.row * cellHeight;
		invalidate((int) Math.floor(x), (int) Math.floor(y),
				(int) Math.ceil(x + cellWidth),
				(int) Math.ceil(y + cellHeight));
	}

	/**
	 * A position equal to the current one does nothing. Both the new and the old cell are
	 * invalidated so the old marking is erased.
	 */
	public void setMarkedPosition(Position markedPosition) {
		if (objectsEqual(markedPosition, this.markedPosition))
			return;

		invalidatePosition(markedPosition);
		invalidatePosition(this.markedPosition);
		this.markedPosition = markedPosition;
	}

	/**
	 * Draws a link from the edge of tempCell to the facing edge of nextCell. Links in opposite
	 * directions between the same two cells are shifted a quarter cell apart so they do not
	 * overlap.
	 */
	public void drawSingleConnection(Canvas canvas, Cell tempCell,
			Cell nextCell, Paint paint) {

		float y0 = 0;
		float y1 = 0;
		float x0 = 0;
		float x1 = 0;
		// movemento VERTICAL
		if (tempCell.getRow() < nextCell.getRow()) {
			// desde arriba
			y0 = tempCell.getRow() * cellHeight + cellHeight;
			y1 = nextCell.getRow() * cellHeight;

		} else if (tempCell.getRow() > nextCell.getRow()) {
			// Desde abaixo
			y0 = tempCell.getRow() * cellHeight;
			y1 = nextCell.getRow() * cellHeight + cellHeight;

		} else {

			// In the same row the line starts at mid-height and the horizontal block then shifts
			// it.
			y0 = tempCell.getRow() * cellHeight + cellHeight / 2;
			y1 = y0;
		}

		// movemento HORIZONTAL
		if (tempCell.getColumn() < nextCell.getColumn()) {
			// dende esquerda

			x0 = tempCell.getColumn() * cellWidth + cellWidth;
			x1 = nextCell.getColumn() * cellWidth;

			// Rightward links in one row move up a quarter cell and leftward ones move down.
			// Example: row 2, columns 3 to 6, cells 40 px: y 100 becomes 90, x runs 160 to 240.
			if (tempCell.getRow() == nextCell.getRow()) {
				y0 = y0 - cellHeight / 4;
				y1 = y1 - cellHeight / 4;
			}
		} else if (tempCell.getColumn() > nextCell.getColumn()) {
			// dende dereita
			x0 = tempCell.getColumn() * cellWidth;
			x1 = nextCell.getColumn() * cellWidth + cellWidth;

			if (tempCell.getRow() == nextCell.getRow()) {
				y0 = y0 + cellHeight / 4;
				y1 = y1 + cellHeight / 4;
			}

		} else {
			x0 = tempCell.getColumn() * cellWidth + cellWidth / 2;
			x1 = x0;

			// In one column, downward links move left a quarter cell and upward links move right.
			if (tempCell.getRow() < nextCell.getRow()) {
				// cara abaixo
				x0 = x0 - cellWidth / 4;
				x1 = x1 - cellWidth / 4;
			} else if (tempCell.getRow() > nextCell.getRow()) {
				// cara arriba
				x0 = x0 + cellWidth / 4;
				x1 = x1 + cellWidth / 4;
			}

		}

		canvas.drawLine(x0, y0, x1, y1, paint);

	}

	// debuxa a punta de frecha na celda de destino
	public void drawDoubleConnection(Canvas canvas, Cell tempCell,
			Cell nextCell, Paint paint) {

		// punta da frecha
		float x;
		float y;
		// extremos das dúas liñas
		float x1;
		float y1;
		float x2;
		float y2;
		// Puts a two-stroke arrowhead tip at the edge of nextCell facing tempCell. dCol and dRow
		// are tempCell minus nextCell, so dCol < -1 means the link comes from two or more columns
		// to the left.
		int dCol = tempCell.getColumn() - nextCell.getColumn();
		int dRow = tempCell.getRow() - nextCell.getRow();

		// Link going down: the tip is on the top edge of nextCell. It sits at a side corner when
		// the columns differ by two or more.
		if (tempCell.getRow() < nextCell.getRow()) {
			// cara abaixo
			y = nextCell.getRow() * cellHeight;
			// From far left the tip sits on the left corner; a long vertical drop (dRow <= -2)
			// gets a shorter arm set at a third of a cell.
			if (dCol < -1) {
				x = nextCell.getColumn() * cellWidth;
				if (dRow > -2) {
					x1 = x - cellWidth / 4;
					x2 = x - cellWidth / 4;
					y1 = y - cellHeight / 4;
					y2 = cellWidth / 4 + y;
				} else {
					x2 = x - cellWidth / 3;
					y1 = y - cellHeight / 3;
					y2 = y;
					x1 = x;
				}
			} else if (dCol <= 1) {
				// Near-vertical link: the tip is on the left or right edge for a one-column step.
				// Straight down, it is a quarter cell left of centre, the x that
				// drawSingleConnection uses for downward lines.
				if (dCol == -1)
					x = nextCell.getColumn() * cellWidth;
				else if (dCol == 1)
					x = nextCell.getColumn() * cellWidth + cellWidth;
				else
					x = nextCell.getColumn() * cellWidth + cellWidth / 2 - cellWidth / 4;
				y2 = y - cellHeight / 4;
				x1 = x - cellWidth / 4;
				x2 = x + cellWidth / 4;
				y1 = y2;
			} else {
				// From far right the tip sits on the right corner of the top edge, with the same
				// arm rules as the left case.
				x = nextCell.getColumn() * cellWidth + cellWidth;
				if (dRow > -2) {
					x1 = cellWidth / 4 + x;
					x2 = cellWidth / 4 + x;
					y1 = y - cellHeight / 4;
					y2 = cellWidth / 4 + y;
				} else {
					x2 = x + cellWidth / 3;
					y1 = y - cellHeight / 3;
					y2 = y;
					x1 = x;
				}
			}
		} else if (tempCell.getRow() > nextCell.getRow()) {
			// cara arriba
			y = nextCell.getRow() * cellHeight + cellHeight;
			// Link going up: the tip is on the bottom edge of nextCell, and the dRow >= 2 cases
			// give the longer rise the third-of-a-cell arm.
			if (dCol < -1) {
				x = nextCell.getColumn() * cellWidth;
				if (dRow < 2) {
					x1 = x - cellWidth / 4;
					x2 = x - cellWidth / 4;
					y1 = y - cellHeight / 4;
					y2 = cellWidth / 4 + y;
				} else {
					x2 = x - cellWidth / 3;
					y1 = y + cellHeight / 3;
					y2 = y;
					x1 = x;
				}
			} else if (dCol <= 1) {
				// Straight up, the tip is a quarter cell right of centre to meet the upward line,
				// and both arms point back down below the tip.
				if (dCol == -1)
					x = nextCell.getColumn() * cellWidth;
				else if (dCol == 1)
					x = nextCell.getColumn() * cellWidth + cellWidth;
				else
					x = nextCell.getColumn() * cellWidth + cellWidth / 2 + cellWidth / 4;
				x2 = x + cellWidth / 4;
				y1 = cellHeight / 4 + y;
				x1 = x - cellWidth / 4;
				y2 = y1;
			} else {
				x = nextCell.getColumn() * cellWidth + cellWidth;
				if (dRow < 2) {
					x1 = cellWidth / 4 + x;
					x2 = cellWidth / 4 + x;
					y1 = y - cellHeight / 4;
					y2 = cellWidth / 4 + y;
				} else {
					x2 = x + cellWidth / 3;
					y1 = y + cellHeight / 3;
					y2 = y;
					x1 = x;
				}
			}
		} else {
			// mesma fila
			if (tempCell.getColumn() < nextCell.getColumn()) {
				// Same row, going right: the tip is on the left edge a quarter cell above centre,
				// where the shifted single line ends, with arms reaching back to the left.
				x = nextCell.getColumn() * cellWidth;
				y = nextCell.getRow() * cellHeight + cellHeight / 2 - cellHeight / 4;
				x2 = x - cellWidth / 4;
				y1 = y + cellHeight / 4;
				y2 = y - cellHeight / 4;
				x1 = x2;
			} else if (tempCell.getColumn() <= nextCell.getColumn()) {
				x = nextCell.getColumn() * cellWidth + cellWidth / 2;
				y = nextCell.getRow() * cellHeight + cellHeight / 2;
				y2 = y;
				y1 = y2;
				x2 = x;
				x1 = x2;
			} else {
				// Same row, going left: the tip is on the right edge a quarter cell below centre,
				// with arms reaching back to the right.
				x = nextCell.getColumn() * cellWidth + cellWidth;
				y = cellHeight / 4 + (nextCell.getRow() * cellHeight + cellHeight / 2);
				x2 = cellWidth / 4 + x;
				y1 = y + cellHeight / 4;
				y2 = y - cellHeight / 4;
				x1 = x2;
			}
		}

		// Both arms start at the tip, making a V that points the way the link runs.
		canvas.drawLine(x, y, x1, y1, paint);
		canvas.drawLine(x, y, x2, y2, paint);
	}

	/**
	 * @return the highlightedDigit
	 */
	public Integer getHighlightedDigit() {
		return highlightedDigit;
	}

	/**
	 * @return the markedPosition
	 */
	public Position getMarkedPosition() {
		return markedPosition;
	}

	/**
	 * @return the puzzle
	 */
	public MimevelPuzzle getPuzzle() {
		return puzzle;
	}

	/**
	 * Nothing is drawn until a puzzle is set.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Only the puzzle is checked here; the theme is already needed for layout.
		if (puzzle == null) {
			return;
		}

		drawPuzzle(canvas);
	}

	/**
	 * Picks a size and hands it to layoutCells, which also records it. The view stays square
	 * unless both sides are EXACTLY.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Used only when neither side has a limit.
		final int fallbackSize = 300;

		int maxAvailableWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxAvailableHeight = MeasureSpec.getSize(heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// EXACTLY width: an EXACTLY height is taken as given, an AT_MOST height is capped at the
		// width, and an unbounded height copies the width. Example: 480 EXACTLY by 800 AT_MOST
		// gives 480 x 480.
		if (widthMode == MeasureSpec.EXACTLY) {
			if (heightMode == MeasureSpec.EXACTLY) {
				layoutCells(maxAvailableWidth, maxAvailableHeight);
			} else if (heightMode == MeasureSpec.AT_MOST) {
				maxAvailableHeight = Math.min(maxAvailableWidth,
						maxAvailableHeight);
				layoutCells(maxAvailableWidth, maxAvailableHeight);
			} else {
				layoutCells(maxAvailableWidth, maxAvailableWidth);
			}
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// AT_MOST width with a bounded height uses the smaller side for both. Example: 500 and
			// 300 give 300 x 300.
			if (heightMode == MeasureSpec.EXACTLY
					|| heightMode == MeasureSpec.AT_MOST) {
				int maxAvailableDimension = Math.min(maxAvailableWidth,
						maxAvailableHeight);
				layoutCells(maxAvailableDimension, maxAvailableDimension);
			} else {
				layoutCells(maxAvailableWidth, maxAvailableWidth);
			}
		} else {
			// Unbounded width follows a bounded height; if neither side is bounded the fallback
			// square is used.
			if (heightMode == MeasureSpec.EXACTLY
					|| heightMode == MeasureSpec.AT_MOST) {
				layoutCells(maxAvailableHeight, maxAvailableHeight);
			} else {
				layoutCells(fallbackSize, fallbackSize);
			}
		}
	}

	// Debuxa as casas a resaltar
	public void drawHighlights(Canvas canvas) {

		// Draws the hint overlays for this frame. Fixed marks come first (wrong marks, then needed
		// marks, then a trivial solution), and only otherwise the current hint is drawn by type.
		// Higher solverStep values reveal more of the hint.
		canvas.save();
		// Cleared every frame so only the 11 to 14 swap below can hand a saved list to drawPuzzle.
		savedHints = null;

		// resalta todas as celdas en conflicto
		if (GameConfig.wrongMarks != null) {
			// Each cell with a wrong mark gets the highlight fill, and all other hint overlays are
			// skipped.
			for (int i = 0; i < GameConfig.wrongMarks.size(); i++) {
				canvas.drawRect(cellWidth * GameConfig.wrongMarks.get(i).col,
						GameConfig.wrongMarks.get(i).row * cellHeight,
						GameConfig.wrongMarks.get(i).col * cellWidth
								+ cellWidth,
								GameConfig.wrongMarks.get(i).row * cellHeight + cellHeight,
						 theme.getHighlightPaint());

			}
		} else {
			// Needed marks get the same fill and also stop the hint overlays.
			if(GameConfig.neededMarks!=null)
					for(int i=0;i<GameConfig.neededMarks.size();i++)
						canvas.drawRect(cellWidth * GameConfig.neededMarks.get(i).col,
							GameConfig.neededMarks.get(i).row * cellHeight,
							GameConfig.neededMarks.get(i).col * cellWidth
									+ cellWidth,
									GameConfig.neededMarks.get(i).row * cellHeight + cellHeight,
							 theme.getHighlightPaint());
			else{
						
			// The digit is nextValue(0) + 1 as plain text, not a theme symbol; drawCell skips that
			// cell's candidates so the two do not overlap.
			if (GameConfig.trivialSolution != null) {// celda seleccionada: debuxa o cadro e o seu numero
								canvas.drawRect(
										cellWidth * GameConfig.trivialSolution.col,
										GameConfig.trivialSolution.row * cellHeight,
										GameConfig.trivialSolution.col * cellWidth
												+ cellWidth,
												GameConfig.trivialSolution.row * cellHeight
														+ cellHeight, 
														 theme.getHighlightPaint());
								// debuxa texto selecionado
								canvas.drawText(
										String.valueOf(puzzle.getValues(
										GameConfig.trivialSolution.row,
										GameConfig.trivialSolution.col).nextValue(0) + 1),
										GameConfig.trivialSolution.col * cellWidth
												+ cellWidth / 2, 
												GameConfig.trivialSolution.row * cellHeight + baseline,
									theme.getValuePaint());

			} else if (!(GameConfig.currentHint.getRule().toString()
					.equals(StrategyNames.getInstance().fullHouse)))  {

								// A higher GameConfig.solverStep reveals more of the hint. In
								// the colour puzzle types the primary area is painted first and
								// the secondary over it; otherwise the order is reversed, and the
								// later paint sits on top.
								if (GameConfig.currentHint.getType() == 1) {

									if ((GameConfig.puzzleType == PuzzleType.STANDARD_COLOR)
											|| (GameConfig.puzzleType == PuzzleType.SQUIGGLY_COLOR)) {

										// Type 1, colour puzzles: the secondary area shows from
										// level 1, the primary area from level 2, and the cursor
										// with the digit from level 3.
										if (GameConfig.solverStep > 1) {
											drawHintPositions(canvas, theme.getHintAreaPaint(),
													primaryHints);
											drawPrimaryHints = true;
										}

										if (GameConfig.solverStep > 0)
											drawHintPositions(canvas, theme.getSecondaryHintAreaPaint(),
													secondaryHints);
									} else {
										if (GameConfig.solverStep > 0)
											drawHintPositions(canvas, theme.getSecondaryHintAreaPaint(),
													secondaryHints);
										if (GameConfig.solverStep > 1) {
											drawHintPositions(canvas, theme.getHintAreaPaint(),
													primaryHints);
											drawPrimaryHints = true;
										}
									}

									// cursor
									if (GameConfig.solverStep > 2) {
										// Once the digit is drawn, digitDrawn makes drawCells skip
										// the hint cell in this frame.
										drawCursor(canvas);
										drawCurrentDigit(canvas);
									}
									// Cells already holding the hint's digit are tinted at every
									// level.
									drawNumberHighlights(canvas);

								} else if (GameConfig.currentHint.getType() == 2) {
									if ((GameConfig.puzzleType == PuzzleType.STANDARD_COLOR)
											|| (GameConfig.puzzleType == PuzzleType.SQUIGGLY_COLOR)) {

										// Type 2 shows the primary area from level 1 and the
										// secondary from level 2, one level earlier than type 1.
										if (GameConfig.solverStep > 0) {
											drawHintPositions(canvas, theme.getHintAreaPaint(),
													primaryHints);
											drawPrimaryHints = true;
										}

										if (GameConfig.solverStep > 1)
											drawHintPositions(canvas, theme.getSecondaryHintAreaPaint(),
													secondaryHints);
									} else {
										if (GameConfig.solverStep > 1)
											drawHintPositions(canvas, theme.getSecondaryHintAreaPaint(),
													secondaryHints);
										if (GameConfig.solverStep > 0) {
											drawHintPositions(canvas, theme.getHintAreaPaint(),
													primaryHints);
											drawPrimaryHints = true;
										}
									}

									// cursor
									if (GameConfig.solverStep > 1) {
										// Type 2 shows the cursor and the digit from level 2.
										drawCursor(canvas);
										drawCurrentDigit(canvas);
									}
									drawNumberHighlights(canvas);

								} else if (GameConfig.currentHint.getType() == 22) {

									// Type 22 always shows its area; the cursor comes at level 1
									// and the digit at level 2.
									drawHintPositions(canvas, theme.getHintAreaPaint(), primaryHints);
									drawPrimaryHints = true;
									// cursor
									if (GameConfig.solverStep > 0)
										drawCursor(canvas);
									if (GameConfig.solverStep > 1)
										drawCurrentDigit(canvas);

								} else if (GameConfig.currentHint.getType() == 18
										|| GameConfig.currentHint.getType() == 19
										|| GameConfig.currentHint.getType() == 20
										|| GameConfig.currentHint.getType() == 21) {

									// Types 18 to 21: the area always shows. Level 1 highlights
									// the hint cells with their positive candidates, and level 2
									// fills the negative cells and shows their candidates.
									drawHintPositions(canvas, theme.getHintAreaPaint(), primaryHints);
									drawPrimaryHints = true;
									if (GameConfig.solverStep > 0) {

										for (int i = 0; i < ((SetHint) GameConfig.currentHint)
												.getCells().length; i++)
											drawCellRect(
													canvas,
													((SetHint) GameConfig.currentHint)
															.getCells()[i], theme.getHighlightPaint());
										// candidatos positivos en celdas resaltadas
										showPositiveCandidates = true;
									}
									if (GameConfig.solverStep > 1) {
										showNegativeCandidates = true;
										for (int i = 0; i < positions.size(); i++) {
											// A FILL paint in the primary hint colour is built
											// here so the cell is filled whatever style the
											// theme's primary paint has.
											Paint paint = new Paint();
											paint.setStyle(Paint.Style.FILL);
											paint.setColor(theme.getPrimaryHintPaint()
													.getColor());
											drawPositionRect(canvas, positions.get(i), paint);
										}
									}

								} else if (GameConfig.currentHint.getType() == 15
										|| GameConfig.currentHint.getType() == 16
										|| GameConfig.currentHint.getType() == 17) {
									// Types 15 to 17 follow the same steps as 18 to 21, each one
									// level later, and the area itself waits for level 1.
									if (GameConfig.solverStep > 0) {
										drawHintPositions(canvas, theme.getHintAreaPaint(),
												primaryHints);
										drawPrimaryHints = true;
									}

									if (GameConfig.solverStep > 1) {
										for (int i = 0; i < ((SetHint) GameConfig.currentHint)
												.getCells().length; i++)
											drawCellRect(
													canvas,
													((SetHint) GameConfig.currentHint)
															.getCells()[i], theme.getHighlightPaint());
										// candidatos positivos en celdas resaltadas
										showPositiveCandidates = true;
									}
									if (GameConfig.solverStep > 2) {
										showNegativeCandidates = true;
										for (int i = 0; i < positions.size(); i++) {
											Paint paint = new Paint();
											paint.setStyle(Paint.Style.FILL);
											paint.setColor(theme.getPrimaryHintPaint()
													.getColor());
											drawPositionRect(canvas, positions.get(i), paint);
										}
									}

								} else if (GameConfig.currentHint.getType() == 14
										|| GameConfig.currentHint.getType() == 13
										|| GameConfig.currentHint.getType() == 12
										|| GameConfig.currentHint.getType() == 11) {
									// Types 11 to 14 do nothing at level 0. At level 3 the
									// secondary cells take the primary role, so the outline drawn
									// by drawPuzzle goes around them.
									if (GameConfig.solverStep > 0) {
										drawPrimaryHints = true;
										if (GameConfig.solverStep > 2) {
											// os positivos
											savedHints = primaryHints;
											primaryHints = secondaryHints;
											drawHintPositions(canvas, theme.getHintAreaPaint(),
													primaryHints);
											showNegativeCandidates = true;

											for (int i = 0; i < positions.size(); i++) {
												Paint paint = new Paint();
												paint.setStyle(Paint.Style.FILL);
												paint.setColor(theme.getPrimaryHintPaint()
														.getColor());
												drawPositionRect(canvas, positions.get(i), paint);
											}
										} else {
											// os negativos
											savedHints = null;
											drawHintPositions(canvas, theme.getHintAreaPaint(),
													primaryHints);
										}

										// From level 2 the hint cells are highlighted and their
										// positive candidates shown.
										if (GameConfig.solverStep > 1) {

											for (int i = 0; i < ((SetHint) GameConfig.currentHint)
													.getCells().length; i++)
												drawCellRect(
														canvas,
														((SetHint) GameConfig.currentHint)
																.getCells()[i], theme.getHighlightPaint());
											// candidatos positivos en celdas resaltadas
											showPositiveCandidates = true;
										}

									}
								} else if (GameConfig.currentHint.getType() == 29
										|| GameConfig.currentHint.getType() == 30) {
									// Types 29 and 30: level 1 highlights the hint cells. Level 2
									// adds the area and colours the first hint cell with the
									// number paint, and level 3 fills the negative cells with both
									// candidate kinds.
									if (GameConfig.solverStep > 0) {

										if (GameConfig.solverStep > 1) {
											drawHintPositions(canvas, theme.getHintAreaPaint(),
													primaryHints);
											drawPrimaryHints = true;
										}

										for (int i = 0; i < ((SetHint) GameConfig.currentHint)
												.getCells().length; i++)
											drawCellRect(
													canvas,
													((SetHint) GameConfig.currentHint)
															.getCells()[i], theme.getHighlightPaint());

										if (GameConfig.solverStep > 1)
											drawCellRect(canvas, ((SetHint) GameConfig.currentHint)
															.getCells()[0], theme.getNumberHighlightPaint());
										if (GameConfig.solverStep > 2) {
											showNegativeCandidates = true;

											showPositiveCandidates = true;

											for (int i = 0; i < positions
													.size(); i++) {
												Paint paint = new Paint();
												paint.setStyle(Paint.Style.FILL);
												paint.setColor(theme.getPrimaryHintPaint()
														.getColor());
												drawPositionRect(canvas, positions.get(i), paint);
											}
										}
									}
								} else if (GameConfig.currentHint.getType() == 7
										|| GameConfig.currentHint.getType() == 8
										|| GameConfig.currentHint.getType() == 9
										|| GameConfig.currentHint.getType() == 10) {
									// Types 7 to 10: the area always shows, level 1 highlights the
									// hint cells with their positive candidates, and level 2 adds
									// negative candidates with no fill.
									drawHintPositions(canvas, theme.getHintAreaPaint(), primaryHints);
									drawPrimaryHints = true;

									if (GameConfig.solverStep > 0) {
										for (int i = 0; i < ((SetHint) GameConfig.currentHint)
												.getCells().length; i++)
											drawCellRect(
													canvas,
													((SetHint) GameConfig.currentHint)
															.getCells()[i], theme.getHighlightPaint());
										// candidatos positivos en celdas resaltadas
										showPositiveCandidates = true;
									}

									// resalta os candidatos negativos
									if (GameConfig.solverStep > 1) {
										showNegativeCandidates = true;

									}
								} else if (GameConfig.currentHint.getType() == 4
										|| GameConfig.currentHint.getType() == 3
										|| GameConfig.currentHint.getType() == 5
										|| GameConfig.currentHint.getType() == 6) {
									// Types 3 to 6: negative cells are filled from level 2 and
									// selectedCells are highlighted from level 1, drawn after the
									// fills so the highlight sits on top.
									drawHintPositions(canvas, theme.getHintAreaPaint(), primaryHints);
									drawPrimaryHints = true;

									if (GameConfig.solverStep > 1) {
										showNegativeCandidates = true;
										for (int i = 0; i < positions.size(); i++) {
											Paint paint = new Paint();
											paint.setStyle(Paint.Style.FILL);
											paint.setColor(theme.getPrimaryHintPaint()
													.getColor());
											drawPositionRect(canvas, positions.get(i), paint);
										}
									}

									if (GameConfig.solverStep > 0) {
										for (int i = 0; i < selectedCells.size(); i++)
											drawCellRect(canvas, selectedCells.get(i),
													theme.getHighlightPaint());
									}
								}
								else if (GameConfig.currentHint.getRule().toString()
										.equals(GameConfig.uniquePatternsName)) {
									// Unique patterns: level 1 highlights the hint cells. Level 2
									// adds positive candidates and a primary fill on
									// selectedCells; level 3 adds negative candidates, and for
									// unique rectangles the area and the negative fills too.
									if (GameConfig.solverStep > 0) {
										if (GameConfig.solverStep > 1)
											showPositiveCandidates = true;

										if (GameConfig.solverStep > 2) {
											showNegativeCandidates = true;
											if (GameConfig.currentHint instanceof UniqueRectangleHint) {
												drawHintPositions(canvas, theme.getHintAreaPaint(),
														primaryHints);
												drawPrimaryHints = true;
												for (int i = 0; i < positions.size(); i++) {
													Paint paint = new Paint();
													paint.setStyle(Paint.Style.FILL);
													paint.setColor(theme.getPrimaryHintPaint()
															.getColor());
													drawPositionRect(canvas, positions.get(i), paint);
												}

											}

										}

										for (int i = 0; i < ((SetHint) GameConfig.currentHint)
												.getCells().length; i++)
											drawCellRect(
													canvas,
													((SetHint) GameConfig.currentHint)
															.getCells()[i], theme.getHighlightPaint());
										if (GameConfig.solverStep > 1) {
											Paint paint = new Paint();
											paint.setStyle(Paint.Style.FILL);
											paint.setColor(theme.getPrimaryHintPaint()
													.getColor());
											for (int i = 0; i < selectedCells.size(); i++)
												drawCellRect(
														canvas,
														selectedCells.get(i),
														paint);
										}

									}
								}

								else if (GameConfig.currentHint instanceof ForcingChainHint)

								{

									// Forcing chains: from level 1 the chain entries up to
									// solverStep are shown with both kinds of candidates, and
									// drawPuzzle draws their links.
									if (GameConfig.solverStep > 0) {
										// debuxa todas as celdas da cadea
										showPositiveCandidates = true;
										showNegativeCandidates = true;

										// For chain hints, solverStep is the number of chain
										// entries shown. The last one shown, at index (level - 1)
										// mod list size, is filled with the primary hint colour.
										// The modulo keeps that index in range when the level
										// exceeds the list length, but chain must not be
										// empty.
										for (int i = 0; i < GameConfig.solverStep; i++) {
											if (i < GameConfig.chain.size())
												drawCellRect(canvas, GameConfig.chain.get(i).cell, theme.getHintAreaPaint());
										}
										Paint paint = new Paint();
										paint.setStyle(Paint.Style.FILL);
										paint.setColor(theme.getPrimaryHintPaint().getColor());
										drawCellRect(
												canvas,
												GameConfig.chain.get((GameConfig.solverStep - 1)
														% GameConfig.chain.size()).cell,
												paint);

										// The same cells are painted again with the primary hint
										// paint after the fills, so its marking sits on top.
										for (int i = 0; i < GameConfig.solverStep; i++) {
											if (i < GameConfig.chain.size())
												drawCellRect(canvas, GameConfig.chain.get(i).cell, theme.getPrimaryHintPaint());
										}

										drawChainLinks = true;
									}
								} else if (GameConfig.currentHint instanceof ChainHint) {

									// Plain chains draw the same cells and flags as forcing
									// chains; the two differ in drawCell, where only forcing
									// chains limit candidates by solverStep.
									if (GameConfig.solverStep > 0) {
										// debuxa todas as celdas da cadea
										showPositiveCandidates = true;
										showNegativeCandidates = true;
										for (int i = 0; i < GameConfig.solverStep; i++) {
											if (i < GameConfig.chain.size())
												drawCellRect(canvas, GameConfig.chain.get(i).cell, theme.getHintAreaPaint());
										}
										Paint paint = new Paint();
										paint.setStyle(Paint.Style.FILL);
										paint.setColor(theme.getPrimaryHintPaint().getColor());
										drawCellRect(
												canvas,
												GameConfig.chain.get((GameConfig.solverStep - 1)
														% GameConfig.chain.size()).cell,
												paint);
										for (int i = 0; i < GameConfig.solverStep; i++) {
											if (i < GameConfig.chain.size())
												drawCellRect(canvas, GameConfig.chain.get(i).cell, theme.getPrimaryHintPaint());
										}
										drawChainLinks = true;
									}
								}
							} else {
								// Full-house hints rebuild primaryHints from the first unit's kind
								// on every frame, replacing any list a set_* call left there.
								Position start = computeHintPosition(GameConfig.currentHint
										.getUnits()[0].getKind());
								primaryHints = createHintPositions(
										GameConfig.currentHint.getUnits()[0].getKind(), start);
								drawHintPositions(canvas, theme.getHintAreaPaint(), primaryHints);
								drawPrimaryHints = true;
								// cursor
								if (GameConfig.solverStep > 0)
									drawCursor(canvas);
								if (GameConfig.solverStep > 1)
									drawCurrentDigit(canvas);
							}
					}
		}
		// Restores the save made on entry; nothing in the method adds its own translate.
		canvas.restore();
	}

	/**
	 * Redraws only when the value changes.
	 */
	public void setPaused(boolean paused) {
		if (this.paused == paused)
			return;

		this.paused = paused;
		invalidate();
	}

	/**
	 * Redraws only when the value changes, since preview changes clue display and hides errors.
	 */
	public void setPreview(boolean preview) {
		if (this.preview == preview)
			return;

		this.preview = preview;
		invalidate();
	}

	/**
	 * size is 0 for a null puzzle. requestLayout is needed because cell sizes depend on the cells
	 * per side.
	 */
	public void setPuzzle(MimevelPuzzle puzzle) {
		this.puzzle = puzzle;
		this.size = puzzle == null ? 0 : puzzle.getSize();
		valuesRenderer.setAlpha(size);

		requestLayout();
		invalidate();
	}

	/**
	 * The theme must not be null. The padding array is read as left, top, right, bottom, the order
	 * setPadding takes.
	 */
	public void setTheme(PuzzleTheme theme) {
		this.theme = theme;
		updateTextSize();
		valuesRenderer.setPainter(theme);

		int[] padding = theme.getPadding();
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	// establece as celdas seleccionadas e os candidatos que se borran
	public void set_cells_aux_direct_hidden(ArrayList<Board.Unit> found_regions,
			Cell[] cellArray2, boolean unique,
			Map<Cell, BitSet> original_vectors) {

		// Fills selectedCells, positions and candidateValueSets. Open cells of found_regions whose
		// potentials match no cell of cellArray2 are selected, then the cellArray2 cells are added
		// after them.
		boolean flag;
		// collect open cells de found regions
		this.selectedCells = new ArrayList<Cell>();
		ArrayList<Cell> ordered_cells = this.collectOpenCells(found_regions,
				original_vectors);
		for (int j = 0; j < ordered_cells.size(); j++) {
			flag = false;
			// Cells are compared by their potentials BitSet, so any cell whose candidates equal
			// those of a cellArray2 cell is left out.
			for (int k = 0; k < cellArray2.length; k++)
				if (ordered_cells.get(j).getPotentials().equals(cellArray2[k].getPotentials())) {
					flag = true;
					break;
				}

			// contains keeps a cell seen in two units from being added twice.
			if (!flag)
				if (!selectedCells.contains(ordered_cells.get(j)))
					selectedCells.add(ordered_cells.get(j));
		}

		// positions and candidateValueSets stay aligned by index: entry i of one belongs with
		// entry i of the other.
		this.positions = new ArrayList<Position>();
		this.candidateValueSets = new ArrayList<ValueSet>();
		for (int j = 0; j < this.selectedCells.size(); j++) {
			this.positions.add(new Position(selectedCells.get(j).getRow(),
					selectedCells.get(j).getColumn()));

			// Obter bitsets
			BitSet b2 = new BitSet();
			b2.or(selectedCells.get(j).getPotentials());
			// Keeps only candidates not in the original vector. Example: potentials {1, 2, 5} and
			// original {2} give bits {1, 5}, so values {0, 4}.
			b2.andNot(original_vectors.get(selectedCells.get(j)));
			ValueSet candidates = bitSetToValueSet(b2);

			this.candidateValueSets.add(candidates);
		}
		// cellArray2 cells follow the selected ones. Each needs an entry in original_vectors,
		// since andNot does not take a null set.
		for (int i = 0; i < cellArray2.length; i++) {
			// Colocar coordenadas na lista.
			this.positions.add(new Position(cellArray2[i].getRow(),
					cellArray2[i].getColumn()));
			BitSet b2 = new BitSet();
			b2.or(cellArray2[i].getPotentials());
			b2.andNot(original_vectors.get(cellArray2[i]));

			ValueSet candidates = bitSetToValueSet(b2);

			this.candidateValueSets.add(candidates);

		}

	}

	/**
	 * cellArray3 must hold at least one cell. The first cell with the most candidates is selected,
	 * since only a strictly larger count replaces it, and pos keeps its index.
	 */
	public void set_cells_unique_loops(Cell[] cellArray3, boolean naked_flag) {

		positions = new ArrayList<Position>();
		candidateValueSets = new ArrayList<ValueSet>();
		selectedCells = new ArrayList<Cell>();
		int pos = 0;
		// celda con mais candidatos
		selectedCells.add(cellArray3[0]);
		for (int i = 1; i < cellArray3.length; i++) {
			if (cellArray3[i].getPotentials().cardinality() > selectedCells
					.get(0).getPotentials().cardinality()) {
				selectedCells.clear();
				selectedCells.add(cellArray3[i]);
				// indice da celda con mais candidatos
				pos = i;
			}
		}
		// lista somentes dos candidatos
		GameConfig.candidateBits = new BitSet();

		// Not naked: candidateBits becomes the selected cell's potentials minus its removable
		// ones, and that cell is listed with its removable candidates.
		if (!naked_flag) {
			GameConfig.candidateBits.or(selectedCells.get(0).getPotentials());

			GameConfig.candidateBits
					.andNot(((SetHint) GameConfig.currentHint)
							.getRemovablePotentials(0).get(selectedCells.get(0)));

			// obtencion das posicions e candidatos
			for (int i = 0; i < selectedCells.size(); i++) {
				positions.add(new Position(selectedCells.get(i).getRow(),
						selectedCells.get(i).getColumn()));

				ValueSet candidates = bitSetToValueSet(((SetHint) GameConfig.currentHint)
						.getRemovablePotentials(0).get(selectedCells.get(i)));

				candidateValueSets.add(candidates);
			}

		} else {
			// naked subset: engade as celdas co mesmo numero de candidatos
			for (int i = 0; i < cellArray3.length; i++) {
				// Naked: every other cell with the same candidate count as the first selected cell
				// is added to selectedCells.
				if ((cellArray3[i].getPotentials().cardinality() == selectedCells
						.get(0).getPotentials().cardinality())
						&& (pos != i))
					selectedCells.add(cellArray3[i]);
			}

			// seleccionar bits
			for (int i = 0; i < cellArray3.length; i++) {
				// Only if some cell has a different count does candidateBits take the first
				// selected cell's removable potentials; otherwise it stays empty.
				if (cellArray3[i].getPotentials().cardinality() != selectedCells
						.get(0).getPotentials().cardinality()) {
					GameConfig.candidateBits
							.or(((SetHint) GameConfig.currentHint)
									.getRemovablePotentials(0).get(selectedCells.get(0)));

					break;
				}
			}
		}

	}

	public void set_lista_posiciones_celdas_multivalues(
			Set<Cell> candidateCellSet, Cell[] cellArray2) {
		// Lists each cell of candidateCellSet not in cellArray2 with its removable candidates. The
		// current hint must be a FishHint, and list order follows the set's iteration order.
		boolean flag;
		positions = new ArrayList<Position>();
		candidateValueSets = new ArrayList<ValueSet>();
		for (Cell c : candidateCellSet) {

			flag = false;
			for (int j = 0; j < cellArray2.length; j++)
				if (c.equals(cellArray2[j])) {
					flag = true;
					break;
				}

			if (!flag) {
				// Obter posicions
				positions.add(new Position(c.getRow(), c
						.getColumn()));

				// Obter candidatos
				candidateValueSets.add(bitSetToValueSet(((FishHint) GameConfig.currentHint)
						.getRemovablePotentials(0).get(c)));
			}
		}

	}

	// procedemento de obter multivalues de grupo que cumpran condicion simple ou
	// negacion
	public void set_lista_posiciones_celdas_multivalues_general(
			ArrayList<Board.Unit> regions, Cell[] cellArray2, boolean excluded,
			Map<Cell, BitSet> map) {
		// A cell is kept when its presence in cellArray2 (matched by row and column) equals
		// excluded, and only open cells count, each listed once. With map null every kept cell gets
		// GameConfig.candidateBits; with a map, cells without an entry are skipped.
		boolean flag;
		// Both lists are rebuilt from scratch, so earlier entries from other set_* calls are
		// dropped.
		positions = new ArrayList<Position>();
		candidateValueSets = new ArrayList<ValueSet>();
		for (int i = 0; i < regions.size(); i++) {
			for (int j = 0; j < 9; j++)
				if (regions.get(i).getCell(j).getValue() == 0) {
					flag = false;

					for (int k = 0; k < cellArray2.length; k++)
						if ((regions.get(i).getCell(j).getRow() == cellArray2[k]
								.getRow())
								&& (regions.get(i).getCell(j).getColumn() == cellArray2[k]
										.getColumn())) {
							flag = true;
							break;
						}

					// Obter candidatos e coordenadas
					if (flag == excluded) {
						// A null map means every kept cell shares candidateBits; each still gets
						// its own ValueSet from bitSetToValueSet.
						BitSet b2;
						if (map == null)
							b2 = GameConfig.candidateBits;
						else

							b2 = map.get(regions.get(i).getCell(j));
						ValueSet candidates = bitSetToValueSet(b2);
						// Cells whose bit source is null are skipped, and contains stops a cell
						// shared by two regions from being listed twice.
						if (candidates != null && !positions.contains(new Position(regions.get(i).getCell(j).getRow(), regions.get(i).getCell(j).getColumn()))) {
						positions.add(new Position(
								regions.get(i).getCell(j).getRow(), regions.get(i)
										.getCell(j).getColumn()));
						candidateValueSets.add(candidates);
							}
					}
				}
		}
	}

	// obtén as celdas das rexions que conteñen todas as celdas seleccionadas
	// e todos os candidatos de GameConfig.candidateBits
	public void set_lista_posiciones_celdas_multivalues_unique2(
			ArrayList<Board.Unit> regions, Cell[] cellArray2, boolean excluded,
			Map<Cell, BitSet> map) {
		// Only regions that hold every cell of selectedCells are searched. A cell qualifies when
		// it is open, not in cellArray2, and its values contain every digit set in candidateBits,
		// with bit x read as value x - 1. A cell is listed once.
		boolean flag;

		// Both lists are rebuilt for each call.
		positions = new ArrayList<Position>();
		candidateValueSets = new ArrayList<ValueSet>();

		for (int i = 0; i < regions.size(); i++) {
			// comprobar que as celdas seleccionadas estan na rexion
			flag = false;
			// flag stays true only when every selected cell is found in the region. With no
			// selected cells it stays false, so no region is searched.
			for (int m = 0; m < selectedCells.size(); m++) {
				flag = false;
				for (int l = 0; l < 9; l++)
					if ((regions.get(i).getCell(l).getRow() == selectedCells
							.get(m).getRow())
							&& (regions.get(i).getCell(l).getColumn() == selectedCells
									.get(m).getColumn())) {

						flag = true;
						break;
					}

				if (!flag)
					break;
			}

			// Only the open cells of a region that passed the test above are checked.
			if (flag) {

				for (int j = 0; j < 9; j++)
					if (regions.get(i).getCell(j).getValue() == 0) {
						flag = false;

						for (int k = 0; k < cellArray2.length; k++)
							if ((regions.get(i).getCell(j).getRow() == cellArray2[k]
									.getRow())
									&& (regions.get(i).getCell(j).getColumn() == cellArray2[k]
											.getColumn())) {
								flag = true;
								break;
							}

						// comprobar que a celda ten todos os candidatos
						int x;
						// The loop ends early at the first required digit missing from the cell.
						// Reaching size(), the BitSet's bit capacity, means every set bit passed,
						// with bit 11 not tested.
						for (x = 1; x < GameConfig.candidateBits.size(); x++) {
							if (GameConfig.candidateBits.get(x))
								if (x != 11) {

									if (!puzzle.getValues(
											regions.get(i).getCell(j).getRow(),
											regions.get(i).getCell(j).getColumn()).contains(x - 1))
										break;
								}
						}

						// se ten todos os candidatos e non e celda pista
						if (!flag && (x == GameConfig.candidateBits.size())) {
							String mes2 = "pista entra celda es seleccionada "
									+ regions.get(i).getCell(j).getRow() + ","
									+ regions.get(i).getCell(j).getColumn() + " potential 0 "
									+ regions.get(i).getCell(j).getPotentials().toString()
									+ " potentials  "
									+ cellArray2[i].getPotentials().toString()
									+ " bitsext aux "
									+ GameConfig.candidateBits.toString()
									+ "  potentials2 "
									+ puzzle.getValues(regions.get(i).getCell(j).getRow(),
											regions.get(i).getCell(j).getColumn()).toString();

							// The bit source is chosen as in the general version: candidateBits
							// with no map, otherwise the cell's own map entry.
							BitSet b2;
							if (map == null)
								b2 = GameConfig.candidateBits;
							else

								b2 = map.get(regions.get(i).getCell(j));
							ValueSet candidates = bitSetToValueSet(b2);
							if (candidates != null && !positions.contains(new Position(regions.get(i).getCell(j).getRow(), regions.get(i).getCell(j).getColumn()))) {
							positions.add(new Position(regions.get(i)
									.getCell(j).getRow(), regions.get(i).getCell(j).getColumn()));
							candidateValueSets.add(candidates);
								}
						}

					}
			}
		}

	}

	// obtén as posicions da pista do tipo indicado
	public void set_lista_posiciones_region_celda_pista(int hint_type,
			boolean negative_side) {

		// Reads GameConfig.currentHint through computeHintPosition, so the hint must be set before
		// this call.
		Position start = computeHintPosition(hint_type);
		ArrayList<float[]> temp_hints = createHintPositions(hint_type, start);
		if (negative_side)
			secondaryHints = temp_hints;
		else
			primaryHints = temp_hints;
	}

	// procedemento de obter os candidatos positivos das celdas indicadas
	public void set_multivalues_correct(Cell[] cellArray2) {
		// Rebuilds the positive lists, one entry per cellArray2 cell in order. Which candidates
		// count depends on the kind of hint.
		multiPositions = new ArrayList<Position>();
		markedValueSets = new ArrayList<ValueSet>();
		// Fish hints show the same candidates in every cell: the selected potentials common to all
		// the given cells.
		if (GameConfig.currentHint instanceof FishHint) {
			BitSet potenciales_grupo = new BitSet();
			// Starts from bits 0 to 9 so the first AND sets the value. With no cells the set stays
			// full, and bitSetToValueSet turns it into values 0 to 8.
			potenciales_grupo.set(0, 10, true);
			for (int j = 0; j < cellArray2.length; j++)
				potenciales_grupo
						.and(((SetHint) GameConfig.currentHint)
								.getSelectedPotentials(0).get(cellArray2[j]));

			ValueSet candidatos = bitSetToValueSet(potenciales_grupo);

			// Every entry holds the same ValueSet object, since the common candidates are alike in
			// each cell.
			for (int k = 0; k < cellArray2.length; k++) {
				markedValueSets.add(candidatos);
				multiPositions.add(new Position(cellArray2[k].getRow(),
						cellArray2[k].getColumn()));
			}
		} else if (GameConfig.currentHint.getRule().toString()
				.equals(GameConfig.uniquePatternsName)) {

			// Unique patterns show a copy of candidateBits in every given cell.
			BitSet potenciales2 = new BitSet();
			potenciales2.or(GameConfig.candidateBits);
			ValueSet candidatos = bitSetToValueSet(potenciales2);
			for (int k = 0; k < cellArray2.length; k++) {
				markedValueSets.add(candidatos);
				multiPositions.add(new Position(cellArray2[k].getRow(),
						cellArray2[k].getColumn()));
			}

		} else if ((GameConfig.currentHint.getType() == 7)
				|| (GameConfig.currentHint.getType() == 8)
				|| (GameConfig.currentHint.getType() == 9)
				|| (GameConfig.currentHint.getType() == 10)) {
			// Types 7 to 10 keep only selected potentials that are still among the cell's current
			// potentials.
			for (int t = 0; t < cellArray2.length; t++) {
				BitSet potenciales2 = new BitSet();
				potenciales2.or(cellArray2[t].getPotentials());
				potenciales2
						.and(((SetHint) GameConfig.currentHint)
								.getSelectedPotentials(0).get(cellArray2[t]));
				ValueSet candidatos = bitSetToValueSet(potenciales2);

				markedValueSets.add(candidatos);
				multiPositions.add(new Position(cellArray2[t].getRow(),
						cellArray2[t].getColumn()));
			}
		} else {
			// All other hints show each cell's selected potentials as they are.
			for (int t = 0; t < cellArray2.length; t++) {
				BitSet potenciales2 = new BitSet();
				potenciales2.or(((SetHint) GameConfig.currentHint)
						.getSelectedPotentials(0).get(cellArray2[t]));
				ValueSet candidatos = bitSetToValueSet(potenciales2);

				markedValueSets.add(candidatos);
				multiPositions.add(new Position(cellArray2[t].getRow(),
						cellArray2[t].getColumn()));
			}
		}
	}

	/**
	 * Lists the nine cells of each unit as {col, row}; a cell in two units is listed twice.
	 */
	public void set_positions(ArrayList<Board.Unit> regions, boolean negative_side) {
		ArrayList<float[]> temp_hints = new ArrayList<float[]>();
		for (int count = 0; count < regions.size(); count++)
			for (int index = 0; index < 9; index++)
				temp_hints.add(new float[] { regions.get(count).getCell(index).getColumn(),
						regions.get(count).getCell(index).getRow() });

		if (negative_side)
			secondaryHints = temp_hints;
		else
			primaryHints = temp_hints;
	}

	/**
	 * GameConfig.currentHint.getValue() is one-based, so 1 is subtracted to compare it with
	 * zero-based ValueSet contents. Only solved cells count.
	 */
	public void set_positions_numero() {

		// Scans a fixed 9 x 9 grid in row-major order and stores matches as {col, row}.
		numberPositions = new ArrayList<float[]>();
		for (int j = 0; j < 9; j++)
			for (int k = 0; k < 9; k++)
				if (puzzle.getValues(j, k).size() == 1) {
					if (puzzle.getValues(j, k).contains(
							GameConfig.currentHint.getValue() - 1))
						numberPositions.add(new float[] { k, j });
				}
	}

	/**
	 * Matches cells whose value equals the hint value; both are one-based here, so nothing is
	 * subtracted.
	 */
	public void set_positions_numero(ArrayList<Board.Unit> regionsSet) {
		numberPositions = new ArrayList<float[]>();
		for (int j = 0; j < regionsSet.size(); j++)
			for (int k = 0; k < 9; k++)
				if (regionsSet.get(j).getCell(k).getValue() == GameConfig.currentHint
						.getValue()) {

					numberPositions.add(new float[] {
							regionsSet.get(j).getCell(k).getColumn(),
							regionsSet.get(j).getCell(k).getRow() });

				}
	}

	/**
	 * Code 7 with start (indice, indice) selects row indice of positionGrid.
	 */
	public void set_positions_squiggly(int indice, boolean negative_side) {
		ArrayList<float[]> temp_hints = createHintPositions(7, new Position(
				indice, indice));
		if (negative_side)
			secondaryHints = temp_hints;
		else
			primaryHints = temp_hints;
	}

	// set multivalues positions da cadea de senllais
	public void set_turbot_fish_multivalues(
			ArrayList<ChainLink> turbot_fish_main_list) {

		// All four lists are rebuilt and kept index-aligned with the chain, because drawCell looks
		// up entry i in each pair of lists together.
		positions = new ArrayList<Position>();
		candidateValueSets = new ArrayList<ValueSet>();
		multiPositions = new ArrayList<Position>();
		markedValueSets = new ArrayList<ValueSet>();
		for (int temp_index = 0; temp_index < turbot_fish_main_list.size(); temp_index++) {

			positions.add(new Position(turbot_fish_main_list
					.get(temp_index).cell.getRow(), turbot_fish_main_list.get(temp_index).cell.getColumn()));
			multiPositions.add(new Position(turbot_fish_main_list
					.get(temp_index).cell.getRow(), turbot_fish_main_list.get(temp_index).cell.getColumn()));
			// bit potencial
			BitSet candidate_number = new BitSet();

			// A link not negated puts its value in the positive set and an empty negative set; a
			// negated link does the reverse.
			if (!turbot_fish_main_list.get(temp_index).negated) {

				// The value is set as a bit and bitSetToValueSet then subtracts one, so link
				// values are taken as 1 to 9; anything else gives an empty set.
				candidate_number.set(turbot_fish_main_list.get(temp_index).value);

				markedValueSets.add(bitSetToValueSet(candidate_number));
				candidateValueSets.add(new ValueSet());

			} else {

				candidate_number.set(turbot_fish_main_list.get(temp_index).value);
				markedValueSets.add(new ValueSet());
				candidateValueSets.add(bitSetToValueSet(candidate_number));
			}

		}
	}

	/**
	 * Tints each cell in numberPositions with the number paint; a null or empty list draws
	 * nothing.
	 */
	public void drawNumberHighlights(Canvas canvas) {
		if (numberPositions != null)
			if (numberPositions.size() > 0)

				for (int k = 0; k < numberPositions.size(); k++)
					canvas.drawRect(numberPositions.get(k)[0] * cellWidth,

					numberPositions.get(k)[1] * cellHeight, numberPositions
							.get(k)[0]
							* cellWidth + cellWidth,
							numberPositions.get(k)[1] * cellHeight + cellHeight,
							theme.getNumberHighlightPaint());
	}

	/**
	 * Fills the listed cells with the given paint. Colour puzzle types change alpha first, and for
	 * hidden singles non-primary cells get an X instead of a fill.
	 */
	public void drawHintPositions(Canvas canvas, Paint paint,
			ArrayList<float[]> list) {

		if ((GameConfig.puzzleType == PuzzleType.STANDARD_COLOR)
				|| (GameConfig.puzzleType == PuzzleType.SQUIGGLY_COLOR)) {
			// Compared by identity: only the exact object the theme returns as its hint-area paint
			// gets the fill.
			if (GameConfig.currentHint instanceof HiddenSingleHint) {

				if (paint == theme.getHintAreaPaint()) {
					// mudamos a transparencia da pista
					paint.setAlpha(150);

					for (int i = 0; i < list.size(); i++) {
						canvas.drawRect(list.get(i)[0] * cellWidth,
								list.get(i)[1] * cellHeight,
								list.get(i)[0] * cellWidth + cellWidth,
								list.get(i)[1] * cellHeight + cellHeight, paint);
					}

				} else {
					// mudamos a transparencia da pista
					paint.setAlpha(254);

					// cargamos a entidade da borda da grade de regions
					Paint paint1 = theme.getAreaBorderPaint();
					// Style and width are saved because the X needs a stroke at the area-border
					// width, and the paint is put back after drawing.
					Paint.Style old_style = paint.getStyle();
					float old_Width = paint.getStrokeWidth();

					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(paint1.getStrokeWidth());

					// Each X runs from the quarter to the three-quarter point of the cell along
					// both diagonals.
					for (int i = 0; i < list.size(); i++) {
						// liña esquerda e abaixo
						canvas.drawLine(list.get(i)[0] * cellWidth
								+ cellWidth / 4, list.get(i)[1] * cellHeight
								+ cellHeight / 4, list.get(i)[0] * cellWidth
								+ cellWidth * 3 / 4, list.get(i)[1]
								* cellHeight + cellHeight * 3 / 4, paint);

						// e outro direito e arriba
						canvas.drawLine(list.get(i)[0] * cellWidth
								+ cellWidth * 3 / 4, list.get(i)[1]
								* cellHeight + cellHeight / 4, list.get(i)[0]
								* cellWidth + cellWidth / 4, list.get(i)[1]
								* cellHeight + cellHeight * 3 / 4, paint);
					}
					paint.setStyle(old_style);
					paint.setStrokeWidth(old_Width);
				}
			} else {
				// Other hints: the primary area paint gets alpha 200 and any other paint 230, then
				// each cell is filled.
				paint.setAlpha(paint == theme.getHintAreaPaint() ? 200 : 230);
				for (int i = 0; i < list.size(); i++) {
					canvas.drawRect(list.get(i)[0] * cellWidth, list.get(i)[1]
							* cellHeight, list.get(i)[0] * cellWidth + cellWidth,
							list.get(i)[1] * cellHeight + cellHeight, paint);
				}

			}
			// mudamos a transparencia da pista
			paint.setAlpha(170);
		} else {
			// Other puzzle types fill with the paint unchanged.
			for (int i = 0; i < list.size(); i++) {
				canvas.drawRect(list.get(i)[0] * cellWidth, list.get(i)[1]
						* cellHeight, list.get(i)[0] * cellWidth + cellWidth,
						list.get(i)[1] * cellHeight + cellHeight, paint);
			}
		}

	}

	/**
	 * Writes the one-based hint value as plain text at the hint cell, then sets digitDrawn so
	 * drawCells leaves that cell alone in this frame.
	 */
	public void drawCurrentDigit(Canvas canvas) {
		String currentDigitStr = String.valueOf(GameConfig.currentHint.getValue());
		canvas.drawText(
				currentDigitStr,
				GameConfig.currentHint.getCell().getColumn() * cellWidth
						+ cellWidth / 2,
						GameConfig.currentHint.getCell().getRow() * cellHeight
						+ baseline, theme.getValuePaint());

		digitDrawn = true;
	}

	/**
	 * Fills or strokes one whole cell in grid coordinates, so it must run while the grid translate
	 * is active.
	 */
	public void drawCellRect(Canvas canvas, Cell c, Paint p) {
		canvas.drawRect(c.getColumn() * cellWidth, c.getRow() * cellHeight, c
				.getColumn()
				* cellWidth + cellWidth, c.getRow() * cellHeight + cellHeight, p);
	}

	/**
	 * Like drawCellRect, but takes a Position, so lists of positions can be drawn without Cell
	 * objects.
	 */
	public void drawPositionRect(Canvas canvas, Position c, Paint p) {
		canvas.drawRect(c.col * cellWidth, c.row * cellHeight, c.col
				* cellWidth + cellWidth, c.row * cellHeight + cellHeight, p);
	}
}
