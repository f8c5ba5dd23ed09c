/*
 * Plays SudokuActivity through its floating buttons, key row and grid touches, and checks
 * SudokuMethods directly on fresh grids. The game state is the static array SudokuActivity.sudoku
 * together with the static step. The array has 729 rows, row 9 × cell + digit − 1 for each cell
 * and digit, and one column per step. In a column, a row holds the digit while it is still a
 * candidate, 0 once it is ruled out, and the digit plus 10 once it is placed. select fills the
 * next column from the current one and returns the new step, leaving earlier columns as they were.
 * Because this state is static, tearDown resets step, the hint flag and the private key and
 * mid-step fields.
 */
package com.taltelix.homekit.mylib.sudoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import com.github.clans.fab.FloatingActionButton;
import com.taltelix.homekit.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SudokuActivityTest {
    private SudokuActivity a;
    /**
     * This is the same array as the activity's static grid, so changes made through the UI show up
     * here.
     */
    private final byte[][] s = SudokuActivity.sudoku;

    @Before public void setUp() { a = Robolectric.buildActivity(SudokuActivity.class).setup().get(); }

    @After public void tearDown() {
        SudokuActivity.step = 0;
        SudokuActivity.showHint = false;
        // The two fields are private, hence reflection; 5 is the key selected on opening.
        ReflectionHelpers.setStaticField(SudokuActivity.class, "keyNumber", (byte) 5);
        ReflectionHelpers.setStaticField(SudokuActivity.class, "midStep", (byte) 0);
    }

    private void click(int id) { a.findViewById(id).performClick(); }

    private int bkg(View v) { return ((ColorDrawable) v.getBackground()).getColor(); }

    private void assertKey(int key) {
        for (int i = 1; i <= 9; i++) {
            int c = i == key ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg;
            // The keys are the views textView1 to textView9, looked up by name; only the chosen
            // key has the selected background.
            assertEquals(a.getResources().getColor(c), bkg(a.findViewById(a.getResources().getIdentifier("textView" + i, "id", a.getPackageName()))));
        }
    }

    private static int digit(byte[][] g, int cell, int col) {
        // A placed digit is stored as digit + 10, so a value above 10 in the cell's nine rows is
        // the placed digit; 0 means the cell is empty.
        for (int k = 0; k < 9; k++) if (g[9 * cell + k][col] > 10) return g[9 * cell + k][col] - 10;
        return 0;
    }

    /** Every row, column and box of column col holds the digits 1 to 9. */
    private static void assertSolved(byte[][] g, int col) {
        for (int i = 0; i < 9; i++) {
            int r = 0, c = 0, b = 0;
            for (int j = 0; j < 9; j++) {
                // Each digit sets its own bit, so a full unit gives bits 1 to 9, which is 0x3FE;
                // an empty cell sets bit 0 and fails the check.
                r |= 1 << digit(g, i * 9 + j, col);
                c |= 1 << digit(g, j * 9 + i, col);
                // For box i, j runs over its 3 × 3 cells: i = 4, j = 0 gives cell 30, which is row
                // 3, column 3.
                b |= 1 << digit(g, (i / 3 * 3 + j / 3) * 9 + i % 3 * 3 + j % 3, col);
            }
            assertArrayEquals(new int[]{0x3FE, 0x3FE, 0x3FE}, new int[]{r, c, b});
        }
    }

    /**
     * Counts the placed digits in one step's column.
     */
    private int placed(int col) {
        int n = 0;
        for (byte[] row : s) if (row[col] > 10) n++;
        return n;
    }

    @Test public void openShowsEmptyGridAndKey5() {
        assertEquals(0, SudokuActivity.step);
        // At step 0 every cell still has all nine digits as candidates.
        for (int r = 0; r < 729; r++) assertEquals(r % 9 + 1, s[r][0]);
        assertKey(5);
    }

    @Test public void pickKey() {
        click(R.id.textView7);
        assertKey(7);
    }

    @Test public void tapCellPlacesKeyDigit() {
        View g = a.findViewById(R.id.sudokuGrid);
        a.findViewById(R.id.LinearCenter).setPadding(40, 40, 0, 0); // the grid no longer sits at 0,0
        // Idling lets the new padding be laid out before the touch.
        shadowOf(Looper.getMainLooper()).idle();
        // middle of the width is column 4, a twentieth of the height is row 0
        g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, g.getWidth() / 2f, g.getHeight() / 20f, 0));
        assertEquals(1, SudokuActivity.step); // "still XXX" shows 81 - step
        // Row 9 × 4 + 4 is digit 5 of cell 4; it holds 15, the placed key, in column 1.
        assertEquals(15, s[9 * 4 + 4][1]);
        assertTrue(a.getString(R.string.sudoku_step_solution).contains("XXX"));
    }

    @Test public void selectorDigitsSitInTheFirstBox() {
        Bitmap b = Bitmap.createBitmap(1224, 1285, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        new DrawMethods(a, 1224, 1285).drawSelector(new Paint(), c, b);
        // Text event 5 is the sixth one drawn, the digit 6.
        ShadowCanvas.TextHistoryEvent six = shadowOf(c).getDrawnTextEvent(5);
        assertEquals("6", six.text);
        assertArrayEquals(new float[]{156, 370}, new float[]{six.x, six.y}, 0); // column 1, row 2, as in drawSudoku
    }

    @Test public void newGameOkShowsLevelCancelChangesNothing() {
        click(R.id.fab_startNew);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectNew.class.getName(), i.getComponent().getClassName());
        SelectNew sel = Robolectric.buildActivity(SelectNew.class, i).setup().get();
        // Level 3 places 45 digits and sets step to 45, one column per placed digit.
        sel.findViewById(R.id.Level_3).performClick();
        sel.findViewById(R.id.select_ok).performClick();
        // The result is handed back by hand, because the two activities are built separately and
        // Robolectric does not pass it between them.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        assertEquals(45, SudokuActivity.step);
        assertEquals(45, placed(45));

        click(R.id.fab_startNew);
        i = shadowOf(a).getNextStartedActivity();
        sel = Robolectric.buildActivity(SelectNew.class, i).setup().get();
        // The next picker opens with the last level still selected.
        assertEquals(a.getResources().getColor(R.color.mylib_sudoku_level_selected), bkg(sel.findViewById(R.id.Level_3)));
        sel.findViewById(R.id.select_cancel).performClick();
        // Cancel's result leaves step at 45.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        assertEquals(45, SudokuActivity.step);
    }

    @Test public void solveCompletesGrid() {
        // Puts digit 3 (index 2) in cell 0 first; the solver must keep it.
        SudokuActivity.step = SudokuMethods.select(s, (byte) 2, (byte) 0, (byte) 0);
        click(R.id.fab_solve);
        assertEquals(81, SudokuActivity.step);
        assertEquals(3, digit(s, 0, 81));
        assertSolved(s, 81);
    }

    @Test public void goBackStopsAt0() {
        SudokuActivity.step = 2;
        // Each press lowers step by one and stops at 0.
        click(R.id.fab_goBack);
        assertEquals(1, SudokuActivity.step);
        click(R.id.fab_goBack);
        click(R.id.fab_goBack);
        assertEquals(0, SudokuActivity.step);
    }

    @Test public void hintsShowAndHide() {
        FloatingActionButton f = a.findViewById(R.id.fab_hint_show);
        // The activity draws on this static canvas, so its text history counts what the last
        // redraw wrote.
        ShadowCanvas c = shadowOf((Canvas) ReflectionHelpers.getStaticField(SudokuActivity.class, "sudokuCanvas"));
        c.resetCanvasHistory();
        f.performClick();
        assertEquals(81 * 9 + 1, c.getTextHistoryCount()); // pencil marks and the step text
        assertEquals(a.getString(R.string.sudoku_menu_hint_hide), f.getLabelText());
        c.resetCanvasHistory();
        f.performClick();
        // With hints off, only the step text is drawn.
        assertEquals(1, c.getTextHistoryCount());
        assertEquals(a.getString(R.string.sudoku_menu_hint_show), f.getLabelText());
    }

    @Test public void enterYourOwnResets() {
        SudokuActivity.step = 5;
        click(R.id.fab_hint_show);
        // Entering your own puzzle clears step and the hints and relabels the hint button.
        click(R.id.fab_enterYour);
        assertEquals(0, SudokuActivity.step);
        assertFalse(SudokuActivity.showHint);
        assertEquals(a.getString(R.string.sudoku_menu_hint_show), ((FloatingActionButton) a.findViewById(R.id.fab_hint_show)).getLabelText());
        click(R.id.fab_hint_show);
        assertTrue(SudokuActivity.showHint);
    }

    @Test public void helpOpensSudokuHelp() {
        click(R.id.fab_help);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SudokuHelp.class.getName(), i.getComponent().getClassName());
        // Only checks that the help activity starts from the intent without throwing.
        Robolectric.buildActivity(SudokuHelp.class, i).setup();
    }

    @Test public void exitCloses() {
        click(R.id.fab_exit);
        assertTrue(a.isFinishing());
    }

    @Test public void placementRulesOutDigitInRowColumnBox() {
        byte[][] g = new byte[729][82];
        SudokuMethods.start(g);
        // Digit 4 (index 3) in cell 40, the centre cell, returns step 1.
        assertEquals(1, SudokuMethods.select(g, (byte) 3, (byte) 40, (byte) 0));
        for (int c = 0; c < 81; c++) {
            boolean peer = c % 9 == 4 || c / 9 == 4 || (c % 9 / 3 == 1 && c / 27 == 1);
            // In column 1, cell 40's row for 4 becomes 14. Its peers in row 4, column 4 and the
            // centre box drop 4 to 0, while other cells keep it. Cell 40's other candidates are
            // cleared, and column 0 is untouched.
            assertEquals(c == 40 ? 14 : peer ? 0 : 4, g[9 * c + 3][1]);
            assertEquals(c == 40 ? 0 : 5, g[9 * c + 4][1]);
            assertEquals(4, g[9 * c + 3][0]);
        }
    }

    @Test public void nonCandidateRefused() {
        byte[][] g = new byte[729][82];
        SudokuMethods.start(g);
        byte st = SudokuMethods.select(g, (byte) 3, (byte) 40, (byte) 0);
        // A digit already ruled out, or a filled cell, is refused: step stays 1 and column 2 stays
        // all 0.
        assertEquals(1, SudokuMethods.select(g, (byte) 3, (byte) 44, st)); // same row
        assertEquals(1, SudokuMethods.select(g, (byte) 5, (byte) 40, st)); // cell taken
        assertEquals(0, g[0][2]);
    }

    @Test public void trysudokuSolvesOrStaysPut() {
        byte[][] g = new byte[729][82];
        SudokuMethods.start(g);
        // From an empty grid the solver reaches step 81 and sets it on SudokuActivity.step.
        SudokuMethods.trysudoku(g, (byte) 0);
        assertEquals(81, SudokuActivity.step);
        assertSolved(g, 81);
        // 1..8 in row 0 and 9 below cell 0 leave cell 0 no candidate
        byte st = 0;
        // Starts again from step 0, so the solved column 81 plays no part; each select returns the
        // following step, reaching 9 after nine placements.
        for (int d = 0; d < 9; d++) st = SudokuMethods.select(g, (byte) d, (byte) (d < 8 ? d + 1 : 9), st);
        assertEquals(9, st);
        SudokuMethods.trysudoku(g, st);
        // trysudoku makes no progress here, so step stays at 9.
        assertEquals(9, SudokuActivity.step);
    }
}
