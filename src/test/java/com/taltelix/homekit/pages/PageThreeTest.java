/*
 * Robolectric tests of PageThreeActivity that render its views with native graphics and compare
 * pixel snapshots to tell whether an action redraws them. snap, idle and changes form a
 * before/after probe: every view is drawn into a bitmap, the action runs, the main looper's clock
 * moves 10 ms and each view is drawn again. One test clicks the trend radio buttons and reads the
 * wind view's private trend field. The other pauses the activity so the wind view stops turning,
 * checks which of the wind view, compass and wind compass each control redraws, and then resumes.
 */
package com.taltelix.homekit.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.taltelix.homekit.R;
import com.taltelix.homekit.mylib.weatherview.enums.TrendType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageThreeTest {

    private static Bitmap snap(View view) {
        // createBitmap throws on a zero width or height, so the view must already have been given
        // a size by layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void idle(long ms) {
        // Robolectric's main looper is paused, so posted and delayed work, animation frames
        // included, runs only when its clock is moved here; tasks due within ms run in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the change and tells whether each view looks different after it. */
    private static boolean[] changes(Runnable change, View... views) {
        // Every before picture is taken ahead of the change, so none of them can show its effect.
        Bitmap[] before = new Bitmap[views.length];
        for (int i = 0; i < views.length; i++) {
            before[i] = snap(views[i]);
        }
        change.run();
        // The 10 ms lets redraws and listener work posted by the change run before the second
        // snapshots.
        idle(10);
        boolean[] changed = new boolean[views.length];
        for (int i = 0; i < views.length; i++) {
            // sameAs compares size, config and every pixel, so true here means at least one pixel
            // differs.
            changed[i] = !before[i].sameAs(snap(views[i]));
        }
        return changed;
    }

    private static Runnable progress(final PageThreeActivity page, final int bar, final int value) {
        // setProgress from code still reaches the bar's OnSeekBarChangeListener, with fromUser
        // false.
        return new Runnable() { @Override public void run() { ((SeekBar) page.findViewById(bar)).setProgress(value); } };
    }

    @Test
    public void trendButtonsExcludeEachOtherAndSetTheTrend() {
        PageThreeActivity page = Robolectric.buildActivity(PageThreeActivity.class).setup().get();
        // Down comes twice, the second time after None, so a button must become checked again
        // after another took over; each click must leave exactly the clicked button checked.
        RadioButton[] buttons = {page.radioButtonUp, page.radioButtonDown, page.radioButtonNone, page.radioButtonDown};
        TrendType[] trends = {TrendType.UP, TrendType.DOWN, TrendType.NONE, TrendType.DOWN};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            assertArrayEquals(new boolean[]{buttons[i] == page.radioButtonUp, buttons[i] == page.radioButtonDown, buttons[i] == page.radioButtonNone},
                    new boolean[]{page.radioButtonUp.isChecked(), page.radioButtonDown.isChecked(), page.radioButtonNone.isChecked()});
            // trend is read by reflection, so renaming that private field of the wind view breaks
            // this test.
            assertEquals(trends[i], ReflectionHelpers.getField(page.mWindView, "trend"));
        }
    }

    @Test
    public void controlsDriveTheWindViewTheCompassAndTheWindCompass() {
        ActivityController<PageThreeActivity> controller = Robolectric.buildActivity(PageThreeActivity.class).setup();
        final PageThreeActivity page = controller.get();
        View wind = page.findViewById(R.id.windview), compass = page.findViewById(R.id.compass),
                windCompass = page.findViewById(R.id.detail_wind_graphic);

        // After setup the activity is resumed and the wind view moves by itself: 300 ms of looper
        // time must change its picture.
        Bitmap turning = snap(wind);
        idle(300);
        assertFalse(turning.sameAs(snap(wind)));
        // Pausing stops that movement, as the next check proves; every later probe relies on it,
        // since a still view can then change only through the control being probed.
        controller.pause();
        Bitmap still = snap(wind);
        idle(300);
        assertTrue(still.sameAs(snap(wind)));

        // Wind speed must redraw the wind view and the wind compass but leave the compass alone;
        // the direction bar on the next line must do the reverse for the wind view.
        assertArrayEquals(new boolean[]{true, false, true}, changes(progress(page, R.id.wind_speed, 60), wind, compass, windCompass));
        assertArrayEquals(new boolean[]{false, true, true}, changes(progress(page, R.id.wind_compass, 90), wind, compass, windCompass));
        assertTrue(changes(progress(page, R.id.pressure, 70), wind)[0]);
        assertTrue(changes(progress(page, R.id.barometr_size, 12), wind)[0]);
        assertTrue(changes(progress(page, R.id.linebar, 9), wind)[0]);
        assertTrue(changes(new Runnable() { @Override public void run() {
            ((Spinner) page.findViewById(R.id.wind_unit)).setSelection(2); } }, wind)[0]);
        assertTrue(changes(new Runnable() { @Override public void run() {
            ((Spinner) page.findViewById(R.id.pressure_unit)).setSelection(1); } }, wind)[0]);

        // The animate button changes the picture at once, and after 3000 ms of looper time the
        // view must be back to exactly the pixels it had before the click.
        Bitmap swept = snap(wind);
        page.findViewById(R.id.animate).performClick();
        assertFalse(swept.sameAs(snap(wind)));
        idle(3000);
        assertTrue(swept.sameAs(snap(wind)));

        // Choosing the None trend must also redraw the wind view while the activity is paused.
        assertTrue(changes(new Runnable() { @Override public void run() { page.radioButtonNone.performClick(); } }, wind)[0]);
        // Resuming must restart the movement seen at the start of the test.
        controller.resume();
        Bitmap resumed = snap(wind);
        idle(300);
        assertFalse(resumed.sameAs(snap(wind)));
    }
}
