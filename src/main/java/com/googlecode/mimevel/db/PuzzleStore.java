package com.googlecode.mimevel.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Parcel;

import com.googlecode.mimevel.Stopwatch;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.googlecode.mimevel.model.RatioGesture;
import com.googlecode.mimevel.model.RatioGesture_Lib;
import com.googlecode.mimevel.source.PuzzleSources;
import com.googlecode.mimevel.source.SourceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's database, save_games.db: saved games, the imported puzzles and their folders, and the
 * handwriting samples. Write-ahead logging is off, so the one file holds every commit and a backup
 * copy of it is complete.
 */
public class PuzzleStore extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "save_games.db";
	private static final String IMPORT_FOLDER = "Imported Puzzles";
	private static final String IMPORT_MARK = "imported_puzzles_time";

	private final Context context;

	public PuzzleStore(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
		setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY, name TEXT UNIQUE NOT NULL)");
		db.execSQL("CREATE TABLE puzzles (_id INTEGER PRIMARY KEY, folder_id INTEGER NOT NULL, name TEXT,"
				+ " puzzle TEXT NOT NULL, variant TEXT NOT NULL, difficulty INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE games (source_id TEXT NOT NULL, number INTEGER NOT NULL, memento BLOB NOT NULL,"
				+ " elapsed INTEGER NOT NULL, solved INTEGER NOT NULL, modified INTEGER NOT NULL,"
				+ " PRIMARY KEY (source_id, number))");
		db.execSQL("CREATE TABLE gesture_ratios (_id INTEGER PRIMARY KEY, digit INTEGER NOT NULL,"
				+ " name TEXT NOT NULL, num_veces INTEGER NOT NULL, ratio REAL NOT NULL)");
		db.execSQL("CREATE TABLE gestures (library INTEGER NOT NULL, name TEXT NOT NULL, gesture BLOB NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private long queryLong(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- games

	public void saveGame(PuzzleKey key, MimevelPuzzle puzzle, Stopwatch stopwatch) {
		ContentValues values = new ContentValues();
		values.put("source_id", key.sourceId);
		values.put("number", key.number);
		values.put("memento", puzzle.saveToMemento());
		values.put("elapsed", stopwatch.getElapsed());
		values.put("solved", puzzle.isSolved() ? 1 : 0);
		values.put("modified", System.currentTimeMillis());
		getWritableDatabase().insertWithOnConflict("games", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Restores the saved values and time of a game; false when there is none or it can't be read.
	 */
	public boolean restoreGame(PuzzleKey key, MimevelPuzzle puzzle, Stopwatch stopwatch) {
		Cursor c = getReadableDatabase().rawQuery("SELECT memento, elapsed FROM games WHERE source_id = ? AND number = ?",
				new String[] { key.sourceId, String.valueOf(key.number) });
		try {
			if (!c.moveToFirst() || !puzzle.restoreFromMemento(c.getBlob(0)))
				return false;
			stopwatch.setElapsed(c.getLong(1));
			return true;
		} finally {
			c.close();
		}
	}

	public void deleteGame(PuzzleKey key) {
		getWritableDatabase().delete("games", "source_id = ? AND number = ?",
				new String[] { key.sourceId, String.valueOf(key.number) });
	}

	public void resetPuzzles(String sourceId) {
		getWritableDatabase().delete("games", "source_id = ?", new String[] { sourceId });
	}

	/**
	 * True while a game is saved that is not solved yet.
	 */
	public boolean hasGames() {
		return queryLong("SELECT COUNT(*) FROM games WHERE solved = 0") > 0;
	}

	/**
	 * The number of games played to the end.
	 */
	public int countGames() {
		return (int) queryLong("SELECT COUNT(*) FROM games WHERE solved = 1");
	}

	/**
	 * The saved games not solved yet, the last played first.
	 */
	public ArrayList<PuzzleKey> getUnsolvedGames() {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT source_id, number FROM games WHERE solved = 0 ORDER BY modified DESC, rowid DESC", null);
		try {
			ArrayList<PuzzleKey> keys = new ArrayList<PuzzleKey>();
			while (c.moveToNext())
				keys.add(new PuzzleKey(c.getString(0), c.getInt(1)));
			return keys;
		} finally {
			c.close();
		}
	}

	/**
	 * The lowest puzzle number of the source without a solved game; it may be past the source's
	 * last puzzle.
	 */
	public int firstUnsolvedNumber(String sourceId) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT number FROM games WHERE source_id = ? AND solved = 1 ORDER BY number", new String[] { sourceId });
		try {
			int number = 0;
			while (c.moveToNext() && c.getInt(0) == number)
				number++;
			return number;
		} finally {
			c.close();
		}
	}

	public PuzzleStats getStats(String sourceId) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(*), SUM(elapsed), MIN(elapsed) FROM games WHERE source_id = ? AND solved = 1",
				new String[] { sourceId });
		try {
			c.moveToFirst();
			return new PuzzleStats(c.getInt(0), c.getLong(1), c.getLong(2));
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- folders and imported puzzles

	/**
	 * Creates the folder unless it exists; returns its id either way.
	 */
	public long createFolder(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		getWritableDatabase().insertWithOnConflict("folders", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		return queryLong("SELECT _id FROM folders WHERE name = ?", name);
	}

	/**
	 * The name of the folder with this id.
	 */
	public String getText(long key) {
		Cursor c = getReadableDatabase().rawQuery("SELECT name FROM folders WHERE _id = ?",
				new String[] { String.valueOf(key) });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The source ids of the folders that hold puzzles.
	 */
	public ArrayList<String> getPuzzleFolders() {
		Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT folder_id FROM puzzles ORDER BY folder_id", null);
		try {
			ArrayList<String> sourceIds = new ArrayList<String>();
			while (c.moveToNext())
				sourceIds.add(SourceUtils.forFolder(c.getLong(0)));
			return sourceIds;
		} finally {
			c.close();
		}
	}

	public boolean hasPuzzles() {
		return queryLong("SELECT COUNT(*) FROM puzzles") > 0;
	}

	/**
	 * Reads every puzzle file that the user put in the import folder of the app's external files
	 * into the "Imported Puzzles" folder. A file is named after its variant and level, such as
	 * standard_x_3.txt, and holds one puzzle a line; a line that is not a puzzle is skipped.
	 */
	public void importPuzzles(SharedPreferences sp) {
		importFiles(sp, 0);
	}

	/**
	 * Imports the files changed since the last import.
	 */
	public void updatePuzzles(SharedPreferences sp) {
		importFiles(sp, sp.getLong(IMPORT_MARK, 0));
	}

	/**
	 * Replaces the imported puzzles, and the games played on them, by a new import of every file.
	 */
	public void reimportPuzzles(SharedPreferences sp) {
		String folderId = String.valueOf(createFolder(IMPORT_FOLDER));
		getWritableDatabase().delete("puzzles", "folder_id = ?", new String[] { folderId });
		resetPuzzles(SourceUtils.forFolder(Long.parseLong(folderId)));
		importFiles(sp, 0);
	}

	private void importFiles(SharedPreferences sp, long since) {
		File[] files = new File(context.getExternalFilesDir(null), "import").listFiles();
		if (files == null)
			return;
		long folderId = createFolder(IMPORT_FOLDER);
		long newest = since;
		for (File file : files) {
			String name = file.getName();
			if (!name.endsWith(".txt") || file.lastModified() <= since)
				continue;
			newest = Math.max(newest, file.lastModified());
			String base = name.substring(0, name.length() - 4);
			int underscore = base.lastIndexOf('_');
			try {
				String variant = base.substring(0, underscore);
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						try {
							PuzzleSources.parse(variant, line);
						} catch (IllegalArgumentException e) {
							continue;
						}
						if (queryLong("SELECT COUNT(*) FROM puzzles WHERE folder_id = ? AND puzzle = ? AND variant = ?",
								String.valueOf(folderId), line.trim(), variant) > 0)
							continue;
						ContentValues values = new ContentValues();
						values.put("folder_id", folderId);
						values.put("puzzle", line.trim());
						values.put("variant", variant);
						values.put("difficulty", Integer.parseInt(base.substring(underscore + 1)));
						getWritableDatabase().insert("puzzles", null, values);
					}
				} finally {
					reader.close();
				}
			} catch (IOException | RuntimeException e) {
				// an unreadable file or a name without variant and level is left out
			}
		}
		sp.edit().putLong(IMPORT_MARK, newest).commit();
	}

	// ---------------------------------------------------------------- handwriting

	/**
	 * Library 0 holds the user's own nine digits, library 1 the samples learned in play. Each is a
	 * private file; when the file is gone, as after a restore of the database, it is rebuilt from
	 * the samples kept here.
	 */
	public GestureLibrary getGestureLibrary(int index) {
		String file = "gestures_" + index;
		GestureLibrary library = GestureLibraries.fromPrivateFile(context, file);
		if (!context.getFileStreamPath(file).exists()) {
			Cursor c = getReadableDatabase().rawQuery("SELECT name, gesture FROM gestures WHERE library = ?",
					new String[] { String.valueOf(index) });
			try {
				if (c.getCount() == 0)
					return library;
				while (c.moveToNext()) {
					byte[] bytes = c.getBlob(1);
					Parcel parcel = Parcel.obtain();
					parcel.unmarshall(bytes, 0, bytes.length);
					parcel.setDataPosition(0);
					library.addGesture(c.getString(0), Gesture.CREATOR.createFromParcel(parcel));
					parcel.recycle();
				}
			} finally {
				c.close();
			}
			library.save();
		}
		return library;
	}

	/**
	 * Keeps the samples of each digit d whose filledCells[d - 1] is set, from the digits library.
	 */
	public void storeGestures(GestureLibrary library, boolean[] filledCells) {
		SQLiteDatabase db = getWritableDatabase();
		for (int digit = 1; digit <= filledCells.length; digit++) {
			if (!filledCells[digit - 1] || library.getGestures(String.valueOf(digit)) == null)
				continue;
			db.delete("gestures", "library = 0 AND name = ?", new String[] { String.valueOf(digit) });
			for (Gesture gesture : library.getGestures(String.valueOf(digit)))
				insertGesture(db, 0, String.valueOf(digit), gesture);
		}
	}

	private static void insertGesture(SQLiteDatabase db, int library, String name, Gesture gesture) {
		Parcel parcel = Parcel.obtain();
		gesture.writeToParcel(parcel, 0);
		ContentValues values = new ContentValues();
		values.put("library", library);
		values.put("name", name);
		values.put("gesture", parcel.marshall());
		parcel.recycle();
		db.insert("gestures", null, values);
	}

	/**
	 * Keeps a sample learned for a digit, with a fresh success ratio.
	 */
	public void storeGesture(Gesture gesture, int digit) {
		SQLiteDatabase db = getWritableDatabase();
		insertGesture(db, 1, String.valueOf(digit), gesture);
		ContentValues values = new ContentValues();
		values.put("digit", digit);
		values.put("name", String.valueOf(digit));
		values.put("num_veces", 0);
		values.put("ratio", 1.0f);
		db.insert("gesture_ratios", null, values);
	}

	/**
	 * The learned samples' ratios, one list per digit 1-9 at index digit - 1.
	 */
	@SuppressWarnings("unchecked")
	public RatioGesture_Lib getGestureRatios() {
		ArrayList<RatioGesture>[] lists = new ArrayList[9];
		for (int i = 0; i < 9; i++)
			lists[i] = new ArrayList<RatioGesture>();
		Cursor c = getReadableDatabase().rawQuery("SELECT _id, digit, num_veces, ratio, name FROM gesture_ratios", null);
		try {
			while (c.moveToNext())
				lists[c.getInt(1) - 1].add(new RatioGesture(c.getInt(0), c.getInt(2), c.getFloat(3), c.getString(4)));
		} finally {
			c.close();
		}
		return new RatioGesture_Lib(lists);
	}

	public void saveRatioGesture(RatioGesture ratioGesture) {
		ContentValues values = new ContentValues();
		values.put("num_veces", ratioGesture.num_veces);
		values.put("ratio", ratioGesture.ratio);
		getWritableDatabase().update("gesture_ratios", values, "_id = ?", new String[] { String.valueOf(ratioGesture.id) });
	}

	public void deleteGesture(String name) {
		getWritableDatabase().delete("gesture_ratios", "name = ?", new String[] { name });
		getWritableDatabase().delete("gestures", "library = 1 AND name = ?", new String[] { name });
	}
}
