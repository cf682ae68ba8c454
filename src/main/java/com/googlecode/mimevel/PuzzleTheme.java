package com.googlecode.mimevel;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.googlecode.mimevel.model.PuzzleType;

/**
 * Supplies the paints, drawables, colours and grid geometry a puzzle is drawn with. Whether an
 * implementation handles a given PuzzleType is reported by isSupported.
 */
interface PuzzleTheme {
	float getDensity();

	Drawable getCellBackground();

	Drawable getOverlayDrawable();

	Drawable getHintDrawable();

	Paint getPaintFor(boolean showAlt);

	Paint getPuzzlePaint(PuzzleType type, int rows);

	Paint getGivenPaint();

	Paint getNotePaint();

	Paint getCandidatePaint();

	Paint getErrorPaint();

	Paint getWarningPaint();

	Paint getDigitPaint();

	Paint getFillPaint();

	Paint getStrokePaint();

	Paint getSelectionPaint();

	Paint getBackgroundPaint();

	Paint getFocusPaint();

	Paint getLinePaint();

	Paint getShadowPaint();

	Paint getCursorPaint();

	Paint getMarkPaint();

	int[] getHighlightColors();

	int getGridLineColor();

	CandidateMode getPuzzleLayout();

	Paint getInvalidPaint();

	char getSymbolAt(int index);

	int getGridSize();

	int getRowCount();

	int getColumnCount();

	int getCellIndex(int row, int column);

	boolean isSupported(PuzzleType type);

	int getThickness();

	int getCellPadding();
}
