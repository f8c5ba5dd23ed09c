/*
 * Checks that PreferencesActivity's save button writes the edited fields to settings.json, and
 * that MainApplication.getPreferencesFromMemory reads them back into its statics. The constructor
 * snapshots both the in-memory settings, as a JSONObject, and the file bytes. tearDown restores
 * the file and feeds the object back through readJSONObjectIntoSettings, so the test leaves the
 * application as it found it.
 */
package com.taltelix.homekit;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Field initializers run for each test instance before the test, so this captures the state to
     * return to.
     */
    private final JSONObject settings = app.createJSONObjectFromSettings();
    private final Path file = MainApplication.dirMain.toPath().resolve("settings.json");
    private final byte[] fileBytes;

    public PreferencesActivityTest() throws Exception { fileBytes = Files.readAllBytes(file); }

    @After public void tearDown() throws Exception {
        Files.write(file, fileBytes);
        app.readJSONObjectIntoSettings(settings);
    }

    @Test public void savedSettingsAreWrittenAndReadBack() throws Exception {
        // Kept because the text "two" typed below is not a number, and the saved ChartInUse must
        // stay at this value.
        int chart = MainApplication.pref_chart_InUse;
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.etMenuChangingTime)).setText("1500");
        ((TextView) a.findViewById(R.id.etUserName)).setText("Ann");
        ((TextView) a.findViewById(R.id.etChartInUse)).setText("two");
        ((TextView) a.findViewById(R.id.etNetworkServerAddress)).setText("http://127.0.0.1:8");
        ((CheckBox) a.findViewById(R.id.cbOledEcoOn)).setChecked(false);
        a.findViewById(R.id.btnPreferencesSave).performClick();
        // Saving closes the activity.
        assertTrue(a.isFinishing());

        JSONObject json = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
        assertEquals(1500, json.getInt("MenuChangingTime"));
        assertEquals("Ann", json.getString("UserName"));
        assertEquals(chart, json.getInt("ChartInUse"));
        assertEquals("http://127.0.0.1:8", json.getString("NetworkServerAddress"));
        assertFalse(json.getBoolean("OledEcoOn"));

        // Scrambles the statics so the values checked below can only come from the file.
        MainApplication.pref_menu_ChangingTime = 0;
        MainApplication.pref_user_name = "";
        MainApplication.networkServerAddress = "http://127.0.0.1:9";
        MainApplication.pref_oled_ecoOn = true;
        app.getPreferencesFromMemory();
        assertEquals(1500, (int) MainApplication.pref_menu_ChangingTime);
        assertEquals("Ann", MainApplication.pref_user_name);
        assertEquals("http://127.0.0.1:8", MainApplication.networkServerAddress);
        assertFalse(MainApplication.pref_oled_ecoOn);
    }
}
