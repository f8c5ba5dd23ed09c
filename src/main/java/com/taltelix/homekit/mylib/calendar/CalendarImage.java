package com.taltelix.homekit.mylib.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Draws a calendar icon: a drawable at the icon size, the short month name on top and the day of the
 * month under it. Sizes and positions (text baselines) are in the icon's pixels, which are shown as dp.
 */
public class CalendarImage {

    private final Context context;
    private int iconWidth = 50, iconHeight = 50;
    private final Paint datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint monthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float datePosition, monthPosition;
    private boolean storageToSDCard;

    public CalendarImage(Context context) {
        this.context = context;
        datePaint.setTextAlign(Paint.Align.CENTER);
        monthPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    public void setDateSize(float size) { datePaint.setTextSize(size); }
    public void setMonthSize(float size) { monthPaint.setTextSize(size); }
    public void setDatePosition(float y) { datePosition = y; }
    public void setMonthPosition(float y) { monthPosition = y; }
    public void setDateColor(int color) { datePaint.setColor(color); }
    public void setMonthColor(int color) { monthPaint.setColor(color); }

    /** asset: a font file in the app's assets. */
    public void setDateTypeFace(String asset) { datePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), asset)); }
    public void setMonthTypeFace(String asset) { monthPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), asset)); }

    /** When on, each generated icon is also saved as a PNG in the app's external files folder. */
    public void setStorageToSDCard(boolean store) { storageToSDCard = store; }

    public Bitmap generateDateImage(Calendar date, int drawableRes) {
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = ContextCompat.getDrawable(context, drawableRes);
        background.setBounds(0, 0, iconWidth, iconHeight);
        background.draw(canvas);
        canvas.drawText(date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), iconWidth / 2f, monthPosition, monthPaint);
        canvas.drawText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), iconWidth / 2f, datePosition, datePaint);

        File folder = context.getExternalFilesDir(null);
        if (storageToSDCard && folder != null) {
            File file = new File(folder, String.format(Locale.US, "calendar_%1$tY-%1$tm-%1$td.png", date));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("CalendarImage", "cannot save " + file, e);
            }
        }
        return bitmap;
    }
}
