/*
 * Custom view that draws one line of text at an anchor point through BoardRenderer, using the
 * paint built by set_paint. onSizeChanged recomputes the anchor from the new size, and set_paint
 * recomputes the baseline whenever the text size changes.
 */
package com.googlecode.mimevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caa.sudoku.R;

public class View_Timer extends View {
	Paint paint;
	String text;

	
	int viewWidth;
	int viewHeight;
		
	float centerX;
	float baselineY;
	
	BoardRenderer timerDrawer = new BoardRenderer();
	
	
	@Override
	protected void onDraw(Canvas canvas) {timerDrawer.drawCenteredText(canvas, text, centerX, baselineY, paint);}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
		viewHeight = h;
		
		centerX = viewWidth;
		// The baseline centers the text height vertically: h=100 with textSize 40 gives 100-30+0.5
		// = 70.5.
		baselineY = viewHeight - (viewHeight - paint.getTextSize()) / 2 + 0.5f;
	}

	public View_Timer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public View_Timer(Context context) {
		super(context);
		set_paint(Color.BLACK);
	}

	
	public void set_paint(int color){
		paint = new Paint();
		paint.setTextSize(getContext().getResources().getDimension(R.dimen.mimevel_statusbar_font));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(color);
		// Before the first layout viewHeight is 0, so with textSize 40 this gives 20.5 until
		// onSizeChanged runs.
		baselineY = viewHeight - (viewHeight - paint.getTextSize()) / 2 + 0.5f;
	}
}
