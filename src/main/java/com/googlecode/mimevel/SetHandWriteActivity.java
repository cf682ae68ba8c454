/*
 * Runs a hand-writing tutorial that has the user draw each digit from 1 to 9 and records one
 * gesture per digit in the shared gesture library under the digit's text as key. onCreate shows a
 * two-page intro driven by bindStartButtons. The second intro press sets currentNumber to 1 and
 * calls initViews, which wraps the drawing layout in a gesture overlay and wires the navigation
 * buttons. A stroke accepted in onGestureEnded becomes pendingGesture. The next button saves it,
 * then either replays it through startPlayback or advances through retryWithHint, both ending in
 * advanceNumber. Every step runs applyTransition over the shared fade state, and the end screen
 * persists the library.
 */
package com.googlecode.mimevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.caa.sudoku.R;
import com.googlecode.mimevel.db.PuzzleStore;
import com.pelsavia.tutorial.GameConfig;

import java.util.Timer;
import java.util.TimerTask;

public class SetHandWriteActivity extends Activity implements OnTouchListener{

	private GestureOverlayView gestureOverlay;
	private GestureOverlayView fixedGestureOverlay;
	/**
	 * True only after a finger-down on the cell whose tag equals currentNumber; onGestureEnded,
	 * onGestureCancelled and flashCell read and clear it, and being static it outlives the
	 * activity instance.
	 */
	public static boolean correctTouch;
	/**
	 * Digit being taught: 0 on the intro screen, 1 to 9 while drawing; used both as the library
	 * key ""+currentNumber and, minus one, as the index into cellButtons.
	 */
	public static int currentNumber=0;
	private Button[] cellButtons;
	/**
	 * Gesture offered for the current digit, either just drawn or loaded from the library; null
	 * means nothing is available to save.
	 */
	private Gesture pendingGesture;
	/**
	 * Built by loadThemeSettings from the saved preferences.
	 */
	public static PuzzleTheme boardStyle;
	/**
	 * Set by the end screen's back button so the delayed task in initViews shows digit 9's gesture
	 * statically instead of replaying it.
	 */
	public boolean returningFromEnd;
	PuzzleStore gestureSaver;
	Context activityContext;

	FrameLayout gestureLayer ;
	TableLayout gridLayout;

	SetHandWrite_CanvasView canvasView;

	/**
	 * True from the moment a stroke is accepted until saveGesture stores it; the next button only
	 * saves when it is set.
	 */
	public boolean gesturePending;
	/**
	 * Stops a second wrong-cell dialog from stacking; cleared at the end of flashCell's blink
	 * sequence.
	 */
	public boolean dialogShown;
	/**
	 * Blocks the previous, next and retry buttons while a hint or playback is in progress.
	 */
	public boolean animating;

	/**
	 * 1.0 when gestureLayer was last faded up, 0.0 after startPlayback or the digit-4-and-up
	 * transitions faded it; applyTransition tests it with < 1.0.
	 */
	float fadeLevel = 1.0f;
	float savedProgress;

	/**
	 * Set by saveGesture; when still set after the next-button logic it triggers retryWithHint.
	 */
	private boolean nextPending = false;
	/**
	 * Tells applyTransition that gestureLayer was faded out and must be faded back in; the final
	 * block of applyTransition always resets it.
	 */
	private boolean gridFaded = false;
	/**
	 * Set when a stroke is accepted and cleared when a new stroke starts; only with it set does
	 * retryWithHint delay the advance.
	 */
	private boolean hintPending = false;

	/**
	 * 1.0 once the grid has been faded in for digits above 3, so a repeated RETRY does not restart
	 * the same fades.
	 */
	float fadeFlag = 0.0f;
	/**
	 * One flag per digit at index digit-1, set by saveGesture and handed to storeGestures on exit.
	 */
	public boolean[] filledCells;
	public static int screenHeight;
	public static int screenWidth;

	/**
	 * Intro page index: 0 first page, 1 second page, 2 briefly when entering the drawing screen,
	 * -1 leaves the activity.
	 */
	public static int tutorialStep = 0;

	/**
	 * Chooses the branch applyTransition takes: retry the same digit, move forward, or move back.
	 */
	public enum Transition {

		RETRY, NEXT, PREV
	};

	Transition transition = Transition.RETRY;

	/**
	 * Rebuilds the drawing screen; setupGestureOverlay replaces the content view, so every
	 * findViewById below resolves inside the overlay-wrapped layout.
	 */
	public void initViews() {


		setupGestureOverlay();

		gestureLayer = (FrameLayout) findViewById(R.id.fl_gesture);
		gridLayout = (TableLayout)findViewById(R.id.tl_grid);

		canvasView  = (SetHandWrite_CanvasView) findViewById(R.id.setHandWrite_canvasView);
		canvasView.drawPoints = null;

		// Index i holds the cell for digit i+1; each cell's tag holds its digit as text, compared
		// as a string at the touch check and parsed as an int in updateCellLabels.
		cellButtons  = new Button[9];
		cellButtons[0] = (Button)findViewById(R.id.casilla_1);
		cellButtons[1] = (Button)findViewById(R.id.casilla_2);
		cellButtons[2] = (Button)findViewById(R.id.casilla_3);
		cellButtons[3] = (Button)findViewById(R.id.casilla_4);
		cellButtons[4] = (Button)findViewById(R.id.casilla_5);
		cellButtons[5] = (Button)findViewById(R.id.casilla_6);
		cellButtons[6] = (Button)findViewById(R.id.casilla_7);
		cellButtons[7] = (Button)findViewById(R.id.casilla_8);
		cellButtons[8] = (Button)findViewById(R.id.casilla_9);

		for ( int i = 0; i < cellButtons.length; i++ )
		{
			cellButtons[i].setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Cell feedback applies only from digit 4 on and while the overlay accepts
					// input; the listener always returns false, so it never consumes the event.
					if( gestureOverlay.isEnabled() && currentNumber > 3 ){
						// On finger-down all cells are reset and only the touched one is marked;
						// with currentNumber 5, touching the cell tagged "5" lights it and sets
						// correctTouch, while touching "7" shows the wrong background.
						if( event.getAction() == MotionEvent.ACTION_DOWN ){     
							for ( int i = 0; i < cellButtons.length; i++ ){
								cellButtons[i].setBackgroundResource(R.drawable.celda);
							}
							if( v.getTag().equals(""+currentNumber) ){
								v.setBackgroundResource(R.drawable.celda_on);
								correctTouch =	true;      
							}else{ 
								v.setBackgroundResource(R.drawable.celda_wrong);
								correctTouch = false;    
							}
						} else if( event.getAction() == MotionEvent.ACTION_UP ){
							// Lifting the finger over a wrong cell shows dialog type 1, whose OK
							// starts flashCell; dialogShown keeps a second dialog away until
							// flashCell ends.
							if( !dialogShown )
								if( !v.getTag().equals(""+currentNumber) ){
									dialogShown = true;
									Dialog dialog = createTutorialDialog(1);
									dialog.show();
								}
						}
					}
					return false;
				}
			});
		}

		findViewById(R.id.button_anterior).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Navigation is ignored while either the canvas replay or this activity's own
				// animation is running.
				if( !canvasView.animating && !animating )
				{
					goPrevious();
				}
			}
		});

		findViewById(R.id.button_siguiente).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if( !canvasView.animating && !animating )
				{

					// borrar la animacion si la habia.
					canvasView.drawPoints = null;
					canvasView.invalidate();

					// A cell label is set once a gesture for that digit exists, so with no pending
					// gesture and an empty label the user is told to draw first.
					nextPending = false;

					// Mostrar dialogo de aviso

					if( pendingGesture == null && cellButtons[currentNumber-1].getText().equals("") )
					{
						Dialog dialog = createTutorialDialog(2);
						dialog.show();
						return;
					}

					// Before a new gesture is saved, the old entry for this digit is removed so
					// the library keeps just the new drawing.
					if( GameConfig.gestureLibrary1.getGestures(""+currentNumber)!= null )
						if( gesturePending == true )
							GameConfig.gestureLibrary1.removeEntry(""+currentNumber);

					if( pendingGesture == null )
					{
						Dialog dialog = createTutorialDialog(2);
						dialog.show();
						gesturePending = false;
					}
					else if(  gesturePending == true )
					{
						// A freshly drawn gesture is handled by digit: 1 asks for confirmation, 2
						// and 3 save and replay it, 4 and up save it and then fall through to
						// retryWithHint.
						nextPending = false;

						// startPlayback's worker loops while canvasView.animating is true, and the
						// check before retryWithHint below skips the advance while it is set,
						// leaving it to the playback.
						if( currentNumber < 4 )
							canvasView.animating = true;

						if( currentNumber == 1 )
						{
							Dialog dialog = createRetryDialog();
							dialog.show();
						}
						else if( currentNumber < 4 )
						{
							saveGesture();

							// Loads the just-saved gesture into the canvas points so startPlayback
							// has a stroke to animate.
							loadSavedGesture(true);

							canvasView.frameCount = 2;

							startPlayback();
						}

						else
							saveGesture();
					}
					else
						nextPending = true;

					// Also reached when pendingGesture was loaded from the library rather than
					// drawn, which advances straight away.
					if( nextPending )
						if( !canvasView.animating )
							retryWithHint();
				}

			}
		});

		(findViewById(R.id.button_volver_intenar)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if( !canvasView.animating && !animating )
					resetAttempt();
			}
		});

		// temporizador para la actualizacion de la interfaz 
		//... Para reflejar el regreso del menu final

		final Handler mHandler = new Handler();
		// One-shot task 500 ms after setup that refreshes the cell labels and shows the saved
		// gesture on the UI thread, animated unless coming back from the end screen; the task
		// cancels its timer after posting, so the timer thread ends.
		Timer timer = new Timer(false); 
		TimerTask tTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								updateCellLabels();

								if( !returningFromEnd )
									loadSavedGesture(true);
								else
									loadSavedGesture(false);
								returningFromEnd = false;
							}
						});
					}});
				timer.cancel();
			}
		};
		timer.schedule(tTask, 500);

		// Slide-in animations only when animation is enabled in GameConfig.
		if( GameConfig.animationEnabled )
			showIntroButtons();
	}

	/**
	 * Wires the two intro pages. tutorialStep counts presses: from 0 the start button shows page
	 * two; from 1 it goes to 2, which enters the drawing screen and resets the step to 1, so
	 * returning there with goPrevious and pressing again re-enters at the same point.
	 */
	public void bindStartButtons() {
		findViewById(R.id.button_empezar).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if( tutorialStep < 2 )
					tutorialStep++;

				if( tutorialStep == 1)
				{
					((Button)findViewById(R.id.button_empezar)).setText(R.string.next);
					((Button)findViewById(R.id.button_anterior)).setText(R.string.previous);
					((TextView)findViewById(R.id.tv_text_feedback)).setText(R.string.handwrite_tuto_welcome_2);
				}
				else
				{
					tutorialStep = 1;

					// Switches to the drawing layout and moves currentNumber from 0 to 1 before
					// initViews, because initViews reads currentNumber; the grid starts hidden
					// because digits 1 to 3 are drawn without it.
					setContentView(R.layout.set_hand_write);
					currentNumber++;
					initViews();
					gridLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		findViewById(R.id.button_anterior).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Back from page two returns to page one; back from page one reaches -1, which
				// saves the library and the filled flags and closes the activity.
				if( tutorialStep > -1)
					tutorialStep--;

				if( tutorialStep == -1)
				{
					GameConfig.gestureLibrary1.save();
					gestureSaver.storeGestures(GameConfig.gestureLibrary1, filledCells);

					SetHandWriteActivity.this.finish();
				}
				else
				{
					((Button)findViewById(R.id.button_empezar)).setText(R.string.start);
					((Button)findViewById(R.id.button_anterior)).setText(R.string.back);
					((TextView)findViewById(R.id.tv_text_feedback)).setText(R.string.handwrite_tuto_welcome_1);
				}
			}
		});
	}

	/**
	 * For digit 4 and up with a freshly accepted stroke, writes the digit into its cell, clears
	 * the overlay and advances after a 1000 ms delay with animating held true; in every other case
	 * it advances at once.
	 */
	public void retryWithHint(){

		if( currentNumber>3 && hintPending )
		{

			final Handler mHandler = new Handler();
			Timer timer = new Timer(false); 
			TimerTask tTask = new TimerTask() {

				@Override
				public void run() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									animating = false;
									advanceNumber();
								}
							});
						}});
					timer.cancel();
				}
			};


			cellButtons[currentNumber-1].setText(""+currentNumber);
			gestureOverlay.cancelClearAnimation();
			gestureOverlay.clear(true);

			animating = true;
			hintPending = false;
			timer.schedule(tTask, 1000);

		}else
			advanceNumber();
	}

	/**
	 * Every cell except the current one shows its own digit in bold while the current cell is left
	 * blank; e.g. at digit 4, cells 1-3 and 5-9 are labelled and cell 4 is empty unless the
	 * library already holds a gesture for "4".
	 */
	public void updateCellLabels(){

		(( TextView )findViewById(R.id.tv_numeros)).setText(""+currentNumber);


		for ( int i = 0; i < cellButtons.length; i++ ){

			if( Integer.parseInt(cellButtons[i].getTag().toString()) != currentNumber ){
				cellButtons[i].setText(""+cellButtons[i].getTag());
				cellButtons[i].setTypeface(null, Typeface.BOLD);
			} else {
				cellButtons[i].setText("");
				cellButtons[i].setTypeface(null, Typeface.NORMAL);
			}

			cellButtons[i].setBackgroundResource(R.drawable.celda);

		}

		if( GameConfig.gestureLibrary1.getGestures(""+currentNumber)!= null )
			if( GameConfig.gestureLibrary1.getGestures(""+currentNumber).size()> 0 )
				cellButtons[currentNumber-1].setText(""+currentNumber);
	}

	/**
	 * Discards the current attempt and re-enables drawing. The guide canvas stays visible only for
	 * digits 1 to 3, and from digit 4 the cell highlights are cleared. applyTransition then
	 * restores the RETRY fade levels.
	 */
	public void resetAttempt(){
		transition = Transition.RETRY;
		hintPending = false;
		pendingGesture = null;

		clearDrawings();

		gestureOverlay.setEnabled(true);
		canvasView.drawPoints = null;

		if( currentNumber >= 4)
		{
			canvasView.setVisibility(View.INVISIBLE);

			for ( int i = 0; i < cellButtons.length; i++ )
			{
				cellButtons[i].setBackgroundResource(R.drawable.celda);
			}
			correctTouch = false;
		}
		else
			canvasView.setVisibility(View.VISIBLE);

		cellButtons[currentNumber-1].setText("");

		applyTransition();
	}

	/**
	 * Requires a non-null pendingGesture and currentNumber between 1 and 9; it adds the gesture
	 * under the digit's key and marks the digit as filled.
	 */
	public void saveGesture() {

		GameConfig.gestureLibrary1.addGesture(""+currentNumber, pendingGesture);
		filledCells[currentNumber-1] = true;
		gesturePending = false;
		nextPending = true;

	}

	/**
	 * applyTransition runs before currentNumber is incremented, so its NEXT branch looks up the
	 * following digit with currentNumber+1.
	 */
	public void advanceNumber(){

		transition = Transition.NEXT;


		canvasView.hintComplete = false;
		canvasView.clearCellIndex();
		canvasView.postInvalidate();

		applyTransition();

		pendingGesture = null;

		clearDrawings();

		if( currentNumber == 1 )
			((Button)findViewById(R.id.button_anterior)).setText(R.string.previous);

		// Digit 9 is the last: the end layout replaces the drawing screen and currentNumber stays
		// 9, so the end screen's back button returns to digit 9.
		if( currentNumber == 9 )
		{
			gestureOverlay.setEnabled(false);
			setContentView(R.layout.set_hand_write_end);
			setupEndButtons();
		}
		else
		{
			if(currentNumber == 0)
				((Button)findViewById(R.id.button_anterior)).setText(R.string.previous);


			currentNumber++;

			// Digits 1 to 3 have their own instruction text; from 4 on a shared text has its
			// NUMBER placeholder replaced, e.g. "NUMBER" becomes "6".
			switch ( currentNumber )
			{
				case 1:
					((TextView)findViewById(R.id.tv_text_feedback)).setText(getString(R.string.handwrite_tuto_number1));
					break;
				case 2:
					((TextView)findViewById(R.id.tv_text_feedback)).setText(getString(R.string.handwrite_tuto_number2));
					break;
				case 3:
					((TextView)findViewById(R.id.tv_text_feedback)).setText(getString(R.string.handwrite_tuto_number3));
					break;

				default:
					((TextView)findViewById(R.id.tv_text_feedback)).setText(getString(R.string.handwrite_tuto_numberDefault).replace("NUMBER",""+currentNumber));
					break;

			}



			updateCellLabels();

			// A digit that already has a gesture is shown statically with drawing disabled; the
			// null check below re-enables drawing only when the digit has no entry at all.
			loadSavedGesture(false);

			if( GameConfig.gestureLibrary1.getGestures(""+currentNumber) == null )
			{
				pendingGesture = null;
				clearDrawings();
				gestureOverlay.setEnabled(true);
				canvasView.drawPoints = null;
				canvasView.invalidate();
			}

			// The guide canvas is only used for the first three digits.
			if( currentNumber < 4 )
				canvasView.setVisibility(View.VISIBLE);			
			else
				canvasView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Runs a 500 ms alpha animation that starts from the given alpha rather than the view's
	 * current one; fill-after keeps the end alpha, which later calls rely on as the visible state.
	 */
	public void fadeView( View v, float startAlpha, float  endAlpha )
	{
		AlphaAnimation alpha = new AlphaAnimation(startAlpha, endAlpha);
		alpha.setDuration(500);
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		v.startAnimation(alpha);

	}

	/**
	 * Cancels any running clear animation, then clears both the drawing overlay and the fixed
	 * overlay with clear(true) and drops every point array the canvas draws.
	 */
	public void clearDrawings()
	{
		gestureOverlay.cancelClearAnimation();
		gestureOverlay.clear(true);

		fixedGestureOverlay.cancelClearAnimation();
		fixedGestureOverlay.clear(true);

		canvasView.targetPoints = null;
		canvasView.drawPoints = null;
		canvasView.gesturePath = null;
	}

	/**
	 * Types: 0 stroke too small, 1 and 3 wrong or unselected cell with a different text below
	 * digit 4, 2 nothing drawn. OK on type 1 also clears the drawing and starts flashCell, type 3
	 * only clears, the others just dismiss. The dialog is not cancellable, so OK is the only way
	 * out.
	 */
	public Dialog createTutorialDialog( final int type){

		final Dialog dialog = new Dialog(SetHandWriteActivity.this, R.style.NewDialog_custom_animation_bottom );

		LayoutInflater inflater = getLayoutInflater();
		View content = inflater.inflate(R.layout.dialog_tutorial, null);
		String message = null;
		switch ( type )
		{
			case 0:
				message = getString( R.string.tiny_number_written );

				break;
			case 2:
				message =  getString( R.string.handwrite_must_write );
				break;
			case 1:
				message = ( currentNumber < 4 ) ? getString(R.string.not_started_box_1_2) : 
					getString(R.string.box_unselected);
				break;
			case 3:
				message = ( currentNumber < 4 ) ? getString(R.string.not_started_box_1_2) : 
					getString(R.string.box_unselected);
				break;
		}

		if( message != null )
			((TextView) content.findViewById(R.id.tv_tuto)).setText(message);

		((Button) content.findViewById(R.id.button_anterior)).setVisibility(View.INVISIBLE);


		((Button) content.findViewById(R.id.button_ok)).setText(getString( R.string.got_it));

		if( type == 1)
			((Button) content.findViewById(R.id.button_ok)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					clearDrawings();
					flashCell();
					dialog.dismiss();
				}
			});
		else if(type == 3)

			((Button) content.findViewById(R.id.button_ok)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					clearDrawings();
					dialog.dismiss();
				}
			});
		else
			((Button) content.findViewById(R.id.button_ok)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		dialog.setCancelable(false);
		dialog.setContentView(content);

		return dialog;
	}

	/**
	 * Used only for digit 1. Retry discards the stroke and clears canvasView.animating, which the
	 * next button had set. OK saves the stroke and replays it with frameCount 1.
	 */
	public Dialog createRetryDialog(){

		final Dialog dialog = new Dialog(SetHandWriteActivity.this, R.style.NewDialog_custom_animation_bottom );

		LayoutInflater inflater = getLayoutInflater();
		View content = inflater.inflate(R.layout.dialog_tutorial, null);

		String message = getString( R.string.sure_number_1 );

		((TextView) content.findViewById(R.id.tv_tuto)).setText(message);
		((Button) content.findViewById(R.id.button_anterior)).setText(R.string.retry);

		((Button) content.findViewById(R.id.button_anterior)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				resetAttempt();
				canvasView.animating = false;
				dialog.dismiss();
			}
		});

		((Button) content.findViewById(R.id.button_ok)).setText(getString(R.string.got_it));
		((Button) content.findViewById(R.id.button_ok)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				saveGesture();
				loadSavedGesture(true);
				canvasView.frameCount = 1;
				startPlayback();
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setContentView(content);

		return dialog;
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The gesture resources are loaded before super.onCreate, and the theme is read before any
		// layout is set.
		PuzzleUtils.applyFullscreen(this);

		gestureSaver = new PuzzleStore(this);
		PuzzleUtils.loadGestureResources(this, gestureSaver);

		super.onCreate(savedInstanceState);

		//Preguntar preferencias de juego.

		loadThemeSettings();


		if( GameConfig.animationEnabled )
			this.overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);

		setContentView(R.layout.set_hand_wirte_ini);

		activityContext = this;

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		screenWidth = display.getWidth(); 
		screenHeight = display.getHeight(); 

		// These fields are static and outlive earlier instances, so each launch must start again
		// from the first intro page.
		currentNumber = 0;
		tutorialStep = 0;

		filledCells = new boolean[9];


		bindStartButtons();

		if( GameConfig.animationEnabled )
			showStartButtons();

		returningFromEnd = false;
	}

	/**
	 * Clears correctTouch when a finger lifts once drawing has begun; it always returns false, so
	 * it never consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final int action = event.getAction();

		if( currentNumber > 0 )
			if( action == MotionEvent.ACTION_UP ){
				correctTouch = false;

				return false;
			}

		return false;
	}




	/**
	 * Two worker threads. The first blinks the correct cell on, off and on at 400 ms steps unless
	 * the user has touched it meanwhile, then clears dialogShown. The second replays the guide
	 * stroke on the canvas.
	 */
	public void flashCell()
	{
		new Thread(new Runnable() {

			public void run() {


				animating = true;

				// Marcar celda
				// borrar celda despues de X tiempo


				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if( !correctTouch)
							for ( int i = 0; i < cellButtons.length; i++ )
								cellButtons[i].setBackgroundResource(R.drawable.celda);

						if( !correctTouch )
							cellButtons[currentNumber-1].setBackgroundResource(R.drawable.celda_on);

					}});

				try {Thread.sleep(400);} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if(!correctTouch )
							cellButtons[currentNumber-1].setBackgroundResource(R.drawable.celda);
					}});

				try {Thread.sleep(400);} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if(!correctTouch )
							cellButtons[currentNumber-1].setBackgroundResource(R.drawable.celda_on);
					}});

				try {Thread.sleep(400);} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						dialogShown = false;
					}});

				animating = false;

			}
		}).start();


		final float density = getResources().getDisplayMetrics().density;
		// Frame delay in ms shrinks with screen density: density 1.0 gives 90, 2.0 gives 45, and
		// 3.0 would give 30, raised to the 35 minimum.
		long factor = (long)(1.5f / density * 60.0f);

		if( factor < 35)


			factor = 35;

		final long tFactor = factor;


		// Thread para mostrar la animacion de gesto de una vez.
		new Thread(new Runnable() {

			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						canvasView.setVisibility(View.VISIBLE);
					}
				});


				canvasView.set_gesture_dedo();

				// Pintar animacion de posicion punto.
				canvasView.showGesture = true;
				// The replay starts at point index 2 and advances one index per frame until
				// count-1, or until onGestureStarted clears showGesture because the user began
				// drawing.
				canvasView.hintIndex=2;



				while(canvasView.showGesture){

					try {Thread.sleep(tFactor);} catch (InterruptedException e) {
						e.printStackTrace();
					}

					canvasView.postInvalidate();

					canvasView.hintIndex++;

					if( canvasView.hintIndex == canvasView.gesturePath.count-1 )
						break;
				}

				// Holds the finished guide for one second before hiding the canvas and, unless the
				// right cell was touched, turning the highlight off.
				try {Thread.sleep(1000);} catch (InterruptedException e) {
					e.printStackTrace();
				}
				canvasView.showGesture = false;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						canvasView.setVisibility(View.INVISIBLE);

						if( !correctTouch )
							cellButtons[currentNumber-1].setBackgroundResource(R.drawable.celda);
					}
				});

			}
		}).start();
	}

	/**
	 * Slides in the end-screen buttons and fades in the final text over GameConfig.timeout.
	 */
	public void showFinalButtons() {

		PuzzleUtils.animateSlideIn(findViewById(R.id.button_anterior), 0, 1);
		PuzzleUtils.animateSlideIn(findViewById(R.id.button_terminar), 0, -1);

		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration( GameConfig.timeout );
		alphaAnim.setFillAfter(true);
		findViewById(R.id.fl_text_final).startAnimation(alphaAnim);
	}

	/**
	 * Staggers the drawing screen's slide-ins at 0, 200, 400 and 600 ms.
	 */
	public void showIntroButtons() {

		PuzzleUtils.animateSlideIn(findViewById(R.id.button_volver_intenar), 0, -1);
		PuzzleUtils.animateSlideIn(findViewById(R.id.button_anterior), 200, 1);
		PuzzleUtils.animateSlideIn(findViewById(R.id.button_siguiente), 400, -1);
		PuzzleUtils.animateSlideIn(findViewById(R.id.ll_text), 600, 1);
	}

	public void showStartButtons() {

		PuzzleUtils.animateSlideIn(findViewById(R.id.button_anterior), 0, 1);
		PuzzleUtils.animateSlideIn(findViewById(R.id.button_empezar), 0, -1);
		PuzzleUtils.animateSlideIn(findViewById(R.id.ll_text), 0, -1);
	}

	/**
	 * Replays a just-saved gesture. The grid is hidden and gestureLayer fades to 0 over 3000 ms,
	 * from 0.9 for digits 2 and 3. A worker thread redraws the canvas until canvasView.animating
	 * turns false, then snaps the animation to its end. One second later it advances the digit on
	 * the UI thread.
	 */
	public void startPlayback(){

		canvasView.fadeAlpha = 0;
		canvasView.hintVisible = true;

		gridLayout.setVisibility(View.INVISIBLE);

		animating = true;


		float alphaStart = 1.0f;
		float alphaEnd = 1.0f;

		if( currentNumber == 2 || currentNumber == 3 ){

			alphaStart = 0.9f;
			alphaEnd = 1.0f;
		}

		if( currentNumber > 3 )
		{
			AlphaAnimation alpha = new AlphaAnimation(alphaStart, alphaEnd);
			alpha.setDuration(3000); 
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			gridLayout.startAnimation(alpha);
		}
		else if( currentNumber == -1 )
		{
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1f);
			alpha.setDuration(2000); 
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			canvasView.startAnimation(alpha);

		}	

		alphaStart = 1.0f;
		alphaEnd = 0.0f;

		if( currentNumber == 2 || currentNumber == 3 ){

			alphaStart = 0.9f;
		}

		AlphaAnimation alpha = new AlphaAnimation(alphaStart, alphaEnd);
		alpha.setDuration(3000);
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		gestureLayer.startAnimation(alpha);

		fadeLevel = 0.0f;
		fadeFlag = 0.0f;

		new Thread(new Runnable() {

			public void run() {

				while( canvasView.animating ){

					try {
						// Redraw interval speeds up per digit: 50 - (n-1)*5 ms, so 50 ms for digit
						// 1 and 40 ms for digit 3.
						Thread.sleep( (50 - (currentNumber-1)*5 ) );

						canvasView.postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Marks gestureLayer as faded out so the coming applyTransition fades it
						// back in.
						gridFaded = true;

						canvasView.animProgress = 1;
						canvasView.interpolatePoints();
					}
				});


				try {Thread.sleep(1000);} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Guaradar transparencia previa.
						savedProgress = canvasView.fadeAlpha;

						advanceNumber();

						canvasView.drawPoints = null;
						canvasView.hintComplete = true;
						animating = false;

					}
				});

			}
		}).start();
	}

	/**
	 * Each stored preference must be an exact constant name of its enum, since valueOf throws
	 * IllegalArgumentException otherwise; absent keys fall back to the defaults given here.
	 */
	public void loadThemeSettings() 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		DefaultPuzzleTheme.StyleBuilder builder = new DefaultPuzzleTheme.StyleBuilder(getResources());

		builder.coloredRegions = PuzzleTypeRule.valueOf(prefs.getString("colored_regions", PuzzleTypeRule.STANDARD_X_HYPER_SQUIGGLY.name()));
		builder.highlightDigits = CandidateMode.valueOf(
				prefs.getString("highlight_digits_2", CandidateMode.ONLY_SINGLE_VALUES.name()));

		ColorTheme colorTheme = ColorTheme.valueOf(prefs.getString("color_theme", ColorTheme.ZEN_GARDEN.name()));
		colorTheme.apply(builder);

		boardStyle = builder.build();
	}

	/**
	 * Uses only the first gesture and its first stroke for the current digit and does nothing when
	 * none is stored. With startAnim the canvas gets the stroke's points: drawPoints shares the
	 * stroke's array and targetPoints is a separate copy. Without it the gesture is shown on the
	 * fixed overlay. Either way drawing is disabled until resetAttempt.
	 */
	public void loadSavedGesture( boolean startAnim ){

		if( GameConfig.gestureLibrary1.getGestures(""+currentNumber) != null )
			if( GameConfig.gestureLibrary1.getGestures(""+currentNumber).size() > 0 )
			{
				pendingGesture = GameConfig.gestureLibrary1.getGestures(""+currentNumber).get(0);


				clearDrawings();


				GestureStroke gStroke = GameConfig.gestureLibrary1.getGestures(""+currentNumber).get(0).getStrokes().get(0);

				if( startAnim ){
					canvasView.drawPoints = gStroke.points;

					canvasView.targetPoints = new float[canvasView.drawPoints.length];

					for( int i = 0; i < canvasView.targetPoints.length; i++ )
						canvasView.targetPoints[i] = gStroke.points[i];

					canvasView.invalidate();

				}
				else{
					fixedGestureOverlay.setGesture(GameConfig.gestureLibrary1.getGestures(""+currentNumber).get(0));
				}

				gestureOverlay.setEnabled(false);
			}
	}

	public void applyTransition()
	{
		// These two values are only read by the final block, when gridFaded is still set after the
		// switch.
		float startFadeFactor = 0.7f;
		float startGridAlpha = 0.1f;

		switch ( transition )
		{
			case RETRY:

				canvasView.clearCellIndex();
				canvasView.postInvalidate();


				// Digit 1 or the intro restores full opacity with no hint shown.
				if( currentNumber <= 1 )
				{
					fadeView(gestureLayer, fadeLevel, 1.0f);
					fadeLevel = 1.0f;

					canvasView.hintVisible = false;
					gridFaded = false;
					startFadeFactor = 1.0f; 
					startGridAlpha = 0.0f;

				}
				else if( currentNumber == 2 )
				{

					// fade a 0.9
					if( fadeFlag == 0.0f )
					{	
						fadeView(gestureLayer, 1.0f, 0.9f);
						fadeView(gridLayout, 0.0f, 0.0f);
					}
					// Digit 2 fades the layer to 0.9 with canvas fadeAlpha 25; digit 3 below fades
					// it to 0.7 with 76, each only while fadeFlag is 0.
					canvasView.fadeAlpha = 25;

					canvasView.hintVisible = true;

					gridFaded = false;
					fadeLevel = 1.0f; 
					fadeFlag = 0.0f;
					startFadeFactor = 0.9f;
				}
				else if( currentNumber == 3 )
				{
					startGridAlpha = 0.3f;

					// fade a 0.7
					if( fadeFlag == 0.0f )
					{	
						fadeView(gestureLayer, 1.0f, 0.7f);
						fadeView(gridLayout, 0.0f, 0.0f);
					}
					canvasView.fadeAlpha = 76;

					canvasView.hintVisible = true;

					gridFaded = false;
					fadeLevel = 1.0f; 
					fadeFlag = 0.0f;
				}
				else if( currentNumber > 3 )
				{
					// From digit 4 the layer fades to 0.9 - n*0.1 and the grid fades in, e.g. 0.5
					// at digit 4 and about 0 at digit 9; fadeFlag stops the same fade from running
					// again on a second retry.
					if( fadeFlag != 1.0f )
					{	
						fadeView(gestureLayer, 1.0f, 0.9f - currentNumber*0.1f);
						fadeView(gridLayout, 0.0f, 1.0f);
					}

					gridFaded = true;
					fadeLevel = 0.0f;
					fadeFlag = 1.0f;
					startFadeFactor = 1.0f; 
					startGridAlpha = 0.0f;
				}
				break;

			// Here currentNumber is still the digit being left, so the lookup uses the next
			// digit's key.
			case NEXT:

				// Is there already a saved gesture for the next number?
				if((GameConfig.gestureLibrary1.getGestures(""+(currentNumber+1)) != null && 
						GameConfig.gestureLibrary1.getGestures(""+(currentNumber+1)).size() > 0))
				{
					// misma transparencia alta.
					if( currentNumber == 1 || currentNumber == 2 )
					{
						// Leaving digit 1 or 2 for a digit that already has a gesture restores the
						// layer to full opacity with no hint alpha.
						canvasView.fadeAlpha = 0;

						if( fadeLevel < 1.0f )
						{
							fadeView(gestureLayer, 0.0f, 1.0f);
							fadeLevel = 1.0f;
						}
						fadeView(gridLayout, 0.0f, 0.0f);
						fadeFlag = 0.0f;
						gridFaded = false;

						startFadeFactor = 1.0f;
						startGridAlpha = 0.0f;
					}
					else
					{
						// Otherwise a faded layer is left for the final block to restore.
						if(fadeLevel < 1.0f )
							gridFaded = true;

						startFadeFactor = 1.0f;
						startGridAlpha = 0.0f;
					}
				}
				else
				{
					// With no gesture for the next digit, leaving 1 prepares digit 2's look (layer
					// to 0.9, fadeAlpha 25) and leaving 2 prepares digit 3's (0.7, 76), each fade
					// only if the layer had been faded out.
					if( currentNumber == 1 )
					{
						if( gridFaded )
						{
							fadeView(gestureLayer, 0.0f, 0.9f);
							fadeLevel = 1.0f;
							fadeFlag = 0.0f;
						}
						fadeView(gridLayout, 0.0f, 0.0f);
						canvasView.fadeAlpha = 25;
						gridFaded = false;

						startFadeFactor = 1.0f;
						startGridAlpha = 0.0f;
					}
					else if( currentNumber == 2 )
					{
						if( !canvasView.hintVisible )
							canvasView.hintVisible = true;

						if( gridFaded )
						{
							fadeView(gestureLayer, 0.0f, 0.7f);
							fadeLevel = 1.0f;
							fadeFlag = 0.0f;
						}
						fadeView(gridLayout, 0.0f, 0.0f);
						canvasView.fadeAlpha = 76;
						gridFaded = false;

						startFadeFactor = 1.0f;
						startGridAlpha = 0.0f;
					}
					else if( currentNumber > 2 )
					{
						// despues del 3 mostrar grid
						gestureOverlay.setEnabled(false);
						// Leaving digit 3 or above fades in the grid and sets the layer to 0.9
						// minus the old digit times 0.1, e.g. 0.6 when leaving 3.
						fadeView(gestureLayer, 0.0f, 0.9f - currentNumber*0.1f);
						fadeView(gridLayout, 1.0f, 1.0f);
						fadeLevel = 0.0f;
						fadeFlag = 1.0f;
						gridFaded = false;

						startFadeFactor = 1.0f;
						startGridAlpha = 0.0f;
					}
					else
					{
						if( fadeLevel < 1.0f )
						{
							fadeView(gestureLayer, 0.0f, 1.0f);
							fadeLevel = 1.0f;
							fadeFlag = 0.0f;
						}

						startFadeFactor = 1.0f;
						startGridAlpha = 0.0f;
					}

				}

				break;

			case PREV:

				// goPrevious has already decremented currentNumber, so this checks the digit being
				// returned to.
				if((GameConfig.gestureLibrary1.getGestures(""+(currentNumber)) != null && 
						GameConfig.gestureLibrary1.getGestures(""+(currentNumber)).size() > 0))
				{
					if(fadeLevel < 1.0f )
						gridFaded = true;


				}


				canvasView.fadeAlpha = 0;

				startFadeFactor = 1.0f;
				startGridAlpha = 0.0f;

				break;

			default:
				startFadeFactor = 1.0f;
				startGridAlpha = 0.0f;
				break;
		}

		// A retry from digit 4 on keeps the grid as it is; otherwise a faded layer is brought back
		// to startFadeFactor while the grid goes from 1.0 to startGridAlpha.
		if( gridFaded && transition == Transition.RETRY && currentNumber > 3 )
		{
			// the grid stays as it is after a retry from number 4 on
		}
		else if( gridFaded )
		{
			fadeView(gestureLayer, 0.0f, startFadeFactor);
			fadeView(gridLayout, 1.0f, startGridAlpha);

			fadeLevel = 1.0f;
			fadeFlag = 0.0f;


		}


		// Reset so each call starts without a pending restore.
		gridFaded = false;

	}

	public void goPrevious()
	{

		transition = Transition.PREV;

		// Decrements before everything else, so the texts, labels and transition below all
		// describe the digit being returned to.
		currentNumber--;

		hintPending = false;
		gesturePending = false;

		canvasView.drawPoints = null;
		canvasView.invalidate();


		switch ( currentNumber )
		{
			case 1:
				((TextView)findViewById(R.id.tv_text_feedback)).setText(getString(R.string.handwrite_tuto_number1));
				break;
			// Digits 2 and 3 are drawn without the grid, so coming back from digit 4 hides it.
			case 2:
				this.gridLayout.setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.tv_text_feedback)).setText(getString(R.string.handwrite_tuto_number2));
				break;
			case 3:
				this.gridLayout.setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.tv_text_feedback)).setText(getString(R.string.handwrite_tuto_number3));
				break;

			default:
				((TextView)findViewById(R.id.tv_text_feedback)).setText(getString(R.string.handwrite_tuto_numberDefault).replace("NUMBER",""+currentNumber));
				break;

		}

		// Going back from digit 1 reopens the second intro page; tutorialStep is left at 1, so the
		// start button re-enters the drawing screen.
		if( currentNumber == 0 )
		{
			gestureOverlay.setEnabled(false);
			setContentView(R.layout.set_hand_wirte_ini);
			bindStartButtons();

			((Button)findViewById(R.id.button_empezar)).setText(R.string.next);
			((Button)findViewById(R.id.button_anterior)).setText(R.string.previous);
			((TextView)findViewById(R.id.tv_text_feedback)).setText(R.string.handwrite_tuto_welcome_2);


			if( GameConfig.animationEnabled )
				showStartButtons();
		}
		else
		{
			// Shows the earlier digit's saved gesture statically before applying the PREV fades.
			updateCellLabels();

			loadSavedGesture(false);

			applyTransition();

			if( currentNumber == 1 )
				((Button)findViewById(R.id.button_anterior)).setText(R.string.back);

		}



	}

	public void setupEndButtons() {
		findViewById(R.id.button_terminar).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Persists the library and the per-digit filled flags, stores the checkbox choice,
				// and returns result code 8 to the caller before closing.
				GameConfig.gestureLibrary1.save();
				gestureSaver.storeGestures(GameConfig.gestureLibrary1, filledCells);


				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("check_learning_handwrite", ((CheckBox)findViewById(R.id.cb_learning)).isChecked());
				editor.commit();

				Intent i = new Intent();
				setResult(8, i);

				SetHandWriteActivity.this.finish();
			}
		});

		findViewById(R.id.button_anterior).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Rebuilds the drawing screen at digit 9; returningFromEnd is set after initViews
				// but before its 500 ms task runs, so that task sees it and shows the gesture
				// without replay.
				setContentView(R.layout.set_hand_write);
				initViews();

				((Button)findViewById(R.id.button_anterior)).setText(R.string.previous);

				clearDrawings();

				canvasView.drawPoints = null;
				canvasView.invalidate();

				returningFromEnd = true;

				fadeLevel = 1.0f;
				fadeFlag = 0.0f;

			}
		});

		findViewById(R.id.button_video_tuto).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = getString(R.string.handwrite_tuto_video);
				// Opens the URL from the string resource with an ACTION_VIEW intent.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);

			}
		});

		if( GameConfig.animationEnabled )
			showFinalButtons();

		// The learning checkbox defaults to checked when no choice has been stored.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		((CheckBox)findViewById(R.id.cb_learning)).setChecked(prefs.getBoolean("check_learning_handwrite", true));

		returningFromEnd = false;
	}

	/**
	 * Creates the drawing overlay, inflates the drawing layout inside it and makes the overlay the
	 * content view, so later lookups find views inside the overlay; the fixed overlay only
	 * displays saved gestures, at the same stroke width, and never takes input.
	 */
	public void setupGestureOverlay() {
		gestureOverlay = PuzzleUtils.createGestureOverlay(this);

		LayoutInflater inflater = getLayoutInflater();

		View content = inflater.inflate(R.layout.set_hand_write, null);
		gestureOverlay.addView(content);

		setContentView(gestureOverlay);

		fixedGestureOverlay = (GestureOverlayView)findViewById(R.id.gestureOverlayView_fijo);
		fixedGestureOverlay.setGestureStrokeWidth( gestureOverlay.getGestureStrokeWidth());
		fixedGestureOverlay.setEnabled(false);

		gestureOverlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {



			@Override
			public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			}

			@Override
			public void onGestureCancelled(GestureOverlayView overlay,	MotionEvent event) {

				// A cancelled stroke drops the correct-cell mark and its highlight.
				correctTouch = false;
				cellButtons[currentNumber-1].setBackgroundResource(R.drawable.celda);
			}

			@Override
			public void onGestureEnded(GestureOverlayView overlay, MotionEvent event){

				// Stroke size is judged from the first stroke's bounding box against one cell's
				// measured height.
				float cellSize = cellButtons[0].getMeasuredHeight();
				float height = overlay.getGesture().getStrokes().get(0).boundingBox.height();
				float width = overlay.getGesture().getStrokes().get(0).boundingBox.width();

				Dialog dialog;

				if( !correctTouch )
				{
					// Without a correct start cell, from digit 4 a stroke wider or taller than 3/4
					// of a cell shows dialog type 1 once; anything smaller is just cleared.
					if( currentNumber > 3)
					{
						if( ( height > 2*cellSize || width > 2*cellSize ) )// se toma todo el espacio
						{
							if( !dialogShown )
							{
								dialogShown = true;
								dialog = createTutorialDialog(1);
								dialog.show();
							}
						}
						else if ( ( height > 3*cellSize/4 ||
								width > 3*cellSize/4 ) ){

							if( !dialogShown )
							{
								dialogShown = true;
								dialog = createTutorialDialog(1);
								dialog.show();
							}
						}else{

							clearDrawings();
						}
					}
					else
					{
						// For digits 1 to 3 a stroke larger than 3/4 of a cell shows dialog type 3
						// and a smaller one is cleared.
						if( ( height > 3*cellSize/4 || width > 3*cellSize/4 )  )
						{
							dialog = createTutorialDialog(3);
							dialog.show();
						}
						else{
							clearDrawings();
						}
					}
				}
				else
				{
					correctTouch = false;
					cellButtons[currentNumber-1].setBackgroundResource(R.drawable.celda);

					// Starting on the right cell, a stroke must exceed two cells in height or
					// width to be kept: with 100 px cells, 150 by 180 is rejected as too small,
					// while 150 by 220 is accepted.
					if( height < cellSize * 2 && width < cellSize * 2 ){

						clearDrawings();

						dialog = createTutorialDialog(0);
						dialog.show();

					}
					else
					{
						// Accepting the stroke disables the overlay and sets the flags the next
						// button and retryWithHint read.
						pendingGesture = overlay.getGesture();
						overlay.setEnabled(false);

						gesturePending = true;
						hintPending = true;
					}

				}

				// For digits 1 to 3 the canvas gets the first stroke's points, drawPoints sharing
				// the stroke's array and targetPoints a copy.
				if( currentNumber < 4 )
					if( overlay.getGesture() != null && overlay.getGesture().getStrokes().size() > 0)
					{
						canvasView.drawPoints = overlay.getGesture().getStrokes().get(0).points;

						canvasView.targetPoints = new float[overlay.getGesture().getStrokes().get(0).points.length];

						for( int i = 0; i < canvasView.targetPoints.length; i++ )
							canvasView.targetPoints[i] = overlay.getGesture().getStrokes().get(0).points[i];

						canvasView.set_dest_coordenates();
					}
			}

			@Override
			public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
				// A new stroke cancels a pending hint advance and stops the flashCell guide loop
				// by clearing showGesture.
				hintPending = false;
				canvasView.destinationSet = false;

				if( canvasView.showGesture ) 
					canvasView.showGesture = false;

			}
		});

		gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {

			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
			}
		});
	}


}
