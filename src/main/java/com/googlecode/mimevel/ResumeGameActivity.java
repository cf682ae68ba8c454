package com.googlecode.mimevel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caa.sudoku.R;
import com.googlecode.mimevel.db.PuzzleKey;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.source.SourceUtils;

import java.util.ArrayList;

/**
 * Lists the saved games that are not solved, the last played first; a tap goes on with one.
 */
public class ResumeGameActivity extends ListActivity {
	private PuzzleStore puzzleStore;
	private ArrayList<PuzzleKey> games;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PuzzleUtils.applyFullscreen(this);
		super.onCreate(savedInstanceState);
		puzzleStore = new PuzzleStore(this);
	}

	/**
	 * The list is read again on each return, so a game solved meanwhile leaves it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		games = puzzleStore.getUnsolvedGames();
		ArrayList<String> labels = new ArrayList<String>();
		for (PuzzleKey key : games) {
			labels.add(getLabel(key));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	/**
	 * A folder's name, or the variant and level of an asset, then the 1-based puzzle number.
	 */
	private String getLabel(PuzzleKey key) {
		String source;
		if (SourceUtils.isDbFolder(key.sourceId)) {
			source = PuzzleUtils.translate(puzzleStore, key.sourceId);
		} else {
			String asset = SourceUtils.assetName(key.sourceId);
			int level = asset.lastIndexOf('_');
			source = PuzzleUtils.getPuzzleName(getResources(), SourceUtils.typeOf(asset.substring(0, level))) + " "
					+ getResources().getStringArray(R.array.difficulties)[Integer.parseInt(asset.substring(level + 1)) - 1];
		}
		return source + " #" + (key.number + 1);
	}

	@Override
	protected void onListItemClick(ListView list, View row, int position, long id) {
		PuzzleKey key = games.get(position);
		Intent intent = new Intent(this, MimevelActivity.class);
		intent.putExtra(IntentExtras.PUZZLE_SOURCE_ID, key.sourceId);
		intent.putExtra(IntentExtras.PUZZLE_NUMBER, key.number);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		puzzleStore.close();
	}
}
