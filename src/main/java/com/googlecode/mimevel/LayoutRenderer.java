package com.googlecode.mimevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.googlecode.mimevel.lesson.Step;
import com.pelsavia.tutorial.Board;
import com.pelsavia.tutorial.Cell;
import com.pelsavia.tutorial.GameConfig;
import com.pelsavia.tutorial.StrategyPalette;

/**
 * Draws the strategy tutorial's board for customLayout: the background, the cells of the page that
 * GameConfig.currentLesson shows, and the grid lines.
 */
public class LayoutRenderer {
	public Bitmap drawBuffer;
	public Bitmap auxBuffer;
	public Bitmap backgroundBitmap;
	public Bitmap dedoBitmap;
	public float dedoSize;
	public int dedoHeight;
	public int dedoWidth;
	public Paint pointerPaint = new Paint();

	private final int marginX;
	private final int marginY;
	private Step shownStep;

	public LayoutRenderer(int marginX, int marginY) {
		this.marginX = marginX;
		this.marginY = marginY;
	}

	public void drawBoard(View view, Canvas canvas, StrategyPalette styles, Board board, GridStyle grid) {
		Step step = GameConfig.lessonSteps.get(GameConfig.currentLesson.page);
		if (step != shownStep) {
			load(board, step.grid);
			shownStep = step;
			// The view shows this buffer before drawing into it, so a new page needs one more frame.
			view.invalidate();
		}
		canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		for (int x = 1; x < 10; x++) {
			for (int y = 1; y < 10; y++) {
				board.cells[x][y].draw(canvas, styles, false, false);
			}
		}
		Paint line = new Paint();
		line.setColor(Color.BLACK);
		for (int i = 0; i < 10; i++) {
			int at = i * grid.cellSize;
			line.setStrokeWidth(i % 3 == 0 && grid.boxDividers ? GameConfig.gridLineWidth : 1);
			canvas.drawLine(marginX + at, marginY, marginX + at, marginY + grid.span, line);
			canvas.drawLine(marginX, marginY + at, marginX + grid.span, marginY + at, line);
		}
	}

	/**
	 * The grid is written row by row, while the board's first index is the column.
	 */
	private static void load(Board board, String grid) {
		board.resetCells();
		for (int i = 0, cell = 0; i < grid.length(); i++, cell++) {
			Cell c = board.cells[cell % 9 + 1][cell / 9 + 1];
			char ch = grid.charAt(i);
			if (ch == '(') {
				while (grid.charAt(++i) != ')') {
					c.candidates[grid.charAt(i) - '0'] = true;
				}
			} else if (ch != '.') {
				c.toggleCandidate(ch - '0', true);
			}
		}
	}
}
