/*
 * Builds one list row for each variant, pairing every shape with every letter, then one row for
 * each database folder that holds puzzles. Choices and labels are filled in step, so a row's
 * position indexes both. Tapping a folder launches it at once. Tapping a variant opens a dialog of
 * five levels and launches the generator source for the chosen level. The store opened in onCreate
 * is closed in onDestroy.
 */
package com.googlecode.mimevel;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caa.sudoku.R;
import com.googlecode.mimevel.db.PuzzleStore;
import com.googlecode.mimevel.source.SourceUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the 14 variants, then the folders of imported puzzles. A variant asks for its level 1-5;
 * the game then starts through PuzzleLauncher on that variant's puzzles or on the folder.
 */
public class NewGameActivity extends ListActivity {
	private static final String[] SHAPES = { "standard", "squiggly" };
	/**
	 * Each letter with each shape gives 2 × 7 = 14 variants, such as standard_n.
	 */
	private static final String LETTERS = "nxhpcdw";

	private PuzzleStore puzzleStore;
	/** Per row: a variant such as "squiggly_x", or the source id of a folder. */
	private final ArrayList<String> choices = new ArrayList<String>();
	private final ArrayList<String> labels = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PuzzleUtils.applyFullscreen(this);
		super.onCreate(savedInstanceState);
		puzzleStore = new PuzzleStore(this);

		for (String shape : SHAPES) {
			for (char letter : LETTERS.toCharArray()) {
				String variant = shape + "_" + letter;
				choices.add(variant);
				labels.add(PuzzleUtils.getPuzzleName(getResources(), SourceUtils.typeOf(variant)));
			}
		}
		for (String folder : puzzleStore.getPuzzleFolders()) {
			choices.add(folder);
			labels.add(PuzzleUtils.translate(puzzleStore, folder));
		}

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				String choice = choices.get(position);
				// Folder rows show no picture, and a variant row shows its type's drawable on the
				// left.
				Drawable image = SourceUtils.isDbFolder(choice) ? null
						: PuzzleUtils.getPuzzleDrawable(getResources(), SourceUtils.typeOf(choice));
				view.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
				return view;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView list, View row, int position, long id) {
		final String choice = choices.get(position);
		if (SourceUtils.isDbFolder(choice)) {
			launch(choice);
			return;
		}

		// copyOf keeps the first five names, padding with null if the array is shorter.
		String[] levels = Arrays.copyOf(getResources().getStringArray(R.array.difficulties), 5);
		new AlertDialog.Builder(this)
				.setTitle(labels.get(position))
				.setItems(levels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is 0-based, so the third item yields the id built from choice_3,
						// e.g. squiggly_x_3.
						launch(SourceUtils.createGeneratorSourceId(choice + "_" + (which + 1)));
					}
				})
				.show();
	}

	private void launch(String sourceId) {
		new PuzzleLauncher(this, puzzleStore).launch(sourceId);
		// The list screen closes once the game is started.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		puzzleStore.close();
	}
}
