/*
 * Robolectric tests that drive MainActivity, the three page activities, LoginActivity and the boom
 * menu through clicks, touches, dialogs and looper time, and check which screen each action
 * starts, what the charts draw and what the settings keep. Many tests change static fields of
 * MainApplication, and tearDown puts them back after each test because they would otherwise carry
 * over into the next one. Helpers start an activity through its whole setup, move the paused main
 * looper, pop the next started intent, click a view found by its text, and read the Y values or X
 * labels of a page's line chart. One test polls the EspDevice server over HTTP on a loopback port.
 */
package com.taltelix.homekit.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltelix.homekit.AboutActivity;
import com.taltelix.homekit.LoginActivity;
import com.taltelix.homekit.MainActivity;
import com.taltelix.homekit.MainApplication;
import com.taltelix.homekit.PreferencesActivity;
import com.taltelix.homekit.R;
import com.taltelix.homekit.mylib.compasssimple.CompassSimpleActivity;
import com.taltelix.homekit.mylib.intent.BoomIntent;
import com.taltelix.homekit.mylib.leveltool.LevelTool;
import com.taltelix.homekit.mylib.smilerating.SmileRating;
import com.taltelix.homekit.mylib.sudoku.SudokuActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * The application Robolectric creates is cast to MainApplication; the chart and label checks
     * use its data methods to compute the expected values.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * JUnit makes a new instance for each test method, so these hold the login values as they were
     * before that test, for tearDown to restore.
     */
    private final String userOrganisation = MainApplication.pref_user_organisation,
            userEmail = MainApplication.pref_user_email, userPassword = MainApplication.pref_user_password;

    @After
    public void tearDown() {
        // The chart, start page and build version go back to fixed values rather than saved ones;
        // the restored values are then written with writePreferencesToMemory and SignInUp.txt in
        // dirMain is deleted.
        MainApplication.pref_chart_InUse = 1;
        MainApplication.pref_user_ShowPageStart = 1;
        MainApplication.applicationBuildVersion = 21;
        MainApplication.pref_user_organisation = userOrganisation;
        MainApplication.pref_user_email = userEmail;
        MainApplication.pref_user_password = userPassword;
        app.writePreferencesToMemory();
        new File(MainApplication.dirMain, "SignInUp.txt").delete();
    }

    private static <T extends Activity> T start(Class<T> page) {
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views are laid out and its listeners set before a test touches them.
        return Robolectric.buildActivity(page).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reports a later
        // start, and null means nothing was started since the previous call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Clicks the nearest clickable view that holds the text. */
    private static boolean clickText(View view, String text) {
        // The search is depth first with children in order; the first TextView whose whole text
        // matches is used, and its closest clickable ancestor, itself included, gets the click, so
        // such an ancestor must exist.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            // When performClick returns false, the caller's loop goes on searching the following
            // siblings.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static float[] chart(Activity page) {
        // Only the first line of the chart is read, as its Y values in order.
        List<PointValue> values = ((LineChartView) page.findViewById(R.id.helloLineChart)).getLineChartData().getLines().get(0).getValues();
        float[] y = new float[values.size()];
        for (int i = 0; i < y.length; i++) {
            y[i] = values.get(i).getY();
        }
        return y;
    }

    @Test
    public void startHandsOverToTheStartPage() {
        // pages[page - 1] pairs start page 1 with PageOneActivity, 2 with PageTwoActivity and 3
        // with PageThreeActivity; MainActivity must start that page when created.
        Class<?>[] pages = {PageOneActivity.class, PageTwoActivity.class, PageThreeActivity.class};
        for (int page = 1; page <= 3; page++) {
            MainApplication.pref_user_ShowPageStart = page;
            assertEquals(pages[page - 1].getName(), next(start(MainActivity.class)));
        }
    }

    @Test
    public void tooOldAndroidExplainsAndCloses() {
        // With applicationBuildVersion at 99, MainActivity must start no page and show text naming
        // API level 35, and its button must finish it.
        MainApplication.applicationBuildVersion = 99;
        MainActivity main = start(MainActivity.class);
        assertNull(next(main));
        assertTrue(((TextView) main.findViewById(R.id.main_too_old_version)).getText().toString().contains("API level 35"));
        main.findViewById(R.id.main_too_old_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageOneChartsTheLastSamplesOfTheChosenSensor() {
        PageOneActivity page = start(PageOneActivity.class);
        // 1100 ms of looper time lets the page's timed chart work run before the chart is read.
        idle(1100);
        int last = app.dataIndexOfLastSample();
        // The chart must hold exactly the samples of sensor 1 from last - 120 to last, with zero
        // tolerance, so the last index is read only after idling.
        assertArrayEquals(app.dataGetSamplesOfSensor(1, last - 120, last), chart(page), 0);

        page.findViewById(R.id.selectGraph).performClick();
        // The selector opens a popup window, and the Humidity entry in it is found by its text and
        // clicked.
        assertTrue(clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "Humidity"));
        idle(600);
        // Humidity is chart 4 here, and the chart's left axis must carry its name.
        assertEquals(4, (int) MainApplication.pref_chart_InUse);
        assertEquals("Humidity", ((LineChartView) page.findViewById(R.id.helloLineChart)).getLineChartData().getAxisYLeft().getName());
        // The last index is read again because samples may have been added during the 600 ms.
        last = app.dataIndexOfLastSample();
        assertArrayEquals(app.dataGetSamplesOfSensor(4, last - 120, last), chart(page), 0);
    }

    @Test
    public void pageOneShowsTheDeviceReadingsOncePolled() throws Exception {
        int port;
        // Port 0 asks the system for a free port; the socket is closed at once so EspDevice can
        // bind to that port.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        java.io.File readings = java.io.File.createTempFile("readings", ".txt");
        readings.deleteOnExit();
        // Two readings whose second values are 500 and 600; the device answers with them in turn
        // and starts again after the last one.
        java.nio.file.Files.write(readings.toPath(), "1,500\n1,600\n".getBytes());
        esp.EspDevice.main(new String[]{String.valueOf(port), readings.getPath()});
        // The page polls the address kept in MainApplication, here the device started above.
        MainApplication.networkServerAddress = "http://127.0.0.1:" + port;
        PageOneActivity page = start(PageOneActivity.class);
        // The device answers on its own threads in real time while the page's timed work runs only
        // when the looper's clock moves, so each pass sleeps 100 ms and moves the looper 400 ms,
        // for 4.5 real seconds.
        for (long end = System.currentTimeMillis() + 4500; System.currentTimeMillis() < end; Thread.sleep(100)) {
            idle(400);
        }
        // After this switch, later polls no longer get answers from the device, and the 600 ms
        // lets the chart catch up before it is read.
        MainApplication.networkServerAddress = "http://127.0.0.1:9";
        idle(600);
        float[] chart = chart(page);
        // The readings alternate, so the two newest points sum to 500 + 600 = 1100, whichever came
        // last.
        assertEquals(1100, chart[chart.length - 2] + chart[chart.length - 1], 0);
    }

    @Test
    public void pageOneRangeBarShowsHidesAndSetsTheLimits() {
        PageOneActivity page = start(PageOneActivity.class);
        View bar = page.findViewById(R.id.rangeSeekbar3);
        // The range bar starts hidden, and the max label starts at 60.
        assertEquals(View.GONE, bar.getVisibility());
        page.findViewById(R.id.showMinMaxSelect).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("60", ((TextView) page.findViewById(R.id.textMax3)).getText().toString());
        // drag the right thumb from the bar's end to its middle
        idle(100);
        // Once made visible, the bar needs a layout pass to get a width, which the 100 ms idle
        // above runs; the touch points below depend on that width.
        int y = bar.getHeight() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        // All three events share one timestamp; the down lands 2 px inside the bar's right end, on
        // the max thumb, and the move and the up carry it to the middle.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() - 2, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // The new max must lie strictly between -20 and 60, and the max label must show that
        // number.
        int max = page.dataLimitMax[1];
        assertTrue(max > -20 && max < 60);
        assertEquals(String.valueOf(max), ((TextView) page.findViewById(R.id.textMax3)).getText().toString());
        // A second click on the selector hides the bar again.
        page.findViewById(R.id.showMinMaxSelect).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pageOneSmileyChangesEachSecondAndValueTouchShowsAToast() {
        PageOneActivity page = start(PageOneActivity.class);
        // A one-element array lets the anonymous listener count the selections.
        final int[] selected = {0};
        ((SmileRating) page.findViewById(R.id.ratingView)).setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {
            @Override public void onSmileySelected(int smiley, boolean reselected) { selected[0]++; }
        });
        // Each pass lets one real second go by and moves the looper 500 ms, giving the smiley's
        // updates time on both clocks; three passes must bring at least two selections.
        for (int i = 0; i < 3; i++) {
            try { Thread.sleep(1000); } catch (InterruptedException e) { }
            idle(500);
        }
        assertTrue(selected[0] >= 2);
        LineChartView chart = page.findViewById(R.id.helloLineChart);
        // Point 60 of the first line is touched at its screen position, which the chart's
        // computator derives from the point's chart values.
        PointValue value = chart.getLineChartData().getLines().get(0).getValues().get(60);
        float x = chart.getChartComputator().computeRawX(value.getX()), y = chart.getChartComputator().computeRawY(value.getY());
        long t = android.os.SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A down and an up on a value must show a toast that starts with "Selected: ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Selected: "));
    }

    /** The X labels are the times (mm:ss) of the samples drawn, from index first on. */
    private void assertLabels(Activity page, int first) {
        List<AxisValue> labels = ((LineChartView) page.findViewById(R.id.helloLineChart)).getLineChartData().getAxisXBottom().getValues();
        for (int p = 0; p < labels.size(); p++) {
            long time = app.dataGetTimeOfIndex(first + p);
            // time is split as time % 3600 / 60 minutes and time % 60 seconds, with hours dropped:
            // 3725 gives 125 / 60 = 2 and 3725 % 60 = 5, so "02:05".
            assertEquals(String.format("%02d:%02d", time % 3600 / 60, time % 60), new String(labels.get(p).getLabelAsChars()));
        }
    }

    private static void pickDate(View icon, int year, int month, int day) {
        // The icon opens a DatePickerDialog; the date is set on it and its positive button is
        // clicked, as when a user confirms a date.
        icon.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based as in Calendar, so 0 is January.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    @Test
    public void pageTwoDatePickersClampTheRangeAndMoveTheChart() {
        PageTwoActivity page = start(PageTwoActivity.class);
        ImageView startIcon = page.findViewById(R.id.calendarStartDate);
        // The start icon's bitmap must be 50 px wide.
        assertTrue(((BitmapDrawable) startIcon.getDrawable()).getBitmap().getWidth() == 50);
        Calendar now = Calendar.getInstance();
        // A start date of 1 January next year must be pulled back to the end date.
        pickDate(startIcon, now.get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(page.mEndDate.getTimeInMillis(), page.mStartDate.getTimeInMillis());
        // An end date in the future must be clamped to no later than now.
        pickDate(page.findViewById(R.id.calendarEndDate), now.get(Calendar.YEAR) + 1, 0, 1);
        assertFalse(page.mEndDate.after(Calendar.getInstance()));
        int last = app.dataIndexOfLastSample();
        // After the clamping, the chart shows sensor 1's samples from last - 140 to last, with
        // labels from last - 140 on.
        assertArrayEquals(app.dataGetSamplesOfSensor(1, last - 140, last), chart(page), 0);
        assertLabels(page, last - 140);
    }

    @Test
    public void pageTwoEndBeforeTheFirstSampleShowsTheEarliestWindow() {
        PageTwoActivity page = start(PageTwoActivity.class);
        // Dates in 2000 lie before the first sample; the end date keeps the year 2000, but the
        // chart must fall back to the earliest samples, 0 to 140.
        pickDate(page.findViewById(R.id.calendarStartDate), 2000, 0, 1);
        pickDate(page.findViewById(R.id.calendarEndDate), 2000, 0, 2);
        assertEquals(2000, page.mEndDate.get(Calendar.YEAR));
        assertArrayEquals(app.dataGetSamplesOfSensor(1, 0, 140), chart(page), 0);
        assertLabels(page, 0);
    }

    @Test
    public void everyPageMenuStartsItsScreens() {
        // The same menu checks run on each of the three pages.
        for (Class<? extends Activity> pageClass : new Class[]{PageOneActivity.class, PageTwoActivity.class, PageThreeActivity.class}) {
            Activity page = start(pageClass);
            View menu = page.findViewById(R.id.menu_background);
            // The menu starts closed, turned -90 degrees, and 2000 ms after a click on the toolbar
            // hamburger it must lie at 0.
            assertEquals(-90, menu.getRotation(), 0);
            assertEquals("Menu", ((TextView) page.findViewById(R.id.toolbar_hamburger)).getText().toString());
            assertEquals("Menu", ((TextView) page.findViewById(R.id.guillotine_hamburger)).getText().toString());
            page.findViewById(R.id.toolbar_hamburger).performClick();
            idle(2000);
            assertEquals(0, menu.getRotation(), 0);
            page.findViewById(R.id.login_group).performClick();
            // Login must be started for a result, with request code 2.
            assertEquals(2, shadowOf(page).getNextStartedActivityForResult().requestCode);
            page.findViewById(R.id.help_group).performClick();
            Intent help = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, help.getAction());
            // Help must open a web address that ends with the default locale's country code
            // followed by /index.html.
            assertTrue(help.getDataString().endsWith("/" + Locale.getDefault().getCountry() + "/index.html"));
            int[] groups = {R.id.preferences_group, R.id.sudoku_group, R.id.leveltool_group, R.id.compasssimple_group, R.id.about_group};
            Class<?>[] screens = {PreferencesActivity.class, SudokuActivity.class, LevelTool.class, CompassSimpleActivity.class, AboutActivity.class};
            // The menu stays open across these clicks, and groups[i] must start screens[i].
            for (int i = 0; i < groups.length; i++) {
                page.findViewById(groups[i]).performClick();
                assertEquals(screens[i].getName(), next(page));
            }
            // The guillotine hamburger must close the menu, turning it back to -90 degrees within
            // 2000 ms.
            page.findViewById(R.id.guillotine_hamburger).performClick();
            idle(2000);
            assertEquals(-90, menu.getRotation(), 0);
        }
    }

    /** Opens the page's boom menu, clicks the entry with that text and returns the screen started. */
    private static String boom(Activity page, int entry) {
        // Each wait is the menu's changing time plus 100 ms, so the show animation, and later the
        // hide animation, can end before the next step.
        page.findViewById(R.id.bmb).performClick();
        idle(MainApplication.pref_menu_ChangingTime + 100);
        // The entry is searched for in the whole window, because the shown buttons lie outside the
        // page's content view.
        assertTrue(clickText(page.getWindow().getDecorView(), page.getString(entry)));
        idle(MainApplication.pref_menu_ChangingTime + 100);
        // The entry's screen is read from the started intents only after the hide has run.
        return next(page);
    }

    @Test
    public void boomMenuAfterBackFromAnotherPageStartsTheEntryOnTheButton() {
        // PageOne stays created while PageTwo is started over it, as if the user went there and
        // came back; its boom menu must still start the entry on the clicked button.
        PageOneActivity one = start(PageOneActivity.class);
        start(PageTwoActivity.class);
        assertEquals(PageTwoActivity.class.getName(), boom(one, R.string.menu_boom_2));
        PageThreeActivity three = start(PageThreeActivity.class);
        start(PageOneActivity.class);
        // The same check runs from PageThree, with PageOne started over it.
        assertEquals(PageTwoActivity.class.getName(), boom(three, R.string.menu_boom_2));
    }

    @Test
    public void signInOrUpFromAPageIsKeptInTheSettingsAndPreselectedNextTime() throws Exception {
        Class<? extends Activity>[] pages = new Class[]{PageOneActivity.class, PageTwoActivity.class, PageThreeActivity.class};
        for (int i = 0; i < 3; i++) {
            Activity page = start(pages[i]);
            page.findViewById(R.id.login_group).performClick();
            Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
            // LoginActivity is built from the intent the page sent, as if the system had started
            // it.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            String organisation = "Org" + i % 2, mail = "u" + i % 2 + "@x.example";
            if (i < 2) { // sign up with new ones
                ((TextView) login.findViewById(R.id.textSignupOrganisation)).setText(organisation);
                ((TextView) login.findViewById(R.id.textSignupEmail)).setText(mail);
                ((TextView) login.findViewById(R.id.textSignupPassword)).setText("pw" + i);
                login.findViewById(R.id.btnSignup).performClick();
            } else { // sign in with the ones stored first
                ((Spinner) login.findViewById(R.id.spinnerSigninOrganisation)).setSelection(0, true);
                ((Spinner) login.findViewById(R.id.spinnerSigninEmail)).setSelection(0, true);
                ((TextView) login.findViewById(R.id.textSigninPassword)).setText("pw" + i);
                login.findViewById(R.id.btnSignin).performClick();
            }
            // The login's result code and intent are handed back to the page together with the
            // request intent, as the system would deliver them.
            shadowOf(page).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            // settings.json in dirMain must now hold the organisation, mail and password that were
            // just used.
            JSONObject settings = new JSONObject(new String(Files.readAllBytes(
                    new File(MainApplication.dirMain, "settings.json").toPath()), "UTF-8"));
            assertEquals(organisation + " " + mail + " pw" + i, settings.getString("Organisation") + " " + settings.getString("Email") + " " + settings.getString("Password"));
            // A fresh LoginActivity must preselect the pair just used in its sign-in spinners.
            login = start(LoginActivity.class);
            assertEquals(organisation, ((Spinner) login.findViewById(R.id.spinnerSigninOrganisation)).getSelectedItem());
            assertEquals(mail, ((Spinner) login.findViewById(R.id.spinnerSigninEmail)).getSelectedItem());
        }
    }

    @Test
    public void boomMenuLeadsToTheClickedEntry() {
        PageTwoActivity page = start(PageTwoActivity.class);
        // Entries are picked by their text, first menu_boom_6 and then menu_boom_1, and each must
        // start its screen.
        assertEquals(CompassSimpleActivity.class.getName(), boom(page, R.string.menu_boom_6));
        assertEquals(PageOneActivity.class.getName(), boom(page, R.string.menu_boom_1));
        page.findViewById(R.id.bmb).performClick();
        idle(MainApplication.pref_menu_ChangingTime + 100);
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        // While shown, the menu's dimmed background is the decor view's last child; clicking it
        // must hide the menu without starting any screen.
        decor.getChildAt(decor.getChildCount() - 1).performClick(); // the dimmed background
        idle(MainApplication.pref_menu_ChangingTime + 100);
        assertNull(next(page));
    }

    @Test
    public void boomIntentMapsEachPagesButtons() {
        // entries holds all seven targets; each page's six buttons map to them in order, leaving
        // the page itself out.
        Class<?>[] entries = {PageOneActivity.class, PageTwoActivity.class, PageThreeActivity.class, SudokuActivity.class,
                LevelTool.class, CompassSimpleActivity.class, AboutActivity.class};
        Activity activity = start(MainActivity.class);
        // MainActivity starts the start page when it is created; this pops that intent so the
        // asserts below see only what customType starts.
        next(activity);
        for (int page = 1; page <= 3; page++) {
            // Button index 0 must start nothing.
            BoomIntent.customType(activity, 0, page);
            assertNull(next(activity));
            int entry = 0;
            for (int clicked = 1; clicked <= 6; clicked++) {
                // entry runs from 1 to 7 and skips the page itself: for page 2, clicks 1 to 6 give
                // entries 1, 3, 4, 5, 6 and 7, that is PageOne, PageThree, Sudoku, LevelTool,
                // CompassSimple and About.
                if (++entry == page) {
                    entry++;
                }
                BoomIntent.customType(activity, clicked, page);
                assertEquals(entries[entry - 1].getName(), next(activity));
            }
        }
    }
}
