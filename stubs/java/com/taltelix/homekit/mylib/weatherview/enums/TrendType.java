// Stand-in for the TrendType enum of the weather view library, copied into mylib.weatherview.enums by the app.
package com.taltelix.homekit.mylib.weatherview.enums;

public enum TrendType {
    UP, DOWN, NONE
}
