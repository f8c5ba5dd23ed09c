/*
 * Stand-in for the Guillotine menu library (Yalantis GuillotineMenu): a menu view that covers the
 * page and turns around its top-left corner. Out of sight it stands turned up by 90 degrees; a tap
 * on the open view turns it down (after the start delay) and nudges the action bar, a tap on the
 * close view or a swipe across the swipe view turns it up again.
 */
package com.taltelix.homekit.mylib.guillotinemenu;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

public class GuillotineMenu
{
    private static final long DURATION = 600;
    private static final float CLOSED = -90;

    private final View menu, actionBar;
    private final long startDelay;
    private boolean shut;

    private GuillotineMenu(GuillotineBuilder b)
    {
        menu = b.guillotineView;
        actionBar = b.actionBarView;
        startDelay = b.startDelay;
        menu.setPivotX(0);
        menu.setPivotY(0);
        shut = b.closedOnStart;
        menu.setRotation(shut ? CLOSED : 0);
        b.openView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                open();
            }
        });
        b.closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                close();
            }
        });
        final float swipe = 48 * menu.getResources().getDisplayMetrics().density;
        b.swipeView.setOnTouchListener(new View.OnTouchListener()
        {
            private float downX;

            @Override public boolean onTouch(View v, MotionEvent e)
            {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downX = e.getRawX();
                else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(e.getRawX() - downX) > swipe) close();
                return true;
            }
        });
    }

    private void open()
    {
        if (!shut) return;
        shut = false;
        menu.animate().rotation(0).setStartDelay(startDelay).setDuration(DURATION)
                .setInterpolator(new BounceInterpolator()).withEndAction(new Runnable()
        {
            @Override public void run()
            {
                menu.setRotation(0);   // the bounce ends a hair past 0
                if (actionBar == null) return;
                actionBar.setPivotX(0);
                actionBar.setPivotY(0);
                ObjectAnimator.ofFloat(actionBar, View.ROTATION, 0, 4, 0).setDuration(DURATION / 2).start();
            }
        });
    }

    private void close()
    {
        if (shut) return;
        shut = true;
        menu.animate().rotation(CLOSED).setStartDelay(0).setDuration(DURATION)
                .setInterpolator(new AccelerateInterpolator());
    }

    public static class GuillotineBuilder
    {
        private final View guillotineView, openView, closeView, swipeView;
        private View actionBarView;
        private long startDelay;
        private boolean closedOnStart;

        public GuillotineBuilder(View guillotineView, View openView, View closeView, View swipeView)
        {
            this.guillotineView = guillotineView;
            this.openView = openView;
            this.closeView = closeView;
            this.swipeView = swipeView;
        }

        public GuillotineBuilder setStartDelay(long delay)
        {
            startDelay = delay;
            return this;
        }

        public GuillotineBuilder setActionBarViewForAnimation(View view)
        {
            actionBarView = view;
            return this;
        }

        public GuillotineBuilder setClosedOnStart(boolean closed)
        {
            closedOnStart = closed;
            return this;
        }

        public GuillotineMenu build()
        {
            return new GuillotineMenu(this);
        }
    }
}
