/*
 * Side menu shown over its caller that reports the chosen item as a result code and then finishes.
 * Boolean intent extras decide which items are visible or enabled, and whether the pause item
 * reads Pause or Resume. Each item's click sets a distinct numeric result between 5 and 12 with an
 * empty Intent. A tap on the transparent right-hand area or a leftward swipe returns
 * RESULT_CANCELED instead. finish is overridden, so every close uses the fade-out transition.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.caa.sudoku.R;

public class SideMenuActivity extends Activity {
	View sidemenuUsableLayout;
	View sidemenuMainLayout;
	/**
	 * Set on ACTION_DOWN and compared with the position at ACTION_UP to detect a swipe.
	 */
	private float downX, upX;
	private float downY, upY;

	private void startViewAnimation(View theView, int animationId) {
		if (theView != null) {
			Animation anim = AnimationUtils.loadAnimation(this, animationId);
			// With fill-after off, the view returns to its normal state when the animation ends
			// instead of holding the last frame.
			anim.setFillAfter(false);

			theView.setAnimation(anim);
			theView.startAnimation(anim);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The transition must follow super.finish; 0 gives the revealed activity no enter
		// animation, while this menu fades out.
		overridePendingTransition(0, R.anim.quickalpha_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sidemenu);

		sidemenuUsableLayout = findViewById(R.id.sidemenuusablelayout);
		startViewAnimation(sidemenuUsableLayout, R.anim.sidemenu_in);

		sidemenuMainLayout = findViewById(R.id.sidemenumainlayout);
		startViewAnimation(sidemenuMainLayout, R.anim.quickalpha_in);

		View rightTransparentLayout = findViewById(R.id.sidemenurighttransparentlayout);
		rightTransparentLayout
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent data = new Intent();
						// RESULT_CANCELED tells the caller that no menu item was chosen.
						setResult(RESULT_CANCELED, data);
						finish();
					}

				});

		ImageView checkPuzzleImage = (ImageView) findViewById(R.id.imagecheckpuzzle);
		checkPuzzleImage.setImageResource(R.drawable.ic_menu_view);

		View checkPuzzleItem = findViewById(R.id.sidemenucheckpuzzle);
		checkPuzzleItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				// Result 6 identifies the Check Puzzle item to the caller.
				setResult(6, data);
				finish();
			}

		});
		// Hide the Check Puzzle item if necessary
		if (!getIntent().getBooleanExtra("checkpuzzle", false))
			checkPuzzleItem.setVisibility(View.GONE);

		ImageView pauseResumeImage = (ImageView) findViewById(R.id.imagepausereset);
		TextView pauseResumeText = (TextView) findViewById(R.id.textpausereset);

		// This default is overwritten in both branches below.
		int textResID = R.string.menu_pause;
		// Show Pause or Resume accordingly...
		if (!getIntent().getBooleanExtra("ispaused", false)) {
			pauseResumeImage.setImageResource(R.drawable.ic_media_pause);
			textResID = R.string.menu_pause;
		} else {
			pauseResumeImage
					.setImageResource(R.drawable.ic_menu_play_clip);
			textResID = R.string.menu_resume;
		}

		pauseResumeText.setText(textResID);

		View pauseResumeItem = findViewById(R.id.sidemenupausereset);
		pauseResumeItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				setResult(7, data);
				finish();
			}

		});
		// A missing extra counts as false, so the item is hidden unless the caller asks for it.
		if (!getIntent().getBooleanExtra("pauseresumevisible", false))
			pauseResumeItem.setVisibility(View.GONE);
		
		// TUTORIAL STUFF
			View handWriteItem = findViewById(R.id.sidemenuhandwrite);
			handWriteItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent data = new Intent();
					setResult(12, data);
					finish();
				}

			});

		ImageView eliminateValuesImage = (ImageView) findViewById(R.id.imageeliminatevalues);
		eliminateValuesImage.setImageResource(R.drawable.ic_menu_edit);
		
		TextView eliminateValuesText = (TextView) findViewById(R.id.texteliminatevalues);

		View eliminateValuesItem = findViewById(R.id.sidemenueliminatevalues);
		eliminateValuesItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				setResult(5, data);
				finish();
			}

		});

		// Hide the Eliminate Values item if necessary
		if (!getIntent().getBooleanExtra("eliminatevaluesvisible", false))
			eliminateValuesItem.setVisibility(View.GONE);
		// Disable the eliminate values button if necessary
		if (!getIntent().getBooleanExtra("eliminatevaluesenabled", false)) {
			// The row stays visible but stops reacting to clicks; the text is disabled so it shows
			// its disabled style.
			eliminateValuesItem.setEnabled(false);
			eliminateValuesText.setEnabled(false);
			
			//If Honeycomb or greater use alpha channel method
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    			// View.setAlpha exists only from Honeycomb on; older versions gray the text and
    			// leave the image unchanged.
    			eliminateValuesText.setAlpha(0.5f);
    			eliminateValuesImage.setAlpha(0.5f);
    		}else{
    			//Otherwise gray out buttons
    			int grayColor = Color.GRAY;
    			eliminateValuesText.setTextColor(grayColor);
    		}
		}

		ImageView computePencilMarkImage = (ImageView) findViewById(R.id.imagecomputepencilmarks);
		computePencilMarkImage.setImageResource(R.drawable.ic_menu_edit_b);
		TextView suggestionText = (TextView) findViewById(R.id.textcomputepencilmarks);

		View computePencilMarksItem = findViewById(R.id.sidemenucomputepencilmarks);
		computePencilMarksItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				setResult(11, data);
				finish();
			}

		});

		// Hide the Compute (pencil) Marks item if necessary
		if (!getIntent().getBooleanExtra("computepencilmarksvisible", false))
			computePencilMarksItem.setVisibility(View.GONE);

		ImageView resetPuzzleImage = (ImageView) findViewById(R.id.imagereset);
		resetPuzzleImage.setImageResource(R.drawable.reset);

		View resetPuzzleItem = findViewById(R.id.sidemenureset);
		resetPuzzleItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				setResult(8, data);
				finish();
			}

		});
		// Reset uses the same "checkpuzzle" extra as Check Puzzle, so both items show or hide
		// together.
		if (!getIntent().getBooleanExtra("checkpuzzle", false))
			resetPuzzleItem.setVisibility(View.GONE);

		ImageView resetAllPuzzlesImage = (ImageView) findViewById(R.id.imageresetall);
		resetAllPuzzlesImage.setImageResource(R.drawable.ic_menu_delete);

		View resetAllPuzzlesItem = findViewById(R.id.sidemenuresetall);
		resetAllPuzzlesItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				setResult(9, data);
				finish();
			}

		});
		if (!getIntent().getBooleanExtra("resetallpuzzles", false))
			resetAllPuzzlesItem.setVisibility(View.GONE);

		ImageView settingsImage = (ImageView) findViewById(R.id.imagesettings);
		settingsImage.setImageResource(R.drawable.ic_menu_manage);

		View settingsItem = findViewById(R.id.sidemenusettings);
		settingsItem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				setResult(10, data);
				finish();
			}

		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			break;
		}

		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			float deltaX = downX - upX;
			float deltaY = upY - downY;

			// Only a leftward swipe counts: down at x=400 and up at x=200 gives deltaX=200, which
			// is over 150, so the menu cancels if the vertical drift stays under 150. A rightward
			// swipe makes deltaX negative and does nothing.
			if ((deltaX > 150) && (Math.abs(deltaY) < 150)) {
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}
			break;
		}
		}
		// This activity handler only sees touches that no child view consumed.
		return super.onTouchEvent(event);
	}

}
