/*
 * Stand-in for the boommenu library's BoomButtons package (com.nightonke:boommenu): BoomButton, the
 * view of one button that a BoomMenuButton shows, and HamButton, a wide one with an image, a text
 * and a sub text, made by HamButton.Builder.
 */
package com.taltelix.homekit.mylib.boommenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class BoomButtons
{
    private BoomButtons() {}

    /** The view of one shown button. */
    public static class BoomButton extends LinearLayout
    {
        BoomButton(Context context)
        {
            super(context);
        }
    }

    /** A wide button: image on the left, text over sub text on the right. */
    public static class HamButton extends BoomButton
    {
        HamButton(Context context, Builder b)
        {
            super(context);
            float dp = context.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * dp);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(pad, pad, 2 * pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(BoomMenuButton.BUTTON_COLOR);
            bg.setCornerRadius(4 * dp);
            setBackground(bg);

            ImageView image = new ImageView(context);
            if (b.imageRes != 0) image.setImageResource(b.imageRes);
            addView(image, new LayoutParams((int) (40 * dp), (int) (40 * dp)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            texts.addView(text(context, b.textRes, 16, Color.WHITE));
            texts.addView(text(context, b.subTextRes, 12, Color.LTGRAY));
            addView(texts);
        }

        private static TextView text(Context context, int res, int sp, int color)
        {
            TextView t = new TextView(context);
            if (res != 0) t.setText(res);
            t.setTextSize(sp);
            t.setTextColor(color);
            return t;
        }

        public static class Builder
        {
            int imageRes, pieceColor = Color.WHITE, textRes, subTextRes;

            public Builder normalImageRes(int res)
            {
                imageRes = res;
                return this;
            }

            public Builder pieceColor(int color)
            {
                pieceColor = color;
                return this;
            }

            public Builder normalTextRes(int res)
            {
                textRes = res;
                return this;
            }

            public Builder subNormalTextRes(int res)
            {
                subTextRes = res;
                return this;
            }
        }
    }
}
