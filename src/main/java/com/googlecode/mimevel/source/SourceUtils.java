package com.googlecode.mimevel.source;

import com.googlecode.mimevel.model.PuzzleType;

/**
 * Puzzle source ids: "asset:" and an asset name such as "standard_x_3" (variant, then level 1-5),
 * "folder:" and the id of a folder of the store, or "tutorial:" and a strategy tutorial page. Ids are kept in saved games, so they never
 * change.
 */
public class SourceUtils {
	static final String ASSET_PREFIX = "asset:";
	public static final String FOLDER_PREFIX = "folder:";
	static final String TUTORIAL_PREFIX = "tutorial:";

	private static final String LETTERS = "nxhpcdw";
	private static final PuzzleType[] STANDARD_TYPES = { PuzzleType.STANDARD, PuzzleType.STANDARD_X,
			PuzzleType.STANDARD_HYPER, PuzzleType.STANDARD_PERCENT, PuzzleType.STANDARD_COLOR,
			PuzzleType.STANDARD_DOT, PuzzleType.STANDARD_WHEEL };
	private static final PuzzleType[] SQUIGGLY_TYPES = { PuzzleType.SQUIGGLY, PuzzleType.SQUIGGLY_X,
			PuzzleType.SQUIGGLY_HYPER, PuzzleType.SQUIGGLY_PERCENT, PuzzleType.SQUIGGLY_COLOR,
			PuzzleType.SQUIGGLY_DOT, PuzzleType.SQUIGGLY_WHEEL };

	public static boolean isDbFolder(String sourceId) {
		return sourceId.startsWith(FOLDER_PREFIX);
	}

	/**
	 * The source id of an asset, such as "standard_n_1".
	 */
	public static String createGeneratorSourceId(String assetName) {
		return ASSET_PREFIX + assetName;
	}

	public static String forFolder(long folderId) {
		return FOLDER_PREFIX + folderId;
	}

	/**
	 * The source of a strategy tutorial page's three practice grids.
	 */
	public static String forTutorial(int page) {
		return TUTORIAL_PREFIX + page;
	}

	public static String assetName(String sourceId) {
		return sourceId.substring(ASSET_PREFIX.length());
	}

	/**
	 * The type of a variant name such as "squiggly_h": the grid, then the letter of the extra
	 * regions (n none, x, h hyper, p percent, c color, d dot, w wheel).
	 */
	public static PuzzleType typeOf(String variant) {
		String[] parts = variant.split("_");
		int letter = LETTERS.indexOf(parts[1]);
		if (parts[1].length() != 1 || letter < 0)
			throw new IllegalArgumentException(variant);
		if (parts[0].equals("standard"))
			return STANDARD_TYPES[letter];
		if (parts[0].equals("squiggly"))
			return SQUIGGLY_TYPES[letter];
		throw new IllegalArgumentException(variant);
	}
}
