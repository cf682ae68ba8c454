/*
 * Declares what a drawing theme supplies: backgrounds for the normal, solved and paused states,
 * and paints for the grid, clues, values, candidates, hints, errors, links and highlights. It also
 * supplies colors, padding, density, a candidate highlight mode and a symbol for each index, and
 * isSupported lets a caller check a theme against a PuzzleType.
 */
package com.googlecode.mimevel;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.googlecode.mimevel.model.PuzzleType;

interface PuzzleTheme {
	float getDensity();

	Drawable getBackground();

	Drawable getSolvedBackground();

	Drawable getPausedBackground();

	Paint getCluePaint(boolean preview);

	Paint getExtraRegionPaint(PuzzleType type, int code);

	Paint getMarkedCluePaint();

	Paint getSingleLinkPaint();

	Paint getCandidatePaint();

	Paint getErrorPaint();

	Paint getSecondaryHintPaint();

	Paint getValuePaint();

	Paint getFillPaint();

	Paint getAreaBorderPaint();

	Paint getMarkedCellPaint();

	Paint getHintAreaPaint();

	Paint getPrimaryHintPaint();

	Paint getGridPaint();

	Paint getSecondaryHintAreaPaint();

	Paint getHighlightPaint();

	Paint getNumberHighlightPaint();

	int[] getPadding();

	int getBackgroundColor();

	CandidateMode getHighlightMode();

	Paint getDoubleLinkPaint();

	char getSymbolAt(int index);

	int getSingleValueColor();

	int getMultipleValuesColor();

	int getTimerPaint();

	int getAreaColor(int code, int count);

	boolean isSupported(PuzzleType type);

	int getSourceTextColor();

	int getDifficultyTextColor();
}
