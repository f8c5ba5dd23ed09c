package com.taltelix.homekit.mylib.dialog;

import android.content.DialogInterface;

/**
 * Callbacks of a DialogFeedBackOne: its one button, and a cancel by back or a touch outside.
 */
public interface ActionsFeedBackListenersOne {

    void onMiddleFeedback(DialogFeedBackOne dialog);

    void onCancelListener(DialogInterface dialog);
}
