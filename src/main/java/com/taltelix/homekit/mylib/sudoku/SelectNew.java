/*
 * Lets the user pick one of eight difficulty levels and hands the choice back to the activity that
 * started it. The starting level comes from the "set_level" extra, or 50 if there are no extras.
 * Each level button overwrites newLevel and calls showLevel to move the highlight. OK or Cancel
 * then returns the result through setResult and finishes. Both buttons report RESULT_OK, and
 * Cancel is told apart only by a level of -1.
 */
package com.taltelix.homekit.mylib.sudoku;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.taltelix.homekit.R;

public class SelectNew extends AppCompatActivity {
    Button selectLevel_1;
    Button selectLevel_2;
    Button selectLevel_3;
    Button selectLevel_4;
    Button selectLevel_5;
    Button selectLevel_6;
    Button selectLevel_7;
    Button selectLevel_8;
    Button select_OK;
    Button select_Cancel;
    /**
     * The level currently chosen. A button sets one of 55, 50, 45, 40, 35, 30, 25 or 20, but the
     * incoming extra can hold any int.
     */
    int newLevel = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylib_sudoku_select_new);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayUseLogoEnabled(true); //show logo or icon
            ab.setDisplayShowHomeEnabled(true); //show logo or icon
            ab.setTitle("");
            ab.setBackgroundDrawable(new ColorDrawable(Color.RED));
        }

        //receive data from other activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A value outside the eight button levels leaves every button unhighlighted until one
            // is pressed.
            newLevel = extras.getInt("set_level", 50);
        }

        select_OK = findViewById(R.id.select_ok);
        select_Cancel = findViewById(R.id.select_cancel);
        selectLevel_1 = findViewById(R.id.Level_1);
        selectLevel_2 = findViewById(R.id.Level_2);
        selectLevel_3 = findViewById(R.id.Level_3);
        selectLevel_4 = findViewById(R.id.Level_4);
        selectLevel_5 = findViewById(R.id.Level_5);
        selectLevel_6 = findViewById(R.id.Level_6);
        selectLevel_7 = findViewById(R.id.Level_7);
        selectLevel_8 = findViewById(R.id.Level_8);
        // showLevel touches all eight buttons, so it must run only after every findViewById above.
        showLevel();

        select_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //send data back to sender
                Intent returnIntent = new Intent();
                // Sends back whatever level is current, even if no button was pressed, in which
                // case the caller gets back the level it sent.
                returnIntent.putExtra("set_level", newLevel);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        select_Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //cancel
                //send data back to sender
                Intent returnIntent = new Intent();
                // -1 marks a cancel. The result code stays RESULT_OK, so the caller must test the
                // level rather than the result code.
                returnIntent.putExtra("set_level", -1);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Buttons 1 to 8 map to levels 55 down to 20 in steps of 5. A press only updates newLevel
        // and the highlight; nothing is returned until OK is pressed.
        selectLevel_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newLevel = 55;
                showLevel();
            }
        });
        selectLevel_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newLevel = 50;
                showLevel();
            }
        });
        selectLevel_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newLevel = 45;
                showLevel();
            }
        });
        selectLevel_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newLevel = 40;
                showLevel();
            }
        });
        selectLevel_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newLevel = 35;
                showLevel();
            }
        });
        selectLevel_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newLevel = 30;
                showLevel();
            }
        });
        selectLevel_7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newLevel = 25;
                showLevel();
            }
        });
        selectLevel_8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                newLevel = 20;
                showLevel();
            }
        });

    } //End of onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is reported as handled here, so it never reaches the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives each button the selected colour when newLevel equals its level and the normal
     * background otherwise, so at most one button is highlighted. For example, newLevel 40
     * highlights only Level_4.
     */
    protected void showLevel() {
        selectLevel_1.setBackgroundColor(getResources().getColor(newLevel == 55 ?
                R.color.mylib_sudoku_level_selected : R.color.mylib_sudoku_level_bkg));
        selectLevel_2.setBackgroundColor(getResources().getColor(newLevel == 50 ?
                R.color.mylib_sudoku_level_selected : R.color.mylib_sudoku_level_bkg));
        selectLevel_3.setBackgroundColor(getResources().getColor(newLevel == 45 ?
                R.color.mylib_sudoku_level_selected : R.color.mylib_sudoku_level_bkg));
        selectLevel_4.setBackgroundColor(getResources().getColor(newLevel == 40 ?
                R.color.mylib_sudoku_level_selected : R.color.mylib_sudoku_level_bkg));
        selectLevel_5.setBackgroundColor(getResources().getColor(newLevel == 35 ?
                R.color.mylib_sudoku_level_selected : R.color.mylib_sudoku_level_bkg));
        selectLevel_6.setBackgroundColor(getResources().getColor(newLevel == 30 ?
                R.color.mylib_sudoku_level_selected : R.color.mylib_sudoku_level_bkg));
        selectLevel_7.setBackgroundColor(getResources().getColor(newLevel == 25 ?
                R.color.mylib_sudoku_level_selected : R.color.mylib_sudoku_level_bkg));
        selectLevel_8.setBackgroundColor(getResources().getColor(newLevel == 20 ?
                R.color.mylib_sudoku_level_selected : R.color.mylib_sudoku_level_bkg));
    }

}
