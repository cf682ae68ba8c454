package com.googlecode.mimevel;

import com.pelsavia.tutorial.GameConfig;

public class GridStyle {
    //X position of array in pixels
    public int left;
    //Y position of array in pixels
    public int top;
    //Array size en pixels (length = width)
    public int span;
    //Cell size in pixels (length = width)
    public int cellSize;
    public float radius;
    //Separation of lines in the 3-by-3 cell blocks
    public boolean boxDividers;

    /**
     * Values are copied from GameConfig at construction, so later GameConfig changes do not reach
     * this object. boxDividers follows GameConfig.compactLayout.
     */
    public GridStyle() {
        left = GameConfig.marginX;
        top = GameConfig.marginY;
        span = GameConfig.boardSize;
        // drawGrid places lines every cellSize from left and the border at left+span, so span
        // should equal 9 times cellSize.
        cellSize = GameConfig.cellSize;
        int boardSize2 = GameConfig.cellSpacing;
        int boardSize3 = GameConfig.cellCenterX;
        int boardSize4 = GameConfig.cellCenterY;
        int boardSize5 = GameConfig.noteColumn1X;
        int cellCenterX2 = GameConfig.noteColumn2X;
        int panelBorder2 = GameConfig.noteColumn3X;
        int cellCenterX3 = GameConfig.noteRow1Y;
        int colorLow = GameConfig.noteRow2Y;
        int boardBorder2 = GameConfig.noteRow3Y;
        int boardSize6 =  GameConfig.numberTextSize;
        int noteSize2 =  GameConfig.noteSize;
        radius = GameConfig.strokeScale;
        int cellBorder2 = GameConfig.noteSpacing;
        int screenHeight2 =GameConfig.screenWidth;
        int panelBorderX =  GameConfig.screenHeight;
        int panelBorderY = GameConfig.boardUnits;
        boxDividers = GameConfig.compactLayout;
        boolean compactLayout4 = GameConfig.darkTheme;
    }

}
