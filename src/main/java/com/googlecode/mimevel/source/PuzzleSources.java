/*
 * Turns a source id into a PuzzleSource and parses the puzzle text format into Puzzle objects.
 * open chooses the source kind from the id's prefix. Asset and folder sources pass each stored
 * line and its variant name to parse, which builds the areas, adds the variant's extra regions and
 * sets the givens. The tutorial source instead builds its grids from PuzzleBank text. Only the
 * folder source's close does anything: it closes its PuzzleStore.
 */
package com.googlecode.mimevel.source;

import android.content.Context;
import android.database.Cursor;

import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.layout.AreaCodeLayout;
import com.googlecode.mimevel.model.Difficulty;
import com.googlecode.mimevel.model.ExtraRegion;
import com.googlecode.mimevel.model.Position;
import com.googlecode.mimevel.model.Puzzle;
import com.pelsavia.tutorial.PuzzleBank;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Opens puzzle sources and reads the puzzle text format. One puzzle is a line of 81 cells, row by
 * row, '1'-'9' for a given and '.' or '0' for an empty cell; a squiggly puzzle adds a space and 81
 * area codes '0'-'8'. Asset sources are the files assets/puzzles/NAME.txt. A tutorial page's
 * source gives the givens of the page's practice grids, so their clues and solution agree with the
 * position that the practice screen shows.
 */
public class PuzzleSources {

	/**
	 * The prefixes are tested in this order, so an id with neither the folder nor the tutorial
	 * prefix is treated as an asset id.
	 */
	public static PuzzleSource open(Context context, String sourceId) {
		if (SourceUtils.isDbFolder(sourceId))
			return new FolderSource(context, sourceId);
		if (sourceId.startsWith(SourceUtils.TUTORIAL_PREFIX))
			return new TutorialSource(sourceId);
		return new AssetSource(context, sourceId);
	}

	/**
	 * Parses one puzzle of a variant such as "standard_x"; a malformed line throws
	 * IllegalArgumentException.
	 */
	public static Puzzle parse(String variant, String line) {
		// Trimming and then splitting on runs of whitespace lets extra spaces around or between
		// the fields pass. A squiggly line must give exactly two fields and any other line exactly
		// one.
		String[] parts = line.trim().split("\\s+");
		boolean squiggly = variant.startsWith("squiggly");
		if (parts[0].length() != 81 || parts.length != (squiggly ? 2 : 1))
			throw new IllegalArgumentException(line);
		int[][] areas = squiggly ? parseAreas(parts[1]) : AreaCodeLayout.create(9);
		// The extra regions come from the variant's type: for "standard_x", SourceUtils.typeOf
		// returns STANDARD_X and ExtraRegion.shapesOf gives that type's shapes.
		Puzzle puzzle = new Puzzle(areas, ExtraRegion.shapesOf(SourceUtils.typeOf(variant)));
		// Cell i lies at row i / 9 and column i % 9, so i = 40 is the centre cell (4, 4). A digit
		// character c is stored as c - '1', which gives the 0..8 that Puzzle expects.
		for (int i = 0; i < 81; i++) {
			char c = parts[0].charAt(i);
			if (c >= '1' && c <= '9')
				puzzle.set(i / 9, i % 9, c - '1');
			else if (c != '.' && c != '0')
				throw new IllegalArgumentException(line);
		}
		return puzzle;
	}

	/**
	 * Each code must be 0-8 and may be used at most nine times. Over 81 cells this forces every
	 * code to appear exactly nine times, because a code with fewer cells would push another code
	 * past nine. Puzzle's constructor fills each area's nine positions from these codes.
	 */
	private static int[][] parseAreas(String codes) {
		int[][] areas = new int[9][9];
		int[] counts = new int[9];
		if (codes.length() != 81)
			throw new IllegalArgumentException(codes);
		for (int i = 0; i < 81; i++) {
			int code = codes.charAt(i) - '0';
			// A character below '0' gives a negative code, and the range test rejects it before
			// counts is indexed.
			if (code < 0 || code > 8 || ++counts[code] > 9)
				throw new IllegalArgumentException(codes);
			areas[i / 9][i % 9] = code;
		}
		return areas;
	}

	/**
	 * The difficulty of level 1-5, UNKNOWN for any other level.
	 */
	public static Difficulty difficultyOf(int level) {
		// Level 3 gives Difficulty.values()[2], the third constant. A level of 0, 6 or below 0
		// gives UNKNOWN.
		return level >= 1 && level <= 5 ? Difficulty.values()[level - 1] : Difficulty.UNKNOWN;
	}

	/**
	 * Reads the whole asset file when it is built, so numberOfPuzzles and load need no open
	 * stream.
	 */
	private static class AssetSource implements PuzzleSource {
		private final String sourceId;
		private final String variant;
		private final Difficulty difficulty;
		private final ArrayList<String> lines = new ArrayList<String>();

		AssetSource(Context context, String sourceId) {
			this.sourceId = sourceId;
			String name = SourceUtils.assetName(sourceId);
			// The name is split at its last underscore: "standard_x_3" gives variant "standard_x"
			// and level 3.
			int underscore = name.lastIndexOf('_');
			variant = name.substring(0, underscore);
			difficulty = difficultyOf(Integer.parseInt(name.substring(underscore + 1)));
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open("puzzles/" + name + ".txt"), "UTF-8"));
				try {
					// Blank lines are skipped, so puzzle number n is the non-blank line at index
					// n, counting from 0.
					for (String line = reader.readLine(); line != null; line = reader.readLine())
						if (line.trim().length() > 0)
							lines.add(line);
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				throw new IllegalArgumentException("No puzzle source " + sourceId, e);
			}
		}

		public String getSourceId() {
			return sourceId;
		}

		public int numberOfPuzzles() {
			return lines.size();
		}

		public PuzzleDefinition load(int number) {
			return new PuzzleDefinition(null, parse(variant, lines.get(number)), difficulty);
		}

		public void close() {
		}
	}

	private static class TutorialSource implements PuzzleSource {
		private final String sourceId;
		private final int page;

		TutorialSource(String sourceId) {
			this.sourceId = sourceId;
			this.page = Integer.parseInt(sourceId.substring(SourceUtils.TUTORIAL_PREFIX.length()));
		}

		public String getSourceId() {
			return sourceId;
		}

		public int numberOfPuzzles() {
			return 3;
		}

		/**
		 * The placed digits of the grid are the givens; a cell of candidates in parentheses is empty.
		 */
		public PuzzleDefinition load(int number) {
			// Tutorial grids always use the standard nine boxes and have no extra regions.
			Puzzle puzzle = new Puzzle(AreaCodeLayout.create(9), new Position[0][]);
			String grid = PuzzleBank.getInstance().getPuzzle(page, number);
			// i walks the characters while cell counts the cells. A parenthesised group of
			// candidates counts as one empty cell: i jumps to its ')' and the loop's i++ steps
			// past it. Any other character that is not a digit also leaves its cell empty.
			for (int i = 0, cell = 0; cell < 81; i++, cell++) {
				char c = grid.charAt(i);
				if (c == '(')
					i = grid.indexOf(')', i);
				else if (c >= '1' && c <= '9')
					puzzle.set(cell / 9, cell % 9, c - '1');
			}
			return new PuzzleDefinition(null, puzzle, Difficulty.UNKNOWN);
		}

		public void close() {
		}
	}

	private static class FolderSource implements PuzzleSource {
		private final String sourceId;
		private final String folderId;
		private final PuzzleStore store;

		FolderSource(Context context, String sourceId) {
			this.sourceId = sourceId;
			this.folderId = sourceId.substring(SourceUtils.FOLDER_PREFIX.length());
			store = new PuzzleStore(context);
		}

		public String getSourceId() {
			return sourceId;
		}

		public int numberOfPuzzles() {
			// Counts the folder's rows, asking the store for its readable database on each call.
			Cursor c = store.getReadableDatabase().rawQuery(
					"SELECT COUNT(*) FROM puzzles WHERE folder_id = ?", new String[] { folderId });
			try {
				c.moveToFirst();
				return c.getInt(0);
			} finally {
				c.close();
			}
		}

		public PuzzleDefinition load(int number) {
			// Puzzle number n is the row at offset n in _id order, so number 0 is the folder's row
			// with the lowest _id. The row's own variant column decides how its puzzle text is
			// parsed.
			Cursor c = store.getReadableDatabase().rawQuery(
					"SELECT name, variant, difficulty, puzzle FROM puzzles WHERE folder_id = ? ORDER BY _id LIMIT 1 OFFSET ?",
					new String[] { folderId, String.valueOf(number) });
			try {
				c.moveToFirst();
				return new PuzzleDefinition(c.getString(0), parse(c.getString(1), c.getString(3)),
						difficultyOf(c.getInt(2)));
			} finally {
				c.close();
			}
		}

		public void close() {
			store.close();
		}
	}
}
