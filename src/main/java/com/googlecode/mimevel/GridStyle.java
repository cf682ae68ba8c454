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
        radius = GameConfig.strokeScale;
        boxDividers = GameConfig.compactLayout;
    }

}
