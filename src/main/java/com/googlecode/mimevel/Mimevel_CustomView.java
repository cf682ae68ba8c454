/*
 * Full-screen overlay view that ignores touches and only draws a fading red-line animation for a
 * wrong gesture. A caller passes line coordinates to set_gesture_wrong_animation. Each later
 * onDraw paints them through a new BoardRenderer and lowers the alpha by fadeStep.
 */
package com.googlecode.mimevel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelsavia.tutorial.GameConfig;

public class Mimevel_CustomView extends View {
	

	Context context;
	int[] lastCell;
	float strokeWidth = GameConfig.strokeWidth;
	float offsetX, offsetY;
	
	private BoardRenderer renderer;
	
	public float[] gestureWrongAnimation;
	public float[] gestureAnimationBuffer;
	int animationAlpha = 0;
	int fadeStep = 5;
	public Mimevel_CustomView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		strokeWidth = PuzzleUtils.dipToPixels(strokeWidth, ctx);
        context = ctx;

		lastCell = new int[2];
		lastCell[0] = -1;
		lastCell[1] = -1;
		animationAlpha = 0xfe;
		
	}


	@Override
	protected void onDraw(Canvas canvas) {
		renderer = new BoardRenderer(canvas);

		if (gestureWrongAnimation != null) {
			renderer.drawAlphaLines(gestureWrongAnimation, strokeWidth, "#ff0000", animationAlpha);
			// Alpha starts at 254, so the lines are drawn at 254, 249 and so on down to 4, which
			// is 51 frames. After that the value drops to -1 and the animation is cleared.
			animationAlpha = animationAlpha - fadeStep;
			if (animationAlpha < 0) {
				gestureWrongAnimation = null;
				animationAlpha = 0xfe;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
        // The measure specs are overridden by the whole display size. offsetX and offsetY then
        // center a 180 by 350 dp area inside it.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
      setMeasuredDimension(width, height);
      
      float target2 = PuzzleUtils.dipToPixels(180, context);
      offsetX = (getMeasuredWidth() - target2) / 2;

      float target = PuzzleUtils.dipToPixels(350, context);
      offsetY = (getMeasuredHeight() - target) / 2;
		
	}

    public void set_gesture_wrong_animation(float[] gesture_wrong_animation){
        gestureWrongAnimation = gesture_wrong_animation;
        gestureAnimationBuffer = new float[gesture_wrong_animation.length];
        for (int i=0;i< gesture_wrong_animation.length;i++){
            gestureAnimationBuffer[i] = gesture_wrong_animation[i];
        }
        animationAlpha = 0xfe;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets touch events pass on to other views.
		return false;
	}



}
