/*
 * Builds the app's third page. It has a toolbar with a slide-down navigation menu whose entries
 * open login, help, preferences and tool screens, a radial menu that hands off to other pages
 * after it hides, and a demo panel where seek bars, spinners and radio buttons drive a
 * wind/barometer view, a compass and a wind graphic. onCreate looks up every view and wires its
 * listeners, then calls setupWindView, initSpinner, initSeekBars and initRadioButton, which rely
 * on the fields it filled. The activity itself listens to the seek bars, the radio group and the
 * animate button. The wind view animation is started on create, restarted whenever the trend
 * changes, stopped in onPause and started again in onResume.
 */
package com.taltelix.homekit.pages;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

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
import com.taltelix.homekit.mylib.compass.Compass;
import com.taltelix.homekit.mylib.compasssimple.CompassSimpleActivity;
import com.taltelix.homekit.mylib.guillotinemenu.GuillotineMenu;
import com.taltelix.homekit.mylib.intent.BoomIntent;
import com.taltelix.homekit.mylib.leveltool.LevelTool;
import com.taltelix.homekit.mylib.sudoku.SudokuActivity;
import com.github.pwittchen.weathericonview.WeatherIconView;
import com.taltelix.homekit.mylib.weatherview.WindCompass;
import com.taltelix.homekit.mylib.weatherview.WindView;
import com.taltelix.homekit.mylib.weatherview.enums.TrendType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PageThreeActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Request code given to startActivityForResult for the login screen and matched in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int SIGNIN_UP = 2;

    // BoomMenu
    private BoomMenuButton bmb;
    /**
     * One-based position of the last tapped radial-menu button, with 0 meaning none; onClicked and
     * onBackgroundClick write it and onBoomDidHide reads it, so it carries the choice across the
     * hide animation.
     */
    int boomButtonClickedIndex = 0;

    private MainApplication mainApp;
    WeatherIconView weatherIconView1;
    WeatherIconView weatherIconView2;
    WeatherIconView weatherIconView3;

    // WindCompass
    WindCompass mWindGraphic;
    WindView mWindView;

    // Compass
    Compass mCompass;
    SeekBar windSpeed;
    SeekBar windCompass;
    SeekBar pressureSpeed;
    SeekBar barometreSize;
    SeekBar line;

    RadioGroup radioGroup;
    RadioButton radioButtonUp;
    RadioButton radioButtonDown;
    RadioButton radioButtonNone;
    Button animateBaroMeter;

    AppCompatSpinner windUnit;
    AppCompatSpinner pressureUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagethree_activity);

        // This static field marks the current page as 3.
        MainApplication.pageActivityInUse = 3;
        // The cast throws ClassCastException unless the application object is a MainApplication;
        // the reference is kept for storing login results.
        mainApp = (MainApplication) getApplicationContext();

        // Set a Toolbar to replace the ActionBar.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title keeps the toolbar from showing a default label next to the custom
        // hamburger view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        FrameLayout root = findViewById(R.id.root);

        // GuillotineMenu
        View guillotineMenu = LayoutInflater.from(this).inflate(R.layout.guillotine_menu_activity, null);
        View openHamburger = findViewById(R.id.toolbar_hamburger);
        // Both menu-side controls are looked up on the inflated menu view, which at this point is
        // not yet attached to root, so the activity's findViewById would not reach them.
        View closeHamburger = guillotineMenu.findViewById(R.id.guillotine_hamburger);
        View swipeLayout = guillotineMenu.findViewById(R.id.menu_background);
        // addView appends the menu as the last child of the FrameLayout, so it draws over the page
        // content when opened.
        root.addView(guillotineMenu);
        // The menu starts closed, waits 250 ms before animating and moves the toolbar along with
        // it.
        new GuillotineMenu.GuillotineBuilder(guillotineMenu, openHamburger, closeHamburger, swipeLayout)
                .setStartDelay(250L)
                .setActionBarViewForAnimation(toolbar)
                .setClosedOnStart(true)
                .build();

        final LinearLayout login = findViewById(R.id.login_group);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent activity = new Intent(PageThreeActivity.this, LoginActivity.class);
            // Started for a result so onActivityResult can pick up the login data under SIGNIN_UP.
            startActivityForResult(activity, SIGNIN_UP);
            }
        });

        final LinearLayout help = findViewById(R.id.help_group);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The help path uses the default locale's country code, so a device set to a French
            // locale requests the "FR" page.
            String country = Locale.getDefault().getCountry();
            String URL = "http://www.vendor.example/app/help/" + country + "/index.html";

            Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            // NO_HISTORY drops the help screen from the back stack once the user leaves it, and
            // NEW_DOCUMENT opens it as its own document.
            final int intentFlags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT;

            helpIntent.addFlags(intentFlags);
            // With NEW_TASK plus MULTIPLE_TASK, each tap on help can open a fresh task instead of
            // reusing an existing one.
            helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            startActivity(helpIntent);
            }
        });

        final LinearLayout preferences = findViewById(R.id.preferences_group);
        preferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent preferencesActivity = new Intent(PageThreeActivity.this, PreferencesActivity.class);
            startActivity(preferencesActivity);
            }
        });

        final LinearLayout sudoku = findViewById(R.id.sudoku_group);
        sudoku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent sudokuActivity  = new Intent(PageThreeActivity.this, SudokuActivity.class);
            startActivity(sudokuActivity);
            }
        });

        final LinearLayout leveltool = findViewById(R.id.leveltool_group);
        leveltool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent levelToolActivity  = new Intent(PageThreeActivity.this, LevelTool.class);
            startActivity(levelToolActivity);
            }
        });

        final LinearLayout compasssimple = findViewById(R.id.compasssimple_group);
        compasssimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent compassActivity  = new Intent(PageThreeActivity.this, CompassSimpleActivity.class);
            startActivity(compassActivity);
            }
        });

        final LinearLayout about = findViewById(R.id.about_group);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent aboutActivity  = new Intent(PageThreeActivity.this, AboutActivity.class);
            startActivity(aboutActivity);
            }
        });

        // BoomMenu
        bmb = findViewById(R.id.bmb);
        // Ham type must match the HamButton.Builder instances added below.
        bmb.setButtonEnum(ButtonEnum.Ham);
        // The menu duration comes from the static preference. That preference must be non-null
        // before this activity starts, because it is unboxed here.
        bmb.setDuration(MainApplication.pref_menu_ChangingTime);

        // Builders are added in this order and that order sets the index passed to onClicked:
        // builder1 is index 0, builder2 index 1, builder4 index 2, and so on, so tapping the
        // builder4 button stores 3 in boomButtonClickedIndex.
        HamButton.Builder builder1 = new HamButton.Builder()
                .normalImageRes(R.drawable.menu_boom_1)
                .pieceColor(Color.WHITE)
                .normalTextRes(R.string.menu_boom_1)
                .subNormalTextRes(R.string.menu_boom_1_sub);
        bmb.addBuilder(builder1);

        HamButton.Builder builder2 = new HamButton.Builder()
                .normalImageRes(R.drawable.menu_boom_2)
                .pieceColor(Color.WHITE)
                .normalTextRes(R.string.menu_boom_2)
                .subNormalTextRes(R.string.menu_boom_2_sub);
        bmb.addBuilder(builder2);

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


        bmb.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                // Shifted by one so that 0 stays free to mean no selection; the last of the six
                // buttons stores 6.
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
                // Runs only after the hide animation finishes and passes the stored index together
                // with this page's number 3; after a background tap the index is 0.
                BoomIntent.customType(PageThreeActivity.this, boomButtonClickedIndex, 3);
            }

            @Override
            public void onBoomWillShow() {
            }

            @Override
            public void onBoomDidShow() {
            }
        });

        // WindCompass
        mWindGraphic = findViewById(R.id.detail_wind_graphic);
        // The wind graphic's colours come from resources and are set once here; seek bar changes
        // update only its speed and direction.
        mWindGraphic.setForegroundColor(getResources().getColor(R.color.blue_300));
        mWindGraphic.setBackgroundColor(getResources().getColor(R.color.blue_700));

        // Compass
        mWindView = findViewById(R.id.windview);
        mCompass = findViewById(R.id.compass);
        windSpeed = findViewById(R.id.wind_speed);
        windCompass = findViewById(R.id.wind_compass);
        pressureSpeed = findViewById(R.id.pressure);
        barometreSize = findViewById(R.id.barometr_size);
        windUnit = findViewById(R.id.wind_unit);

        radioGroup = findViewById(R.id.radio_group);
        radioButtonUp = findViewById(R.id.rv_up);
        radioButtonDown = findViewById(R.id.rv_down);
        radioButtonNone = findViewById(R.id.rv_none);
        pressureUnit = findViewById(R.id.pressure_unit);
        animateBaroMeter = findViewById(R.id.animate);
        line = findViewById(R.id.linebar);

        // WeatherIconView
        weatherIconView1 = findViewById(R.id.my_weather_icon1);
        weatherIconView2 = findViewById(R.id.my_weather_icon2);
        weatherIconView3 = findViewById(R.id.my_weather_icon3);

        // The icon glyph comes from a string resource and is drawn at size 50 in white; the
        // barometer icon below uses size 25 in yellow.
        weatherIconView2.setIconResource(getString(R.string.wi_day_cloudy_gusts));
        weatherIconView2.setIconSize(50);
        weatherIconView2.setIconColor(Color.WHITE);

        weatherIconView3.setIconResource(getString(R.string.wi_barometer));
        weatherIconView3.setIconSize(25);
        weatherIconView3.setIconColor(Color.YELLOW);


        // The order matters: setupWindView must run before initSpinner, because the spinners'
        // selection callbacks write units into mWindView, and all four calls read fields assigned
        // above.
        setupWindView();
        initSpinner();
        initSeekBars();
        initRadioButton();

    }

    private void initRadioButton() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void setupWindView() {
        // This activity handles the click, and onClick animates the barometer without checking
        // which view was tapped.
        animateBaroMeter.setOnClickListener(this);

        // Initial readings are pressure 20 in "in Hg" and wind speed 1 in " km/h" with an upward
        // trend; the spinners and seek bars then overwrite these values.
        mWindView.setPressure(20);
        mWindView.setPressureUnit("in Hg");

        mWindView.setWindSpeed(1);
        mWindView.setWindSpeedUnit(" km/h");

        mWindView.setTrendType(TrendType.UP);
        // Starts the animation here; onResume calls start again when the activity first appears.
        mWindView.start();
    }

    private void initSeekBars() {
        // All five seek bars share one listener, and onProgressChanged tells them apart by view
        // id.
        windSpeed.setOnSeekBarChangeListener(this);
        windCompass.setOnSeekBarChangeListener(this);
        pressureSpeed.setOnSeekBarChangeListener(this);
        barometreSize.setOnSeekBarChangeListener(this);
        line.setOnSeekBarChangeListener(this);
    }

    private void initSpinner() {
        List<String> windUnitList = new ArrayList<String>();
        windUnitList.add("km/h");
        windUnitList.add("ft/s");
        windUnitList.add("m/s");

        // Each adapter backs one spinner and uses a shared dropdown item layout.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.pagethree_dropdown_item, windUnitList);

        windUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The unit is read from the adapter at the chosen position, so choosing position 1
                // sets the wind unit to "ft/s".
                mWindView.setWindSpeedUnit(adapterView.getAdapter().getItem(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The listener is attached before the adapter, so any selection event raised when the
        // adapter is set still reaches the wind view.
        windUnit.setAdapter(adapter);

        List<String> pressureUnitList = new ArrayList<String>();
        pressureUnitList.add("Hg");
        pressureUnitList.add("Pa");
        pressureUnitList.add("hPa");

        ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.pagethree_dropdown_item, pressureUnitList);
        pressureUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The pressure unit gets an "in " prefix, so choosing "Pa" shows "in Pa", matching
                // the initial "in Hg" format.
                mWindView.setPressureUnit("in " + adapterView.getAdapter().getItem(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        pressureUnit.setAdapter(adapter2);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The raw progress is passed straight to each target whether or not the user moved the
        // bar. For example, progress 90 on the wind direction bar sets the compass needle and the
        // wind graphic's origin both to 90. Each case returns, and an id with no case does
        // nothing.
        switch (seekBar.getId()) {

            // Compass
            case R.id.wind_speed:
                mWindView.setWindSpeed(progress);
                // Wind speed drives two views at once, the wind view's number and the wind
                // graphic.
                mWindGraphic.setWindSpeed(progress);
            return;

            case R.id.wind_compass:
                mCompass.setNeedleDegrees(progress);
                mWindGraphic.setWindOriginDegrees(progress);
            return;

            case R.id.barometr_size:
                // The barometer and line seek bars set stroke widths, so their progress is used
                // directly as a width.
                mWindView.setBarometerStrokeWidth(progress);
            return;

            case R.id.pressure:
                mWindView.setPressure(progress);
            return;

            case R.id.linebar:
                mWindView.setLineStrokeWidth(progress);
            return;

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, int i) {

        // All three buttons are recoloured from their checked state on every change, so only the
        // checked one turns white and the rest turn blue.
        radioButtonUp.setTextColor(radioButtonUp.isChecked() ? Color.WHITE : Color.BLUE);
        radioButtonDown.setTextColor(radioButtonDown.isChecked() ? Color.WHITE : Color.BLUE);
        radioButtonNone.setTextColor(radioButtonNone.isChecked() ? Color.WHITE : Color.BLUE);

        // The group's checked id is read instead of the parameter. When the check is cleared no
        // case matches, so the trend and animation stay as they were.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rv_up:
                mWindView.setTrendType(TrendType.UP);
                // The animation restarts after each trend change so the new trend is drawn.
                mWindView.start();
            break;
            case R.id.rv_down:
                mWindView.setTrendType(TrendType.DOWN);
                mWindView.start();
            break;
            case R.id.rv_none:
                mWindView.setTrendType(TrendType.NONE);
                mWindView.start();
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the animate button is registered with this listener, so each of its taps replays
        // the barometer animation.
        mWindView.animateBaroMeter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause pairs with the start in onResume, so the animation only runs while the
        // page is in the foreground.
        mWindView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWindView.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch has a single case and no break, so other request codes fall through to the
        // end untouched.
        switch (requestCode) {

            case SIGNIN_UP:
                if (resultCode == RESULT_OK) {
                    // Only a successful login hands its data to the application object; a
                    // cancelled login changes nothing here.
                    mainApp.storeLoginResult(data);
                }
        }
    }

}
