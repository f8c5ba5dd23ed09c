// Stand-in for CrystalRangeSeekbar of the Crystal range seekbar library (com.crystal:crystalrangeseekbar), copied
// into mylib.crystalrangeseekbar by the app: only what PageOne uses, drawn on a Canvas.
package com.taltelix.homekit.mylib.crystalrangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A bar from min to max with two thumbs, dragged in steps; the bar between them is highlighted. */
public class CrystalRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final int thumbSize;
    private float cornerRadius, minValue, maxValue = 100, steps, minStart, maxStart = 100, selMin, selMax;
    private int barColor = 0xFFC5C5C5, highlightColor = 0xFF0000FF, dataType;
    private Drawable leftThumb, leftThumbPressed, rightThumb, rightThumbPressed;
    private int pressed;          // bits: 1 left thumb, 2 right thumb (both while they sit together)
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbSize = (int) (28 * getResources().getDisplayMetrics().density);
    }

    public CrystalRangeSeekbar setCornerRadius(float radius) { cornerRadius = radius; return this; }
    public CrystalRangeSeekbar setBarColor(int color) { barColor = color; return this; }
    public CrystalRangeSeekbar setBarHighlightColor(int color) { highlightColor = color; return this; }
    public CrystalRangeSeekbar setMinValue(float value) { minValue = value; return this; }
    public CrystalRangeSeekbar setMaxValue(float value) { maxValue = value; return this; }
    public CrystalRangeSeekbar setSteps(float value) { steps = value; return this; }
    public CrystalRangeSeekbar setLeftThumbDrawable(int res) { leftThumb = drawable(res); return this; }
    public CrystalRangeSeekbar setLeftThumbHighlightDrawable(int res) { leftThumbPressed = drawable(res); return this; }
    public CrystalRangeSeekbar setRightThumbDrawable(int res) { rightThumb = drawable(res); return this; }
    public CrystalRangeSeekbar setRightThumbHighlightDrawable(int res) { rightThumbPressed = drawable(res); return this; }
    /** 2 reports Integer values, anything else Float. */
    public CrystalRangeSeekbar setDataType(int type) { dataType = type; return this; }
    public CrystalRangeSeekbar setMinStartValue(float value) { minStart = value; return this; }
    public CrystalRangeSeekbar setMaxStartValue(float value) { maxStart = value; return this; }

    /** Places the thumbs at the start values (within min..max, on a step) and reports them. */
    public void apply() {
        selMin = snap(minStart);
        selMax = Math.max(selMin, snap(maxStart));
        invalidate();
        report();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener l) {
        listener = l;
        report();
    }

    private Drawable drawable(int res) {
        return ContextCompat.getDrawable(getContext(), res);
    }

    private float snap(float value) {
        value = Math.max(minValue, Math.min(maxValue, value));
        return steps > 0 ? Math.min(maxValue, minValue + Math.round((value - minValue) / steps) * steps) : value;
    }

    private Number number(float value) {
        // Types other than 2 all come out as Float here, whereas the library gives each of its
        // data-type constants its own Number type (Long, Double, Integer, Float, Short or Byte).
        return dataType == 2 ? (Number) Math.round(value) : (Number) value;
    }

    private void report() {
        if (listener != null) listener.valueChanged(number(selMin), number(selMax));
    }

    private float x(float value) {
        float span = getWidth() - thumbSize;
        return thumbSize / 2f + (maxValue > minValue ? (value - minValue) / (maxValue - minValue) * span : 0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(thumbSize * 8, widthSpec), resolveSize(thumbSize, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, half = thumbSize / 6f;
        bar.set(thumbSize / 2f, cy - half, getWidth() - thumbSize / 2f, cy + half);
        paint.setColor(barColor);
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        bar.left = x(selMin);
        bar.right = x(selMax);
        paint.setColor(highlightColor);
        canvas.drawRect(bar, paint);
        drawThumb(canvas, (pressed & 1) != 0 && leftThumbPressed != null ? leftThumbPressed : leftThumb, x(selMin), cy);
        drawThumb(canvas, (pressed & 2) != 0 && rightThumbPressed != null ? rightThumbPressed : rightThumb, x(selMax), cy);
    }

    private void drawThumb(Canvas canvas, Drawable thumb, float cx, float cy) {
        if (thumb == null) {
            canvas.drawCircle(cx, cy, thumbSize / 2f, paint);
            return;
        }
        int h = thumbSize / 2;
        thumb.setBounds((int) cx - h, (int) cy - h, (int) cx + h, (int) cy + h);
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = snap(minValue + (event.getX() - thumbSize / 2f) / (getWidth() - thumbSize) * (maxValue - minValue));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit together, the first move decides.
                float toLeft = Math.abs(event.getX() - x(selMin)), toRight = Math.abs(event.getX() - x(selMax));
                pressed = toLeft < toRight ? 1 : toLeft > toRight ? 2 : 3;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float oldMin = selMin, oldMax = selMax;
                if (pressed == 3 && value != selMin) pressed = value < selMin ? 1 : 2;
                if (pressed == 1) selMin = Math.min(value, selMax);
                if (pressed == 2) selMax = Math.max(value, selMin);
                if (oldMin != selMin || oldMax != selMax) report();
                break;
            default:
                pressed = 0;
        }
        invalidate();
        return true;
    }
}
