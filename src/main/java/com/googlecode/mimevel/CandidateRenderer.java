/*
 * Draws the values of a ValueSet as small symbols in a 3×3 layout inside one cell. setPainter must
 * come before setSize, because setSize computes the layout from the painter's fill paint and also
 * sets that paint's text size. The draw methods then read the stored metrics. drawValues and
 * drawErrorValues draw in blue and red and then put back the paint's previous color, while
 * drawValuesQuick uses whatever color the paint holds.
 */
package com.googlecode.mimevel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.googlecode.mimevel.model.ValueSet;

public class CandidateRenderer {

    private float cellWidth;
    private float cellSize;
    private float firstLineY;
    private float lineHeight;
    private float digitX;
    private PuzzleTheme painter;

    /**
     * Splits the cell height left over after three text rows into four equal gaps. Example:
     * cellSize 90, ascent -25 and descent 6 give a row height of 19, gaps (90-57)/4 = 8.25,
     * lineHeight 27.25, first baseline 27.75 and third baseline 82.25.
     */
    private void computeMetrics(float candidateSize) {
        Paint paint = painter.getFillPaint();
        paint.setTextSize(candidateSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float descent = -metrics.ascent - metrics.descent;
        float margins = (cellSize - 3 * descent) / 4;
        lineHeight = descent + margins;
        firstLineY = cellSize - margins - 2 * lineHeight + 0.5f;
        digitX = margins + paint.measureText("5") / 2;
    }

    public void drawValues(Canvas canvas, ValueSet values) {
        int oldColor = painter.getFillPaint().getColor();
        painter.getFillPaint().setColor(Color.BLUE);
        int value = 0;
        while (true) {
            value = values.nextValue(value);
            if (value == -1) {
                break;
            }

            // Value v goes to row v/3 and column v%3, so value 5 lands in the middle row at x =
            // cellWidth - digitX. The loop ends only when nextValue returns -1.
            int row = value / 3;
            int col = value % 3;
            String ch = String.valueOf(this.painter.getSymbolAt(value));
            float y = this.firstLineY + row * this.lineHeight;
            float x = col == 0 ? this.digitX : (col == 1 ? this.cellWidth / 2 : this.cellWidth - this.digitX);
            canvas.drawText(ch, x, y, this.painter.getFillPaint());
            value++;
        }
        painter.getFillPaint().setColor(oldColor);

    }

    public void drawValuesQuick(Canvas canvas, ValueSet values) {
        int value = 0;
        while (true) {
            value = values.nextValue(value);
            if (value == -1) {
                break;
            }

            int row = value / 3;
            int col = value % 3;
            String ch = String.valueOf(this.painter.getSymbolAt(value));
            float y = this.firstLineY + row * this.lineHeight;
            float x = col == 0 ? this.digitX : (col == 1 ? this.cellWidth / 2 : this.cellWidth - this.digitX);
            canvas.drawText(ch, x, y, this.painter.getFillPaint());
            value++;
        }
    }

    public void drawErrorValues(Canvas canvas, ValueSet errors) {
        int oldColor = this.painter.getFillPaint().getColor();
        this.painter.getFillPaint().setColor(Color.RED);
        int value = 0;
        while (true) {
            value = errors.nextValue(value);
            if (value == -1) {
                break;
            }

            int row = value / 3;
            int col = value % 3;
            String ch = String.valueOf(this.painter.getSymbolAt(value));
            float y = this.firstLineY + row * this.lineHeight;
            float x = col == 0 ? this.digitX : (col == 1 ? this.cellWidth / 2 : this.cellWidth - this.digitX);
            canvas.drawText(ch, x, y, this.painter.getFillPaint());
            value++;
        }
        this.painter.getFillPaint().setColor(oldColor);
    }

    public void setAlpha(int alpha) {

    }

    public void setSize(float cellWidth, float cellSize) {
        this.cellWidth = cellWidth;
        this.cellSize = cellSize;
        // Candidate text is 30% of the cell height: cellSize 90 gives 27.
        computeMetrics(cellSize * 0.3f);
    }

    public void setPainter(PuzzleTheme painter) {
        this.painter = painter;
    }
}
