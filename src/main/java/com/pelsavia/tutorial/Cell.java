/*
 * Holds one grid cell's position, size, candidate flags and display flags, and paints it on an
 * Android Canvas with colors and glyph styles from a StrategyPalette. draw lays down a background
 * chosen by isCrossArm, then one rectangle per set flag, then the digits, styled by how many
 * candidates are set. toggleCandidate is the input path that edits candidates; it reads the shared
 * GameConfig.lastMoveWrong flag.
 */
package com.pelsavia.tutorial;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Cell {
	public int row;				// row(1-9), used in computation
	public int column;				// column(1-9), used in computation
	public int x;						// the position in where to draw the Cell (top-left corner x in pixel)
	public int y;						// the position in where to draw the Cell (top-left corner y in pixel)
	public int cellHeight;		// the height of the Cell
	public int cellWidth;			// the width of the Cell
	public boolean[] candidates;	// candidates (1-9); index 0 is an extra marker flag
	public boolean given;			// true if this Cell contains a bold (given) value
	public boolean selected;		// true if this Cell is currently selected
	/**
	 * Each of these flags adds one filled rectangle in draw, and reset clears them all.
	 */
	public boolean locked;
	public boolean error;
	public boolean hint;
	public boolean focus;
	public boolean marked;
	public boolean wrong;
	public boolean note;

	public Cell(int r, int c, int x, int y, int cellWidth, int cellHeight, boolean given) {
		super();
		candidates = new boolean[10];
		this.row = r;
		this.column = c;
		this.x = x;
		this.y = y;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.given = given;
		this.selected = false;
		this.error = false;
		this.marked = false;
		this.hint = false;
		this.focus = false;
		this.wrong = false;
		this.note = false;
		this.locked = false;
		for (int i=0; i<10; i++) {
			candidates[i] = false;
		}
	}


	public void draw (Canvas c, final StrategyPalette P,
			boolean drawSelection, boolean drawHighlight) {
		// countCandidates includes index 0, so a single digit plus the marker counts as 2 and is
		// drawn in the small candidate style.
		int candidatesCount = countCandidates();
		if (isCrossArm()) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.relatedStyle.paint);
		} else {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.selectedStyle.paint);
		}
		// Overlays are painted in this order, each on top of the previous one, and the selection
		// rectangle goes last before the digits.
		if (drawHighlight) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.successStyle.paint);
		}
		if (marked) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.successStyle.paint);
		}
		if (hint) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.completeStyle.paint);
		}
		if (focus) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.errorStyle.paint);
		}
		if (wrong) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.warningStyle.paint);
		}
		if (note) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.eliminatedStyle.paint);
		}
		if (locked) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.highlightStyle.paint);
		}
		if (error) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.warningStyle.paint);
		}
		if (drawSelection) {
			if (selected) {
				c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, P.errorStyle.paint);
			}
		}
		if (candidatesCount != 0) {
			// A single candidate is drawn as a full value, bold when given; two or more use the
			// candidate glyphs at their per-digit offsets.
			if (candidatesCount == 1) {
				if (given) {
					for (int i = 1; i < 10; i++) {
						if (candidates[i]) {
							c.drawText(P.boldNumbers[i].text, x + P.boldNumbers[i].offsetX, y + P.boldNumbers[i].offsetY,
									P.boldNumbers[i].paint);
						}
					}
				} else {
					for (int i = 1; i < 10; i++) {
						if (candidates[i]) {
							c.drawText(P.plainNumbers[i].text, x + P.plainNumbers[i].offsetX, y + P.plainNumbers[i].offsetY,
									P.plainNumbers[i].paint);
						}
					}
				}
			} else {
				for (int i = 1; i < 10; i++) {
					if (candidates[i]) {
						c.drawText(P.candidateNumbers[i].text, x + P.candidateNumbers[i].offsetX, y + P.candidateNumbers[i].offsetY,
								P.candidateNumbers[i].paint);
					}
				}
			}
		}
	}

	public void drawValue (Canvas c, final StrategyPalette P, int number) {
		// Anchors the text at the cell's horizontal middle and three quarters down. number must be
		// a valid index into P.boldNumbers.
		c.drawText(""+number, x + (cellWidth / 2), y + (cellHeight * 3 / 4), P.boldNumbers[number].paint);
	}

	public void drawFaded (Canvas c, final StrategyPalette P, boolean drawHighlight, int fade) {
		Paint r, h;
		// The Paint copies keep setAlpha from changing the palette's shared paints; fade is the
		// 0-255 alpha.
		h = new Paint(P.selectedStyle.paint);
		h.setAlpha(fade);
		r = new Paint(P.successStyle.paint);
		r.setAlpha(fade);
		if (isCrossArm()) {
			h = new Paint(P.relatedStyle.paint);
			h.setAlpha(fade);
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, h);
		} else {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, h);
		}
		if (drawHighlight) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, r);
		}
		if (marked) {
			c.drawRect(x, y, x + cellWidth - 1, y + cellHeight - 1, r);
		}
	}

	public void reset() {
		for (int i=0; i<10; i++) {
			candidates[i] = false;
		}
		this.given = false;
		this.selected = false;
		this.error = false;
		this.marked = false;
		this.hint = false;
		this.focus = false;
		this.wrong = false;
		this.note = false;
		this.locked = false;
	}
	
	public boolean isCrossArm () {
		// True for the four boxes that share an edge with the center box: rows 4-6 with a column
		// outside 4-6, or the reverse. For example, (5,2) is true, while (5,5) and (1,1) are
		// false.
		if ((row > 3 && row < 7) && (column < 4 || column > 6)) return true;
		if ((column > 3 && column < 7) && (row < 4 || row > 6)) return true;
		return false;
	}
	
	public void toggleCandidate(int number, boolean bold) {
		// Digit 0 is ignored. A bold toggle clears all candidates and sets that single digit as
		// the given value.
		if (!(number==0)) {
			if (bold) {
				for (int i=0; i<10; i++) {
					this.candidates[i] = false;
				}
				this.candidates[number] = invert(this.candidates[number]);
				this.given = true;
			} else {
				// Given cells ignore plain toggles. Example: for a cell holding only 5, the first
				// toggle of 5 sets the marker. Toggling 5 again clears just the marker if
				// lastMoveWrong is set; otherwise the last branch clears the marker and removes 5,
				// leaving the cell empty.
				if  (this.given) {
					return;}
				else if (countCandidates() == 1 && this.candidates[number]&& !this.candidates[0]) {
					this.candidates[0] = true;
				} else if (countCandidates() == 2 && this.candidates[number] && this.candidates[0] && GameConfig.lastMoveWrong) {
					this.candidates[0] = false;
				} else {
					this.candidates[0] = false;
					this.candidates[number] = invert(this.candidates[number]);
				}
				this.error = false;
			}
		}
	}
	
	public boolean invert(boolean b) {
		return !b;
	}
	
	public int countCandidates() {
		int count = 0;
		for (int i = 0; i < 10; i++) {
			if (this.candidates[i]) {
				count = count + 1;
			}
		}
		return count;
	}

	@Override
	public String toString() {
		String s = "";
		// Ten characters, 1 or 0, for indices 0 to 9.
		for (int i = 0; i<10; i++) {
			s = s + GameConfig.choose(candidates[i],"1","0");
		}
		return s;
	}

}
