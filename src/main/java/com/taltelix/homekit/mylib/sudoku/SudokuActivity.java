/*
 * Hosts the Sudoku game screen: a 9 by 9 grid drawn into a fixed 1224 by 1285 bitmap shown in an
 * ImageView, a keypad of nine TextViews that chooses the digit, and a floating action menu.
 * Touches on the image are scaled to bitmap coordinates and turned into a cell index from 0 to 80.
 * That index goes with the chosen digit to SudokuMethods.select, which returns the new step, and
 * every change ends with a full redraw through DrawMethods. The board, step, hint flag and level
 * live in static fields shared by all instances. setSudokuBitmap must run before any
 * drawSudokuBitmap call, since it creates the canvas, paint and drawer.
 */
package com.taltelix.homekit.mylib.sudoku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltelix.homekit.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

/**
 * SudokuActivity fait office d'interface graphique pour le jeu de Sudoku.
 */
public class SudokuActivity extends AppCompatActivity {
    /**
     * Request code for the SelectNew screen; onActivityResult acts only on results that carry this
     * code.
     */
    private final static int ACTION_CREATE_NEW = 1;
    /**
     * Current step counter: SudokuMethods.select returns its new value, go-back lowers it by one
     * and enter-your-own resets it to 0.
     */
    public static byte step = 0;
    /**
     * Step from which trysudoku starts: 0 for a new puzzle, or the current step when solving.
     */
    private static byte startStep;
    public static boolean showHint = false;
    /**
     * midStep holds the level chosen in SelectNew, or 0 when solving; keyNumber is the selected
     * keypad digit from 1 to 9, starting at 5, and is passed to select as 0 to 8.
     */
    private static byte midStep = 0, keyNumber = 5; //valeur utilise pour le pad de select
    /**
     * Board state of 729 rows of 82 bytes, filled by SudokuMethods.start and handed to every
     * SudokuMethods call; being static, it is kept across activity instances.
     */
    public static byte[][] sudoku = new byte[9 * 9 * 9][9 * 9 + 1];
    private ImageView sudokuGrid;
    private static Canvas sudokuCanvas;
    private Bitmap sudokuBitmap;
    private static Paint sudokuPaint;
    private DrawMethods drawmethods;
    /**
     * Fixed bitmap size; touch coordinates are scaled from the view's size to this one so cell
     * edges can be compared in bitmap pixels.
     */
    private final int widthBitmap = 1224, heightBitmap = 1285;
    private TextView TextView1, TextView2, TextView3,
            TextView4, TextView5, TextView6,
            TextView7, TextView8, TextView9;
    private FloatingActionMenu menuFab;
    private FloatingActionButton fab_startNew, fab_enterYour, fab_solve,
            fab_goBack, fab_hint_show, fab_help, fab_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylib_sudoku_activity);

        LinearLayout linearCenter = findViewById(R.id.LinearCenter);
        int height = linearCenter.getMeasuredHeight();
        linearCenter.setMinimumHeight(height);

        sudokuGrid = findViewById(R.id.sudokuGrid);
        TextView1 = findViewById(R.id.textView1);
        TextView2 = findViewById(R.id.textView2);
        TextView3 = findViewById(R.id.textView3);
        TextView4 = findViewById(R.id.textView4);
        TextView5 = findViewById(R.id.textView5);
        TextView6 = findViewById(R.id.textView6);
        TextView7 = findViewById(R.id.textView7);
        TextView8 = findViewById(R.id.textView8);
        TextView9 = findViewById(R.id.textView9);

        // The keypad highlight needs the TextViews found above, and the board is initialised
        // before the bitmap is created and drawn for the first time.
        updatekeyPad();
        SudokuMethods.start(sudoku);
        setButtonsClickListener();
        setSudokuBitmap();
        drawSudokuBitmap(sudokuCanvas);

        menuFab = findViewById(R.id.menu_fab);
        fab_startNew = findViewById(R.id.fab_startNew);
        fab_enterYour = findViewById(R.id.fab_enterYour);
        fab_solve = findViewById(R.id.fab_solve);
        fab_goBack = findViewById(R.id.fab_goBack);
        fab_hint_show = findViewById(R.id.fab_hint_show);
        fab_help = findViewById(R.id.fab_help);
        fab_exit = findViewById(R.id.fab_exit);

        fab_startNew.setOnClickListener(clickListener);
        fab_enterYour.setOnClickListener(clickListener);
        fab_solve.setOnClickListener(clickListener);
        fab_goBack.setOnClickListener(clickListener);
        fab_hint_show.setOnClickListener(clickListener);
        fab_help.setOnClickListener(clickListener);
        fab_exit.setOnClickListener(clickListener);

        menuFab.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuFab.isOpened()) {
                }
                // Opens or closes the menu with animation, whatever its current state.
                menuFab.toggle(true);
            }
        });
    }

    /**
     * Genere le Canvas qui va etre bind sur imageView
     */
    private void setSudokuBitmap() {
        // ARGB_8888 bitmap the grid is drawn on; the canvas wraps it, and DrawMethods is given the
        // same size.
        sudokuBitmap = Bitmap.createBitmap(widthBitmap, heightBitmap, Bitmap.Config.ARGB_8888);
        sudokuCanvas = new Canvas(sudokuBitmap);
        sudokuPaint = new Paint();
        drawmethods = new DrawMethods(this, widthBitmap, heightBitmap);
    }

    /**
     * redesine toute la image par dessus
     */
    protected void drawSudokuBitmap(Canvas canvas) {
        // Draws with the shared canvas and paint rather than the argument, and keeps whichever
        // bitmap DrawMethods returns so that later draws and the ImageView use it.
        sudokuBitmap = drawmethods.drawSudoku(sudokuPaint, sudokuCanvas, sudokuBitmap);
        sudokuGrid.setImageBitmap(sudokuBitmap);
    }

    /**
     * Appele la methode trysudoku de la class SudokuMethods a partir de startStep, puis place
     * step sur midStep si celui-ci n'est pas nul
     */
    private void startTrySudoku() {
        SudokuMethods.trysudoku(sudoku, startStep);
        // A non-zero midStep means a new puzzle of that level, so step jumps to it; when solving,
        // midStep is 0 and step is left as it is.
        if (midStep != 0) {
            step = midStep;
        }
        drawSudokuBitmap(sudokuCanvas);
    }

    /**
     * Setup les setOnTouch / setClick Listeners --> appelle aux methodes de SudokuMethods
     */
    private void setButtonsClickListener() {
        sudokuGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched;
                // Left (and top) edge of each of the nine cells in bitmap pixels; each cell is 120
                // wide, with 4-pixel gaps inside a block of three and 12-pixel gaps between
                // blocks.
                float[] selected = new float[]{12, 136, 260, 392, 516, 640, 772, 896, 1020};
                // Maps the touch from view pixels to bitmap pixels, then removes a 36-pixel
                // margin; for example, x=300 on a 612-wide view gives 300*1224/612-36 = 564.
                float xM = ((event.getX()) * widthBitmap / (float) sudokuGrid.getWidth()) - 36;
                float yM = ((event.getY()) * heightBitmap / (float) sudokuGrid.getHeight()) - 36;

                // Touches outside 12..1140 on either axis are not consumed; returning false on a
                // down event also means the rest of that gesture is not delivered here.
                if ((xM < selected[0]) || (xM > selected[8] + 120) || (yM < selected[0]) || (yM > selected[8] + 120)) {
                    touched = false;

                } else {
                    byte Xposition = 0, Yposition = 0;

                    // Keeps the last edge below the coordinate, so xM=564 gives column 4 (edge
                    // 516); a point in a gap counts as the cell before it.
                    for (byte count = 0; count < 9; count++) {
                        if (xM > selected[count]) {
                            Xposition = count;
                        }
                    }
                    for (byte count = 0; count < 9; count++) {
                        if (yM > selected[count]) {
                            Yposition = count;
                        }
                    }

                    // Row-major cell index from 0 to 80, for example row 2, column 4 gives 22, so
                    // it fits in a byte.
                    byte position = (byte) (Yposition * 9 + Xposition);

                    // Runs on every event inside the grid, down, move and up alike, each time with
                    // the selected digit as 0 to 8 and the current step.
                    step = SudokuMethods.select(sudoku, (byte) (keyNumber - 1), position, step);

                    drawSudokuBitmap(sudokuCanvas);

                    touched = true;
                }

                return touched;
            }
        });

        // Each key stores its digit and refreshes the highlight; the digit is used by the next
        // grid touch.
        TextView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 1;
                updatekeyPad();
            }
        });

        TextView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 2;
                updatekeyPad();
            }
        });

        TextView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 3;
                updatekeyPad();
            }
        });

        TextView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 4;
                updatekeyPad();
            }
        });

        TextView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 5;
                updatekeyPad();
            }
        });

        TextView6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 6;
                updatekeyPad();
            }
        });

        TextView7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 7;
                updatekeyPad();
            }
        });

        TextView8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 8;
                updatekeyPad();
            }
        });

        TextView9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyNumber = 9;
                updatekeyPad();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int modifiedValue;
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTION_CREATE_NEW) {
                // A missing extra yields -1 and, like 0, is ignored; results other than RESULT_OK
                // are ignored too.
                modifiedValue = data.getIntExtra("set_level", -1);
                if (modifiedValue > 0) {
                    // A new puzzle is tried from step 0, and step is then set to the chosen level.
                    startStep = 0;
                    midStep = (byte) modifiedValue;
                    startTrySudoku();
                }
            }
        }
    }

    /**
     * Met en evidence la touche du pad correspondant a keyNumber
     */
    protected void updatekeyPad() {
        int color;
        // Exactly one key is highlighted, as keyNumber only ever takes values from 1 to 9.
        color = (keyNumber == 1 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView1.setBackgroundColor(getResources().getColor(color));
        color = (keyNumber == 2 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView2.setBackgroundColor(getResources().getColor(color));
        color = (keyNumber == 3 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView3.setBackgroundColor(getResources().getColor(color));
        color = (keyNumber == 4 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView4.setBackgroundColor(getResources().getColor(color));
        color = (keyNumber == 5 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView5.setBackgroundColor(getResources().getColor(color));
        color = (keyNumber == 6 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView6.setBackgroundColor(getResources().getColor(color));
        color = (keyNumber == 7 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView7.setBackgroundColor(getResources().getColor(color));
        color = (keyNumber == 8 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView8.setBackgroundColor(getResources().getColor(color));
        color = (keyNumber == 9 ? R.color.mylib_sudoku_key_selected : R.color.mylib_sudoku_key_bkg);
        TextView9.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Handles every item of the floating menu; each case first closes the menu with animation.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.fab_enterYour:
                    menuFab.close(true);
                    showHint = false;
                    // Hints are switched off and the label reset so that it again offers to show
                    // them; step 0 restarts entry.
                    fab_hint_show.setLabelText(getResources().getString(R.string.sudoku_menu_hint_show));
                    step = 0;
                    drawSudokuBitmap(sudokuCanvas);
                    break;
                case R.id.fab_help:
                    menuFab.close(true);
                    Intent helpIntent = new Intent(getApplicationContext(), SudokuHelp.class);
                    startActivity(helpIntent);
                    break;
                case R.id.fab_startNew:
                    menuFab.close(true);
                    Intent intent = new Intent(v.getContext(), SelectNew.class);
                    Bundle bundle = new Bundle();
                    // Passes the current level to SelectNew; its answer comes back through
                    // onActivityResult under ACTION_CREATE_NEW.
                    bundle.putInt("set_level", midStep);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ACTION_CREATE_NEW);
                    break;
                case R.id.fab_goBack:
                    menuFab.close(true);
                    // Steps back one, never below 0.
                    step = (step != 0) ? (byte) (step - 1) : step;
                    drawSudokuBitmap(sudokuCanvas);
                    break;
                case R.id.fab_hint_show:
                    menuFab.close(true);
                    showHint = !showHint;
                    drawSudokuBitmap(sudokuCanvas);
                    // The label offers the opposite of the new state: hide when hints are shown,
                    // show otherwise.
                    String label = getResources().getString(showHint
                            ? R.string.sudoku_menu_hint_hide
                            : R.string.sudoku_menu_hint_show);
                    fab_hint_show.setLabelText(label);
                    break;
                case R.id.fab_solve:
                    menuFab.close(true);
                    // Solving starts from the current step; midStep 0 keeps startTrySudoku from
                    // overwriting step afterwards.
                    startStep = step;
                    midStep = 0;
                    startTrySudoku();
                    break;
                case R.id.fab_exit:
                    menuFab.close(true);
                    finish();
                    break;
            }
        }
    };
}
