/*
 * Static helpers for the puzzle screens: hue-spread color palettes, dp-to-pixel conversion,
 * drawable and name lookup per puzzle type, gesture overlay setup and gesture library loading, a
 * fullscreen switch, a slide-in animation and a recognizer for hand-drawn digit strokes. The
 * recognizer works on two static fields, and both must be filled before recognizeStroke runs:
 * initPatterns fills patterns, and strokeData holds the stroke's points. recognizeStroke takes the
 * stroke's bounding box and walks the points through a two-by-three zone grid to build a digit
 * string. It then either decides from the box's height-to-width ratio or looks that string up in
 * patterns.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.GestureLibraries;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.caa.sudoku.R;
import com.googlecode.mimevel.model.PuzzleType;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.text.TextKeys;
import com.pelsavia.tutorial.GameConfig;

public class PuzzleUtils {

	/**
	 * Spreads count colors evenly around the hue circle; for example, count 4 gives a 90-degree
	 * step. A count of 0 or 1 ends in the IllegalArgumentException in generateHueColors.
	 */
	public static int[] generateColors(int preferredColor, int count) {
		final float deltaHue = 360.0f / count;
		return generateHueColors(preferredColor, count, deltaHue);
	}
	
	/**
	 * Starts at preferredColor's hue and steps it by deltaHue for each entry, keeping the color's
	 * alpha, saturation and value. For example, pure red (hue 0) with count 3 and step 120 yields
	 * hues 0, 120 and 240.
	 */
	public static int[] generateHueColors(int preferredColor, int count, float deltaHue) {
		if (count < 2)
			throw new IllegalArgumentException();

		final int alpha = Color.alpha(preferredColor);

		float[] hsv = new float[3];
		Color.colorToHSV(preferredColor, hsv);

		final int[] colors = new int[count];
		for (int i = 0; i < count; i++) {
			colors[i] = Color.HSVToColor(alpha, hsv);
			hsv[0] += deltaHue;
			// Subtracting 360 once wraps the hue back below 360 for any step of up to 360 degrees.
			if (hsv[0] >= 360.0f)
				hsv[0] -= 360.0f;
		}

		return colors;

	}

	public static GestureOverlayView createGestureOverlay(Context context) {
		GestureOverlayView gestureOverlay = new GestureOverlayView(context);
		// With interception off, the overlay does not take touch events away from the views it
		// wraps.
		gestureOverlay.setEventsInterceptionEnabled(false);
		gestureOverlay.setEnabled(true);
		gestureOverlay.setGestureStrokeAngleThreshold(90);
		gestureOverlay.setFadeEnabled(true);
		// A fade offset of 1,000,000 ms keeps a finished stroke on screen long after it is drawn.
		gestureOverlay.setFadeOffset(1000000);
		// GameConfig.strokeWidth is given in dp and is converted to pixels for this screen's
		// density.
		float gestureStrokeWidth = PuzzleUtils.dipToPixels(GameConfig.strokeWidth, context);
		gestureOverlay.setGestureStrokeWidth(gestureStrokeWidth);
		gestureOverlay.setGestureColor(Color.BLUE);
		gestureOverlay.setUncertainGestureColor(Color.BLUE);
		return gestureOverlay;
	}

	/**
	 * Rounds to whole pixels; for example, 10 dp at density 1.5 becomes 15 px. Its argument order
	 * is the reverse of dipToPixels.
	 */
	public static int dpToPixels(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	/**
	 * Float version for sizes such as stroke widths, where rounding to whole pixels is not wanted.
	 */
	public static float dipToPixels(float dp, Context context) {

		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

	}

	/**
	 * Turns the text into a key with TextKeys.keyFor and returns the store's text for that key.
	 */
	public static String translate(PuzzleStore store, String text) {
		return store.getText(TextKeys.keyFor(text));

	}

	/**
	 * Each listed PuzzleType has its own drawable. A type without a case here reaches the
	 * IllegalStateException after the switch.
	 */
	private static int getPuzzleDrawableId(PuzzleType puzzleType) {
		switch (puzzleType) {
		case STANDARD:
			return R.drawable.standard_n;
		case STANDARD_X:
			return R.drawable.standard_x;
		case STANDARD_HYPER:
			return R.drawable.standard_h;
		case STANDARD_PERCENT:
			return R.drawable.standard_p;
		case STANDARD_COLOR:
			return R.drawable.standard_c;
		case SQUIGGLY:
			return R.drawable.squiggly_n;
		case SQUIGGLY_X:
			return R.drawable.squiggly_x;
		case SQUIGGLY_HYPER:
			return R.drawable.squiggly_h;
		case SQUIGGLY_PERCENT:
			return R.drawable.squiggly_p;
		case SQUIGGLY_COLOR:
			return R.drawable.squiggly_c;
		case STANDARD_DOT:
			return R.drawable.standard_d;
		case STANDARD_WHEEL:
			return R.drawable.standard_w;
		case SQUIGGLY_DOT:
			return R.drawable.squiggly_d;
		case SQUIGGLY_WHEEL:
			return R.drawable.squiggly_w;
		}
		throw new IllegalStateException();
	}

	/**
	 * Mirrors getPuzzleDrawableId case for case, returning the display-name string resource
	 * instead.
	 */
	private static int getPuzzleNameId(PuzzleType puzzleType) {
		switch (puzzleType) {
		case STANDARD:
			return R.string.name_sudoku_standard;
		case STANDARD_X:
			return R.string.name_sudoku_standard_x;
		case STANDARD_HYPER:
			return R.string.name_sudoku_standard_hyper;
		case STANDARD_PERCENT:
			return R.string.name_sudoku_standard_percent;
		case STANDARD_COLOR:
			return R.string.name_sudoku_standard_color;
		case SQUIGGLY:
			return R.string.name_sudoku_squiggly;
		case SQUIGGLY_X:
			return R.string.name_sudoku_squiggly_x;
		case SQUIGGLY_HYPER:
			return R.string.name_sudoku_squiggly_hyper;
		case SQUIGGLY_PERCENT:
			return R.string.name_sudoku_squiggly_percent;
		case SQUIGGLY_COLOR:
			return R.string.name_sudoku_squiggly_color;
		case STANDARD_DOT:
			return R.string.name_sudoku_standard_dot;
		case STANDARD_WHEEL:
			return R.string.name_sudoku_standard_wheel;
		case SQUIGGLY_DOT:
			return R.string.name_sudoku_squiggly_dot;
		case SQUIGGLY_WHEEL:
			return R.string.name_sudoku_squiggly_wheel;
		}
		throw new IllegalStateException();
	}

	public static Drawable getPuzzleDrawable(Resources resources, PuzzleType puzzleType) {
		return resources.getDrawable(getPuzzleDrawableId(puzzleType));
	}

	public static String getPuzzleName(Resources resources, PuzzleType puzzleType) {
		return resources.getString(getPuzzleNameId(puzzleType));
	}

	/**
	 * Lazily fills the static gesture caches in GameConfig: the store's libraries 0 and 1, the
	 * store's gesture ratios, and a library built from the raw gestures resource. Only fields that
	 * are still null get filled, so repeated calls reload nothing. Each library is loaded right
	 * after it is assigned, so readers find it ready.
	 */
	public static void loadGestureResources(Context context, PuzzleStore store) {
		if (GameConfig.gestureLibrary1 == null) {
			GameConfig.gestureLibrary1 = store.getGestureLibrary(0);

			GameConfig.gestureLibrary1.load();
		}
		if (GameConfig.gestureLibrary2 == null) {
			GameConfig.gestureLibrary2 = store.getGestureLibrary(1);
			GameConfig.gestureLibrary2.load();
		}
		if (GameConfig.gestureRatios == null)
			GameConfig.gestureRatios = store.getGestureRatios();

		if (GameConfig.gestureLibrary3 == null) {
			GameConfig.gestureLibrary3 = GestureLibraries.fromRawResource(context, R.raw.gestures);
			GameConfig.gestureLibrary3.load();
		}
	}

	/**
	 * Recognition rules, each written as a label character, a dash and a zone digit string;
	 * initPatterns fills them.
	 */
	static String[]			patterns;
	/**
	 * Points of the stroke to recognize. recognizeStroke reads points 1 through count, so slot 0
	 * is not read.
	 */
	public static PointPath	strokeData;

	/**
	 * Returns the recognized label as a number: the rule's digit, 11 for label C or 12 for label
	 * A. It returns 1 for tall, narrow strokes, and 0 when the stroke has seven points or fewer or
	 * when nothing matches.
	 */
	public static int recognizeStroke() {
		int figura = 0;

		int maxV = PuzzleUtils.strokeData.points[1].column;
		int maxH = PuzzleUtils.strokeData.points[1].row;
		int minV = maxV;
		int minH = maxH;
		// indMinX and indMinY keep the earliest index that reaches the smallest column and the
		// smallest row; the slope checks for the 7 and 4 rules use them.
		int indMinX = 1;
		int indMinY = 1;
		for (int i = 1; i <= PuzzleUtils.strokeData.count; i++)
		{
			Coordinate j = PuzzleUtils.strokeData.points[i];

			if (j.column < minV)
			{
				minV = j.column;
				indMinX = i;
			}
			if (j.column > maxV)
				maxV = j.column;
			if (j.row < minH)
			{
				minH = j.row;
				indMinY = i;
			}
			if (j.row > maxH)
				maxH = j.row;

		}
		// ancho is the bounding box's width in columns.
		int ancho = maxV - minV;
		if (ancho < 2 * GameConfig.cellSize)
		{
			int largo = maxH - minH;
			if (largo < 2 * GameConfig.cellSize)
			{
			}
		}
		// Short strokes are rejected before any zone or ratio work.
		if (PuzzleUtils.strokeData.count <= 7)
		{
			return 0;
		}
		// Splits the box into two columns at the horizontal midpoint and into three row bands at
		// thirds. For example, columns 0..100 and rows 0..90 give mitad1 50, mitad3 30 and mitad5
		// 60, so a point at column 20, row 10 lies in zone 1.
		int mitad1 = minV + (ancho / 2);
		int mitadPH = (maxH - minH) / 3;
		int mitad3 = minH + mitadPH;
		int mitad5 = minH + 2 * (maxH - minH) / 3;
		// zonas
		// 1 2
		// 3 4
		// 5 6
		int zonaAnterior = 0;
		// cadena records each zone once, at the moment the stroke enters it. A diagonal jump
		// between row bands also inserts the zone it crosses; for example, moving from zone 4
		// straight to zone 1 appends 21 rather than 1.
		String cadena = "";
		// lastin settles the 3-12465 rule. It becomes 3 once the stroke, while staying in zone 4,
		// reaches a larger column than the previous point; otherwise that rule yields 7.
		int lastin = 7;
		for (int i = 1; i <= PuzzleUtils.strokeData.count; i++)
		{
			Coordinate j = PuzzleUtils.strokeData.points[i];
			if (j.column < mitad1)
			{
				if (j.row < mitad5)
				{
					if (j.row < mitad3)
					{
						if (zonaAnterior != 1)
						{
							if (zonaAnterior == 4)
								cadena += "2";
							cadena += "1";
							zonaAnterior = 1;
						}
					}
					else
					{
						if (zonaAnterior != 3)
						{
							if (zonaAnterior == 2)
								cadena += "1";
							if (zonaAnterior == 6)
								cadena += "4";
							cadena += "3";
							zonaAnterior = 3;
						}
					}
				}
				else
				{
					if (zonaAnterior != 5)
					{
						if (zonaAnterior == 4)
							cadena += "3";

						cadena += "5";
						zonaAnterior = 5;
					}
				}
			}
			else
			{
				if (j.row < mitad5)
				{
					if (j.row < mitad3)
					{
						if (zonaAnterior != 2)
						{
							if (zonaAnterior == 3)
								cadena += "1";
							cadena += "2";
							zonaAnterior = 2;
						}
					}
					else
					{
						if (zonaAnterior != 4)
						{
							if (zonaAnterior == 1)
								cadena += "2";
							if (zonaAnterior == 5)
								cadena += "3";
							cadena += "4";

							zonaAnterior = 4;
						}
						else
						{
							// prueba de pendiente
							if (PuzzleUtils.strokeData.points[i - 1].column < j.column)
								lastin = 3;
						}
					}
				}
				else
				{
					if (zonaAnterior != 6)
					{
						if (zonaAnterior == 3)
							cadena += "4";
						cadena += "6";
						zonaAnterior = 6;
					}
				}
			}
		}
		boolean encontrado = false;
		int roundratio = 0;
		float offSet = 0f;
		if (ancho != 0)
		{
			// Integer height-to-width ratio. For example, height 90 and width 10 give 9, which is
			// over 8, so the stroke counts as a 1 without any pattern lookup.
			roundratio = (maxH - minH) / ancho;
			if (roundratio > 8)
			{
				// very tall and narrow stroke: a one
				encontrado = true;
				figura = 1;
			}
			else
			{
				// A ratio of 5 to 8 counts as a 1 only when the line from the first to the last
				// point lies within 15 degrees of the box's slope. For example, an end-to-end
				// slope of 6 against a ratio of 5 differs by about 1.9 degrees. If both ends share
				// a column, the float division gives infinity, and atan treats that as 90 degrees.
				if (roundratio <= 8 && roundratio > 4)
				{
					// steep stroke: compare the slope between its ends with the height/width ratio
					float por1 = PuzzleUtils.strokeData.points[1].row;
					float portotal = PuzzleUtils.strokeData.points[PuzzleUtils.strokeData.count].row;
					offSet = Math.abs((por1 - portotal) / (PuzzleUtils.strokeData.points[1].column - PuzzleUtils.strokeData.points[PuzzleUtils.strokeData.count].column));
					float offset2 = Math.abs(roundratio);

					// qué tanto hay de diferencia entre las dos rectas
					offset2 = (float) Math.atan(offSet) - (float) Math.atan(offset2);
					offset2 = (float) Math.toDegrees(Math.abs(offset2));
					if (offset2 < 15)
					{
						encontrado = true;
						figura = 1;
					}
				}
				else
				{
					encontrado = false;
					// A ratio of 4 or less falls through to the pattern table, where a rule
					// matches cadena or its reverse2 form.
					String reverse = GameConfig.reverse2(cadena);

					// Scans from index 0 and stops at the first rule that matches, so when rules
					// repeat, the earliest one wins.
					for (int i = 0; i < patterns.length - 1; i++)
					{
						String pattern = patterns[i];

						// The character before the dash is the label; everything after the dash is
						// the zone string the stroke must equal.
						String rule = pattern.substring(2);
						String placeholder = pattern.substring(0, 1);

						if (rule.equals(cadena) || rule.equals(reverse))
						{

							encontrado = true;

							Log.i("MyView", pattern);
							if (placeholder.equals("C"))
								figura = 11;
							else if (placeholder.equals("A"))
								figura = 12;
							else
								figura = GameConfig.toInt(placeholder);
							if (pattern.equals("3-12465"))
							{
								figura = lastin;
							}
							// The 7-1246 zone string also fits a slanted 1, so the slope from the
							// leftmost point to the topmost point decides. For example, a rise of
							// 50 over a run of 40 gives 1.25, which is above 0.55, so the stroke
							// is a 1.
							if (pattern.equals("7-1246"))
							{
								float por1 = PuzzleUtils.strokeData.points[indMinX].row - PuzzleUtils.strokeData.points[indMinY].row;
								float portotal = PuzzleUtils.strokeData.points[indMinY].column - PuzzleUtils.strokeData.points[indMinX].column;
								float inc = por1 / portotal;
								if (inc > 0.55f)
									figura = 1;
								else
									figura = 7;
							}
							// The 4-431246 rule starts as 9. The slope from the leftmost point to
							// whichever end has the smaller row (the last point on ties) keeps 9
							// only if it is below -0.3; otherwise the result becomes 4.
							if (pattern.equals("4-431246"))
							{
								float por1 = PuzzleUtils.strokeData.points[1].row;
								float portotal = PuzzleUtils.strokeData.points[PuzzleUtils.strokeData.count].row;
								figura = 9;
								float inc = 0.0f;
								if (por1 < portotal)
								{
									por1 = PuzzleUtils.strokeData.points[1].row - PuzzleUtils.strokeData.points[indMinX].row;
									portotal = PuzzleUtils.strokeData.points[indMinX].column - PuzzleUtils.strokeData.points[1].column;
									inc = por1 / portotal;
									if (inc < -0.3f)
									{

									}
									else
										figura = 4;
								}
								else
								{
									por1 = PuzzleUtils.strokeData.points[PuzzleUtils.strokeData.count].row - PuzzleUtils.strokeData.points[indMinX].row;
									portotal = PuzzleUtils.strokeData.points[indMinX].column - PuzzleUtils.strokeData.points[PuzzleUtils.strokeData.count].column;
									inc = por1 / portotal;
									if (inc < -0.3f)
									{

									}
									else
										figura = 4;
								}

								Log.i("MyView", Float.toString(inc));

							}
							// Pushes i past the loop bound to leave the scan after the first
							// match.
							i = patterns.length + 1;
						}
					}
				}
			}
		}
		else
		{
			// no horizontal extent at all: a one
			encontrado = true;
			// Taking this branch also keeps the ratio above from dividing by zero.
			figura = 1;
		}
		if (!encontrado)
		{
			Log.i("MyView", "not found: " + cadena);
			// For an unmatched stroke, logs about 30 evenly spaced points and then the last point.
			// For example, 95 points give a step of 3, logging points 1, 4, ..., 94 and then 95.
			int pasos = PuzzleUtils.strokeData.count / 30;
			if (pasos == 0)
				pasos = 1;
			String puntoscad = "";
			for (int i = 1; i <= PuzzleUtils.strokeData.count; i += pasos)
			{

				puntoscad = puntoscad + "|" + PuzzleUtils.strokeData.points[i].toLabel();
			}
			puntoscad = puntoscad + "|" + PuzzleUtils.strokeData.points[PuzzleUtils.strokeData.count].toLabel();
			Log.i("MyView", "trazo no encontrado: " + puntoscad);
		}

		return figura;
	}

	/**
	 * Reads fullscreen_mode from the default shared preferences, which counts as true when unset.
	 * When the preference is off, it sets no flag and clears none.
	 */
	public static void applyFullscreen(Activity activity) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean fullscreenMode = sp.getBoolean("fullscreen_mode", true);
		if (fullscreenMode)
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/**
	 * Slides the view in from one of its own widths to the left when option is 1, and from the
	 * right for any other value, while fading it in. Both animations start after delay ms; the
	 * fade takes half of GameConfig.timeout and the slide takes the full timeout.
	 */
	public static void animateSlideIn(View moverItem, int delay, int option) {
		AnimationSet set = new AnimationSet(true);

		Animation animationSlide = null;
		if (option == 1)
		{
			animationSlide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		}
		else
			animationSlide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		Animation animationTrans = new AlphaAnimation(0, 1);

		animationTrans.setDuration(GameConfig.timeout / 2);

		animationTrans.setStartOffset(delay);

		animationSlide.setDuration(GameConfig.timeout);

		animationSlide.setStartOffset(delay);

		set.addAnimation(animationSlide);

		set.addAnimation(animationTrans);

		moverItem.startAnimation(set);
	}

	/**
	 * Must run before recognizeStroke. Fills all 256 slots with a filler rule, places hand-written
	 * rules at indexes 1 to 77, then places the comma-separated list from index 78 on; index 0
	 * keeps the filler.
	 */
	public static void initPatterns() {
		// Strategy for patterns
		// Patterns are based on changes in the lines stroke direction. It simply counts
		// which way the stroke goes
		// based in top left, top right, middle left, middle right, bottom left, bottom
		// right
		/*
		 * 1 2
		 * 3 4
		 * 5 6
		 */
		// Some shapes has different slopes thereby are used special tricks to identify them

		PuzzleUtils.patterns = new String[256];

		for (int i = 0; i < PuzzleUtils.patterns.length; i++)
		{
			// The filler N-111111 repeats a digit, which recognizeStroke never emits, because it
			// appends a zone's digit only on entering a different zone.
			PuzzleUtils.patterns[i] = "N-111111";
		}
		PuzzleUtils.patterns[1] = "1-31246";
		PuzzleUtils.patterns[2] = "1-34246";
		PuzzleUtils.patterns[3] = "1-534246";
		PuzzleUtils.patterns[4] = "2-124356";
		PuzzleUtils.patterns[5] = "2-3124356";
		PuzzleUtils.patterns[6] = "2-124656";
		PuzzleUtils.patterns[7] = "2-3124656";
		PuzzleUtils.patterns[8] = "3-1243465";
		PuzzleUtils.patterns[9] = "3-31243465";
		PuzzleUtils.patterns[10] = "3-12434653";
		PuzzleUtils.patterns[11] = "3-312434653";
		PuzzleUtils.patterns[12] = "3-12465";
		PuzzleUtils.patterns[13] = "3-312465";
		PuzzleUtils.patterns[14] = "3-124653";
		PuzzleUtils.patterns[15] = "3-3124653";
		PuzzleUtils.patterns[16] = "3-1213465";
		PuzzleUtils.patterns[17] = "3-12134653";
		PuzzleUtils.patterns[18] = "4-13464246";
		PuzzleUtils.patterns[19] = "4-134246";
		PuzzleUtils.patterns[20] = "4-1346";
		PuzzleUtils.patterns[21] = "4-1356";
		PuzzleUtils.patterns[22] = "4-13564246";
		PuzzleUtils.patterns[23] = "4-43135";
		PuzzleUtils.patterns[24] = "4-6534246";
		PuzzleUtils.patterns[25] = "4-243464246";
		PuzzleUtils.patterns[26] = "4-213534246";
		PuzzleUtils.patterns[27] = "4-6531246";
		PuzzleUtils.patterns[28] = "4-6431246";
		PuzzleUtils.patterns[29] = "4-431246";
		PuzzleUtils.patterns[30] = "4-434246";
		PuzzleUtils.patterns[31] = "4-642134";
		PuzzleUtils.patterns[32] = "4-43126";
		PuzzleUtils.patterns[33] = "4-653126";
		PuzzleUtils.patterns[34] = "4-6526";
		PuzzleUtils.patterns[35] = "4-65246";
		PuzzleUtils.patterns[36] = "5-213465";
		PuzzleUtils.patterns[37] = "5-21353465";
		PuzzleUtils.patterns[38] = "5-13465";
		PuzzleUtils.patterns[39] = "5-21312465";
		PuzzleUtils.patterns[40] = "6-2135643";
		PuzzleUtils.patterns[41] = "6-3465312";
		PuzzleUtils.patterns[42] = "6-21356435";
		PuzzleUtils.patterns[43] = "6-42135643";
		PuzzleUtils.patterns[44] = "6-421356435";
		PuzzleUtils.patterns[45] = "6-135643";
		PuzzleUtils.patterns[46] = "6-1356435";
		PuzzleUtils.patterns[47] = "6-213563";
		PuzzleUtils.patterns[48] = "6-213564213";
		PuzzleUtils.patterns[49] = "7-12435";
		PuzzleUtils.patterns[50] = "7-1246";
		PuzzleUtils.patterns[51] = "7-12135";
		PuzzleUtils.patterns[52] = "8-213465342";
		PuzzleUtils.patterns[53] = "8-2134653421";
		PuzzleUtils.patterns[54] = "8-134653421";
		PuzzleUtils.patterns[55] = "8-13465342";
		PuzzleUtils.patterns[56] = "8-124356431";
		PuzzleUtils.patterns[57] = "8-1243564312";
		PuzzleUtils.patterns[58] = "8-212465342";
		PuzzleUtils.patterns[59] = "8-213465312";
		PuzzleUtils.patterns[60] = "8-124653421";
		PuzzleUtils.patterns[61] = "8-2124653121";
		PuzzleUtils.patterns[62] = "9-2134246";
		PuzzleUtils.patterns[63] = "9-21342465";
		PuzzleUtils.patterns[64] = "9-213426";
		PuzzleUtils.patterns[65] = "9-2134265";
		PuzzleUtils.patterns[66] = "9-24312465";
		PuzzleUtils.patterns[67] = "9-4312465";
		PuzzleUtils.patterns[68] = "9-6421342";
		PuzzleUtils.patterns[69] = "9-213564246";
		PuzzleUtils.patterns[70] = "9-2135642465";
		PuzzleUtils.patterns[71] = "9-431265";
		PuzzleUtils.patterns[72] = "C-21356";
		PuzzleUtils.patterns[73] = "A-1356421";
		PuzzleUtils.patterns[74] = "A-2135642";
		PuzzleUtils.patterns[75] = "A-21356421";
		PuzzleUtils.patterns[76] = "A-135642135";
		PuzzleUtils.patterns[77] = "0-135642464246421356";

		String cadenas = "A-13564213,A-135642135,2-121356,6-213565,9-2131246,9-21246,6-21356465,3-243465,6-13565,3-1212465,4-13534246,2-31356,6-2135646,5-1312465,6-1356465,3-121312465,8-213465642,8-134653121,9-42134246,8-2134642,8-213565342,8-2124653421,2-3121356,8-1346531,6-24356435,5-1353465,8-212465312,2-12465346,4-43531246,4-64213534,2-121356,3-1242465,8-12465342,8-21346534,8-121356431,8-13465312,8-421346534,8-134656421,9-21342435,8-435643124,3-124346,8-2134653121,5-2134653,8-4213465342,2-121356,6-213565,2-24356,2-24656,6-135642435,6-13564356,8-2134656421,6-243565,2-2124356,8-213465312-1243564,9-4212465,4-64213564,8-35643124,9-2131246,8-213565312,8-2465342,9-21246,9-421342465,2-12124356,3-124342465,3-124353465,2-1243564,2-12435356,8-2135342,8-21346531,2-12465356,2-12435346,6-213564356,2-121356,2-1213564,6-2435643,9-21312435,9-421346,8-4213465312,6-13564656,6-213564656,6-2135642435,6-121356435,8-1346421,8-135643124,6-213564353";
		// Splitting on commas leaves each piece in the same label-dash-digits form as the rules
		// above.
		String[] cads = cadenas.split("[,]");
		int inicio = 78;

		for (int i = 0; i < cads.length; i++)
		{
			// Any entry that would land at index 253 or later is dropped, and those last slots
			// keep the filler.
			if (inicio < PuzzleUtils.patterns.length - 3)
			{
				PuzzleUtils.patterns[inicio] = cads[i];
				inicio++;
			}
		}

	}

}
