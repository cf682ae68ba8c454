package com.googlecode.mimevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.caa.sudoku.R;
import com.pelsavia.tutorial.Board;
import com.pelsavia.tutorial.StrategyPalette;
import com.pelsavia.tutorial.GameConfig;

/**
 * Tutorial canvas that draws the user's stroke, shrinks it toward a chosen cell, and for steps
 * above 3 shows a gesture path with the dedo image.
 */
public class SetHandWrite_CanvasView extends View {
	int[] cellIndex;
	Board board;
	StrategyPalette cellState;
	GridStyle gridLayout;
    Paint paint;
    public float[] drawPoints;//line points that are drawn to screen
    public float[] targetPoints;//final points of the stroke
    float startX;//Origin of the coordinate system
    float startY;
    Context context;//context of the application
    private BoardRenderer renderer;//Android renderer of objects
    float strokeWidth = GameConfig.strokeWidth;//width of the stroke used to draw on Canvas
    
    float density;//screen density
    float scale = 1f;
    int frameCount;//replay of digit 1 (1) or of digits 2 and 3 (2)
    
    PathSet gestureLibrary;//library that has the pattern of the gestures

	public SetHandWrite_CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		gestureLibrary = new PathSet();
		
		//setting the strokewidth of corresponding density
		strokeWidth= PuzzleUtils.dipToPixels(strokeWidth,this.context);
		
		//initialize flags
		showGesture = false;
			hintVisible =false;
			hintComplete = false;
			animating = false;
			
		board = new Board(GameConfig.marginX, GameConfig.marginY, GameConfig.cellSize);
    	cellState = new StrategyPalette();
    	gridLayout = new GridStyle();
    	cellIndex = new int[2];
		// Index -1 on both axes means no cell is selected.
		cellIndex[0] = -1; cellIndex[1] = -1;//not set any cell
		
        // Copy of the shared candidate paint, so stroke changes here do not alter the board style.
        paint = new Paint(SetHandWriteActivity.boardStyle.getCandidatePaint());
        halfStroke = paint.getStrokeWidth()/2;
        cellPadding = gridLayout.cellSize/12;//calculate the cell padding
        
        // The origin sits half a stroke inside the grid edge and one twelfth of a cell outside it,
        // and is used to turn touch and target points into cell indices.
        startX = gridLayout.left  + halfStroke - cellPadding;//origin of the coordinate
        startY = gridLayout.top  + halfStroke - cellPadding;
		
		loadDedoImage();
	}

	Bitmap dedoBitmap;//finger image used in tutorial
	float dedoSize;
	int hintIndex = 2;//keeps track of point in the dedo gesture path
	public void loadDedoImage()//used to draw the gesture image
	{	
		float size = 40;
		// 40 dp in pixels, e.g. 80 px at density 2, so dedoSize is about 26.7 px.
		float size_pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
		dedoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dedo);
		dedoSize = size_pixels/3;
	}
	
    float halfStroke;//half the stroke width of the paint
    float cellPadding;
    float leftMargin;//margins of the canvas
	float topMargin;
	float rightBound;
	float bottomBound;
	
	boolean showGesture;//dedo and gesture should be drawn?
	boolean hintVisible;//hint should be displayed?
	boolean hintComplete;//hint for the current tutorial phase is complete?
	boolean animating;//transition animation is active?
	
     public void clearCellIndex(){
     	cellIndex[0] = -1;
			cellIndex[1] = -1;//not set any cell
     }
     float animProgress = 1f;//progress of transition animation
     float fadeStep = 0.0165f;//speed of transition animation
     int alphaStep = 5;
     int fadeAlpha = 0;
     public float offsetX=0f;//end pt of interpolation
     public float offsetY=0f;
     /**
      * Linear interpolation of every coordinate from the offset point (progress 0) to the target
      * stroke (progress 1). Even indices are x and odd ones are y, so drawPoints must be at least
      * as long as targetPoints. Example: target 100, offsetX 20, progress 0.5 gives 60.
      */
     public void interpolatePoints(){
     	
    	/****************************[LERP] Interpolation of points************************************/
    	
    	for(int i=0;i<targetPoints.length;i++){
    		if(i%2==0)//means is the x coordenate
    			drawPoints[i] = targetPoints[i]*animProgress + offsetX*(1-animProgress);
    		else
    			drawPoints[i] = targetPoints[i]*animProgress + offsetY*(1-animProgress);
    	}

    	// Set once progress drops below 0.2 in steps under 4; nothing here clears it again.
    	if(SetHandWriteActivity.currentNumber<4 && animProgress<0.2f  && !hintComplete)//animation for the tutorial has finished?
    	{

    		hintComplete = true;
    	}

    	/****************************End Interpolation***************************************************/
    			
    	strokeWidth = PuzzleUtils.dipToPixels(GameConfig.strokeWidth,context);//calculate the actual strokewidth
    	// The stroke thins in step with the shape, reaching zero at progress 0.
    	strokeWidth *= animProgress;
     }
     
     @Override
     protected void onDraw(Canvas canvas) {
     	// Each draw during the animation advances the fade and the progress by one step, so the
     	// animation speed depends on how often the view is redrawn.
     	renderer = new BoardRenderer(canvas);
     	if(drawPoints!=null){//create a line thru given pts in cavas
     		if(animating){
         		renderer.drawGrid(board, gridLayout, cellState,  topMargin, leftMargin,fadeAlpha, cellIndex, paint);
         		
         		//increase opacity
         		if(fadeAlpha<254-alphaStep)
         		fadeAlpha+=alphaStep;
         		else
         			fadeAlpha=254;
         		
             	// Progress falls by 0.0165 per draw, so from 1 the stroke reaches the offset point
             	// after about 60 draws. Once below one step, animating ends and drawPoints keeps
             	// its last interpolated values.
             	if(animProgress>=fadeStep){
    	        	animProgress -= fadeStep;

     	        	interpolatePoints();

         			renderer.drawLines(drawPoints, strokeWidth,"#0000ff");
             	}else{
             		animating = false;
             	}
    		}else{
    			
    	     	if(SetHandWriteActivity.currentNumber<4 && hintVisible)//draw the grid just for the tutorial
    	     		renderer.drawGrid(board, gridLayout, cellState,  topMargin, leftMargin,fadeAlpha, cellIndex, paint);	
        		renderer.drawLines(drawPoints, strokeWidth,"#0000ff");
    		}
        }else if(SetHandWriteActivity.currentNumber<4 && hintVisible)
    	{
        	renderer.drawGrid(board, gridLayout, cellState,  topMargin, leftMargin,fadeAlpha, cellIndex, paint);
    	}
     	
        // The dedo image is drawn at hintIndex only while that index is before the last point of
        // the path.
        if(showGesture && SetHandWriteActivity.currentNumber>3 && gesturePath!=null)//draw the dedo gesture
        {
        			renderer.drawPolyline(gesturePath,strokeWidth, "#00ff00", hintIndex);
        	    	
        	    	
        	    	if(hintIndex<gesturePath.count-1)
        	    		renderer.drawBitmapAt(dedoBitmap, dedoSize,gesturePath.points[hintIndex]);
        }
        
        if(hintComplete && hintVisible && drawPoints!=null){//draw the pointer-handler over the embedded layout
	    	// The vertical shift depends on density: 0.425 cell at density 3, 0.325 cell at
	    	// density 2.
	    	renderer.drawHighlight(board, cellState,fadeAlpha, offsetX,offsetY+GameConfig.cellSize*(0.425f-(3-density)*0.1f), cellIndex,topMargin);
    	}
     }
		

	PointPath gesturePath;
	/**
	 * The measure specs are ignored; the view always takes the full display size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		/***************get the dimensions of the canvas**************/
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); 
		int height = display.getHeight();
		
		setMeasuredDimension(width, height);//configure the size of the canvas
		
		// Centers a 180x350 dp touch area. Example: 1080 px wide with 180 dp at 540 px gives
		// leftMargin 270 and rightBound 810.
		leftMargin  = (getMeasuredWidth() - PuzzleUtils.dipToPixels(180f, context))/2;//margin calculatin for dimension of 180x350 dp
		rightBound = getMeasuredWidth() - leftMargin;

		topMargin  = (getMeasuredHeight() - PuzzleUtils.dipToPixels(350f, context))/2;
		bottomBound = getMeasuredHeight() - topMargin;
		/*************************************************************/
		
		DisplayMetrics dm =  getContext().getResources().getDisplayMetrics();
		density  = dm.density;
		
		// At density 2 the scale is 1, so gesture paths keep their stored coordinates.
		scale = getContext().getResources().getDisplayMetrics().density/2;//scale reference for gesture path
	}

	/**
	 * Returning false on ACTION_DOWN means the rest of that gesture is not delivered to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				//only can touch if is inside the area
				if(SetHandWriteActivity.currentNumber>=4)
					return false;
				if(event.getX() > leftMargin  && event.getX() < rightBound
					&& event.getY() > topMargin && event.getY() < bottomBound){
					SetHandWriteActivity.correctTouch = true;
					// The cell is taken from the touch only once per destination; after
					// set_dest_coordenates runs, touches no longer move it.
					if(SetHandWriteActivity.currentNumber==3 && !destinationSet)//only remember the touch in tutorial step 3
					{
						cellIndex[0] = (int) ((event.getX() - startX )/ GameConfig.cellSize) ;
				        cellIndex[1] = (int) ((event.getY() - startY- topMargin/2)/ GameConfig.cellSize);
				        
				        postInvalidate();
					}
				}else{
					return false;
				}
				break;
			}

			
			case MotionEvent.ACTION_UP:{

     	        result = false;
			}
		}
		return result;
	}
	
	public boolean destinationSet = false;//coordenates are set by touch or not?
	/**
	 * Needs targetPoints to hold at least the first x,y pair. Sets the cell and the offset point
	 * that the stroke animates toward.
	 */
	public void set_dest_coordenates(){
		 
		 destinationSet = true;
		cellIndex[0] = (int) (( targetPoints[0] - startX) / GameConfig.cellSize) ;
        cellIndex[1] = (int) ((targetPoints[1] - startY- topMargin/2) / GameConfig.cellSize) ;
        //prevention the tutorial goes out of range
		if(cellIndex[0]+1> board.cells[0].length-1)
			cellIndex[0]=board.cells[0].length-2;
		// Both axes clamp against board.cells[0].length, so indices stay in 0..n-2 and the +1
		// lookup below stays in range only while the board has as many rows as columns.
		if(cellIndex[1]+1> board.cells[0].length-1)
			cellIndex[1]=board.cells[0].length-2;
		
		if(cellIndex[0]<0)cellIndex[0]=0;
		if(cellIndex[1]<0)cellIndex[1]=0;
		
		// Column 4 maps to the screen center; each column away moves one cell width, e.g. column 2
		// gives center minus two cells.
		offsetX= getMeasuredWidth()/2 - GameConfig.cellSize * (4-cellIndex[0]);
		// Targets three quarters of the way down the cell one step right and down from cellIndex,
		// shifted by half the top margin as in the touch mapping.
		offsetY= board.cells[cellIndex[0]+1][cellIndex[1]+1].y + board.cells[cellIndex[0]+1][cellIndex[1]+1].cellHeight*3/4 + topMargin/2;
		
		
	}
	
	/**
	 * Steps above 3 place the gesture around a point 60 dp above the screen middle, moved by 34 dp
	 * for steps 5 to 9. Step 4 keeps the base point. Other steps clear the path.
	 */
	public void set_gesture_dedo(){//creates gesture and dedo animation
		if(SetHandWriteActivity.currentNumber>3){
			float gX = getMeasuredWidth()/2;//center x
			float gY = getMeasuredHeight()/2 - PuzzleUtils.dipToPixels(60f, context);//center y
			switch (SetHandWriteActivity.currentNumber) {
			case 5:
				gX += PuzzleUtils.dipToPixels(34f, context);
				break;
			case 6:
				gX -= PuzzleUtils.dipToPixels(34f, context);
				gY -= PuzzleUtils.dipToPixels(34f, context);
				break;
			case 7:
				gX -= PuzzleUtils.dipToPixels(34f, context);
				break;
			case 8:
				gY -= PuzzleUtils.dipToPixels(34f, context);
				break;
			case 9:
				gX += PuzzleUtils.dipToPixels(34f, context);
				gY -= PuzzleUtils.dipToPixels(34f, context);
				break;
			}
			
			gesturePath = new PointPath(gestureLibrary.getPath(SetHandWriteActivity.currentNumber));//creates the gesture depending on the current tutorial number

				// Scaling must come before the move, otherwise point 1 would not land on the
				// chosen center.
				for(int i=0; i<gesturePath.count; i++){//scale the gesture to proper dimension
					
				gesturePath.points[i].column = (int)(gesturePath.points[i].column * scale );
				gesturePath.points[i].row = (int)(gesturePath.points[i].row * scale );
			
				}
				
				// These locals shadow the offsetX and offsetY fields, which stay unchanged. The
				// path needs at least two points.
				float offsetX = gX - gesturePath.points[1].column;//vector from center of the pattern to desired pos
				float offsetY = gY - gesturePath.points[1].row;
				 
				 for(int i=0; i<gesturePath.count; i++){//move the gesture
				
					 
					// Coordinates are truncated to int after each pass.
					gesturePath.points[i].column = (int)(gesturePath.points[i].column + offsetX );
					gesturePath.points[i].row = (int)(gesturePath.points[i].row + offsetY );
					
				
				}
		}else{//the tutorial wont have a gesture animation
			gesturePath = null;
		}
	}

}
