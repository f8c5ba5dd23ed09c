/*
 * Renders a Sudoku board onto a Canvas the caller supplies. The constructor works out the
 * grid-line endpoints once, and drawSudoku and drawSelector both clear the canvas and reuse those
 * arrays. drawSudoku reads the puzzle state from SudokuActivity's static fields, adds a gold frame
 * and a caption, and shifts its drawing by the frame width only while it runs. drawSelector draws
 * the bare grid with the digits 1 to 9 in the top-left block. Most coordinates are fixed pixel
 * values; only the frame and the length of the horizontal lines depend on the size passed to the
 * constructor.
 */
package com.taltelix.homekit.mylib.sudoku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.taltelix.homekit.R;

public class DrawMethods {
    private final float bigLineWidth = 12f;
    private final float borderWidth = 36f;
    private final float smallLineWidth = 4f;
    /**
     * Width of one cell in pixels; a pencil mark uses a third of it (40 pixels) for each of its
     * three sub-slots per row or column.
     */
    private final float singleBox = 120f;
    private final float titleSize = 49f;
    /**
     * Baseline of the caption, which sits in the strip between the last block line at 1140 and the
     * extra bottom line at 1201.
     */
    private final float textOffY = 1192f;
    private final float titleTextsize = 50f;
    // top-left corner of each cell, per row or column
    private final float[] selectedOffsets = new float[]{12f, 136f, 260f, 392f, 516f, 640f, 772f, 896f, 1020f};
    private final float selectedTsize = 135f;
    private final float selectedOffX = 20f;
    private final float selectedOffY = 110f;
    private final float pencilTsize = 42f;
    private final float pencilOffX = 8f;
    private final float pencilOffY = 35f;
    private float sudokuWidth;
    private float sudokuHeight;
    /**
     * Holds the four block borders, plus a fifth position at 1201 that closes the caption strip
     * below the grid.
     */
    private float[] bigLinePositions = new float[]{0f, 380f, 760f, 1140f, 1201f};
    private float[] smallLinePositions = new float[]{132f, 256f, 512f, 636f, 892f, 1016f};
    /**
     * Each line array holds x0, y0, x1, y1 for every line, the layout Canvas.drawLines reads: 4
     * vertical and 5 horizontal big lines, and 6 small lines in each direction.
     */
    private float[] verticalBigLines = new float[4 * 4];
    private float[] horizontalBigLines = new float[4 * 5];
    private float[] verticalSmallLines = new float[4 * 6];
    private float[] horizontalSmallLines = new float[4 * 6];
    Context thisContext;

    /**
     * Every line is offset by half its stroke width because strokes are centred on the coordinate,
     * so the big line at 380 covers 380 to 392.
     */
    public DrawMethods(Context parentContext, int sx, int sy) {
        thisContext = parentContext;
        sudokuWidth = sx;
        sudokuHeight = sy;
        float extension = 0;
        // nn 0 and 3 are the outer verticals, which run to 1140 + 61 = 1201 so they also frame the
        // caption strip; the two inner verticals stop at 1140.
        for (byte nn = 0; nn < 4; nn++) {
            if (nn % 3 == 0) { // outer vertical lines reach down to the extra bottom line
                extension = 61f;
            } else {
                extension = 0;
            }
            verticalBigLines[nn * 4 + 0] = bigLinePositions[nn] + bigLineWidth / 2f;
            verticalBigLines[nn * 4 + 1] = 0;
            verticalBigLines[nn * 4 + 2] = bigLinePositions[nn] + bigLineWidth / 2f;
            verticalBigLines[nn * 4 + 3] = bigLinePositions[3] +
                    extension;
            //horizontal big lines
            horizontalBigLines[nn * 4 + 0] = 0;
            horizontalBigLines[nn * 4 + 1] = bigLinePositions[nn] + bigLineWidth / 2f;
            // Horizontal lines end at the width minus both frame widths, because drawSudoku draws
            // them after shifting the canvas by one frame width.
            horizontalBigLines[nn * 4 + 2] = sudokuWidth - 2 * borderWidth;
            horizontalBigLines[nn * 4 + 3] = bigLinePositions[nn] + bigLineWidth / 2f;
        }
        // The fifth horizontal line, at 1201 + 6, is set outside the loop because that loop also
        // fills the verticals, of which there are only four.
        horizontalBigLines[4 * 4 + 0] = 0;
        horizontalBigLines[4 * 4 + 1] = bigLinePositions[4] + bigLineWidth / 2f;
        horizontalBigLines[4 * 4 + 2] = sudokuWidth - 2 * borderWidth;
        horizontalBigLines[4 * 4 + 3] = bigLinePositions[4] + bigLineWidth / 2f;
        //vertical small lines
        for (byte nn = 0; nn < 6; nn++) {
            verticalSmallLines[nn * 4 + 0] = smallLinePositions[nn] + smallLineWidth / 2f;
            verticalSmallLines[nn * 4 + 1] = 0;
            verticalSmallLines[nn * 4 + 2] = smallLinePositions[nn] + smallLineWidth / 2f;
            // Small vertical lines stop at the grid bottom, 1140, and do not enter the caption
            // strip.
            verticalSmallLines[nn * 4 + 3] = bigLinePositions[3];
        }

        //horizontal lines
        for (byte nn = 0; nn < 6; nn++) {
            horizontalSmallLines[nn * 4 + 0] = 0;
            horizontalSmallLines[nn * 4 + 1] = smallLinePositions[nn] + smallLineWidth / 2f;
            horizontalSmallLines[nn * 4 + 2] = sudokuWidth - 2 * borderWidth;
            horizontalSmallLines[nn * 4 + 3] = smallLinePositions[nn] + smallLineWidth / 2f;
        }
    }

    /**
     * Returns the same bitmap it was given. The canvas is translated by the frame width here and
     * translated back at the end, so the caller's canvas ends up unshifted.
     */
    public Bitmap drawSudoku(Paint paint, Canvas canvas, Bitmap sBitmap) {
        canvas.drawColor(Color.WHITE); //first thing to do

        //%%%%%%%%%%%%%%%%%% BORDER
        float[] ptsborder = new float[]{borderWidth / 2f, 0.0f, borderWidth / 2f, sudokuHeight, //left lines
                0.0f, borderWidth / 2f, sudokuWidth, borderWidth / 2f,  //upper line
                sudokuWidth - borderWidth / 2f, 0.0f, sudokuWidth - borderWidth / 2f, sudokuHeight, //right lines
                0.0f, sudokuHeight - borderWidth / 2f, sudokuWidth, sudokuHeight - borderWidth / 2f //lower line
        };
        int borderColor = Color.rgb(218, 165, 32); //goldenrod
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // Each border stroke is centred half a frame width in from the edge, so the 36-pixel
        // stroke exactly covers the outer 36 pixels.
        canvas.drawLines(ptsborder, paint);

        //translate here to avoid doing the translate with each drawline
        //move the rest of the canvas drawings by borderWidth px to the right
        //and by borderWidth px down to keep the borders in the visible canvas area
        canvas.translate(borderWidth, borderWidth);

        //%%%%%%%%%%%%%%%%%% LINES
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(bigLineWidth);
        canvas.drawLines(verticalBigLines, paint);
        canvas.drawLines(horizontalBigLines, paint);
        paint.setStrokeWidth(smallLineWidth);
        canvas.drawLines(verticalSmallLines, paint);
        canvas.drawLines(horizontalSmallLines, paint);

        // step is the cell index from 0 to 80, with column step % 9 and row step / 9. For example,
        // step 10 is column 1, row 1, drawn at offsets (136, 136).
        for (byte step = 0; step < 81; step++) {
            paint.setColor(Color.BLACK);
            byte freecounter = 0;
            // count number of free fields in the cell
            for (byte square = 0; square < 3; square++) {
                for (byte compcount = 0; compcount < 3; compcount++) {
                    // Each cell owns nine consecutive slots, at index 9 * step + 3 * square +
                    // compcount, read for the current SudokuActivity.step. square is the row and
                    // compcount the column of the slot inside the cell.
                    byte tt = SudokuActivity.sudoku[compcount + square * 3 + 9 * step][SudokuActivity.step];
                    // Values below 1 count as empty, 1 to 9 are pencil marks, and 10 and above are
                    // placed digits stored with 10 added.
                    if (tt >= 1) {
                        if (tt <= 9) { //pencil numbers
                            //writes small pencil numbers into the cell
                            if (SudokuActivity.showHint) {
                                paint.setTypeface(Typeface.DEFAULT_BOLD);
                                paint.setTextSize(pencilTsize);
                                // The pencil mark goes in its own third of the cell: for step 0,
                                // compcount 2 and square 1, it lands at x 12 + 80 + 8 = 100 and y
                                // 12 + 40 + 35 = 87.
                                canvas.drawText(String.valueOf(tt), selectedOffsets[step % 9] + compcount *
                                        singleBox / 3f + pencilOffX, selectedOffsets[step / 9] + square * singleBox / 3f + pencilOffY, paint);
                            }
                        } else { //normal sudoku digits
                            //write the end result of the game
                            paint.setTypeface(Typeface.SERIF);
                            paint.setTextSize(selectedTsize);
                            // Subtracting 10 gives the digit shown, so a stored 15 draws as 5.
                            canvas.drawText(String.valueOf(tt - 10), selectedOffsets[step % 9] + selectedOffX,
                                    selectedOffsets[step / 9] + selectedOffY, paint);
                        }
                    } else {
                        freecounter++;
                    }
                }
            }
            // A cell whose nine slots are all empty has neither a digit nor a mark left, and is
            // painted red.
            if (freecounter == 9) { //mark possible errors
                paint.setColor(Color.RED);
                canvas.drawRect(selectedOffsets[step % 9], selectedOffsets[step / 9], singleBox + selectedOffsets[step % 9],
                        singleBox + selectedOffsets[step / 9], paint);
            }
        }

        String mainText = thisContext.getResources().getText(R.string.sudoku_step_solution).toString();
        // The placeholder XXX in the string resource is replaced by 81 minus the current step.
        String stepnrText = mainText.replace("XXX", String.valueOf(81 - SudokuActivity.step));
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(titleTextsize);
        canvas.drawText(stepnrText, 40, textOffY, paint);

        // Undoes the earlier translate; without it, anything drawn later on this canvas would stay
        // shifted by a frame width.
        canvas.translate(-borderWidth, -borderWidth);

        return sBitmap;
    }

    /**
     * Draws the grid with no frame and no translate, then writes 1 to 9 in the top-left block
     * column by column. nx picks the column and ny the row, so 1, 2 and 3 go down the first
     * column.
     */
    public Bitmap drawSelector(Paint paint, Canvas canvas, Bitmap sBitmap) {
        canvas.drawColor(Color.WHITE); //first thing to do

        //%%%%%%%%%%%%%%%%%% LINES
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(bigLineWidth);
        canvas.drawLines(verticalBigLines, paint);
        canvas.drawLines(horizontalBigLines, paint);
        paint.setStrokeWidth(smallLineWidth);
        canvas.drawLines(verticalSmallLines, paint);
        canvas.drawLines(horizontalSmallLines, paint);

        //#################### DRAW SOLUTION
        paint.setTypeface(Typeface.SERIF);
        paint.setTextSize(selectedTsize);
        paint.setColor(Color.BLACK);
        byte numbercount = 1;
        for (byte nx = 0; nx < 3; nx++) {
            for (byte ny = 0; ny < 3; ny++) {
                canvas.drawText(String.valueOf(numbercount++), selectedOffsets[nx] + selectedOffX,
                        selectedOffsets[ny] + selectedOffY, paint);
            }
        }
        return sBitmap;
    }
}
