/*
 * Draws a 9×9 board on one Android Canvas: faded cells, thin inner lines, box dividers and a
 * rounded outer border in the caller's paint. It also draws point paths, line segments, bitmaps,
 * centered text and a highlighted cell value. The canvas comes from the one-argument constructor
 * and is shared by every draw method except drawCenteredText. drawGrid and drawHighlight both
 * shift down by half the top margin inside save and restore, so their cells line up. The two pens
 * are reused, and each line-drawing call resets their width and color first.
 */
package com.googlecode.mimevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.pelsavia.tutorial.Cell;
import com.pelsavia.tutorial.Board;
import com.pelsavia.tutorial.StrategyPalette;
import com.pelsavia.tutorial.GameConfig;

public class BoardRenderer {
    Canvas canvas;
    Paint fillPaint; //채우기 작업을 위한 그래픽 펜
    Paint strokePaint;//(여북용) 선들과 윤곽선그리기를 위한 그래픽 펜

    /**
     * Leaves canvas and both paints null, so only drawCenteredText, which takes its own canvas,
     * can run on an instance built this way.
     */
    public BoardRenderer() {

    }

    public BoardRenderer(Canvas canvas) {
        this.canvas = canvas;
        fillPaint = new Paint();
        fillPaint.setColor(Color.BLUE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(GameConfig.noteSpacing);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        fillPaint.setColor(Color.BLUE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // Each segment is drawn by its own drawLine, so joins never apply between segments; the
        // round caps are what close the corners where drawPolyline and drawLines segments meet.
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(GameConfig.noteSpacing);
    }


    //스도쿠판그리기
    public void drawGrid(Board boardModel, GridStyle grid, StrategyPalette cellStyles, float topMargin,
                         float leftMargin, int alpha, int[] coverPosition,Paint borderPaint) {
        //caclulate the position
        canvas.save();
        // Shifts all grid drawing down half the top margin. The save and restore keep the shift inside
        // this call.
        canvas.translate(0,topMargin/2);

        for (int row = 1; row < 10; row++) {
            for (int column = 1; column < 10; column++) {

                // coverPosition is 0-based, so {2,4} marks cells[3][5]; -1 on either axis matches
                // no cell because both loops start at 1.
                if(row == coverPosition[0]+1 && column == coverPosition[1]+1) {
                    boardModel.cells[row][column].drawFaded(canvas, cellStyles, true, alpha);
                }else{
                    boardModel.cells[row][column].drawFaded(canvas, cellStyles, false, alpha);
                }
            }
        }

        int lineLeft = grid.left;
        int lineTop = grid.top;
        int lineRight = grid.left + grid.span;
        int lineBottom = grid.top + grid.span;

        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK);
        gridPaint.setAlpha(alpha);
        // Sets alpha on the caller's borderPaint object itself, so the change remains after this
        // call returns.
        borderPaint.setAlpha(alpha);


        //drawing the vertical lines
        for (int x = lineLeft, i = 1; i < 11; i++, x += grid.cellSize) {
            if ((i == 4 || i == 7) && grid.boxDividers) {
                canvas.drawLine(x, lineTop, x, lineBottom, borderPaint);
            } else if (i == 1 || i == 10) {
                continue;
            } else {
                gridPaint.setStrokeWidth(1f);
                canvas.drawLine(x, lineTop, x, lineBottom, gridPaint);
            }
        }

        //drawing the horizontal lines
        for (int y = lineTop, i = 1; i < 11; i++, y += grid.cellSize) {
            if ((i == 4 || i == 7) && grid.boxDividers) {
                canvas.drawLine(lineLeft, y, lineRight, y, borderPaint);
            } else if (i == 1 || i == 10) {
                continue;
            } else {
                gridPaint.setStrokeWidth(1f);
                canvas.drawLine(lineLeft, y, lineRight, y, gridPaint);
            }
        }

        float cornerRadius = SetHandWriteActivity.boardStyle.getDensity();
        float halfBorder = borderPaint.getStrokeWidth() / 2;
        // The border stroke is centered on the rectangle edge, so moving in by half its width
        // keeps it inside the span, then out by cellSize/12 in integer division. With cellSize 50
        // and stroke width 6: inset 4, halfBorder 3, so the left edge sits at left - 1.
        float inset = grid.cellSize / 12;
        RectF boardRect = new RectF(grid.left + halfBorder-inset, grid.top + halfBorder-inset, grid.left + grid.span - halfBorder+inset,
                grid.top + grid.span - halfBorder+inset);
        canvas.drawRoundRect(boardRect, cornerRadius, cornerRadius, borderPaint);

        canvas.restore();
    }


    public void drawBitmapAt(Bitmap bitmap, float bitmapWidth, Coordinate crd) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        // The top-left corner moves up and left by bitmapWidth, so a square bitmap of that size
        // ends with its lower-right corner on crd, column as x and row as y.
        canvas.drawBitmap(bitmap, crd.column - bitmapWidth, crd.row - bitmapWidth, p);
    }

    public void drawPolyline(PointPath path, float strokeWidth, String colorValue,int count) {
        strokePaint.setColor(Color.parseColor(colorValue));
        strokePaint.setStrokeWidth(strokeWidth);
        // Joins slots i and i+1 for i from 1 to count-1, matching PointPath, which stores points
        // from slot 1: count 3 draws 1→2 and 2→3, and count 1 or less draws nothing.
        for (int i=1;i<count;i++) {
            canvas.drawLine(path.points[i].column, path.points[i].row,path.points[i+1].column, path.points[i+1].row, strokePaint);
        }
    }


    public void drawLines(float[] pts, float strokeWidth, String colorValue) {
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.parseColor(colorValue));
        // pts holds x,y pairs and each step joins one pair to the next, so 6 floats (three points)
        // give two segments.
        for (int i = 0; i < pts.length-2; i += 2) {
            canvas.drawLine(pts[i], pts[i + 1], pts[i + 2], pts[i + 3],strokePaint);
        }
    }

    public void drawAlphaLines(float[] pts, float strokeWidth, String colorValue,int alpha) {
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(Color.parseColor(colorValue));
        // Alpha is set after the color because setColor also replaces the paint's alpha.
        fillPaint.setAlpha(alpha);
        // The bound length-4 stops one pair earlier than drawLines: 6 floats draw only the first
        // segment, 8 draw two.
        for (int i = 0; i < pts.length-4; i += 2) {
            canvas.drawLine(pts[i], pts[i + 1], pts[i + 2], pts[i + 3],fillPaint);
        }
    }


    public void drawCenteredText(Canvas canvas, String label, float cx, float cy, Paint paint) {
        float width = paint.measureText(label);
        canvas.drawText(label, cx - width / 2, cy, paint);
    }


    public void drawHighlight(Board currentBoard, StrategyPalette styles, int alpha,float x,float y,int[] cellIndex,float topMargin) {
        canvas.save();
        canvas.translate(0, topMargin / 2);


        // cellIndex is 0-based. The length of row 1 bounds both indices.
        if (((cellIndex[0] + 1) < currentBoard.cells[1].length) && ((cellIndex[1] + 1) < currentBoard.cells[1].length)) {
            Cell currentCell = currentBoard.cells[cellIndex[0]+1][cellIndex[1]+1];
            currentCell.drawValue(canvas,styles, SetHandWriteActivity.currentNumber);
        }

        canvas.restore();
    }
}
