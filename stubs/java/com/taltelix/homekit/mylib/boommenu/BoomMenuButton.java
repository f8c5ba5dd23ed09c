/*
 * Stand-in for the boommenu library's BoomMenuButton (com.nightonke:boommenu): a round button that
 * shows one small piece per added builder. A tap dims the window and shows the ham buttons; a tap
 * on one of them, or on the dimmed background, hides them again. The listener hears each step.
 */
package com.taltelix.homekit.mylib.boommenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taltelix.homekit.mylib.boommenu.BoomButtons.HamButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends View
{
    static final int BUTTON_COLOR = 0xFF37474F;

    private final List<HamButton.Builder> builders = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private int duration = 300;
    private OnBoomListener listener;
    private FrameLayout overlay;   // the dimmed background with the buttons, while shown
    private boolean hiding;

    public BoomMenuButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (48 * dp));
        setMinimumHeight((int) (48 * dp));
        setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                boom();
            }
        });
    }

    /**
     * The argument is ignored in this stub, so every kind comes out as a ham button; the boommenu
     * library's BoomMenuButton uses this enum to choose which kind of boom button it shows.
     */
    public void setButtonEnum(ButtonEnum buttonEnum)
    {
        // Ham is the only kind.
    }

    public void setDuration(int ms)
    {
        duration = ms;
    }

    public void addBuilder(HamButton.Builder builder)
    {
        builders.add(builder);
        invalidate();
    }

    public void setOnBoomListener(OnBoomListener onBoomListener)
    {
        listener = onBoomListener;
    }

    @Override protected void onDraw(Canvas canvas)
    {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        paint.setColor(BUTTON_COLOR);
        canvas.drawCircle(cx, cy, r, paint);
        int n = builders.size();
        float gap = r / Math.max(n, 3), h = gap * 0.6f;
        for (int i = 0; i < n; i++)
        {
            float y = cy + (i - (n - 1) / 2f) * gap;
            paint.setColor(builders.get(i).pieceColor);
            canvas.drawRect(cx - r / 2, y - h / 2, cx + r / 2, y + h / 2, paint);
        }
    }

    private void boom()
    {
        if (overlay != null) return;
        Context context = getContext();
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x99000000);
        overlay.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (hiding) return;
                if (listener != null) listener.onBackgroundClick();
                reboom();
            }
        });
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int m = (int) (6 * dp);
        for (int i = 0; i < builders.size(); i++)
        {
            final int index = i;
            final HamButton button = new HamButton(context, builders.get(i));
            button.setOnClickListener(new OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    if (hiding) return;
                    if (listener != null) listener.onClicked(index, button);
                    reboom();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8 * m, m, 8 * m, m);
            column.addView(button, lp);
        }
        overlay.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) getRootView()).addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (listener != null) listener.onBoomWillShow();
        overlay.setAlpha(0);
        column.setScaleX(0.3f);
        column.setScaleY(0.3f);
        column.animate().scaleX(1).scaleY(1).setDuration(duration);
        overlay.animate().alpha(1).setDuration(duration).withEndAction(new Runnable()
        {
            @Override public void run()
            {
                if (listener != null) listener.onBoomDidShow();
            }
        });
    }

    private void reboom()
    {
        hiding = true;
        if (listener != null) listener.onBoomWillHide();
        overlay.getChildAt(0).animate().scaleX(0.3f).scaleY(0.3f).setDuration(duration);
        overlay.animate().alpha(0).setDuration(duration).withEndAction(new Runnable()
        {
            @Override public void run()
            {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
                overlay = null;
                hiding = false;
                if (listener != null) listener.onBoomDidHide();
            }
        });
    }
}
