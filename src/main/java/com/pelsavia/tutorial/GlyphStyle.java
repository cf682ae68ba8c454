package com.pelsavia.tutorial;

import android.graphics.Paint;

// The class for styles of numbers in the sudoku cells
public class GlyphStyle {

    public int offsetX, offsetY;
    public String text;
    public Paint paint; 
    
    public GlyphStyle(int x, int y, Paint p, String t) {
        offsetX = x;
        offsetY = y;
        // Copied so later changes to this paint leave the caller's paint untouched.
        paint = new Paint(p);
        text = t;
    }
   
}
