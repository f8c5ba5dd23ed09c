/*
 * Opens one of three page screens, chosen by the shared MainApplication.pageActivityInUse value,
 * with a fade. The value is read at call time, so it must be set first.
 */
package com.taltelix.homekit.mylib.intent;

import android.app.Activity;
import android.content.Intent;

import com.taltelix.homekit.MainApplication;
import com.taltelix.homekit.pages.PageOneActivity;
import com.taltelix.homekit.pages.PageThreeActivity;
import com.taltelix.homekit.pages.PageTwoActivity;

/**
 * Starts the page that MainApplication.pageActivityInUse names (1, 2 or 3), with a fade.
 */
public class PageIntent {

    public static void customType(Activity activity) {
        Class<?> page;
        switch (MainApplication.pageActivityInUse) {
            case 1: page = PageOneActivity.class; break;
            case 2: page = PageTwoActivity.class; break;
            case 3: page = PageThreeActivity.class; break;
            // Any other value, such as 0, returns before both the start and the transition.
            default: return;
        }
        activity.startActivity(new Intent(activity, page));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
