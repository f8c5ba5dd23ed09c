/*
 * Shows one sensor's recorded samples as a line chart over a date range picked with two calendar
 * icons, and sets up the navigation menus around it. onCreate builds the guillotine menu, the boom
 * menu, a quick-action popup that picks the sensor, the chart and the date icons.
 * chartGenerateData then rebuilds the chart's line and axes and hands off to updateGraphData,
 * which pulls a window of samples from MainApplication, rescales the viewport and relabels the X
 * axis through updateChartAxisX. The pickers, the popup and the graph code share the fields
 * mStartDate, mEndDate, chartLastIndex and the chartViewport bounds, along with the static
 * MainApplication.pref_chart_InUse. quickAction and myChartView must exist before the first
 * chartGenerateData call, because it reads the Y-axis name from the popup and draws into the chart
 * view.
 */
package com.taltelix.homekit.pages;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltelix.homekit.AboutActivity;
import com.taltelix.homekit.LoginActivity;
import com.taltelix.homekit.MainApplication;
import com.taltelix.homekit.PreferencesActivity;
import com.taltelix.homekit.R;
import com.taltelix.homekit.mylib.boommenu.BoomButtons.BoomButton;
import com.taltelix.homekit.mylib.boommenu.BoomButtons.HamButton;
import com.taltelix.homekit.mylib.boommenu.BoomMenuButton;
import com.taltelix.homekit.mylib.boommenu.ButtonEnum;
import com.taltelix.homekit.mylib.boommenu.OnBoomListener;
import com.taltelix.homekit.mylib.calendar.CalendarImage;
import com.taltelix.homekit.mylib.compasssimple.CompassSimpleActivity;
import com.taltelix.homekit.mylib.guillotinemenu.GuillotineMenu;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;
import com.taltelix.homekit.mylib.intent.BoomIntent;
import com.taltelix.homekit.mylib.leveltool.LevelTool;
import com.taltelix.homekit.mylib.quickaction.QuickAction;
import com.taltelix.homekit.mylib.quickaction.QuickActionItem;
import com.taltelix.homekit.mylib.smilerating.SmileRating;
import com.taltelix.homekit.mylib.sudoku.SudokuActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PageTwoActivity extends AppCompatActivity
{
    /**
     * Request code for the login screen; onActivityResult matches replies against it.
     */
    private static final int SIGNIN_UP                        = 2;

    private MainApplication mainApp;
    private SmileRating mSmileRating;
    private QuickAction quickAction;

    private BoomMenuButton bmb;
    /**
     * Holds 1 plus the index of the boom button last clicked, or 0 for none; onBoomDidHide reads
     * it once the menu has finished hiding.
     */
    int boomButtonClickedIndex = 0;

    private LineChartView  myChartView;
    private LineChartData  myChartData;
    private boolean hasLines                                  = true;
    /**
     * The chart loops draw numberOfVisibleChartLines rows of chartDataValue, which has
     * maxNumberOfChartLines rows, so the visible count must not exceed the maximum.
     */
    private int numberOfVisibleChartLines                     = 1;
    private int maxNumberOfChartLines                         = 1;
    /**
     * Sets the width of the chart in samples: one X position, one label and one buffer entry per
     * point.
     */
    private int numberOfChartPoints   = 140;
    /**
     * Field initializers run in textual order, so the two size fields above must stay declared
     * before this array.
     */
    float[][]              chartDataValue                     = new float[maxNumberOfChartLines][numberOfChartPoints];

    /**
     * Vertical bounds last passed to setViewportTo; updateGraphData compares new bounds against
     * them to skip needless viewport resets.
     */
    float chartViewportMin                                    = 0.0f;
    float                  chartViewportMax                   = 100.0f;
    // The exclusive end index of the samples drawn, set by updateGraphData for the X labels.
    int                    chartLastIndex                     = 0;

    CalendarImage mCalendarImage;
    Bitmap        mGeneratedDateIcon;
    ImageView     mCalendarStartDateImage;
    /**
     * Both dates start at the moment the activity is created; the date listeners keep start no
     * later than end, and end no later than the current time.
     */
    Calendar      mStartDate                                  = Calendar.getInstance();
    ImageView     mCalendarEndDateImage;
    Calendar      mEndDate                                    = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.pagetwo_activity);

        // Marks page two as the page in use.
        MainApplication.pageActivityInUse = 2;
        // The cast throws ClassCastException unless the application object is a MainApplication.
        mainApp = (MainApplication) getApplicationContext();

        /* define toolbar */

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        /* define Guillotine Menu */

        final FrameLayout root = findViewById(R.id.root);
        // The menu is inflated without a parent and only added to root afterwards, so it lies on
        // top of the page content.
        final View guillotineMenu = LayoutInflater.from(this).inflate(R.layout.guillotine_menu_activity, null);
        final View openHamburger = findViewById(R.id.toolbar_hamburger);
        final View closeHamburger = guillotineMenu.findViewById(R.id.guillotine_hamburger);
        final View swipeLayout = guillotineMenu.findViewById(R.id.menu_background);

        root.addView(guillotineMenu);

        // Built closed, so the page first shows with the menu hidden; opening it also animates the
        // toolbar.
        new GuillotineMenu.GuillotineBuilder(guillotineMenu, openHamburger, closeHamburger, swipeLayout)
                .setStartDelay(250)
                .setActionBarViewForAnimation(toolbar)
                .setClosedOnStart(true)
                .build();

        LinearLayout login = findViewById(R.id.login_group);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PageTwoActivity.this, LoginActivity.class);
                // Started for a result so that onActivityResult can pass the login reply to
                // MainApplication.
                startActivityForResult(intent, SIGNIN_UP);
            }
        });

        LinearLayout help = findViewById(R.id.help_group);
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The default locale's country code selects the folder of the help page to open.
                String countryCode = Locale.getDefault().getCountry();
                String url = "http://www.app-help.example/app/help/" + countryCode + "/index.html";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // The browser is opened in a new task and, under NO_HISTORY, is not kept in the
                // back stack after the user leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(i);
            }

        });

        LinearLayout preferences = findViewById(R.id.preferences_group);
        preferences.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent (PageTwoActivity.this, PreferencesActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout sudoku = findViewById(R.id.sudoku_group);
        sudoku.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent (PageTwoActivity.this, SudokuActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout leveltool = findViewById(R.id.leveltool_group);
        leveltool.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent (PageTwoActivity.this, LevelTool.class);
                startActivity(intent);
            }
        });

        LinearLayout compasssimple = findViewById(R.id.compasssimple_group);
        compasssimple.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent intent = new Intent (PageTwoActivity.this, CompassSimpleActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout about = findViewById(R.id.about_group);
        about.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PageTwoActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        /* define BoomMenu Menu */

        bmb = findViewById(R.id.bmb);
        // Ham buttons are the full-width rows of the boom menu; the open and close time comes from
        // the user preference.
        bmb.setButtonEnum(ButtonEnum.Ham);
        bmb.setDuration(MainApplication.pref_menu_ChangingTime);

        // Buttons are added in this order, so onClicked reports index 0 to 5 for these six
        // builders in turn.
        HamButton.Builder builder =
                new HamButton.Builder()
                        .normalImageRes(R.drawable.menu_boom_1)
                        .pieceColor(Color.WHITE)
                        .normalTextRes(R.string.menu_boom_1)
                        .subNormalTextRes(R.string.menu_boom_1_sub);
        bmb.addBuilder(builder);
        builder =
                new HamButton.Builder()
                        .normalImageRes(R.drawable.menu_boom_3)
                        .pieceColor(Color.WHITE)
                        .normalTextRes(R.string.menu_boom_3)
                        .subNormalTextRes(R.string.menu_boom_3_sub);
        bmb.addBuilder(builder);
        builder =
                new HamButton.Builder()
                        .normalImageRes(R.drawable.menu_boom_4)
                        .pieceColor(Color.WHITE)
                        .normalTextRes(R.string.menu_boom_4)
                        .subNormalTextRes(R.string.menu_boom_4_sub);
        bmb.addBuilder(builder);
        builder =
                new HamButton.Builder()
                        .normalImageRes(R.drawable.menu_boom_5)
                        .pieceColor(Color.WHITE)
                        .normalTextRes(R.string.menu_boom_5)
                        .subNormalTextRes(R.string.menu_boom_5_sub);
        bmb.addBuilder(builder);
        builder =
                new HamButton.Builder()
                        .normalImageRes(R.drawable.menu_boom_6)
                        .pieceColor(Color.WHITE)
                        .normalTextRes(R.string.menu_boom_6)
                        .subNormalTextRes(R.string.menu_boom_6_sub);
        bmb.addBuilder(builder);
        builder =
                new HamButton.Builder()
                        .normalImageRes(R.drawable.menu_boom_7)
                        .pieceColor(Color.WHITE)
                        .normalTextRes(R.string.menu_boom_7)
                        .subNormalTextRes(R.string.menu_boom_7_sub);
        bmb.addBuilder(builder);

        bmb.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                // Shifted by one so that 0 can mean no selection; for example, the third button
                // gives index 2 and stores 3.
                boomButtonClickedIndex = index + 1;
            }
            @Override
            public void onBackgroundClick() {
                // no button was clicked, so nothing starts when the menu has hidden
                boomButtonClickedIndex = 0;
            }
            @Override
            public void onBoomWillHide() {
            }
            @Override
            public void onBoomDidHide() {
                // Navigation waits until the hide animation ends; the stored index and this page's
                // number 2 are passed on.
                BoomIntent.customType(PageTwoActivity.this, boomButtonClickedIndex, 2);
            }

            @Override
            public void onBoomWillShow() {
            }

            @Override
            public void onBoomDidShow()
            {
            }
        });

        /* define data and limits for charts */

        for (int valueId = 0; valueId < 16; valueId += 1)
        {
            // Every one of the 16 slots starts with the range 0 to 100 before the overrides below.
            dataLimitMin[valueId] = 0;
            dataLimitMax[valueId] = 100;
        }

        // Only slots 1 to 14 get their own range; slots 0 and 15 keep 0 to 100.
        dataLimitMin[1] = -20;             // temperature
        dataLimitMax[1] = 60;

        dataLimitMin[2] = 0;               // humidity
        dataLimitMax[2] = 100;

        dataLimitMin[3] = 0;               // pressure
        dataLimitMax[3] = 1230;

        dataLimitMin[4] = 100;             // gas Ohm
        dataLimitMax[4] = 99999;

        dataLimitMin[5] = 0;               // absolute humidity
        dataLimitMax[5] = 100;

        dataLimitMin[6] = 0;               // particules
        dataLimitMax[6] = 1000;

        dataLimitMin[7] = 20;              // laser temperature
        dataLimitMax[7] = 200;

        dataLimitMin[8] = 0;               // laser humidity
        dataLimitMax[8] = 123;

        dataLimitMin[9] = 0;               // aqi
        dataLimitMax[9] = 99;

        dataLimitMin[10] = 0;              // temperature measure
        dataLimitMax[10] = 100;

        dataLimitMin[11] = 0;              // humidity measure
        dataLimitMax[11] = 1000;

        dataLimitMin[12] = 20;             // laser ext temperature
        dataLimitMax[12] = 200;

        dataLimitMin[13] = 0;              // laser ext humidity
        dataLimitMax[13] = 123;

        dataLimitMin[14] = 0;              // aqi ext
        dataLimitMax[14] = 99;

        for (int dataId = 0; dataId < 16; dataId += 1)
        {
            // The working min and max of each slot start out equal to its fixed limits.
            dataMin[dataId] = dataLimitMin[dataId];
            dataMax[dataId] = dataLimitMax[dataId];
        }

        for (int lineId = 0; lineId < numberOfVisibleChartLines; lineId += 1)
        {
            // The chart first draws with every point at 0, before updateGraphData replaces the
            // values.
            for(int point = 0; point < numberOfChartPoints; point += 1)
                chartDataValue[lineId][point] = 0.0f;
        }

        /* define policy if full network connection (only ansyncron without this) */

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Replaces the main thread's policy with one that allows everything, so calls made on this
        // thread are not stopped by StrictMode.
        StrictMode.setThreadPolicy(policy);

        /* define SmileRating view */

        mSmileRating = findViewById(R.id.ratingView);
        // createFromAsset throws if the named font file is not among the app's assets.
        Typeface face = Typeface.createFromAsset(getAssets(), "ArtBrush Medium.ttf");
        mSmileRating.setTypeface(face);

        /* define QuickAction  */

        QuickAction.setDefaultColor(ResourcesCompat.getColor(getResources(), R.color.teal, null));
        QuickAction.setDefaultTextColor(Color.BLACK);

        // The action ids 1 to 21 become the value stored in pref_chart_InUse, and
        // chartGenerateData looks items up again by that id, so each id must stay unique.
        QuickActionItem Item01 = new QuickActionItem(PageTwoActivity.this, 1, R.string.QuickAction_Item01, R.drawable.ic_sensor_accu_voltage);
        QuickActionItem Item02 = new QuickActionItem(PageTwoActivity.this, 2, R.string.QuickAction_Item02, R.drawable.ic_sensor_accu_remaining);

        QuickActionItem Item03 = new QuickActionItem(PageTwoActivity.this, 3, R.string.QuickAction_Item03, R.drawable.ic_sensor_temperature);
        QuickActionItem Item04 = new QuickActionItem(PageTwoActivity.this, 4, R.string.QuickAction_Item04, R.drawable.ic_sensor_humidity);
        QuickActionItem Item05 = new QuickActionItem(PageTwoActivity.this, 5, R.string.QuickAction_Item05, R.drawable.ic_sensor_pressure);
        QuickActionItem Item06 = new QuickActionItem(PageTwoActivity.this, 6, R.string.QuickAction_Item06, R.drawable.ic_sensor_temperature);
        QuickActionItem Item07 = new QuickActionItem(PageTwoActivity.this, 7, R.string.QuickAction_Item07, R.drawable.ic_sensor_altitude);

        QuickActionItem Item08 = new QuickActionItem(PageTwoActivity.this, 8, R.string.QuickAction_Item08, R.drawable.ic_sensor_pm1);
        QuickActionItem Item09 = new QuickActionItem(PageTwoActivity.this, 9, R.string.QuickAction_Item09, R.drawable.ic_sensor_pm25);
        QuickActionItem Item10 = new QuickActionItem(PageTwoActivity.this, 10, R.string.QuickAction_Item10, R.drawable.ic_sensor_pm10);

        QuickActionItem Item11 = new QuickActionItem(PageTwoActivity.this, 11, R.string.QuickAction_Item11, R.drawable.ic_sensor_aqi);
        QuickActionItem Item12 = new QuickActionItem(PageTwoActivity.this, 12, R.string.QuickAction_Item12, R.drawable.ic_sensor_gas_ohm);

        QuickActionItem Item13 = new QuickActionItem(PageTwoActivity.this, 13, R.string.QuickAction_Item13, R.drawable.ic_sensor_wind_direction);
        QuickActionItem Item14 = new QuickActionItem(PageTwoActivity.this, 14, R.string.QuickAction_Item14, R.drawable.ic_sensor_wind_direction);
        QuickActionItem Item15 = new QuickActionItem(PageTwoActivity.this, 15, R.string.QuickAction_Item15, R.drawable.ic_sensor_light);
        QuickActionItem Item16 = new QuickActionItem(PageTwoActivity.this, 16, R.string.QuickAction_Item16, R.drawable.ic_sensor_light);

        QuickActionItem Item17 = new QuickActionItem(PageTwoActivity.this, 17, R.string.QuickAction_Item17, R.drawable.ic_sensor_wind_direction);
        QuickActionItem Item18 = new QuickActionItem(PageTwoActivity.this, 18, R.string.QuickAction_Item18, R.drawable.ic_sensor_speaker);
        QuickActionItem Item19 = new QuickActionItem(PageTwoActivity.this, 19, R.string.QuickAction_Item19, R.drawable.ic_sensor_micro_white);

        QuickActionItem Item20 = new QuickActionItem(PageTwoActivity.this, 20, R.string.QuickAction_ItemA, R.drawable.ic_weather_windy_black_36dp);
        QuickActionItem Item21 = new QuickActionItem(PageTwoActivity.this, 21, R.string.QuickAction_ItemB, R.drawable.ic_sensor_wind_direction);

        quickAction = new QuickAction(PageTwoActivity.this, 1);
        quickAction.setColorRes(R.color.pink_800);
        quickAction.setTextColorRes(R.color.white);
        quickAction.setDividerColor(getResources().getColor(R.color.white));
        quickAction.setEnabledDivider(true);
        // The text colour is changed before each addActionItem call, so each call's items are
        // added under the colour set just before it.
        quickAction.setTextColor(Color.WHITE);
        quickAction.addActionItem(Item01, Item02);

        quickAction.setTextColor(Color.YELLOW);
        quickAction.addActionItem(Item03, Item04, Item05, Item06, Item07);

        quickAction.setTextColor(Color.GREEN);
        quickAction.addActionItem(Item08, Item09, Item10);

        quickAction.setTextColor(Color.CYAN);
        quickAction.addActionItem(Item11, Item12);

        quickAction.setTextColor(Color.BLUE);
        quickAction.addActionItem(Item13, Item14, Item15, Item16);

        quickAction.setTextColor(Color.RED);
        quickAction.addActionItem(Item17, Item18, Item19);

        quickAction.setTextColor(Color.CYAN);
        quickAction.addActionItem(Item20, Item21);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickActionItem item) {
                // Stores the chosen sensor id in the static shared with MainApplication, then
                // rebuilds the line and the Y-axis title for it.
                MainApplication.pref_chart_InUse = item.getActionId();

                chartGenerateData();
            }
        });

        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        findViewById(R.id.selectGraph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens anchored to the tapped view.
                quickAction.show(v);
            }
        });

        /* define line chart */

        myChartView = findViewById(R.id.helloLineChart);

        myChartView.setOnValueTouchListener(new ValueTouchListener());
        myChartView.setZoomEnabled(true);
        // Only horizontal zoom is allowed, and with automatic viewport calculation off, the
        // vertical range is exactly what setViewportTo sets.
        myChartView.setZoomType(ZoomType.HORIZONTAL);
        myChartView.setViewportCalculationEnabled(false);

        // Must run after quickAction is built, since chartGenerateData reads the Y-axis title from
        // it.
        chartGenerateData();

        /* define calendar date and start Calendar Event */

        mCalendarStartDateImage = findViewById(R.id.calendarStartDate);
        mCalendarEndDateImage = findViewById(R.id.calendarEndDate);

        mCalendarImage = new CalendarImage(this);
        // The icon is 50 by 50; the two position calls set where the day and month text sit
        // vertically.
        mCalendarImage.setIconSize(50, 50);
        mCalendarImage.setDateSize(30);                    // text size
        mCalendarImage.setMonthSize(10);                   // text size
        mCalendarImage.setDatePosition(42);                // text position Y
        mCalendarImage.setMonthPosition(14);               // text position Y

        mCalendarImage.setDateColor(Color.parseColor("#009688"));
        mCalendarImage.setMonthColor(Color.WHITE);

        mCalendarImage.setStorageToSDCard(true);
        mCalendarImage.setDateTypeFace("calendar_Roboto-Light.ttf");
        mCalendarImage.setMonthTypeFace("calendar_Ubuntu-R.ttf");

        // One bitmap serves both images here, because both dates start on the same day.
        mGeneratedDateIcon = mCalendarImage.generateDateImage(mStartDate, R.drawable.calendar_empty);

        mCalendarStartDateImage.setImageBitmap(mGeneratedDateIcon);
        mCalendarEndDateImage.setImageBitmap(mGeneratedDateIcon);

        // These listeners open the date pickers; each picker's result reloads the graph.
        mCalendarStartDateImage.setOnClickListener(setStartDate);
        mCalendarEndDateImage.setOnClickListener(setEndDate);
    }

    /**
     * Creates fresh Line objects each call, with X values 0 to numberOfChartPoints minus 1 and Y
     * values from chartDataValue, then replaces myChartData. Because of that, updateGraphData must
     * run after every rebuild to load real samples into the new lines.
     */
    private void chartGenerateData()
    {
        List<Line> lines = new ArrayList<>();

        for (int lineIndex = 0; lineIndex < numberOfVisibleChartLines; ++lineIndex)
        {
            List<PointValue> values = new ArrayList<>();

            for (int valueIndex = 0; valueIndex < numberOfChartPoints; ++valueIndex)
            {
                values.add(new PointValue(valueIndex, chartDataValue[lineIndex][valueIndex]));
            }

            Line line = new Line(values);

            // The colour is picked by line index from ChartUtils.COLORS, so the line count cannot
            // exceed that array's length.
            line.setColor(ChartUtils.COLORS[lineIndex]);
            line.setCubic(true);
            line.setFilled(true);
            line.setHasLabels(true);
            // A value label appears only on the point the user selects.
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(hasLines);
            line.setHasPoints(true);
            line.setPointRadius(3);
            line.setShape(ValueShape.CIRCLE);

            lines.add(line);
        }

        myChartData = new LineChartData(lines);

        Axis axisX = new Axis();

        axisX.setHasLines(false);
        axisX.setHasTiltedLabels(true);                                   // true if labels will be rotated

        axisX.setTextColor(Color.BLACK);

        Axis axisY = new Axis();

        axisY.setHasLines(true);
        // The Y-axis title is the title of the popup item whose id matches the stored sensor id.
        axisY.setName(quickAction.getActionItemById(MainApplication.pref_chart_InUse).getTitle());
        axisY.setTextColor(ChartUtils.COLOR_BLUE);

        myChartData.setAxisXBottom(axisX);
        myChartData.setAxisYLeft(axisY);

        // With a base of negative infinity, the filled area under each line reaches down to the
        // bottom of the chart.
        myChartData.setBaseValue(Float.NEGATIVE_INFINITY);

        myChartView.setLineChartData(myChartData);

        // At this point chartLastIndex may still hold the previous window; updateGraphData sets it
        // and then relabels the axis again.
        updateChartAxisX();
        updateGraphData();
    }

    /**
     * Shows a short toast with the text of the tapped point's value.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener
    {
        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            Toast.makeText(PageTwoActivity.this, "Selected: " + value, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * The horizontal range is always the full point range, 0 to 139 for 140 points, and only the
     * vertical range varies. Setting both the maximum and the current viewport makes the
     * zoomed-out view match these bounds and drops any zoom in progress.
     */
    private void setViewportTo(float min, float max)
    {
        Viewport v = new Viewport(myChartView.getMaximumViewport());

        v.bottom = min;
        v.top = max;
        v.left = 0;
        v.right = numberOfChartPoints - 1;
        myChartView.setMaximumViewport(v);
        myChartView.setCurrentViewport(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case (SIGNIN_UP):
            {
                // Only a RESULT_OK reply is read.
                if (resultCode == RESULT_OK)
                {
                    // Only a RESULT_OK reply gets here; its Intent is handed to MainApplication to
                    // store.
                    mainApp.storeLoginResult(data);
                }


                break;
            }

            default:
                break;
        }
    }

    /**
     * Makes one label per chart point. Point p shows the time of buffer index chartLastIndex minus
     * numberOfChartPoints plus p; for example, with chartLastIndex 500 and 140 points, point 0
     * maps to 360 and point 139 maps to 499.
     */
    public void updateChartAxisX()
    {
        if (MainApplication.DEBUG)
            MainApplication.debugFile.write(getClass(), "set axisX HelloChart ...\n");

        List<AxisValue> axisXValues = new ArrayList<AxisValue>();

        String theTime;
        int lastIndex = chartLastIndex;

        for (int point = 0; point < numberOfChartPoints; ++point)
        {
            // The label at position point shows the time of the sample drawn there.
            long theSeconds = mainApp.dataGetTimeOfIndex(lastIndex - numberOfChartPoints + point);
            // Only minutes and seconds within the hour are shown; 7384 s gives 184 s past the
            // hour, so the label is "03:04", and times an exact hour apart share a label.
            theTime = String.format("%02d:%02d", (theSeconds % 3600)/60, (theSeconds % 60));

            axisXValues.add(new AxisValue(point).setLabel(theTime));
        }

        myChartData.getAxisXBottom().setValues(axisXValues);

        if (MainApplication.DEBUG)
            MainApplication.debugFile.write(getClass(), "finished axisX HelloChart ...\n");
    }

    /**
     * Selects one of the five smileys at random, from 0 to 4; the five checks together pass the
     * drawn number straight to setSelectedSmile.
     */
    public void updateSmileys()
    {
        /* select smiley */

        Random random = new SecureRandom();
        int num = random.nextInt(5);

        if (num == 0)
            mSmileRating.setSelectedSmile(0, true);
        if (num == 1)
            mSmileRating.setSelectedSmile(1, true);
        if (num == 2)
            mSmileRating.setSelectedSmile(2, true);
        if (num == 3)
            mSmileRating.setSelectedSmile(3, true);
        if (num == 4)
            mSmileRating.setSelectedSmile(4, true);
    }

    /**
     * Maps the picked date range to buffer indexes, loads the last nrVals samples of the selected
     * sensor up to the range's end, and sets each point's target Y from them. It tracks the
     * minimum and maximum along the way to pad the vertical viewport. It records chartLastIndex so
     * the X labels match the samples, then starts the animation toward the new values.
     */
    public void updateGraphData()
    {
        float dif;

        long startTime, endTime;
        int lastIndex = mainApp.dataIndexOfLastSample();

        if (MainApplication.DEBUG)
            MainApplication.debugFile.write(getClass(), " lastIndex ==== " + lastIndex);

        if (MainApplication.DEBUG)
            MainApplication.debugFile.write(getClass(), "change the HelloChart ...\n");

        // The extremes start out reversed, so the first sample sets both min and max.
        float min = Integer.MAX_VALUE;
        float max = Integer.MIN_VALUE;

        if (MainApplication.DEBUG)
            MainApplication.debugFile.write(getClass(), " min " + min + " max " + max);

        for (Line line : myChartData.getLines())
        {
            int nrVals = line.getValues().size();

            // The Calendar times are in milliseconds and are converted to epoch seconds for the
            // sample lookup.
            startTime = mStartDate.getTime().getTime() / 1000;
            endTime = mEndDate.getTime().getTime() / 1000;

            int[] indexes = mainApp.dataGetTimeIndexes(startTime, endTime);

            // Only the end index of the range chooses the window; the start index is used just in
            // the debug log.
            lastIndex = indexes[1];

            if (MainApplication.DEBUG)
                MainApplication.debugFile.write(getClass(), " startTime " + startTime + " endTime " + endTime);

            if (MainApplication.DEBUG)
                MainApplication.debugFile.write(getClass(), " lastIndex " + lastIndex + " firstIndex " + indexes[0]);

            // Requests the nrVals samples of the chosen sensor that end at the range's last index;
            // the loop below reads one buffer entry per chart point, so the returned array needs
            // at least nrVals entries. An end that lies within the first nrVals samples shows the
            // earliest window instead.
            lastIndex = Math.max(lastIndex, nrVals);
            chartLastIndex = lastIndex;
            // For example, with nrVals 140 and a range ending at index 90, lastIndex is raised to
            // 140 and samples 0 to 140 are requested.
            float[] dataBuffer = mainApp.dataGetSamplesOfSensor(MainApplication.pref_chart_InUse, lastIndex - nrVals, lastIndex);

            if (MainApplication.DEBUG)
                MainApplication.debugFile.write(getClass(), " size " + dataBuffer.length + " nrVals " + nrVals);

            int nrValue = 0;

            for (PointValue value: line.getValues())
            {
                Float newY = dataBuffer[nrValue];

                // setTarget leaves the point where it is and records the new Y, which the data
                // animation started at the end of this method moves it to.
                value.setTarget(value.getX(), newY);

                if (min > newY)
                    min = newY;

                if (max < newY)
                    max = newY;

                ++nrValue;
            }
        }

        // Pads the vertical range by a tenth of the spread on each side; values from 20 to 30 give
        // 19 to 31. A flat series, say all 25, gets 1 added on each side, giving 24 to 26, so the
        // viewport never has zero height.
        dif = max - min;

        if (dif > 0.0f)
        {
            min = min - (dif / 10);
            max = max + (dif / 10);
        }
        else
        {
            min = min - 1.0f;
            max = max + 1.0f;
        }

        // The viewport is reset only when its bounds change, since a reset also undoes the user's
        // horizontal zoom.
        if ((chartViewportMin != min) || (chartViewportMax != max))
        {
            chartViewportMin = min;
            chartViewportMax = max;

            if (MainApplication.DEBUG)
                MainApplication.debugFile.write(getClass(), "set viewport HelloChart ...\n");

            setViewportTo(min, max);
        }

        // Relabels the X axis with the chartLastIndex just set, so the labels match the samples
        // loaded above.
        updateChartAxisX();

        myChartView.startDataAnimation(0);
    }

    /**
     * One slot per value type, indexed as in onCreate; onCreate fills the limits and copies them
     * into these working bounds.
     */
    public int[] dataMin = new int[16];
    public int[] dataMax = new int[16];

    public int[] dataLimitMin = new int[16];
    public int[] dataLimitMax = new int[16];

    /**
     * Opens a date picker preset to the current start date. On confirm, the date is clamped so it
     * does not pass the end date, then the icon, the graph and the smiley are refreshed.
     */
    View.OnClickListener setStartDate = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            int mYear = mStartDate.get(Calendar.YEAR);
            int mMonth = mStartDate.get(Calendar.MONTH);
            int mDay = mStartDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog mDatePicker = new DatePickerDialog(PageTwoActivity.this, new DatePickerDialog.OnDateSetListener()
            {
                public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay)
                {
                    // Only year, month and day are replaced, so the time of day stays; DatePicker
                    // months are 0-based, as Calendar expects.
                    mStartDate.set(selectedYear, selectedMonth, selectedDay);

                    if (mStartDate.getTime().after(mEndDate.getTime()))
                        mStartDate = (Calendar) mEndDate.clone();

                    mGeneratedDateIcon = mCalendarImage.generateDateImage(mStartDate, R.drawable.calendar_empty);
                    mCalendarStartDateImage.setImageBitmap(mGeneratedDateIcon);

                    updateGraphData();
                    updateSmileys();
                }

            }, mYear, mMonth, mDay);

            mDatePicker.show();
        }
    };

    /**
     * Opens a picker preset to the end date. On confirm, the date is raised to the start date if
     * it falls before it, then capped at the current time, so a future pick such as tomorrow
     * becomes now.
     */
    View.OnClickListener setEndDate = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            int mYear = mEndDate.get(Calendar.YEAR);
            int mMonth = mEndDate.get(Calendar.MONTH);
            int mDay = mEndDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog mDatePicker = new DatePickerDialog(PageTwoActivity.this, new DatePickerDialog.OnDateSetListener()
            {
                public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay)
                {
                    mEndDate.set(selectedYear, selectedMonth, selectedDay);

                    if (mEndDate.getTime().before(mStartDate.getTime()))
                        mEndDate = (Calendar) mStartDate.clone();

                    Calendar mCurrentDate = Calendar.getInstance();

                    // This check runs after the start-date check, so the cap to the current time
                    // always wins and the end never lies in the future.
                    if (mEndDate.getTime().after(mCurrentDate.getTime()))
                        mEndDate = (Calendar) mCurrentDate.clone();

                    mGeneratedDateIcon = mCalendarImage.generateDateImage(mEndDate, R.drawable.calendar_empty);
                    mCalendarEndDateImage.setImageBitmap(mGeneratedDateIcon);

                    updateGraphData();
                    updateSmileys();
                }

            }, mYear, mMonth, mDay);

            mDatePicker.show();
        }
    };
}
