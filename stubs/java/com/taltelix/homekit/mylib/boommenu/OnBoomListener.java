/*
 * Stand-in for the boommenu library's OnBoomListener (com.nightonke:boommenu): hears a BoomMenuButton
 * show and hide its buttons, and taps on them or on the dimmed background.
 */
package com.taltelix.homekit.mylib.boommenu;

import com.taltelix.homekit.mylib.boommenu.BoomButtons.BoomButton;

public interface OnBoomListener
{
    void onClicked(int index, BoomButton boomButton);

    void onBackgroundClick();

    void onBoomWillHide();

    void onBoomDidHide();

    void onBoomWillShow();

    void onBoomDidShow();
}
