/*
 * Stand-in for the quickaction library's QuickAction (me.piruin:quickaction): a popup at an anchor
 * view that lists its items (icon and title in the text colour set when each was added, with
 * dividers when enabled). A tap on an item tells the listener and closes the popup.
 */
package com.taltelix.homekit.mylib.quickaction;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class QuickAction
{
    private static int defaultColor = 0xFFFFFFFF;
    private static int defaultTextColor = 0xFF000000;

    private final Context context;
    private final int orientation;   // LinearLayout.HORIZONTAL or VERTICAL
    private final List<QuickActionItem> items = new ArrayList<>();
    private int color = defaultColor, textColor = defaultTextColor, dividerColor = 0x33000000;
    private boolean divider;
    private OnActionItemClickListener itemListener;
    private OnDismissListener dismissListener;
    private PopupWindow popup;

    public interface OnActionItemClickListener
    {
        void onItemClick(QuickActionItem item);
    }

    public interface OnDismissListener
    {
        void onDismiss();
    }

    public QuickAction(Context context, int orientation)
    {
        this.context = context;
        this.orientation = orientation;
    }

    public static void setDefaultColor(int color)
    {
        defaultColor = color;
    }

    public static void setDefaultTextColor(int color)
    {
        defaultTextColor = color;
    }

    public void setColorRes(int res)
    {
        color = ContextCompat.getColor(context, res);
    }

    public void setTextColorRes(int res)
    {
        textColor = ContextCompat.getColor(context, res);
    }

    public void setTextColor(int color)
    {
        textColor = color;
    }

    public void setDividerColor(int color)
    {
        dividerColor = color;
    }

    public void setEnabledDivider(boolean enabled)
    {
        divider = enabled;
    }

    public void addActionItem(QuickActionItem... newItems)
    {
        for (QuickActionItem item : newItems)
        {
            item.textColor = textColor;
            items.add(item);
        }
    }

    public QuickActionItem getActionItemById(int actionId)
    {
        for (QuickActionItem item : items)
            if (item.getActionId() == actionId) return item;
        return null;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener)
    {
        itemListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener)
    {
        dismissListener = listener;
    }

    public void show(View anchor)
    {
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * dp);
        boolean vertical = orientation == LinearLayout.VERTICAL;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation);
        for (final QuickActionItem item : items)
        {
            if (divider && list.getChildCount() > 0)
            {
                View line = new View(context);
                line.setBackgroundColor(dividerColor);
                list.addView(line, vertical ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                                            : new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(vertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.iconRes);
            row.addView(icon, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(item.textColor);
            title.setPadding(pad, 0, pad, 0);
            row.addView(title);
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    if (itemListener != null) itemListener.onItemClick(item);
                    popup.dismiss();
                }
            });
            list.addView(row, vertical ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                       : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        FrameLayout scroll = vertical ? new ScrollView(context) : new HorizontalScrollView(context);
        scroll.addView(list);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(6 * dp);

        popup = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(bg);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override public void onDismiss()
            {
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });
        // This stub always drops the popup below the anchor with no arrow, while the library
        // places it above or below the anchor, depending on room, and draws an arrow pointing at
        // it.
        popup.showAsDropDown(anchor);
    }
}
