/*
 * Stand-in for the quickaction library's ActionItem (me.piruin:quickaction): one entry of a
 * QuickAction popup, with an id, a title and an icon.
 */
package com.taltelix.homekit.mylib.quickaction;

import android.content.Context;

public class QuickActionItem
{
    private final int actionId;
    private final String title;
    final int iconRes;
    int textColor;   // set by QuickAction when the item is added

    public QuickActionItem(Context context, int actionId, int titleRes, int iconRes)
    {
        this.actionId = actionId;
        this.title = context.getString(titleRes);
        this.iconRes = iconRes;
    }

    public int getActionId()
    {
        return actionId;
    }

    public String getTitle()
    {
        return title;
    }
}
