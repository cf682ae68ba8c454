package com.googlecode.mimevel;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.googlecode.mimevel.model.PuzzleType;

/**
 * The one PuzzleTheme. A ColorTheme sets the colours of a StyleBuilder, the settings its region
 * rule and highlight mode, and build() makes the paints. Each getter returns the same object on
 * every call, since the view sizes the text paints and tells the hint paints apart by identity.
 */
public class DefaultPuzzleTheme implements PuzzleTheme {

	public static class StyleBuilder {
		final Resources resources;
		/** Puzzle types whose areas get a colour each (setting colored_regions). */
		public PuzzleTypeRule coloredRegions = PuzzleTypeRule.STANDARD_X_HYPER_SQUIGGLY;
		/** Which cells holding the chosen digit are tinted (setting highlight_digits_2). */
		public CandidateMode highlightDigits = CandidateMode.ONLY_SINGLE_VALUES;
		public int screenColor, boardColor, areaColor, gridColor, borderColor, clueColor,
				valueColor, candidateColor, labelColor, selectionColor;

		public StyleBuilder(Resources resources) {
			this.resources = resources;
		}

		public PuzzleTheme build() {
			return new DefaultPuzzleTheme(this);
		}
	}

	private static final String SYMBOLS = "123456789";
	// One translucent colour for the extra regions, and the first of the colour variant's nine.
	private static final int EXTRA_REGION_COLOR = 0x40FF9800;
	private static final int COLOR_REGION_COLOR = 0x60FF5252;

	private final StyleBuilder style;
	private final float density;
	private final Paint cluePaint, previewCluePaint, valuePaint, fillPaint, errorPaint, gridPaint,
			areaBorderPaint, borderPaint, markedCellPaint, markedCluePaint, hintAreaPaint,
			secondaryHintAreaPaint, primaryHintPaint, secondaryHintPaint, highlightPaint,
			numberHighlightPaint, singleLinkPaint, doubleLinkPaint, extraRegionPaint;
	private final Paint[] colorRegionPaints = new Paint[SYMBOLS.length()];
	private final Drawable background, solvedBackground, pausedBackground;

	private DefaultPuzzleTheme(StyleBuilder style) {
		this.style = style;
		density = style.resources.getDisplayMetrics().density;

		cluePaint = text(style.clueColor, true);
		previewCluePaint = text(style.candidateColor, true);
		valuePaint = text(style.valueColor, false);
		fillPaint = text(style.candidateColor, false);

		errorPaint = line(0xFFE53935, 2);
		gridPaint = line(style.gridColor, 1);
		areaBorderPaint = line(style.borderColor, 2);
		borderPaint = line(style.borderColor, 3);
		primaryHintPaint = line(0xFF2E7D32, 3);
		secondaryHintPaint = line(0xFFEF6C00, 3);
		singleLinkPaint = line(0xFF8E24AA, 2);
		doubleLinkPaint = line(0xFF8E24AA, 2);
		doubleLinkPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		markedCellPaint = fill(style.selectionColor);
		markedCluePaint = fill(0x40000000 | (style.clueColor & 0xFFFFFF));
		hintAreaPaint = fill(0xFFFFF176);
		secondaryHintAreaPaint = fill(0xFF81D4FA);
		highlightPaint = fill(0x8000BCD4);
		numberHighlightPaint = fill(0x80F06292);
		extraRegionPaint = fill(EXTRA_REGION_COLOR);
		int[] regionColors = PuzzleUtils.generateColors(COLOR_REGION_COLOR, colorRegionPaints.length);
		for (int i = 0; i < colorRegionPaints.length; i++)
			colorRegionPaints[i] = fill(regionColors[i]);

		background = new ColorDrawable(style.screenColor);
		solvedBackground = new ColorDrawable(0x6066BB6A);
		pausedBackground = new ColorDrawable(style.boardColor);
	}

	private static Paint text(int color, boolean bold) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		if (bold)
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		return paint;
	}

	private Paint line(int color, float widthDp) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(widthDp * density);
		return paint;
	}

	private static Paint fill(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		return paint;
	}

	public float getDensity() {
		return 6 * density;
	}

	public Drawable getBackground() {
		return background;
	}

	public Drawable getSolvedBackground() {
		return solvedBackground;
	}

	public Drawable getPausedBackground() {
		return pausedBackground;
	}

	public Paint getCluePaint(boolean preview) {
		return preview ? previewCluePaint : cluePaint;
	}

	/** The colour variant's nine regions each have their own colour; other extra regions share one. */
	public Paint getExtraRegionPaint(PuzzleType type, int code) {
		if (type == PuzzleType.STANDARD_COLOR || type == PuzzleType.SQUIGGLY_COLOR)
			return colorRegionPaints[code];
		return extraRegionPaint;
	}

	public Paint getMarkedCluePaint() {
		return markedCluePaint;
	}

	public Paint getSingleLinkPaint() {
		return singleLinkPaint;
	}

	public Paint getCandidatePaint() {
		return borderPaint;
	}

	public Paint getErrorPaint() {
		return errorPaint;
	}

	public Paint getSecondaryHintPaint() {
		return secondaryHintPaint;
	}

	public Paint getValuePaint() {
		return valuePaint;
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	public Paint getAreaBorderPaint() {
		return areaBorderPaint;
	}

	public Paint getMarkedCellPaint() {
		return markedCellPaint;
	}

	public Paint getHintAreaPaint() {
		return hintAreaPaint;
	}

	public Paint getPrimaryHintPaint() {
		return primaryHintPaint;
	}

	public Paint getGridPaint() {
		return gridPaint;
	}

	public Paint getSecondaryHintAreaPaint() {
		return secondaryHintAreaPaint;
	}

	public Paint getHighlightPaint() {
		return highlightPaint;
	}

	public Paint getNumberHighlightPaint() {
		return numberHighlightPaint;
	}

	/** Left, top, right and bottom: room for the rounded border around the grid. */
	public int[] getPadding() {
		int border = Math.round(borderPaint.getStrokeWidth());
		return new int[] { border, border, border, border };
	}

	public int getBackgroundColor() {
		return style.boardColor;
	}

	public CandidateMode getHighlightMode() {
		return style.highlightDigits;
	}

	public Paint getDoubleLinkPaint() {
		return doubleLinkPaint;
	}

	/** Digits are values 0 to 8; any other value, such as the lone-mark marker 11, is blank. */
	public char getSymbolAt(int index) {
		return index >= 0 && index < SYMBOLS.length() ? SYMBOLS.charAt(index) : ' ';
	}

	public int getSingleValueColor() {
		return style.selectionColor;
	}

	/** The single-value tint at half its opacity. */
	public int getMultipleValuesColor() {
		return ((style.selectionColor >>> 25) << 24) | (style.selectionColor & 0xFFFFFF);
	}

	public int getTimerPaint() {
		return style.labelColor;
	}

	/** count colours spread around the hue circle from the theme's area colour, one per code. */
	public int getAreaColor(int code, int count) {
		if (count < 2)
			return style.areaColor;
		return PuzzleUtils.generateColors(style.areaColor, count)[code];
	}

	public boolean isSupported(PuzzleType type) {
		return style.coloredRegions.appliesTo(type);
	}

	public int getSourceTextColor() {
		return style.labelColor;
	}

	public int getDifficultyTextColor() {
		return style.borderColor;
	}
}
