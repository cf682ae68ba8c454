package com.googlecode.mimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caa.sudoku.R;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.model.PuzzleType;
import com.pelsavia.tutorial.GameConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The handwriting setup screen driven as a user would, on a portrait phone: taps on its buttons,
 * and strokes as touch events on the gesture overlay that wraps the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SetHandWriteActivityTest {

	/** Each digit's shape as a polyline in a unit box, x then y, y downward. */
	static final float[][] SHAPES = {
			{ 0.5f, 0, 0.5f, 1 },
			{ 0, 0.2f, 0.5f, 0, 1, 0.2f, 0, 1, 1, 1 },
			{ 0, 0, 1, 0.25f, 0.3f, 0.5f, 1, 0.75f, 0, 1 },
			{ 0.6f, 0, 0, 0.6f, 1, 0.6f },
			{ 1, 0, 0, 0, 0, 0.5f, 1, 0.6f, 0.9f, 1, 0, 1 },
			{ 1, 0, 0, 0.6f, 0.3f, 1, 1, 0.8f, 0.6f, 0.5f, 0, 0.7f },
			{ 0, 0, 1, 0, 0.3f, 1 },
			{ 0.5f, 0.5f, 1, 0.2f, 0.5f, 0, 0, 0.2f, 1, 0.8f, 0.5f, 1, 0, 0.8f, 0.5f, 0.5f },
			{ 1, 0.2f, 0.5f, 0, 0, 0.2f, 0.5f, 0.4f, 1, 0.2f, 1, 1 } };

	private SetHandWriteActivity activity;

	@Before
	public void freshLibraries() {
		// The libraries are static and loaded once; each test has a new install.
		GameConfig.gestureRatios = null;
		GameConfig.gestureLibrary1 = null;
		GameConfig.gestureLibrary2 = null;
		GameConfig.gestureLibrary3 = null;
	}

	@Test
	public void teachesTheNineDigitsThatTheGameThenRecognises() {
		open();
		assertEquals(string(R.string.handwrite_tuto_welcome_1), text(R.id.tv_text_feedback));
		tap(R.id.button_empezar);
		assertEquals(string(R.string.handwrite_tuto_welcome_2), text(R.id.tv_text_feedback));
		assertEquals(string(R.string.next), text(R.id.button_empezar));
		enterWritingScreen();
		// The boxes lie beside the layer that fades out as they fade in, not in it.
		for (ViewParent parent = activity.findViewById(R.id.casilla_1).getParent(); parent instanceof View; parent = parent.getParent())
			assertNotEquals(R.id.fl_gesture, ((View) parent).getId());

		for (int digit = 1; digit <= 9; digit++)
			writeAndGoOn(digit);

		// The end screen: the learning choice, the video and finish.
		tap(R.id.button_video_tuto);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(string(R.string.handwrite_tuto_video), video.getDataString());
		CheckBox learning = (CheckBox) activity.findViewById(R.id.cb_learning);
		assertTrue(learning.isChecked());
		learning.setChecked(false);
		tap(R.id.button_terminar);
		assertTrue(activity.isFinishing());
		assertEquals(8, shadowOf(activity).getResultCode());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean("check_learning_handwrite", true));

		// The game loads the saved digits and reads a new stroke of each shape as that digit.
		freshLibraries();
		PuzzleUtils.loadGestureResources(activity, new PuzzleStore(activity));
		assertEquals(9, GameConfig.gestureLibrary1.getGestureEntries().size());
		for (int digit = 1; digit <= 9; digit++) {
			ArrayList<Prediction> predictions = GameConfig.gestureLibrary1
					.recognize(gesture(SHAPES[digit - 1], new RectF(40, 60, 340, 180)));
			assertEquals(String.valueOf(digit), predictions.get(0).name);
			assertTrue(predictions.get(0).score > GameConfig.fontScoreThreshold);
		}
		// The database keeps them too, for a restore that brings no gesture file.
		activity.deleteFile("gestures_0");
		assertEquals(9, new PuzzleStore(activity).getGestureLibrary(0).getGestureEntries().size());

		// A second visit starts again at the first welcome page.
		open();
		tap(R.id.button_empezar);
		assertEquals(string(R.string.handwrite_tuto_welcome_2), text(R.id.tv_text_feedback));
	}

	@Test
	public void refusesTinyAndMisplacedStrokesWithTheScreensMessage() {
		openWritingScreen();
		RectF area = writingArea();

		stroke(points(SHAPES[0], new RectF(area.centerX(), area.centerY(), area.centerX() + 20,
				area.centerY() + 30)));
		assertMessage(R.string.tiny_number_written);
		stroke(points(SHAPES[0], new RectF(area.left - 60, area.top, area.left - 40, area.bottom)));
		assertMessage(R.string.not_started_box_1_2);
		tap(R.id.button_siguiente);
		assertMessage(R.string.handwrite_must_write);

		for (int digit = 1; digit <= 3; digit++)
			writeAndGoOn(digit);
		// From 4 on the stroke must start in the digit's own box.
		stroke(points(SHAPES[3], centredOn(windowRect(activity.findViewById(R.id.casilla_5)), SHAPES[3])));
		// Left open: its button would start the screen's hint threads past this test.
		assertEquals(string(R.string.box_unselected), dialogText(ShadowDialog.getLatestDialog()));
		tap(R.id.button_siguiente);
		assertMessage(R.string.handwrite_must_write);
	}

	@Test
	public void retryDropsTheStrokeAndPreviousGoesBackADigit() {
		openWritingScreen();
		write(1);
		tap(R.id.button_volver_intenar);
		tap(R.id.button_siguiente);
		assertMessage(R.string.handwrite_must_write);

		// After a 1 the screen asks to confirm it; its retry drops the stroke as well.
		write(1);
		tap(R.id.button_siguiente);
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.sure_number_1), dialogText(sure));
		sure.findViewById(R.id.button_anterior).performClick();
		tap(R.id.button_siguiente);
		assertMessage(R.string.handwrite_must_write);

		writeAndGoOn(1);
		tap(R.id.button_anterior);
		assertEquals(1, SetHandWriteActivity.currentNumber);
		assertEquals(string(R.string.handwrite_tuto_number1), text(R.id.tv_text_feedback));
		GestureOverlayView saved = (GestureOverlayView) activity.findViewById(R.id.gestureOverlayView_fijo);
		assertEquals(GameConfig.gestureLibrary1.getGestures("1").get(0), saved.getGesture());

		// Previous from the 1 goes back to the welcome pages, and back from them leaves, keeping the 1.
		tap(R.id.button_anterior);
		assertEquals(string(R.string.handwrite_tuto_welcome_2), text(R.id.tv_text_feedback));
		tap(R.id.button_anterior);
		assertEquals(string(R.string.handwrite_tuto_welcome_1), text(R.id.tv_text_feedback));
		tap(R.id.button_anterior);
		assertTrue(activity.isFinishing());
		freshLibraries();
		PuzzleUtils.loadGestureResources(activity, new PuzzleStore(activity));
		assertEquals(1, GameConfig.gestureLibrary1.getGestureEntries().size());
	}

	@Test
	public void themeFollowsTheDisplaySettings() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("color_theme", "DARK")
				.putString("colored_regions", "NEVER").putString("highlight_digits_2", "ALL_VALUES").commit();
		open();
		PuzzleTheme dark = SetHandWriteActivity.boardStyle;
		assertFalse(dark.isSupported(PuzzleType.STANDARD));
		assertEquals(CandidateMode.ALL_VALUES, dark.getHighlightMode());

		PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		open();
		PuzzleTheme zen = SetHandWriteActivity.boardStyle;
		assertTrue(zen.isSupported(PuzzleType.STANDARD));
		assertFalse(zen.isSupported(PuzzleType.SQUIGGLY_COLOR));
		assertEquals(CandidateMode.ONLY_SINGLE_VALUES, zen.getHighlightMode());
		assertNotEquals(zen.getBackgroundColor(), dark.getBackgroundColor());
		assertNotEquals(zen.getValuePaint().getColor(), dark.getValuePaint().getColor());

		// Neighbouring areas, the colour variant's regions and the hint marks are told apart.
		int[] seen = { zen.getAreaColor(0, 4), zen.getAreaColor(1, 4), zen.getAreaColor(2, 4),
				zen.getAreaColor(3, 4), zen.getExtraRegionPaint(PuzzleType.STANDARD_COLOR, 0).getColor(),
				zen.getExtraRegionPaint(PuzzleType.STANDARD_COLOR, 8).getColor(),
				zen.getExtraRegionPaint(PuzzleType.STANDARD_X, 0).getColor(), zen.getHintAreaPaint().getColor(),
				zen.getSecondaryHintAreaPaint().getColor(), zen.getHighlightPaint().getColor(),
				zen.getNumberHighlightPaint().getColor(), zen.getPrimaryHintPaint().getColor(),
				zen.getSecondaryHintPaint().getColor(), zen.getErrorPaint().getColor() };
		for (int i = 0; i < seen.length; i++)
			for (int j = i + 1; j < seen.length; j++)
				assertNotEquals(i + " and " + j, seen[i], seen[j]);
		assertEquals("123456789 ", "" + zen.getSymbolAt(0) + zen.getSymbolAt(1) + zen.getSymbolAt(2)
				+ zen.getSymbolAt(3) + zen.getSymbolAt(4) + zen.getSymbolAt(5) + zen.getSymbolAt(6)
				+ zen.getSymbolAt(7) + zen.getSymbolAt(8) + zen.getSymbolAt(11));
	}

	@Test
	public void zoneRecogniserTellsASevenFromAOneWithAFlag() {
		PuzzleUtils.initPatterns();
		PuzzleUtils.strokeData = new PointPath(points(new float[] { 0, 0, 1, 0, 1, 1 }, new RectF(0, 0, 100, 200)));
		assertEquals(7, PuzzleUtils.recognizeStroke());
		PuzzleUtils.strokeData = new PointPath(points(new float[] { 0, 0.3f, 1, 0, 1, 1 }, new RectF(0, 0, 60, 200)));
		assertEquals(1, PuzzleUtils.recognizeStroke());
		PuzzleUtils.strokeData = new PointPath(points(new float[] { 0.5f, 0, 0.5f, 1 }, new RectF(0, 0, 4, 200)));
		assertEquals(1, PuzzleUtils.recognizeStroke());
	}

	// ------------------------------------------------------------------ the user's moves

	private void open() {
		activity = Robolectric.buildActivity(SetHandWriteActivity.class).setup().get();
	}

	private void openWritingScreen() {
		open();
		tap(R.id.button_empezar);
		enterWritingScreen();
	}

	private void enterWritingScreen() {
		tap(R.id.button_empezar);
		waitFor(() -> "1".equals(text(R.id.tv_numeros)));
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Digits 1 to 3 start in the writing area, the others in their own box. A stroke must be two
	 * cells wide or, as a 1 is, two cells tall.
	 */
	private void write(int digit) {
		RectF area = writingArea();
		float cell = activity.findViewById(R.id.casilla_1).getMeasuredHeight();
		RectF box = digit == 1 ? new RectF(area.centerX(), area.top + 10, area.centerX(), area.top + 10 + 2.2f * cell)
				: centredOn(digit < 4 ? area : windowRect(activity.findViewById(CELLS[digit - 1])), SHAPES[digit - 1]);
		stroke(points(SHAPES[digit - 1], box));
	}

	private void writeAndGoOn(int digit) {
		write(digit);
		tap(R.id.button_siguiente);
		if (digit == 1)
			ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// Digits 1 to 3 are replayed shrinking into a board cell before the screen moves on.
		waitFor(() -> digit == 9 ? activity.findViewById(R.id.button_terminar) != null
				: SetHandWriteActivity.currentNumber == digit + 1);
		assertEquals(1, GameConfig.gestureLibrary1.getGestures(String.valueOf(digit)).size());
	}

	private static final int[] CELLS = { R.id.casilla_1, R.id.casilla_2, R.id.casilla_3, R.id.casilla_4,
			R.id.casilla_5, R.id.casilla_6, R.id.casilla_7, R.id.casilla_8, R.id.casilla_9 };

	/** Touch events on the overlay: down at the first point, moves, up at the last. */
	private void stroke(float[] xy) {
		View overlay = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(overlay instanceof GestureOverlayView);
		int[] origin = new int[2];
		overlay.getLocationInWindow(origin);
		long down = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			// The stroke fits on the screen.
			assertTrue(windowRect(overlay).contains(xy[2 * i], xy[2 * i + 1]));
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, xy[2 * i] - origin[0],
					xy[2 * i + 1] - origin[1], 0);
			overlay.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	// ------------------------------------------------------------------ geometry

	/** Where the canvas takes the first touch of digits 1 to 3: 180 x 350 dp in the screen's middle. */
	private RectF writingArea() {
		SetHandWrite_CanvasView canvas = (SetHandWrite_CanvasView) activity.findViewById(R.id.setHandWrite_canvasView);
		RectF view = windowRect(canvas);
		return new RectF(view.left + canvas.leftMargin, view.top + canvas.topMargin,
				view.left + canvas.rightBound, Math.min(view.top + canvas.bottomBound, view.bottom));
	}

	/** A box two cells wide, so big enough, whose shape starts in the middle of the area or box. */
	private RectF centredOn(RectF area, float[] shape) {
		float cell = activity.findViewById(R.id.casilla_1).getMeasuredHeight();
		float width = 2.2f * cell, height = 0.88f * cell;
		float left = area.centerX() - shape[0] * width;
		float top = area.centerY() - shape[1] * height;
		return new RectF(left, top, left + width, top + height);
	}

	private static RectF windowRect(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new RectF(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** The polyline's points every 4 px, as x, y pairs in the box. */
	static float[] points(float[] shape, RectF box) {
		ArrayList<Float> out = new ArrayList<>();
		for (int i = 0; i + 3 < shape.length; i += 2) {
			float x0 = box.left + shape[i] * box.width(), y0 = box.top + shape[i + 1] * box.height();
			float x1 = box.left + shape[i + 2] * box.width(), y1 = box.top + shape[i + 3] * box.height();
			int steps = Math.max(1, (int) (Math.hypot(x1 - x0, y1 - y0) / 4));
			for (int s = i == 0 ? 0 : 1; s <= steps; s++) {
				out.add(x0 + (x1 - x0) * s / steps);
				out.add(y0 + (y1 - y0) * s / steps);
			}
		}
		float[] xy = new float[out.size()];
		for (int i = 0; i < xy.length; i++)
			xy[i] = out.get(i);
		return xy;
	}

	static Gesture gesture(float[] shape, RectF box) {
		float[] xy = points(shape, box);
		ArrayList<GesturePoint> points = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new GesturePoint(xy[i], xy[i + 1], 1000 + 5 * i));
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	// ------------------------------------------------------------------ reading the screen

	private void assertMessage(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(string(id), dialogText(dialog));
		dialog.findViewById(R.id.button_ok).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	private static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_tuto)).getText().toString();
	}

	private String text(int id) {
		View view = activity.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	private String string(int id) {
		return activity.getString(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screen's timers and threads run, drawing a frame now and then, until done. */
	private void waitFor(BooleanSupplier done) {
		Bitmap frame = Bitmap.createBitmap(360, 720, Bitmap.Config.ARGB_8888);
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("the screen did not move on", System.currentTimeMillis() < end);
			idle();
			activity.getWindow().getDecorView().draw(new Canvas(frame));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}
}
