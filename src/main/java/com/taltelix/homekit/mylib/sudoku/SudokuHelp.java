/*
 * Shows the static Sudoku help layout, opened from the help item of the game's menu.
 */
package com.taltelix.homekit.mylib.sudoku;

import android.app.Activity;
import android.os.Bundle;

import com.taltelix.homekit.R;

public class SudokuHelp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylib_sudoku_help);
    }
}
