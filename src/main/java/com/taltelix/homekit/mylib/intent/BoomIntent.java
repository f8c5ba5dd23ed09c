package com.taltelix.homekit.mylib.intent;

import android.app.Activity;
import android.content.Intent;

import com.taltelix.homekit.AboutActivity;
import com.taltelix.homekit.mylib.compasssimple.CompassSimpleActivity;
import com.taltelix.homekit.mylib.leveltool.LevelTool;
import com.taltelix.homekit.mylib.sudoku.SudokuActivity;
import com.taltelix.homekit.pages.PageOneActivity;
import com.taltelix.homekit.pages.PageThreeActivity;
import com.taltelix.homekit.pages.PageTwoActivity;

/**
 * Starts the screen of a clicked boom menu button. The menu lists the entries menu_boom_1 to
 * menu_boom_7 less the current page's own, so the 1-based clickedIndex is that entry below the
 * current page and the next one from it on; 0 means that no button was clicked.
 */
public class BoomIntent {

    private static final Class<?>[] ENTRIES = {PageOneActivity.class, PageTwoActivity.class,
            PageThreeActivity.class, SudokuActivity.class, LevelTool.class,
            CompassSimpleActivity.class, AboutActivity.class};

    public static void customType(Activity activity, int clickedIndex, int pageInUse) {
        if (clickedIndex == 0) {
            return;
        }
        int entry = (clickedIndex < pageInUse) ? clickedIndex : clickedIndex + 1;
        activity.startActivity(new Intent(activity, ENTRIES[entry - 1]));
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
