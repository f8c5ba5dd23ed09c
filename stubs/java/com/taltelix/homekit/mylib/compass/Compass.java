// Stand-in for the Compass view that the app copied into mylib.compass: only what PageThree uses, drawn on a Canvas.
package com.taltelix.homekit.mylib.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A dial with a tick every 30 degrees and N on top, and a needle (red tip) at the set angle. */
public class Compass extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();
    private int degrees;

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /** Degrees clockwise from north. */
    public void setNeedleDegrees(int value) {
        degrees = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.95f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFECEFF1);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 30);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        for (int i = 0; i < 12; i++) {
            canvas.drawLine(cx, cy - r, cx, cy - r * 0.88f, paint);
            canvas.rotate(30, cx, cy);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("N", cx, cy - r * 0.65f, paint);
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        needle.reset();
        needle.moveTo(cx, cy - r * 0.8f);
        needle.lineTo(cx - r * 0.08f, cy);
        needle.lineTo(cx + r * 0.08f, cy);
        needle.close();
        paint.setColor(Color.RED);
        canvas.drawPath(needle, paint);
        canvas.rotate(180, cx, cy);
        paint.setColor(Color.GRAY);
        canvas.drawPath(needle, paint);
        canvas.restore();
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r * 0.06f, paint);
    }
}
