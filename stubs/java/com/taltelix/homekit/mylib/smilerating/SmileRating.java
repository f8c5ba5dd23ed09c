// Stand-in for SmileRating of the smiley rating library (com.github.sujithkanna:smileyrating), copied
// into mylib.smilerating by the app: only what PageOne and PageTwo use, drawn on a Canvas.
package com.taltelix.homekit.mylib.smilerating;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Five faces, from a frown to a broad smile, each with its label; the selected one is larger and yellow. */
public class SmileRating extends View {

    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private static final String[] LABELS = {"Terrible", "Bad", "Okay", "Good", "Great"};

    private final Paint face = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mouth = new Path();
    private OnSmileySelectionListener smileyListener;
    private OnRatingSelectedListener ratingListener;
    private int selected = -1;
    private float grow = 1f;     // 0..1, how far the selected face has grown

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * dp);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setColor(Color.DKGRAY);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(12 * dp);
    }

    public void setTypeface(Typeface typeface) {
        text.setTypeface(typeface);
        invalidate();
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        smileyListener = listener;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        ratingListener = listener;
    }

    public void setSelectedSmile(int smile, boolean animate) {
        boolean reselected = smile == selected;
        selected = smile;
        grow = 1f;
        if (animate) {
            ValueAnimator grower = ValueAnimator.ofFloat(0f, 1f).setDuration(250);
            grower.addUpdateListener(a -> {
                grow = (float) a.getAnimatedValue();
                invalidate();
            });
            grower.start();
        }
        invalidate();
        if (smileyListener != null) smileyListener.onSmileySelected(smile, reselected);
        if (ratingListener != null) ratingListener.onRatingSelected(smile + 1, reselected);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float dp = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (250 * dp), widthSpec);
        setMeasuredDimension(w, resolveSize(w / 5 + (int) (20 * dp), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 5f;
        float base = Math.min(cell, getHeight() - text.getTextSize() * 1.5f) * 0.35f;
        for (int i = 0; i < 5; i++) {
            float cx = cell * (i + 0.5f);
            float cy = base * 1.3f;
            float r = i == selected ? base * (1f + 0.25f * grow) : base;
            face.setColor(i == selected ? 0xFFFFC107 : Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, face);
            face.setColor(Color.DKGRAY);
            canvas.drawCircle(cx - r * 0.35f, cy - r * 0.25f, r * 0.1f, face);
            canvas.drawCircle(cx + r * 0.35f, cy - r * 0.25f, r * 0.1f, face);
            // The corners of the mouth sit level; the control point bends it from a frown (0) to a broad smile (4).
            float my = cy + r * 0.35f;
            mouth.reset();
            mouth.moveTo(cx - r * 0.5f, my);
            mouth.quadTo(cx, my + (i - 2) * r * 0.3f, cx + r * 0.5f, my);
            canvas.drawPath(mouth, line);
            text.setColor(i == selected ? Color.BLACK : Color.GRAY);
            canvas.drawText(LABELS[i], cx, getHeight() - text.getTextSize() * 0.4f, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Here only lifting the finger selects a face, chosen by which fifth of the width it is
        // over; the library also lets the user slide the selected face along the row.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setSelectedSmile(Math.max(0, Math.min(4, (int) (event.getX() * 5 / getWidth()))), true);
            performClick();
        }
        return true;
    }
}
