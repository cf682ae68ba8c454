/*
 * RelativeLayout that paints a tutorial board behind its children. onSizeChanged writes layout
 * values into shared static GameConfig fields, then builds the grid style, cell state, board and a
 * LayoutRenderer with screen-sized bitmaps. onDraw shows the renderer's draw buffer and has the
 * renderer draw the board through drawCanvas, which is backed by that same buffer.
 * GameConfig.marginY is replaced with a vertically centered value only while the board and
 * renderer are built. It is then restored, so other readers of GameConfig still see the margin
 * computed by layoutBoard.
 */
package com.googlecode.mimevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.caa.sudoku.R;
import com.pelsavia.tutorial.Board;
import com.pelsavia.tutorial.StrategyPalette;
import com.pelsavia.tutorial.GameConfig;

public class customLayout extends RelativeLayout {
	Canvas drawCanvas = new Canvas();
    private Board board;
    private StrategyPalette cellState;
    private GridStyle gridLayout;
    private LayoutRenderer renderer;
    public customLayout(Context context, AttributeSet attrs) {
    	
    	super(context);
    	setGravity(Gravity.CENTER_HORIZONTAL);
    	setBackgroundColor(Color.WHITE);
    }

    public customLayout(Context context) {
    	super(context);
    }
    

    
    @Override
    public void onDraw(Canvas canvas) {
    	
        // Lets the superclass paint the white background before the buffer is drawn over it.
        super.onDraw(canvas);
        //draws the image buffer
        canvas.drawBitmap(renderer.drawBuffer, 0, 0,null);
        renderer.drawBoard(this,drawCanvas,  cellState, board, gridLayout);
        
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		/*************Initialize settings****************************************************************/
		GameConfig.screenWidth = w;
		GameConfig.screenHeight = h;
		
		GameConfig.bottomMargin = h;
		//board style settings
		GameConfig.boardUnits = 2;
		GameConfig.darkTheme = false;
		GameConfig.compactLayout = true;
		GameConfig.gridColor = Color.LTGRAY;
		GameConfig.backgroundColor = Color.WHITE;
		
		GameConfig.sideMargin = Color.BLACK;
		GameConfig.topMargin  = Color.BLACK;
		GameConfig.leftMargin  = Color.BLACK;
		GameConfig.layoutBoard(w, h);
		
		//center board
		float topMarginSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		// Centers the board in the height left after three 40dp bands: h=1000, 40dp=80px and
		// boardSize=600 give (1000-240-600)/2 = 80.
		float centerAdjust = (h - 3*topMarginSpace - GameConfig.boardSize)/2;
		int centerMarginYaux = GameConfig.marginY;
		// Board and LayoutRenderer read marginY from GameConfig below, so they pick up the
		// centered value.
		GameConfig.marginY = (int)centerAdjust;
		
        gridLayout = new GridStyle();
        cellState = new StrategyPalette();
        
        
        board = new Board(GameConfig.marginX, GameConfig.marginY, GameConfig.cellSize);
    	
    	/***************GAME RENDERER****************/
        renderer = new LayoutRenderer(GameConfig.marginX, GameConfig.marginY);
      //Create a rendered for the handwriting-GESTURE
		renderer.dedoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dedo);
		/********************************************/

		//configure renderer-buffer size
		renderer.auxBuffer =Bitmap.createBitmap(GameConfig.screenWidth,GameConfig.screenHeight,Bitmap.Config.ARGB_8888);
		
		// screenWidth and screenHeight were just set to w and h, so the buffers match the view
		// size.
		renderer.drawBuffer =Bitmap.createBitmap(GameConfig.screenWidth,GameConfig.screenHeight,Bitmap.Config.ARGB_8888);
		
		renderer.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
		
		// activate canvas
		drawCanvas = new Canvas(renderer.drawBuffer);
		
		
		// The shared background bitmap is created only once and is kept across later size changes.
		if(GameConfig.backgroundBitmap==null)
			GameConfig.backgroundBitmap = Bitmap.createBitmap(GameConfig.screenWidth,GameConfig.screenHeight,Bitmap.Config.ARGB_8888);
	
    	/************Load all the stored images**********************************************/
    	
    	//dimensions of the dedo
		float size = 40;
		float size_pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    	renderer.dedoSize = size_pixels/3;//size of the dedo on screen
    	// The bitmap's real pixel size is stored alongside dedoSize, the on-screen size of 40dp/3.
    	renderer.dedoHeight = renderer.dedoBitmap.getHeight();//get actual size dedo [pixels]
    	renderer.dedoWidth = renderer.dedoBitmap.getWidth();//get actual size dedo [pixels]
    	
    	
    	/***************pointer/handler**************************************************/
    	renderer.pointerPaint.setColor(Color.BLUE);
		
		// Restores the margin computed by layoutBoard now that every object that needed the
		// centered value has been built.
		GameConfig.marginY = centerMarginYaux;
		
		super.onSizeChanged(w, h, oldw, oldh);
    }
}
