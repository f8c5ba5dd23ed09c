/*
 * Shows one live sensor chart with a menu, a quick-action sensor picker, a min/max range bar and a
 * smiley rating, and polls the application for new samples. onCreate wires all views and fills the
 * per-sensor limit and divider tables, then calls chartGenerateData, which builds the chart once
 * and starts a handler loop. Every 500 ms that loop copies the newest samples from MainApplication
 * into the chart and rescales the vertical range. The sensor shown is the shared
 * MainApplication.pref_chart_InUse, which also indexes every per-sensor array here.
 * SendCommandToESP, started through updateHistoryData, asks the server for history and refills the
 * chart from espDataBuffer on the UI thread.
 */
package com.taltelix.homekit.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.taltelix.homekit.mylib.compasssimple.CompassSimpleActivity;
import com.taltelix.homekit.mylib.crystalrangeseekbar.CrystalRangeSeekbar;
import com.taltelix.homekit.mylib.crystalrangeseekbar.OnRangeSeekbarChangeListener;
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

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PageOneActivity extends AppCompatActivity implements SmileRating.OnSmileySelectionListener,
                                                                  SmileRating.OnRatingSelectedListener
{
    /**
     * Request code for the login screen, matched in onActivityResult to store the login result.
     */
    private final static int SIGNIN_UP              = 2;

    private MainApplication mainApp;
    private BoomMenuButton bmb;
    /**
     * Holds the clicked menu entry as index plus one, so 0 means no entry was chosen; it is read
     * only once the menu has finished hiding.
     */
    int boomButtonClickedIndex = 0;
    private SmileRating mSmileRating;

    private QuickAction quickAction;

    private LineChartData myChartData;
    private LineChartView myChartView;

    /**
     * The visible line count decides how many Line objects chartGenerateData builds; it must not
     * exceed maxNumberOfChartLines, the first dimension of chartDataValue.
     */
    private int    numberOfVisibleChartLines   = 1;
    private int    maxNumberOfChartLines       = 1;
    private int    numberOfChartPoints         = 120;
    /**
     * Field initializers run in declaration order, so this array is sized from the two counts
     * above, giving 1 line by 120 points.
     */
    float[][]      chartDataValue              = new float[maxNumberOfChartLines][numberOfChartPoints];
    private boolean hasLines = true;
    /**
     * Last vertical range applied to the chart, kept so setViewportTo runs only when the computed
     * range actually changes.
     */
    float chartViewportMin = 0;
    float chartViewportMax = 100;

    private Handler handler = new Handler();
    /**
     * Set in onResume and cleared in onPause; the polling runnable reschedules itself only while
     * it is true.
     */
    private boolean resumed = true;

    /**
     * Guard so only one history request runs at a time: cleared in updateHistoryData and set again
     * in onPostExecute.
     */
    boolean asyncTaskNotBusy = true;
    /**
     * Wall-clock seconds from the last poll; the smileys change only when nowSeconds moves past
     * oldSeconds, so at most once per second even though polling runs every 500 ms.
     */
    long    nowSeconds   = 0;
    long    oldSeconds   = 0;

    /**
     * Toggled by the showMinMaxSelect view; setRangeSeekbar3 shows or hides the range bar and both
     * labels from it.
     */
    Boolean rangeSeekbar3Visible = false;

    CrystalRangeSeekbar rangeSeekbar3Bar;
    TextView            rangeSeekbar3Min;
    TextView            rangeSeekbar3Max;

    Context context;

    /**
     * Raw history values per sensor index, 120 per sensor; row 0 is read as times in seconds by
     * updateChartAxisX.
     */
    public long[][] espDataBuffer  = new long[MainApplication.HIST_MAX][numberOfChartPoints];
    /**
     * Each raw value is divided by the divider of its sensor before it is charted, so 1 leaves it
     * unchanged.
     */
    public int[]    dataDivider    = new int[MainApplication.HIST_MAX];

    /**
     * dataMin/dataMax set the outer bounds of the range bar, while dataLimitMin/dataLimitMax are
     * its thumb positions and are overwritten when the user drags it.
     */
    public int[]    dataMin        = new int[MainApplication.HIST_MAX];
    public int[]    dataMax        = new int[MainApplication.HIST_MAX];
    public int[]    dataLimitMin   = new int[MainApplication.HIST_MAX];
    public int[]    dataLimitMax   = new int[MainApplication.HIST_MAX];
    private String commandToSend = "";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pageone_activity);

        // Marks page one as the page in use.
        MainApplication.pageActivityInUse = 1;
        // The application object supplies the sample store and stores the login result.
        mainApp = (MainApplication) getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // make guillotine menu
        FrameLayout root = findViewById(R.id.root);
        // The menu layout is inflated without a parent and added to root below, so it overlays the
        // page content.
        View guillotineMenu = LayoutInflater.from(this).inflate(R.layout.guillotine_menu_activity, null);
        View openHamburger =  findViewById(R.id.toolbar_hamburger);
        View closeHamburger = guillotineMenu.findViewById(R.id.guillotine_hamburger);
        View swipeLayout =    guillotineMenu.findViewById(R.id.menu_background);

        root.addView(guillotineMenu);
        // Builds the sliding menu with the toolbar hamburger to open it and the hamburger inside
        // the menu to close it; it starts closed.
        new GuillotineMenu.GuillotineBuilder(guillotineMenu, openHamburger, closeHamburger, swipeLayout)
                .setStartDelay(250)
                .setActionBarViewForAnimation(toolbar)
                .setClosedOnStart(true)
                .build();

        // setup login
        LinearLayout login = findViewById(R.id.login_group);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PageOneActivity.this, LoginActivity.class);
                startActivityForResult(intent, SIGNIN_UP);
            }
        });

        // setup help pages
        LinearLayout help = findViewById(R.id.help_group);
        help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The device country code, e.g. "US", becomes a path segment, so each country gets
                // its own help page.
                String countryCode = Locale.getDefault().getCountry();
                String url = "http://help.homekit.example/app/help/" + countryCode + "/index.html";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // No-history plus new-task flags open the help page in a separate task that is not
                // kept in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        });

        // setup preferences
        LinearLayout preferences = findViewById(R.id.preferences_group);
        preferences.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PageOneActivity.this, PreferencesActivity.class);
                startActivity(intent);
            }
        });

        // setup sudoku
        LinearLayout sudoku = findViewById(R.id.sudoku_group);
        sudoku.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PageOneActivity.this, SudokuActivity.class);
                startActivity(intent);
            }
        });

        // setup leveltool
        LinearLayout leveltool = findViewById(R.id.leveltool_group);
        leveltool.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PageOneActivity.this, LevelTool.class);
                startActivity(intent);
            }
        });
        // setup compasssimple
        LinearLayout compasssimple = findViewById(R.id.compasssimple_group);
        compasssimple.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PageOneActivity.this, CompassSimpleActivity.class);
                startActivity(intent);
            }
        });

        // setup about pages
        LinearLayout about = findViewById(R.id.about_group);
        about.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PageOneActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        // setup menu-buton
        bmb = findViewById(R.id.bmb);
        bmb.setButtonEnum(ButtonEnum.Ham);
        // Animation time comes from the shared preferences so the menu follows the user setting.
        bmb.setDuration(MainApplication.pref_menu_ChangingTime);

        // Six entries are added in order; their zero-based indexes 0 to 5 become
        // boomButtonClickedIndex 1 to 6 in onClicked.
        HamButton.Builder builder2 = new HamButton.Builder()
                                         .normalImageRes(R.drawable.menu_boom_2)
                                         .pieceColor(Color.WHITE)
                                         .normalTextRes(R.string.menu_boom_2)
                                         .subNormalTextRes(R.string.menu_boom_2_sub);
        bmb.addBuilder(builder2);

        HamButton.Builder builder3 = new HamButton.Builder()
                                         .normalImageRes(R.drawable.menu_boom_3)
                                         .pieceColor(Color.WHITE)
                                         .normalTextRes(R.string.menu_boom_3)
                                         .subNormalTextRes(R.string.menu_boom_3_sub);
        bmb.addBuilder(builder3);

        HamButton.Builder builder4 = new HamButton.Builder()
                                         .normalImageRes(R.drawable.menu_boom_4)
                                         .pieceColor(Color.WHITE)
                                         .normalTextRes(R.string.menu_boom_4)
                                         .subNormalTextRes(R.string.menu_boom_4_sub);
        bmb.addBuilder(builder4);

        HamButton.Builder builder5 = new HamButton.Builder()
                                         .normalImageRes(R.drawable.menu_boom_5)
                                         .pieceColor(Color.WHITE)
                                         .normalTextRes(R.string.menu_boom_5)
                                         .subNormalTextRes(R.string.menu_boom_5_sub);
        bmb.addBuilder(builder5);

        HamButton.Builder builder6 = new HamButton.Builder()
                                         .normalImageRes(R.drawable.menu_boom_6)
                                         .pieceColor(Color.WHITE)
                                         .normalTextRes(R.string.menu_boom_6)
                                         .subNormalTextRes(R.string.menu_boom_6_sub);
        bmb.addBuilder(builder6);

        HamButton.Builder builder7 = new HamButton.Builder()
                                         .normalImageRes(R.drawable.menu_boom_7)
                                         .pieceColor(Color.WHITE)
                                         .normalTextRes(R.string.menu_boom_7)
                                         .subNormalTextRes(R.string.menu_boom_7_sub);
        bmb.addBuilder(builder7);

        bmb.setOnBoomListener(new OnBoomListener()
        {
            @Override public void onClicked(int index, BoomButton boomButton)
            {
                // When the boom-button corresponding this builder is clicked.
                boomButtonClickedIndex = index + 1;
            }

            @Override public void onBackgroundClick()
            {
                // When the background of BoomMenuButton is clicked
                // no button was clicked, so nothing starts when the menu has hidden
                boomButtonClickedIndex = 0;
            }

            @Override public void onBoomWillHide()
            {
                // As BoomMenuButton begins hiding
            }

            // Acts only after the hide animation ends, passing the chosen entry (0 for none) and
            // page number 1 to BoomIntent.
            @Override public void onBoomDidHide()
            {
                // As BoomMenuButton has already hidden
                BoomIntent.customType(PageOneActivity.this, boomButtonClickedIndex, 1);
            }

            @Override public void onBoomWillShow()
            {
                // As BoomMenuButton begins showing
            }

            @Override public void onBoomDidShow() {
                // As BoomMenuButton has already shown
            }
        });

        context = this;
        rangeSeekbar3Bar = findViewById(R.id.rangeSeekbar3);
        rangeSeekbar3Min = findViewById(R.id.textMin3);
        rangeSeekbar3Max = findViewById(R.id.textMax3);

        // Every sensor first gets the range 0 to 100 and divider 1; the lines below override
        // selected indexes.
        for (int i = 0; i < MainApplication.HIST_MAX; i++)
        {
            dataLimitMin[i]=0;
            dataLimitMax[i]=100;
            dataDivider[i]=1;
        }
        // Sensor 1 uses divider 100, so a raw value of 2345 is charted as 23.45 inside the range
        // -20 to 60.
        dataLimitMin[1]=-20;
        dataLimitMax[1]=60;
        dataDivider[1]=100;

        dataLimitMin[2]=0;
        dataLimitMax[2]=100;
        dataDivider[2]=1000;

        dataLimitMin[3]=0;
        dataLimitMax[3]=1230;
        dataDivider[3]=100;

        dataLimitMin[4]=100;
        dataLimitMax[4]=99999;
        dataDivider[4]=100;

        dataLimitMin[5]=0;
        dataLimitMax[5]=100;

        dataLimitMin[6]=0;
        dataLimitMax[6]=1000;

        dataLimitMin[7]=20;
        dataLimitMax[7]=200;

        dataLimitMin[8]=0;
        dataLimitMax[8]=123;

        dataLimitMin[9]=0;
        dataLimitMax[9]=99;

        dataLimitMin[10]=0;
        dataLimitMax[10]=100;

        dataLimitMin[11]=0;
        dataLimitMax[11]=1000;

        dataLimitMin[12]=20;
        dataLimitMax[12]=200;

        dataLimitMin[13]=0;
        dataLimitMax[13]=123;

        dataLimitMin[14]=0;
        dataLimitMax[14]=99;

        // The outer bounds of the range bar start equal to the initial thumb positions, so the
        // thumbs begin at the ends of the bar.
        for (int i = 0; i < MainApplication.HIST_MAX; i++)
        {
            dataMin[i]=dataLimitMin[i];
            dataMax[i]=dataLimitMax[i];
        }


        // Zeroes the initial data that chartGenerateData turns into the first chart points.
        for (int i = 0; i < numberOfVisibleChartLines; i++)
        {
            for (int j = 0; j < numberOfChartPoints; ++j)
            {
                chartDataValue[i][j] = 0;
            }
        }

        // Must run after the limit tables are filled, since it reads dataMin, dataMax and the
        // limits for the current sensor.
        setRangeSeekbar3();

        // Allowing every operation on the main thread lets StrictMode raise no penalties for disk
        // or network work done there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mSmileRating = findViewById(R.id.ratingView);
        mSmileRating.setOnSmileySelectionListener(this);
        mSmileRating.setOnRatingSelectedListener(this);
        // The font is loaded from the app assets; a missing asset makes createFromAsset throw and
        // onCreate fail.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ArtBrush Medium.ttf");
        mSmileRating.setTypeface(typeface);

        QuickAction.setDefaultColor(ResourcesCompat.getColor(getResources(), R.color.teal, null));
        QuickAction.setDefaultTextColor(Color.BLACK);

        // Each item's numeric id becomes the chart sensor index when chosen, and chartGenerateData
        // looks the item up by that id to name the Y axis.
        QuickActionItem Item01   = new QuickActionItem(this,1, R.string.QuickAction_Item01, R.drawable.ic_sensor_accu_voltage);
        QuickActionItem Item02   = new QuickActionItem(this,2, R.string.QuickAction_Item02, R.drawable.ic_sensor_accu_remaining);
        QuickActionItem Item03   = new QuickActionItem(this,3, R.string.QuickAction_Item03, R.drawable.ic_sensor_temperature);
        QuickActionItem Item04   = new QuickActionItem(this,4, R.string.QuickAction_Item04, R.drawable.ic_sensor_humidity);
        QuickActionItem Item05   = new QuickActionItem(this,5, R.string.QuickAction_Item05, R.drawable.ic_sensor_pressure);
        QuickActionItem Item06   = new QuickActionItem(this,6, R.string.QuickAction_Item06, R.drawable.ic_sensor_temperature);
        QuickActionItem Item07   = new QuickActionItem(this,7, R.string.QuickAction_Item07, R.drawable.ic_sensor_altitude);
        QuickActionItem Item08   = new QuickActionItem(this,8, R.string.QuickAction_Item08, R.drawable.ic_sensor_pm1);
        QuickActionItem Item09   = new QuickActionItem(this,9, R.string.QuickAction_Item09, R.drawable.ic_sensor_pm25);
        QuickActionItem Item10   = new QuickActionItem(this,10, R.string.QuickAction_Item10, R.drawable.ic_sensor_pm10);
        QuickActionItem Item11   = new QuickActionItem(this,11, R.string.QuickAction_Item11, R.drawable.ic_sensor_aqi);
        QuickActionItem Item12   = new QuickActionItem(this,12, R.string.QuickAction_Item12, R.drawable.ic_sensor_gas_ohm);
        QuickActionItem Item13   = new QuickActionItem(this,13, R.string.QuickAction_Item13, R.drawable.ic_sensor_wind_direction);
        QuickActionItem Item14   = new QuickActionItem(this,14, R.string.QuickAction_Item14, R.drawable.ic_sensor_wind_direction);
        QuickActionItem Item15   = new QuickActionItem(this,15, R.string.QuickAction_Item15, R.drawable.ic_sensor_light);
        QuickActionItem Item16   = new QuickActionItem(this,16, R.string.QuickAction_Item16, R.drawable.ic_sensor_light);
        QuickActionItem Item17   = new QuickActionItem(this,17, R.string.QuickAction_Item17, R.drawable.ic_sensor_wind_direction);
        QuickActionItem Item18   = new QuickActionItem(this,18, R.string.QuickAction_Item18, R.drawable.ic_sensor_speaker);
        QuickActionItem Item19   = new QuickActionItem(this,19, R.string.QuickAction_Item19, R.drawable.ic_sensor_micro_white);
        QuickActionItem Item20   = new QuickActionItem(this,20, R.string.QuickAction_ItemA, R.drawable.ic_weather_windy_black_36dp);
        QuickActionItem Item21   = new QuickActionItem(this,21, R.string.QuickAction_ItemB, R.drawable.ic_sensor_wind_direction);

        quickAction = new QuickAction(this, 1);
        quickAction.setColorRes(R.color.pink_800);
        quickAction.setTextColorRes(R.color.white);
        quickAction.setDividerColor(getResources().getColor(R.color.white));
        quickAction.setEnabledDivider(true);

        // The text colour set before each addActionItem call applies to the items added in that
        // call, grouping sensors by colour.
        quickAction.setTextColor(Color.WHITE);
        quickAction.addActionItem(Item01, Item02);

        quickAction.setTextColor(Color.YELLOW);
        quickAction.addActionItem(Item03, Item04, Item05, Item06, Item07);

        quickAction.setTextColor(Color.GREEN);
        quickAction.addActionItem(Item08, Item09, Item10);

        quickAction.setTextColor(Color.CYAN);
        quickAction.addActionItem(Item11, Item12);

        quickAction.setTextColor(Color.BLUE);
        quickAction.addActionItem(Item13, Item14,  Item15,  Item16);

        quickAction.setTextColor(Color.RED);
        quickAction.addActionItem(Item17, Item18,  Item19);

        quickAction.setTextColor(Color.CYAN);
        quickAction.addActionItem(Item20, Item21);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            @Override public void onItemClick(QuickActionItem actionItem)
            {
                // Switching sensor rebuilds the range bar for the new index and then rebuilds the
                // chart, which also schedules a new polling runnable.
                MainApplication.pref_chart_InUse = actionItem.getActionId();
                setRangeSeekbar3();

                chartGenerateData();
            }
        });

        quickAction.setOnDismissListener(new QuickAction.OnDismissListener()
        {
            @Override
            public void onDismiss() {
            }
        });

        findViewById(R.id.selectGraph).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view) {
                quickAction.show(view);
            }
        });

        findViewById(R.id.showMinMaxSelect).setOnClickListener(new View.OnClickListener()
        {
             @Override public void onClick(View view)
                         {
                             // Flips visibility and reapplies the bar so it shows the current
                             // sensor's values.
                             rangeSeekbar3Visible = !rangeSeekbar3Visible;
                             setRangeSeekbar3();
                         }
        });


        myChartView = findViewById(R.id.helloLineChart);
        myChartView.setOnValueTouchListener(new ValueTouchListener());
        myChartView.setZoomEnabled(true);
        myChartView.setZoomType(ZoomType.HORIZONTAL);
        // With automatic viewport calculation off, the chart keeps whatever range setViewportTo
        // sets instead of fitting the data.
        myChartView.setViewportCalculationEnabled(false);

        chartGenerateData();
    }


    /**
     * Builds one Line per visible chart line from chartDataValue, with x equal to the point index
     * 0..119. It then attaches the axes, with the Y axis named after the quick-action item of the
     * current sensor, and animates the data in. Finally it schedules a polling runnable after one
     * second, so each call starts a further update loop.
     */
    private void chartGenerateData()
    {
        List<Line> chartLines = new ArrayList<>();

        for (int i = 0; i < numberOfVisibleChartLines; ++i)
        {
            List<PointValue> values = new ArrayList<>();
            for (int j = 0; j < numberOfChartPoints; ++j)
            {
                values.add(new PointValue(j, chartDataValue[i][j]));
            }

            Line line = new Line(values);
            // ChartUtils.COLORS is indexed by line number, so the number of visible lines is
            // limited by the size of that colour table.
            line.setColor(ChartUtils.COLORS[i]);
            line.setCubic(true);
            line.setFilled(true);
            line.setHasLabels(false);
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(hasLines);
            line.setHasPoints(true);
            line.setPointRadius(3);
            line.setShape(ValueShape.CIRCLE);

            chartLines.add(line);
        }
        myChartData = new LineChartData(chartLines);

        Axis axisX = new Axis();
        axisX.setHasLines(false);
        axisX.setHasTiltedLabels(true);
        axisX.setTextColor(Color.BLACK);

        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setName(quickAction.getActionItemById(MainApplication.pref_chart_InUse).getTitle());
        axisY.setTextColor(ChartUtils.COLOR_BLUE);

        myChartData.setAxisXBottom(axisX);
        myChartData.setAxisYLeft(axisY);

        // A base value of negative infinity lies below every data point.
        myChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        myChartView.setLineChartData(myChartData);

        // X labels are filled from espDataBuffer row 0 right after the data is set, before the
        // first poll replaces them.
        updateChartAxisX();

        myChartView.startDataAnimation(500);
        handler.postDelayed(createRunnable(), 1000);
    }


    /**
     * Shows a short toast with the touched point; deselecting does nothing.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener
    {
        @Override public void onValueSelected(int lineIndex, int pointIndex, PointValue value)
        {
            Toast.makeText(PageOneActivity.this, "Selected: " + value, Toast.LENGTH_SHORT).show();
        }

        @Override public void onValueDeselected()
        {
        }
    }


    /**
     * Starts from a copy of the current maximum viewport so only the four edges change, then
     * applies the same rectangle as both the maximum and the current viewport, which also resets
     * any horizontal zoom. For example, setViewportTo(8, 32) shows values 8 to 32 over points 0 to
     * 119.
     */
    private void setViewportTo(float myBottom,float myTop)
    {
        // Set viewport height range to (myBottom,myTop) over all chart points
        final Viewport v = new Viewport(myChartView.getMaximumViewport());
        v.bottom = myBottom;
        v.top    = myTop;
        v.left   = 0;
        v.right  = numberOfChartPoints - 1;
        myChartView.setMaximumViewport(v);
        myChartView.setCurrentViewport(v);
    }


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled, and only a successful result is stored; a cancelled
        // login leaves stored data unchanged.
        switch (requestCode)
        {
            case SIGNIN_UP:
                            if(resultCode == RESULT_OK)
                                mainApp.storeLoginResult(data);
        }
    }


    @Override protected void onResume()
    {
        super.onResume();
        resumed = true;
        // Restarts polling after half a second, since onPause stopped the loop from rescheduling
        // itself.
        handler.postDelayed(createRunnable(), 500);
    }


    /**
     * Each run updates the smileys at most once per wall-clock second, copies the latest samples
     * into the chart, and posts a new runnable 500 ms later while the activity is resumed. A
     * runnable that is already posted still runs once after onPause.
     */
    private Runnable createRunnable()
    {
        return new Runnable()
        {
            @Override public void run()
            {
                Date todayDate = new Date();
                nowSeconds = todayDate.getTime() / 1000;

                if (oldSeconds < nowSeconds)
                {
                    oldSeconds = nowSeconds;
                    updateSmileys();
                }

                if (MainApplication.DEBUG)
                    MainApplication.debugFile.write(getClass()," Runnable updateChartData\n");

                updateChartData();

                if (resumed)
                    handler.postDelayed(createRunnable(), 500);
            }
        };
    }


    @Override protected void onPause()
    {
        // Cleared before the superclass call so the next runnable to run does not post another
        // one.
        resumed = false;
        super.onPause();
    }


    // Set visible of minMax - seekbar + set the read values
    public void setRangeSeekbar3()
    {
        // One flag drives all three views, so the bar and its two labels always appear and
        // disappear together.
        rangeSeekbar3Bar.setVisibility(rangeSeekbar3Visible?View.VISIBLE:View.GONE);
        rangeSeekbar3Min.setVisibility(rangeSeekbar3Visible?View.VISIBLE:View.GONE);
        rangeSeekbar3Max.setVisibility(rangeSeekbar3Visible?View.VISIBLE:View.GONE);

        // The bounds and thumb start values come from the arrays of the current sensor; apply()
        // must run last so the settings take effect.
        rangeSeekbar3Bar.setCornerRadius(10.0f)
                        .setBarColor(Color.parseColor("#93F9B5"))
                        .setBarHighlightColor(Color.parseColor("#16E059"))
                        .setMinValue(dataMin[MainApplication.pref_chart_InUse])
                        .setMaxValue(dataMax[MainApplication.pref_chart_InUse])
                        .setSteps(1.0f)
                        .setLeftThumbDrawable(R.drawable.thumb_android)
                        .setLeftThumbHighlightDrawable(R.drawable.thumb_android_pressed)
                        .setRightThumbDrawable(R.drawable.thumb)
                        .setRightThumbHighlightDrawable(R.drawable.thumb_pressed)
                        .setDataType(2)
                        .setMinStartValue(dataLimitMin[MainApplication.pref_chart_InUse])
                        .setMaxStartValue(dataLimitMax[MainApplication.pref_chart_InUse])
                        .apply();

        // A new listener replaces the old one on each call, so drags always write into the limits
        // of the sensor that is current at that moment.
        rangeSeekbar3Bar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener()
        {
            @Override public void valueChanged(Number minValue, Number maxValue)
            {
                // Values are stored truncated to int, so a thumb at 12.7 is stored as 12.
                dataLimitMin[MainApplication.pref_chart_InUse] = minValue.intValue();
                dataLimitMax[MainApplication.pref_chart_InUse] = maxValue.intValue();
                rangeSeekbar3Min.setText(minValue.toString());
                rangeSeekbar3Max.setText(maxValue.toString());
            }
        });
    }


    /**
     * Sends a command path to the configured server in the background and gathers a text log of
     * the exchange as its result. When a response line contains the marker text, it refills the
     * chart from espDataBuffer on the UI thread. onPostExecute writes the log when debugging and
     * frees the guard for the next request.
     */
    class SendCommandToESP extends AsyncTask<String, Void, String>
    {
        /**
         * Async Task to send to the Server
         */

        InputStream inputStream;
        /**
         * Accumulates the log that doInBackground returns and onPostExecute writes out.
         */
        StringBuilder rb = new StringBuilder();
        HttpURLConnection con = null;
        boolean errorStream = true;
        String theCommandToSend;

        public SendCommandToESP(String aTheCommandToSend)
        {
            theCommandToSend = aTheCommandToSend;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected String doInBackground(String... params)
        {
            if (MainApplication.DEBUG)
                MainApplication.debugFile.write(getClass(), "start sending Command in background\n");

            try {
                // The command is appended directly to the server address, e.g. the path "HIST=300"
                // built in updateHistoryData.
                String uri = MainApplication.networkServerAddress + theCommandToSend;
                con = (HttpURLConnection) (new URL(uri).openConnection());

                if (MainApplication.DEBUG)
                    MainApplication.debugFile.write(getClass(), "URL = " + uri + "\n");

                con.setDoOutput(true);
                con.setRequestMethod("GET");
                // Six-second connect and read timeouts make a silent server end in an IOException
                // instead of blocking the task for good.
                con.setConnectTimeout(6000);
                con.setReadTimeout(6000);
                con.connect();

                if (MainApplication.DEBUG)
                    MainApplication.debugFile.write(getClass(), "connected\n");

                String cmdToSend = "mijn informatie";
                cmdToSend += "\r";

                OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());

                osw.write(cmdToSend);
                osw.flush();
                osw.close();

                if (MainApplication.DEBUG)
                    MainApplication.debugFile.write(getClass(), "command string has been send\n");

                StringBuilder sb = new StringBuilder();
                sb.append("command to send => ");
                sb.append(cmdToSend+ "\n");

                // Reading the response code waits for the server reply; codes of 400 and above
                // have their body read from the error stream.
                int responseCode = con.getResponseCode();
                sb.append("HTTP responsecode = " + String.valueOf(responseCode) +"\n");

                if (responseCode >= 400) // Is there an error ?
                {
                    sb.append("responseMessage = " + con.getResponseMessage() + "\n");
                    errorStream = true;
                    inputStream = con.getErrorStream();
                    // A reply without a body has no error stream; it is read as an empty one.
                    if (inputStream == null)
                        inputStream = new ByteArrayInputStream(new byte[0]);
                } else
                {
                    errorStream = false;
                    inputStream = con.getInputStream();
                }

                sb.append("server response =>\n");
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

                String responseMsg;
                // Every line is added to the log; a line holding the marker additionally queues a
                // chart refresh.
                while ((responseMsg = br.readLine()) != null)
                {

                    if (responseMsg.contains("NONONOHIST"))
                    {
                        if (MainApplication.DEBUG)
                            MainApplication.debugFile.write(getClass(), "change the HelloChart ...\n");

                        // The chart belongs to the main thread, so it is refilled there.
                        runOnUiThread(new Runnable()
                        {
                            @Override public void run()
                            {
                                // min and max start at the int extremes, so the first charted
                                // value replaces both.
                                float min=Integer.MAX_VALUE;
                                float max=Integer.MIN_VALUE;
                                if (MainApplication.DEBUG)
                                    MainApplication.debugFile.write(getClass()," min "+min+" max "+max);

                                // Fill the chart lines with values from the buffer
                                for (Line line : myChartData.getLines())
                                {
                                    // Reads point by point from espDataBuffer, one row per sensor,
                                    // in the same order as the points of each line.
                                    float dataDiv = dataDivider[MainApplication.pref_chart_InUse];
                                    int point=0;
                                    for (PointValue value : line.getValues())
                                    {
                                        Float newY;
                                        // For sensor 9 each raw value packs a 4-bit exponent in
                                        // bits 4-7 and a mantissa built from bits 0-3 (high
                                        // nibble) and bits 8-11 (low nibble). For example 0x0312
                                        // gives exponent 1 and mantissa 0x23 = 35, so 2 x 35 x
                                        // 0.045 = 3.15.
                                        if (MainApplication.pref_chart_InUse == 9) // particulate 2.5
                                        {
                                            long data = espDataBuffer[MainApplication.pref_chart_InUse][point++];

                                            // decode exponent / mantissa packed value
                                            if ((data & 0xf0) == 0xf0)
                                            {
                                                newY = 0.0f;
                                            }
                                            else
                                            {
                                                long exponent = (data & 0xf0)>>4;
                                                long mantissa = ((data & 0x0f)<<4) | ((data>>8) & 0x0f);
                                                double newValue = Math.pow(2,exponent) * mantissa * 0.045;
                                                newY = (float) newValue;
                                            }
                                        }
                                        else
                                            newY = (float)espDataBuffer[MainApplication.pref_chart_InUse][point++];

                                        // The divider is applied after decoding, so the decoded
                                        // sensor-9 value is divided too (by 1 unless the table
                                        // changes).
                                        newY = newY /dataDiv;
                                        // setTarget lets the chart animate from the old y to the
                                        // new y on the next data animation.
                                        value.setTarget(value.getX(), newY);

                                        if (min > newY)
                                            min = newY;

                                        if (max < newY)
                                            max = newY;
                                    }
                                }
                                // Adds a tenth of the span above and below; for example, data from
                                // 10 to 30 gives a range of 8 to 32.
                                float dif=max-min;
                                if (dif > 0)
                                {
                                    min -= dif/10;
                                    max += dif/10;
                                }
                                else
                                {
                                    // When all values are equal there is no span, so one unit is
                                    // added each way, e.g. all 5 gives 4 to 6.
                                    min-=1;
                                    max+=1;
                                }

                                if ((chartViewportMin != min ) || ( chartViewportMax != max ))
                                {
                                    chartViewportMin = min;
                                    chartViewportMax = max;
                                    if (MainApplication.DEBUG)
                                        MainApplication.debugFile.write(getClass(), "set viewport HelloChart ...\n");

                                    setViewportTo(min,max);
                                }
                                updateChartAxisX();
                            }
                        });
                    }

                    sb.append(responseMsg + "\n");
                }
                br.close();

                if (errorStream)
                {
                }

                rb.append(sb);

            }   // try
            catch (IOException e)
            {
                rb.append("IOexeption"+"\n"+e.toString());
                if (con != null)
                    rb.append("\n"+con.getURL().toString());
            }
            finally
            {
                // Runs on both success and failure so the connection is always released.
                if (con != null) // Make sure the connection is not null.
                    con.disconnect();
            }

            return rb.toString();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if (MainApplication.DEBUG)
                MainApplication.debugFile.write(getClass(), "Executing SendCommandToESP ...\n" + rb.toString());

            // Runs on the UI thread after the request ends, letting updateHistoryData start the
            // next one.
            asyncTaskNotBusy = true;
        }
    }


    /**
     * Picks one of five smileys at random with nextInt(5), giving 0 to 4, and selects that smiley,
     * passing true as the second argument.
     */
    public void updateSmileys()
    {
        SecureRandom rnd = new SecureRandom();
        int num = rnd.nextInt(5);
        if (num == 0)
        {
            mSmileRating.setSelectedSmile(0, true);
        }

        if (num == 1)
        {
            mSmileRating.setSelectedSmile(1, true);
        }

        if (num == 2)
        {
            mSmileRating.setSelectedSmile(2, true);
        }

        if (num == 3)
        {
            mSmileRating.setSelectedSmile(3, true);
        }

        if (num == 4)
        {
            mSmileRating.setSelectedSmile(4, true);
        }
    }


    @Override public void onSmileySelected(int smiley, boolean reselected) {
        switch (smiley) {
            case SmileRating.BAD:
                break;
            case SmileRating.GOOD:
                break;
            case SmileRating.GREAT:
                break;
            case SmileRating.OKAY:
                break;
            case SmileRating.TERRIBLE:
                break;
        }
    }

    @Override public void onRatingSelected(int level, boolean reselected) {
    }

    /**
     * Labels each of the 120 x positions with minutes and seconds from espDataBuffer row 0, taken
     * as seconds; for example 3725 gives 125 seconds into the hour, shown as "02:05".
     */
    public void updateChartAxisX()
    {
        List<AxisValue> axisXValues = new ArrayList<>();

        for (int point = 0; point < numberOfChartPoints; point++)
        {
            String theTime = String.format("%02d:%02d", (espDataBuffer[0][point] % 3600) / 60, espDataBuffer[0][point] % 60);
            axisXValues.add(new AxisValue(point).setLabel(theTime));
        }

        myChartData.getAxisXBottom().setValues(axisXValues);
    }


    /**
     * Takes the last 120 samples of the current sensor from the application store, moves each
     * chart point to its new y, and recomputes the padded vertical range as in the history
     * refresh. It then relabels the x axis with the sample times and applies the change without
     * animation.
     */
    public void updateChartData()
    {
        // get last points on this page and this sensor
        int lastIndex = mainApp.dataIndexOfLastSample();

        if (MainApplication.DEBUG)
            MainApplication.debugFile.write(getClass()," updateChartData lastIndex = "+lastIndex);

        // The window ends at the newest sample; if fewer than 120 samples exist, firstIndex is
        // negative and what is returned depends on the application store.
        int firstIndex = lastIndex - numberOfChartPoints;
        float dataSample[] = mainApp.dataGetSamplesOfSensor(MainApplication.pref_chart_InUse,firstIndex,lastIndex);

        float min=Integer.MAX_VALUE;
        float max=Integer.MIN_VALUE;

        // Fill the myChart with values from MainApplication
        for ( Line line: myChartData.getLines() )
        {
            int point=0;
            for ( PointValue value: line.getValues())
            {
                // The sample array is read by point position, so it must hold at least one value
                // per chart point.
                Float newY = dataSample[point++];
                if (min > newY)
                    min = newY;

                if (max < newY)
                    max = newY;

                value.setTarget(value.getX(), newY);
            }
        }

        float dif = max-min;
        if (dif > 0)
        {
            min -= dif/10;
            max += dif/10;
        }
        else
        {
            min-=1;
            max+=1;
        }

        // The viewport is reset only when the range changes, which keeps any horizontal zoom
        // between polls with unchanged data.
        if ((chartViewportMin != min ) || ( chartViewportMax != max ))
        {
            chartViewportMin = min;
            chartViewportMax = max;
            if (MainApplication.DEBUG)
                MainApplication.debugFile.write(getClass(), "set viewport HelloChart ...\n");

            setViewportTo(min,max);
        }

        if (MainApplication.DEBUG)
            MainApplication.debugFile.write(getClass(), "set axisX HelloChart ...\n");

        // Update axisX (time in seconds)
        List<AxisValue> axisXValues = new ArrayList<>();
        // Store indexes firstIndex..lastIndex-1 map to chart x positions 0..119, each labelled
        // with minutes and seconds of that sample's time.
        for (int point = firstIndex; point < lastIndex; point++)
        {
            long thePointedTime = mainApp.dataGetTimeOfIndex(point);
            String theTime = String.format("%02d:%02d", (thePointedTime % 3600) / 60, thePointedTime % 60);
            axisXValues.add(new AxisValue(point- firstIndex).setLabel(theTime));
        }

        myChartData.getAxisXBottom().setValues(axisXValues);

        // A zero-length animation applies the new targets immediately, since this runs every 500
        // ms.
        myChartView.startDataAnimation(0);
    }

    /**
     * Sends "HIST=" followed by the given number of seconds, e.g. 300 becomes "HIST=300", unless a
     * request is already running.
     */
    public void updateHistoryData(int aShowSeconds)
    {
        if (asyncTaskNotBusy)
        {
            asyncTaskNotBusy = false;
            /* send history request to the ESP module */
            String historyTimeSec = String.valueOf(aShowSeconds);
            commandToSend = String.format("HIST=%s",historyTimeSec);
            SendCommandToESP task = new SendCommandToESP(commandToSend);

            // The thread-pool executor lets this task run in parallel with other AsyncTasks
            // instead of waiting in the serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }
}
