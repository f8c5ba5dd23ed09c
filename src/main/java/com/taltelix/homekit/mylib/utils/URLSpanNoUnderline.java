package com.taltelix.homekit.mylib.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A URLSpan drawn in the given colour and without an underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    private int color;

    public URLSpanNoUnderline(String url, int color) {
        super(url);
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
