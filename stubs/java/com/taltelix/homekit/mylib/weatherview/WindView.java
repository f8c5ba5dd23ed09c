// Stand-in for WindView of the weather view library, copied into mylib.weatherview by the app: only what
// PageThree uses, drawn on a Canvas.
package com.taltelix.homekit.mylib.weatherview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taltelix.homekit.mylib.weatherview.enums.TrendType;

import java.util.Locale;

/**
 * Left, a barometer dial (0 to 100) with the pressure, its unit and a trend arrow; right, turning
 * blades on a pole with the wind speed and its unit under them.
 */
public class WindView extends View {

    private static final float DIAL_MAX = 100;

    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final RectF oval = new RectF();
    private final float dp;
    private float pressure, needle, windSpeed, bladeAngle, barometerWidth, lineWidth;
    private String pressureUnit = "", windSpeedUnit = "";
    private TrendType trend = TrendType.NONE;
    private ValueAnimator sweep;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            bladeAngle = (bladeAngle + 1 + windSpeed / 4) % 360;
            invalidate();
            postDelayed(this, 16);
        }
    };

    public WindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        barometerWidth = 6 * dp;
        lineWidth = 2 * dp;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        fill.setTextAlign(Paint.Align.CENTER);
        fill.setTextSize(14 * dp);
    }

    public void setPressure(float value) {
        if (sweep != null) sweep.cancel();
        pressure = needle = value;
        invalidate();
    }

    public void setPressureUnit(String unit) { pressureUnit = unit; invalidate(); }
    public void setWindSpeed(float speed) { windSpeed = speed; invalidate(); }
    public void setWindSpeedUnit(String unit) { windSpeedUnit = unit; invalidate(); }
    public void setTrendType(TrendType type) { trend = type; invalidate(); }
    public void setBarometerStrokeWidth(float width) { barometerWidth = width; invalidate(); }
    public void setLineStrokeWidth(float width) { lineWidth = width; invalidate(); }

    /** Starts (or restarts) the turning of the blades. */
    public void start() {
        removeCallbacks(spin);
        postDelayed(spin, 16);
    }

    public void stop() {
        removeCallbacks(spin);
    }

    /** Sweeps the needle from zero up to the pressure. */
    public void animateBaroMeter() {
        if (sweep != null) sweep.cancel();
        sweep = ValueAnimator.ofFloat(0, pressure).setDuration(1500);
        sweep.addUpdateListener(a -> {
            needle = (float) a.getAnimatedValue();
            invalidate();
        });
        sweep.start();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = resolveSize((int) (300 * dp), widthSpec);
        setMeasuredDimension(w, resolveSize(w / 2, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = Math.min(w * 0.22f, h * 0.4f), cx = w * 0.28f, cy = h * 0.45f;

        // Barometer: a 270-degree dial, ticks every tenth, the needle at the (animated) pressure.
        stroke.setColor(0xFF1976D2);
        stroke.setStrokeWidth(barometerWidth);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 135, 270, false, stroke);
        stroke.setStrokeWidth(lineWidth);
        stroke.setColor(Color.DKGRAY);
        for (int i = 0; i <= 10; i++) {
            double a = Math.toRadians(135 + 27 * i);
            canvas.drawLine(cx + (float) Math.cos(a) * r * 0.8f, cy + (float) Math.sin(a) * r * 0.8f,
                    cx + (float) Math.cos(a) * r * 0.9f, cy + (float) Math.sin(a) * r * 0.9f, stroke);
        }
        double a = Math.toRadians(135 + 270 * Math.max(0, Math.min(1, needle / DIAL_MAX)));
        stroke.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r * 0.75f, cy + (float) Math.sin(a) * r * 0.75f, stroke);
        fill.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, 4 * dp, fill);
        String value = String.format(Locale.US, "%.0f", pressure);
        canvas.drawText(value, cx, cy + r * 0.55f, fill);
        canvas.drawText(pressureUnit, cx, cy + r + fill.getTextSize(), fill);

        // Trend, right of the value: an arrow up (green) or down (red), or a level bar.
        float s = 6 * dp, tx = cx + fill.measureText(value) / 2 + s, ty = cy + r * 0.55f - fill.getTextSize() / 3;
        arrow.reset();
        if (trend == TrendType.NONE) {
            fill.setColor(Color.GRAY);
            canvas.drawRect(tx, ty - s / 4, tx + 2 * s, ty + s / 4, fill);
        } else {
            float dir = trend == TrendType.UP ? -1 : 1;
            fill.setColor(trend == TrendType.UP ? 0xFF388E3C : 0xFFD32F2F);
            arrow.moveTo(tx + s, ty + dir * s);
            arrow.lineTo(tx, ty);
            arrow.lineTo(tx + 2 * s, ty);
            arrow.close();
            canvas.drawPath(arrow, fill);
            canvas.drawRect(tx + s * 0.7f, Math.min(ty, ty - dir * s), tx + s * 1.3f, Math.max(ty, ty - dir * s), fill);
        }

        // Wind: a pole, three blades turned by bladeAngle, the speed and its unit under them.
        float wx = w * 0.75f, wy = h * 0.3f, blade = Math.min(w * 0.18f, h * 0.25f);
        stroke.setColor(Color.DKGRAY);
        canvas.drawLine(wx, wy, wx, h * 0.75f, stroke);
        stroke.setColor(0xFF455A64);
        for (int i = 0; i < 3; i++) {
            double b = Math.toRadians(bladeAngle + 120 * i);
            canvas.drawLine(wx, wy, wx + (float) Math.cos(b) * blade, wy + (float) Math.sin(b) * blade, stroke);
        }
        fill.setColor(Color.DKGRAY);
        canvas.drawCircle(wx, wy, 3 * dp, fill);
        canvas.drawText(String.format(Locale.US, "%.0f", windSpeed) + windSpeedUnit, wx, h * 0.75f + fill.getTextSize() * 1.3f, fill);
    }
}
