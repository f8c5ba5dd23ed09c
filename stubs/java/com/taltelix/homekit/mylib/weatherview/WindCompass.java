// Stand-in for WindCompass of the weather view library, copied into mylib.weatherview by the app: only what
// PageThree uses, drawn on a Canvas.
package com.taltelix.homekit.mylib.weatherview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A compass ring with N, E, S and W, an arrow blowing from the wind's origin, and the speed in the middle. */
public class WindCompass extends View {

    private static final String[] POINTS = {"N", "E", "S", "W"};

    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path head = new Path();
    private int foreground = 0xFF90CAF9, background = 0xFF1976D2, speed, origin;

    public WindCompass(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(3 * dp);
        fill.setTextAlign(Paint.Align.CENTER);
        fill.setTextSize(14 * dp);
    }

    public void setForegroundColor(int color) { foreground = color; invalidate(); }

    /** The colour of the dial (the view's own background is left as it is). */
    @Override
    public void setBackgroundColor(int color) { background = color; invalidate(); }

    public void setWindSpeed(int value) { speed = value; invalidate(); }

    /** Degrees clockwise from north that the wind comes from. */
    public void setWindOriginDegrees(int degrees) { origin = degrees; invalidate(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        fill.setColor(background);
        canvas.drawCircle(cx, cy, r, fill);
        stroke.setColor(foreground);
        canvas.drawCircle(cx, cy, r * 0.8f, stroke);
        fill.setColor(foreground);
        for (int i = 0; i < 4; i++) {
            double a = Math.toRadians(90 * i);
            canvas.drawText(POINTS[i], cx + (float) Math.sin(a) * r * 0.9f,
                    cy - (float) Math.cos(a) * r * 0.9f + fill.getTextSize() / 3, fill);
        }
        // From the rim at the origin, across the dial, to a head on the far side.
        canvas.save();
        canvas.rotate(origin, cx, cy);
        canvas.drawLine(cx, cy - r * 0.7f, cx, cy + r * 0.6f, stroke);
        head.reset();
        head.moveTo(cx, cy + r * 0.75f);
        head.lineTo(cx - r * 0.12f, cy + r * 0.55f);
        head.lineTo(cx + r * 0.12f, cy + r * 0.55f);
        head.close();
        canvas.drawPath(head, fill);
        canvas.restore();
        fill.setColor(background);
        canvas.drawCircle(cx, cy, fill.getTextSize() * 1.2f, fill);
        fill.setColor(foreground);
        canvas.drawText(String.valueOf(speed), cx, cy + fill.getTextSize() / 3, fill);
    }
}
