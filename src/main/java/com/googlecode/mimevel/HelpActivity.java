/*
 * Fills a full-screen activity with the about layout, loads the help asset into its web view, and
 * finishes when the back button is tapped.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.caa.sudoku.R;
import com.pelsavia.tutorial.GameConfig;

/**
 * Shows the help page, an asset named by R.string.html_page_help, as AboutActivity shows its page.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PuzzleUtils.applyFullscreen(this);
		super.onCreate(savedInstanceState);
		// The zoom transition runs only while animation is enabled in GameConfig.
		if (GameConfig.animationEnabled)
			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);

		// The layout must be set before findViewById, which otherwise finds no views.
		setContentView(R.layout.about);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView page = (WebView) findViewById(R.id.aboutWebView);
		page.loadUrl("file:///android_asset/" + getString(R.string.html_page_help));
	}
}
