package com.googlecode.mimevel;

import android.app.Activity;
import android.content.Intent;

import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.source.PuzzleSource;
import com.googlecode.mimevel.source.PuzzleSources;

/**
 * Starts the game screen on a puzzle source, at its lowest puzzle without a solved game. When
 * every puzzle of the source is solved it starts again at the first.
 */
public class PuzzleLauncher {
	private final Activity activity;
	private final PuzzleStore puzzleStore;

	public PuzzleLauncher(Activity activity, PuzzleStore puzzleStore) {
		this.activity = activity;
		this.puzzleStore = puzzleStore;
	}

	public void launch(String sourceId) {
		PuzzleSource source = PuzzleSources.open(activity, sourceId);
		int count = source.numberOfPuzzles();
		source.close();

		int number = puzzleStore.firstUnsolvedNumber(sourceId);
		if (number >= count) {
			number = 0;
		}

		Intent intent = new Intent(activity, MimevelActivity.class);
		intent.putExtra(IntentExtras.PUZZLE_SOURCE_ID, sourceId);
		intent.putExtra(IntentExtras.PUZZLE_NUMBER, number);
		activity.startActivity(intent);
	}
}
