/*
 * Shows the about screen: a transparent WebView that loads an HTML page from the app's assets,
 * with its file name taken from a string resource, and a back button that finishes the activity.
 * When GameConfig.animationEnabled is set, it uses zoom transitions and slides both views in
 * through PuzzleUtils.animateSlideIn.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.caa.sudoku.R;
import com.pelsavia.tutorial.GameConfig;

import java.util.Calendar;

/**
 * 용도 : about페이지 처리
 */
public class AboutActivity extends Activity {
	public void configureViews()
	{
		int baseMargin = 0;

		View web_about =  findViewById(R.id.aboutWebView);
		// The two calls differ only in the last argument: -1 for the WebView and 1 for the back
		// button.
		PuzzleUtils.animateSlideIn(web_about,baseMargin,-1);
		View back_button = findViewById(R.id.backButton);

		PuzzleUtils.animateSlideIn(back_button,baseMargin,1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PuzzleUtils.applyFullscreen(this);
		super.onCreate(savedInstanceState);		
		if(GameConfig.animationEnabled)
			overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
		
		setContentView(R.layout.about);
		
		View backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		 
		Calendar calendar = Calendar.getInstance();
		
		// On 10 September only, and only with music enabled, it shows the string stored under
		// serverVariables in the PreferenciasSudoku preferences, or Por Defecto if none is stored.
		if (GameConfig.musicEnabled && calendar.get(Calendar.MONTH) == Calendar.SEPTEMBER && calendar.get(Calendar.DAY_OF_MONTH) == 10) {
    		SharedPreferences settings = getSharedPreferences("PreferenciasSudoku", MODE_PRIVATE);
    		String serverVariables = settings.getString("serverVariables", "Por Defecto");
			Toast.makeText(this, serverVariables, Toast.LENGTH_LONG).show();
		}
		WebView about_web_view = (WebView) findViewById(R.id.aboutWebView);
		about_web_view.loadUrl("file:///android_asset/" + getResources().getString(R.string.html_page_about));
		about_web_view.setBackgroundColor(Color.TRANSPARENT);
		if(GameConfig.animationEnabled)
			configureViews();
	}

}
