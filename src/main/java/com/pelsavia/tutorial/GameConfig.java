/*
 * Holds app-wide state in static fields that other classes read and write directly: settings,
 * solver and lesson data, gesture-recognition thresholds, layout metrics and theme colors, plus
 * small helpers. layoutBoard turns a screen size into cell, margin, text and note metrics, and
 * applyColorTheme sets the three colors from darkTheme. Drawing code that reads these fields sees
 * the initial values until those methods run. Other helpers build a device name, test connectivity
 * and the puzzle type, and produce the characters that the board and cell serializers write.
 */
package com.pelsavia.tutorial;

import android.content.Context;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.sudoku.strategy.Hint;
import app.sudoku.strategy.rules.chains.ChainLink;

import com.googlecode.mimevel.lesson.Lesson;
import com.googlecode.mimevel.lesson.Step;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.PuzzleType;
import com.googlecode.mimevel.model.RatioGesture_Lib;
import com.googlecode.mimevel.server.ServerMessage;

import java.util.ArrayList;
import java.util.BitSet;

public class GameConfig {
	public static ArrayList<Step> lessonSteps;
	public static Bitmap backgroundBitmap;
	public static GestureLibrary gestureLibrary1;
	public static GestureLibrary gestureLibrary2;
	public static GestureLibrary gestureLibrary3;
	public static RatioGesture_Lib gestureRatios;

	public static int leftMargin;
	public static int topMargin;
	public static int sideMargin;
	public static int bottomMargin;

	public static int appCode = 1045;

	/**
	 * Also the label column of the solver log.
	 */
	public static String defaultProfileName = "Por Defecto";
	public static boolean musicEnabled = true;
	public static boolean hintsEnabled;
	public static boolean autoPlay;
	public static int autoPuzzleNumber;
	public static int autoPuzzleVariant;
	public static int autoPuzzleLevel;
	public static int autoPuzzleMode;
	public static boolean notesEnabled = true;
	public static boolean solverActive;
	public static boolean highlightEnabled = true;
	public static boolean adsShown = true;
	public static int solverStep;

	public static Hint currentHint;
	public static Position trivialSolution;
	public static ArrayList<Position> neededMarks;
	public static ArrayList<Position> wrongMarks;
	public static Position[][] positionGrid;
	public static BitSet candidateBits;
	public static ArrayList<ServerMessage> serverMessages;
	public static Lesson currentLesson;
	/**
	 * The current chain hint's links from its assumption on, for the solver's pages and drawing.
	 */
	public static ArrayList<ChainLink> chain;
	public static PuzzleType puzzleType = PuzzleType.STANDARD;

	public static String directIntersectionName = "Direct Intersection";
	public static String intersectionName = "Intersection";
	public static String uniquePatternsName = "Unique patterns";

	public static boolean touchSensitivity = true;
	public static long timeout = 1000L;
	/**
	 * Also the handwriting overlay's fade offset, in ms.
	 */
	public static long delay = 300L;
	public static boolean calculationVibration = true;
	public static boolean autoSwipeNext = true;

	public static float strokeWidth = 0.5F;
	public static float textStrokeWidth = 4.0F;
	public static float borderStrokeWidth = 4.0F;

	public static int offsetX = 0;
	public static int offsetY = 0;

	public static int gridLineWidth = 3;
	public static int borderWidth = 3;
	public static int cellPadding = 5;
	/**
	 * marginX, marginY, boardSize and cellSize start at what layoutBoard gives for a 320-pixel
	 * short side: spacing 320/36 = 8, cell (320 - 16)/9 = 33, board 297, margin (320 - 297)/2 =
	 * 11.
	 */
	public static int marginX = 11;
	public static int marginY = 11;
	public static int boardSize = 297;
	public static int cellSize = 33;
	public static int cellSpacing = 10;
	public static int cellCenterX = 33 / 2;
	public static int cellCenterY = 33 - 5;
	public static int noteColumn1X = 3;
	public static int noteColumn2X = 13;
	public static int noteColumn3X = 25;
	public static int noteRow1Y = 8;
	public static int noteRow2Y = 19;
	public static int noteRow3Y = 30;
	public static int numberTextSize = 32;
	public static int noteSize = 8;
	public static int smallTextSize = 36;
	public static int smallCellSize = 40;
	public static float strokeScale = 2.0F;
	public static int boardPixelSize = 100;
	public static int noteSpacing = 2;

	// The device's screen
	public static int screenWidth = 320;
	/**
	 * layoutBoard replaces both values with the real width and height.
	 */
	public static int screenHeight = 480;

	public static boolean darkTheme = false;
	public static boolean invertedBackground = false;

	/**
	 * Divisor in layoutBoard: cellSpacing is the short side over 9 times this, so with 4 each
	 * spacing is a 36th of the short side.
	 */
	public static int boardUnits = 4;

	// Paintings
	public static int textColor = 0xFF000000;
	/**
	 * applyColorTheme overwrites these three colors; the initial values equal its light-theme
	 * branch.
	 */
	public static int gridColor = 0xFFE5E5E5;
	public static int backgroundColor = 0xFFFFFFFF;

	/**
	 * Read by Cell.toggleCandidate: when set, toggling a marked single value again only removes
	 * the marker.
	 */
	public static boolean lastMoveWrong = false;
	public static boolean puzzleSolved = false;

	public static String adUnitIdPrimary = "YOUR_AD_UNIT_ID_1";
	public static String adUnitIdSecondary = "YOUR_AD_UNIT_ID_2";
	public static String adUnitIdTertiary = "YOUR_AD_UNIT_ID_3";

	/**
	 * Shows the solver button and panel on the game screen.
	 */
	public static boolean solverEnabled = true;
	/**
	 * The new look (pref new_theme_preference), with its screen transitions.
	 */
	public static boolean animationEnabled;
	/**
	 * Set by customLayout; the grid then draws the thick box lines.
	 */
	public static boolean compactLayout;
	public static boolean handwriteEnabled;
	public static boolean firstTimeHandwrite;
	public static boolean showRateUs;
	public static int wrongGestureCount;
	public static int tinyGestureCount;
	/**
	 * Least score a gesture library's best prediction needs to count as a digit: the player's
	 * trained digits, the app's own handwriting and the learned samples. scoreDeltaThreshold is
	 * the margin under which the best two predictions count as a tie, and minGestureRatio the
	 * success ratio under which a learned gesture is dropped.
	 */
	public static double fontScoreThreshold = 1.0;
	public static double handwritingScoreThreshold = 1.0;
	public static double userScoreThreshold = 1.0;
	public static double scoreDeltaThreshold = 0.5;
	public static float minGestureRatio = 0.5F;
	/**
	 * Cleared by ServerPostTask before it posts; nothing reads it.
	 */
	public static Object puzzleBoard;


	/**
	 * Throws NumberFormatException when s is null or not a decimal int.
	 */
	public static int toInt(String s) {
		return Integer.parseInt(s);
	}

	public static String toText(int n) {
		return Integer.toString(n);
	}

	/**
	 * Only darkTheme decides the colors, and the fields keep the last theme until this is called
	 * again.
	 */
	public static void applyColorTheme(Context context) {
		if (GameConfig.darkTheme) {
			gridColor =       0xFF000000;
			backgroundColor = 0xFF444444;
			textColor =       0xFFFFFFFF;
		} else {
			gridColor =       0xFFE5E5E5;
			backgroundColor = 0xFFFFFFFF;
			textColor =       0xFF000000;
		}
	}

	/**
	 * All sizes follow from the shorter screen side, and this must run before drawing uses the
	 * metrics.
	 */
	public static void layoutBoard(int width, int height) {
		final Paint paint = new Paint();
		screenWidth = width;
		screenHeight = height;
		cellSpacing = min(screenWidth, screenHeight) / (9*boardUnits);
		cellSize = (min(screenWidth, screenHeight) - 2*cellSpacing) / 9;
		boardSize = 9 * cellSize;
		marginX = (min(screenWidth, screenHeight)  - boardSize) / 2;
		marginY = (min(screenWidth, screenHeight)  - boardSize) / 2;

		//to fix on small screens
		if(marginY < 4)
			marginY = 4;

		// For cellSize 33, numberTextSize = min(26, 32) = 26, noteSize = 32/3 = 10 and noteSpacing
		// = 3.
		numberTextSize = min((8 * cellSize ) / 10, cellSize - 1);
		noteSize = (cellSize - 1) / 3;
		if (noteSize < 8) noteSize = 8;
		noteSpacing = noteSize / 3;

		paint.setTextSize(numberTextSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		cellCenterX = cellSize / 2;
		// FontMetrics ascent is negative and descent is positive, so subtracting their mean from
		// the cell middle puts the baseline where the digit sits vertically centered, plus one
		// pixel.
		cellCenterY = (int) (cellSize / 2 - ((fm.ascent + fm.descent) / 2)) + 1;
		// Note digits sit on a 3x3 grid; for cellSize 33 the columns are at 5, 16 and 28, and the
		// rows at 10, 20 and 30.
		noteColumn1X = cellSize / 6;
		noteColumn2X = cellSize / 2;
		noteColumn3X = cellSize - noteColumn1X;
		noteRow1Y = noteSize ;
		noteRow2Y = cellSize / 2 + noteRow1Y / 2 - 1;
		noteRow3Y = cellSize - 3;
		// On short sides above 321 pixels, the middle and last note positions move in by 1 and 2
		// pixels.
		if (min(screenWidth, screenHeight) > 321) {
			noteColumn2X--;
			noteColumn3X -= 2;
			noteRow2Y--;
			noteRow3Y -= 2;
		}

		// Inverse to screen size: 2.0 at 320 and 1.0 at 640.
		strokeScale = 2.0f / (min(screenWidth, screenHeight) /320.0f);

		// At 320 this gives smallCellSize 40 and smallTextSize 38.
		smallCellSize = min(screenWidth, screenHeight) / 8;
		smallTextSize = smallCellSize - 2;
		paint.setTextSize(smallTextSize);
		fm = paint.getFontMetrics();
		int smallCellCenterX = smallCellSize / 2;
		int smallCellCenterY = smallCellSize / 2;
		float smallAscent = fm.ascent;
		float smallDescent = fm.descent;
		// Half the short side less a twentieth of it: 160 - 16 = 144 at 320.
		boardPixelSize = min(screenWidth, screenHeight) / 2 - min(screenWidth, screenHeight) / 20;
		int cellPixelSize = boardPixelSize / 3;
	}

	private static String capitalizeFirst(String s) {
	  	// Null or empty input gives ""; only the first character changes, so "maker" becomes
	  	// "Maker".
	  	if (s == null || s.length() == 0) {
	  		return "";
	  	}
	  	char first = s.charAt(0);
	  	if (Character.isUpperCase(first)) {
	  		return s;
	  	} else {
	  		return Character.toUpperCase(first) + s.substring(1);
	  	}
	}

	public static Boolean isUnsupportedDevice() {
		getDeviceName();
		return Boolean.FALSE;
	}

	public static Boolean isLegacyDevice() {
		final String device = getDeviceName();

		// && binds tighter than ||, so each && group is one alternative and any match returns
		// true. contains is case-sensitive, so differently cased spellings are separate tests.
		if ( device.contains ( "Redmi" )
				&& ( device.contains ( "5" ) )
				|| device.contains ( "Redmi" )
				&& ( device.contains ( "Note" )
				&& ( device.contains ( "7" ) ) )
				|| device.contains ( "Redmi" )
				&& ( device.contains ( "Note" )
				&& ( device.contains ( "8" ) ) )
				|| device.contains ( "Redmi" )
				&& ( device.contains ( "Note" )
				&& ( device.contains ( "6" ) ) )
				|| device.contains ( "Redmi" )
				&& ( device.contains ( "S2" ) )
				|| device.contains ( "Redmi" )
				&& ( device.contains ( "6A" ) )
				|| device.contains ( "Redmi" )
				&& ( device.contains ( "7" ))
				|| device.contains ( "MI" )
				&& ( device.contains ( "8" ))
				&& (device.contains ( "Lite" ))
				|| device.contains ( "MI" )
				&& ( device.contains ( "9" ))
				|| device.contains ( "B2017G" )
				|| device.contains ( "CT1085" )
				|| device.contains ( "COR-I0" )
				|| device.contains ( "Z717VL" )
				|| device.contains ( "Mi" )
				&& (device.contains ( "9" ))
				|| device.contains ( "Atlas" )
				&& (device.contains ( "10" ))
				|| device.contains ( "KL" )
				&& (device.contains ( "6889" ))
				|| device.contains ( "KL" )
				&& (device.contains ( "7590" ))
				|| device.contains ( "KL" )
				&& (device.contains ( "4898" ))
				|| device.contains ( "Galaxy" )
				&& ( device.contains ( "J5" ) )
				|| device.contains ( "j5xnl" )
				&& ( device.contains ( "teskt" ) )
				|| device.contains ( "Galaxy" )
				&& ( device.contains ( "Tab A" ) )
				|| device.contains ( "Galaxy" )
				&& ( device.contains ( "A51" ) )
				|| device.contains ( "Borqs" )
				&& ( device.contains ( "Falcon" ) ) )
			return true;

		return false;

	}

	public static String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  // The case-insensitive prefix test keeps the maker from being repeated: manufacturer "maker"
	  // with model "Maker Z1" gives "Maker Z1", and with model "Z1" also gives "Maker Z1".
	  if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
	    return capitalizeFirst(model);
	  } else {
	    return capitalizeFirst(manufacturer) + " " + model;
	  }
	}

	/**
	 * Board and Cell use this to write their flags as characters.
	 */
	public static String choose(boolean first, String s, String t) {
		if (first) return s; else return t;
	}

	public static String reverse2(String s2) 
	{ 
	    // For example, "abc" becomes "cba".
	    final StringBuffer b = new StringBuffer(s2);     
	    final String s3 = b.reverse().toString(); 
	    return s3;
	} 
	
	public static boolean isNetworkConnected(Context c) {
		final ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the null check turns
		// that into false.
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return  (activeNetwork != null) && activeNetwork.isConnected();
	}
	
	
	public static boolean isSquigglyPuzzle() {
		// True for the seven squiggly variants of puzzleType.
		return
				puzzleType == PuzzleType.SQUIGGLY
	            ||
			   puzzleType == PuzzleType.SQUIGGLY_X
				||
				puzzleType == PuzzleType.SQUIGGLY_HYPER
				||
				puzzleType == PuzzleType.SQUIGGLY_PERCENT
				||
				puzzleType == PuzzleType.SQUIGGLY_COLOR
				||
				puzzleType == PuzzleType.SQUIGGLY_DOT
				||
				puzzleType == PuzzleType.SQUIGGLY_WHEEL;
	}

	public static int min (int i, int j) {
		return  i > j ? j : i;
	}

	public static boolean hasPuzzleData() {
        // True only while solverActive is set and at least one of the four fields is non-null.
        return (GameConfig.solverActive &&
                (GameConfig.currentHint != null ||
                GameConfig.wrongMarks != null ||
                GameConfig.neededMarks != null ||
                GameConfig.trivialSolution != null) );
    }

}
