// Stand-in for OnRangeSeekbarChangeListener of the Crystal range seekbar library (com.crystal:crystalrangeseekbar),
// copied into mylib.crystalrangeseekbar by the app.
package com.taltelix.homekit.mylib.crystalrangeseekbar;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
