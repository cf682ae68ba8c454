/*
 * Shows one strategy tutorial page at a time and starts practice of that page's technique. The
 * current page lives in the static GameConfig.currentLesson: the buttons change it and showPage
 * reads it. Step titles are built into the static GameConfig.lessonSteps only while that field is
 * null, so later launches reuse them.
 */
package com.pelsavia.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.sudoku.strategy.StrategyNames;

import com.caa.sudoku.R;
import com.googlecode.mimevel.IntentExtras;
import com.googlecode.mimevel.MimevelActivityPracticeTechnique;
import com.googlecode.mimevel.PuzzleUtils;
import com.googlecode.mimevel.lesson.Lesson;
import com.googlecode.mimevel.lesson.Step;
import com.googlecode.mimevel.source.SourceUtils;

import java.util.ArrayList;

/**
 * The strategy tutorial: a page's title and board (drawn by customLayout from
 * GameConfig.currentLesson), previous and next, and the practice of the page's technique. Started
 * with the int extra "PAGE_TUTO", a page 0 to 24 (none: page 0).
 */
public class SudokuStrategy extends Activity {
	private static final int PAGE_COUNT = 25;

	private TextView titleView;
	private View previousButton;
	private View nextButton;
	private View practiceButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PuzzleUtils.applyFullscreen(this);
		super.onCreate(savedInstanceState);
		if (GameConfig.animationEnabled)
			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);

		if (GameConfig.lessonSteps == null) {
			GameConfig.lessonSteps = buildSteps();
		}
		GameConfig.currentLesson = new Lesson(getIntent().getIntExtra("PAGE_TUTO", 0));
		setContentView(R.layout.sudoku_strategy);

		titleView = (TextView) findViewById(R.id.strategyTitle);
		previousButton = findViewById(R.id.strategyPrevious);
		nextButton = findViewById(R.id.strategyNext);
		practiceButton = findViewById(R.id.strategyPractice);

		// The buttons change the page with no bounds check. showPage hides previous on page 0 and
		// next on the last page, which keeps the page within 0 to PAGE_COUNT - 1.
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameConfig.currentLesson.page--;
				showPage();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameConfig.currentLesson.page++;
				showPage();
			}
		});
		practiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The practice screen gets this page's tutorial source and its first grid, number
				// 0. The page number is also passed as the variant extra.
				int page = GameConfig.currentLesson.page;
				Intent intent = new Intent(SudokuStrategy.this, MimevelActivityPracticeTechnique.class);
				intent.putExtra(IntentExtras.PUZZLE_SOURCE_ID, SourceUtils.forTutorial(page));
				intent.putExtra(IntentExtras.PUZZLE_NUMBER, 0);
				intent.putExtra(IntentExtras.PUZZLE_VARIANT, page);
				intent.putExtra(IntentExtras.START_PLAYING, true);
				startActivity(intent);
			}
		});
		showPage();
	}

	/**
	 * Pages 0 to 2 (the rules, the grid, pencil marks) teach no technique and have their own titles.
	 */
	private ArrayList<Step> buildSteps() {
		PuzzleBank bank = PuzzleBank.getInstance();
		// Only pages whose strategy index is -1 read introTitles, and they index it by page, so
		// such pages must be 0 to 2.
		int[] introTitles = {R.string.tutorial_rules_title, R.string.tutorial_grid_title, R.string.tutorial_marks_title};
		ArrayList<Step> steps = new ArrayList<Step>();
		for (int page = 0; page < PAGE_COUNT; page++) {
			short strategy = bank.getStrategyIndex(page);
			String title = strategy == -1 ? getString(introTitles[page])
					: StrategyNames.getInstance().getDisplayTitle(strategy, this);
			// Each step keeps the page's title and its first practice grid.
			steps.add(new Step(title, bank.getPuzzle(page, 0)));
		}
		return steps;
	}

	private void showPage() {
		int page = GameConfig.currentLesson.page;
		titleView.setText(GameConfig.lessonSteps.get(page).title);
		previousButton.setVisibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
		nextButton.setVisibility(page < PAGE_COUNT - 1 ? View.VISIBLE : View.INVISIBLE);
		// Pages with no technique remove the practice button with GONE, so it takes no space.
		// Previous and next use INVISIBLE and keep their space.
		practiceButton.setVisibility(PuzzleBank.getInstance().getStrategyIndex(page) != -1 ? View.VISIBLE : View.GONE);
		// The board view holds the title; it drops its XML attributes, so it has no id.
		((View) titleView.getParent()).invalidate();
	}
}
