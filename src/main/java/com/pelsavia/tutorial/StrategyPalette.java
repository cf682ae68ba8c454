/*
 * Builds a fixed set of drawing styles for a 9x9 digit grid. There are nine bold and nine plain
 * digit styles at the cell centre, nine smaller candidate digit styles spread over a 3x3 layout,
 * and eight color-only styles with empty text at position 0,0. All the work happens in the
 * constructor. It reads GameConfig values at that moment, so sizes, colors and positions must
 * already be set there before a palette is created. A single Paint is reconfigured between groups
 * and handed to each GlyphStyle in turn.
 */
package com.pelsavia.tutorial;

import android.graphics.Color;
import android.graphics.Paint;

public class StrategyPalette {

    /**
     * Indexed directly by digit 1 to 9. Slot 0 is never assigned and stays null, so callers must
     * not look up index 0.
     */
    public GlyphStyle[] boldNumbers = new GlyphStyle[10];
    /**
     * Uses the same digit indexing and cell-centre position as boldNumbers, but without fake bold.
     */
    public GlyphStyle[] plainNumbers = new GlyphStyle[10];
    /**
     * Uses noteSize and a separate position per digit instead of the cell centre.
     */
    public GlyphStyle[] candidateNumbers = new GlyphStyle[10];

    /**
     * These styles carry only a Paint color: their position is 0,0 and their text is empty. The
     * colors for selectedStyle and relatedStyle come from GameConfig, and the rest use fixed
     * values.
     */
    public GlyphStyle selectedStyle;
    public GlyphStyle relatedStyle;

    public GlyphStyle errorStyle;
    public GlyphStyle warningStyle;
    public GlyphStyle successStyle;
    public GlyphStyle completeStyle;
    public GlyphStyle eliminatedStyle;
    public GlyphStyle highlightStyle;

    public StrategyPalette(){

        // Every style receives this one Paint as it is configured at that call. Settings made for
        // one group, such as bold, size and alignment, stay on p until a later group changes them.
        Paint p = new Paint();
        p.setColor(GameConfig.backgroundColor);
        selectedStyle = new GlyphStyle(0,0,p,"");
        p.setColor(GameConfig.gridColor);
        relatedStyle = new GlyphStyle(0,0,p,"");
        p.setColor(Color.RED);
        errorStyle = new GlyphStyle(0,0,p,"");
        p.setColor(0xffff8000);
        warningStyle = new GlyphStyle(0,0,p,"");
        p.setColor(0xff33ff00);
        successStyle = new GlyphStyle(0,0,p,"");
        p.setColor(0xff00eeee);
        completeStyle = new GlyphStyle(0,0,p,"");
        p.setColor(0xffbfffff);
        eliminatedStyle = new GlyphStyle(0,0,p,"");
        // Color.argb takes alpha first, so 255 means fully opaque, like the 0xff high byte of the
        // hex values above.
        p.setColor(Color.argb(255,255,153,153));
        highlightStyle = new GlyphStyle(0,0,p,"");



        // Up to here only the color has changed, so this is where text size, bold, anti-alias and
        // centre alignment are first set.
        p.setColor(GameConfig.textColor);
        p.setFakeBoldText(true);
        p.setTextSize(GameConfig.numberTextSize);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        boldNumbers[1] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"1");
        boldNumbers[2] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"2");
        boldNumbers[3] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"3");
        boldNumbers[4] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"4");
        boldNumbers[5] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"5");
        boldNumbers[6] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"6");
        boldNumbers[7] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"7");
        boldNumbers[8] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"8");
        boldNumbers[9] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"9");

        // Fake bold is turned back off here. The other settings are repeated, so this group does
        // not depend on what the bold group left on p.
        p.setColor(GameConfig.textColor);
        p.setFakeBoldText(false);
        p.setTextSize(GameConfig.numberTextSize);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        plainNumbers[1] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"1");
        plainNumbers[2] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"2");
        plainNumbers[3] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"3");
        plainNumbers[4] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"4");
        plainNumbers[5] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"5");
        plainNumbers[6] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"6");
        plainNumbers[7] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"7");
        plainNumbers[8] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"8");
        plainNumbers[9] = new GlyphStyle(GameConfig.cellCenterX,GameConfig.cellCenterY,p,"9");

        // Candidates are bold and use size noteSize rather than numberTextSize.
        p.setColor(GameConfig.textColor);
        p.setFakeBoldText(true);
        p.setTextSize(GameConfig.noteSize);
        p.setAntiAlias(true);

        // candidates are laid out as a 3x3 grid inside the cell
        p.setTextAlign(Paint.Align.CENTER);
        // Digit n takes its first argument from noteColumn1X, noteColumn2X, noteColumn3X by (n-1) % 3
        // and its second from noteRow1Y, noteRow2Y, noteRow3Y by (n-1) / 3. For example, 6
        // gives noteColumn3X and noteRow2Y, and 7 gives noteColumn1X and noteRow3Y.
        candidateNumbers[1] = new GlyphStyle(GameConfig.noteColumn1X,GameConfig.noteRow1Y,p,"1");
        candidateNumbers[2] = new GlyphStyle(GameConfig.noteColumn2X,GameConfig.noteRow1Y,p,"2");
        candidateNumbers[3] = new GlyphStyle(GameConfig.noteColumn3X,GameConfig.noteRow1Y,p,"3");
        candidateNumbers[4] = new GlyphStyle(GameConfig.noteColumn1X,GameConfig.noteRow2Y,p,"4");
        candidateNumbers[5] = new GlyphStyle(GameConfig.noteColumn2X,GameConfig.noteRow2Y,p,"5");
        candidateNumbers[6] = new GlyphStyle(GameConfig.noteColumn3X,GameConfig.noteRow2Y,p,"6");
        candidateNumbers[7] = new GlyphStyle(GameConfig.noteColumn1X,GameConfig.noteRow3Y,p,"7");
        candidateNumbers[8] = new GlyphStyle(GameConfig.noteColumn2X,GameConfig.noteRow3Y,p,"8");
        // This is the last index written: (9-1) % 3 = 2 and (9-1) / 3 = 2 select the third column
        // and the third row.
        candidateNumbers[9] = new GlyphStyle(GameConfig.noteColumn3X,GameConfig.noteRow3Y,p,"9");

    }
}
