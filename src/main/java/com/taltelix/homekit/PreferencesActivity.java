/*
 * Edits the app-wide settings held in static fields of MainApplication. onCreate binds one view
 * per setting and fills each from its field, turning numbers into text. The Save button runs
 * save(), which reads every view back into the same fields, parsing number fields through numberOf
 * so that bad input keeps the old value. It then asks the application object to write the settings
 * out and closes the screen. The fields are only assigned in save(), so leaving the screen without
 * pressing Save drops the edits.
 */
package com.taltelix.homekit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Shows one field for each setting that MainApplication keeps in settings.json. Save puts the
 * values into MainApplication's fields, writes the file and closes the screen.
 */
public class PreferencesActivity extends AppCompatActivity {

    private EditText etMenuChangingTime;
    private CheckBox cbOledEcoOn;
    private EditText etOledEcoTime;
    private EditText etUserName;
    private EditText etUserStyle;
    private EditText etUserEmail;
    private EditText etUserPassword;
    private EditText etUserOrganisation;
    private EditText etUserLanguage;
    private EditText etShowPageStart;
    private EditText etChartInUse;
    private EditText etNetworkServerAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_activity);

        // The ids must match views in preferences_activity, and setContentView has to run first,
        // or findViewById finds none of them.
        etMenuChangingTime     = findViewById(R.id.etMenuChangingTime);
        cbOledEcoOn            = findViewById(R.id.cbOledEcoOn);
        etOledEcoTime          = findViewById(R.id.etOledEcoTime);
        etUserName             = findViewById(R.id.etUserName);
        etUserStyle            = findViewById(R.id.etUserStyle);
        etUserEmail            = findViewById(R.id.etUserEmail);
        etUserPassword         = findViewById(R.id.etUserPassword);
        etUserOrganisation     = findViewById(R.id.etUserOrganisation);
        etUserLanguage         = findViewById(R.id.etUserLanguage);
        etShowPageStart        = findViewById(R.id.etShowPageStart);
        etChartInUse           = findViewById(R.id.etChartInUse);
        etNetworkServerAddress = findViewById(R.id.etNetworkServerAddress);

        // Number settings are shown as their decimal text, so 30 appears as "30" and numberOf can
        // parse it back unchanged on save.
        etMenuChangingTime.setText(String.valueOf(MainApplication.pref_menu_ChangingTime));
        cbOledEcoOn.setChecked(MainApplication.pref_oled_ecoOn);
        etOledEcoTime.setText(String.valueOf(MainApplication.pref_oled_ecoTime));
        etUserName.setText(MainApplication.pref_user_name);
        etUserStyle.setText(String.valueOf(MainApplication.pref_user_style));
        etUserEmail.setText(MainApplication.pref_user_email);
        etUserPassword.setText(MainApplication.pref_user_password);
        etUserOrganisation.setText(MainApplication.pref_user_organisation);
        etUserLanguage.setText(MainApplication.pref_user_language);
        etShowPageStart.setText(String.valueOf(MainApplication.pref_user_ShowPageStart));
        etChartInUse.setText(String.valueOf(MainApplication.pref_chart_InUse));
        etNetworkServerAddress.setText(MainApplication.networkServerAddress);

        // A click on this button is the only path into save().
        findViewById(R.id.btnPreferencesSave).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { save(); }
        });
    }

    /**
     * Every field is assigned before the write is called, so the write sees the edited values.
     * Text settings are stored as typed, without trimming, and an emptied field is stored as an
     * empty string.
     */
    private void save() {
        // Each number passes its current value as the fallback. Typing "abc" or leaving the field
        // empty keeps the old value, while " 45 " is trimmed and stored as 45.
        MainApplication.pref_menu_ChangingTime  = numberOf(etMenuChangingTime, MainApplication.pref_menu_ChangingTime);
        MainApplication.pref_oled_ecoOn         = cbOledEcoOn.isChecked();
        MainApplication.pref_oled_ecoTime       = numberOf(etOledEcoTime, MainApplication.pref_oled_ecoTime);
        MainApplication.pref_user_name          = etUserName.getText().toString();
        MainApplication.pref_user_style         = numberOf(etUserStyle, MainApplication.pref_user_style);
        MainApplication.pref_user_email         = etUserEmail.getText().toString();
        MainApplication.pref_user_password      = etUserPassword.getText().toString();
        MainApplication.pref_user_organisation  = etUserOrganisation.getText().toString();
        MainApplication.pref_user_language      = etUserLanguage.getText().toString();
        MainApplication.pref_user_ShowPageStart = numberOf(etShowPageStart, MainApplication.pref_user_ShowPageStart);
        MainApplication.pref_chart_InUse        = numberOf(etChartInUse, MainApplication.pref_chart_InUse);
        MainApplication.networkServerAddress    = etNetworkServerAddress.getText().toString();

        ((MainApplication) getApplication()).writePreferencesToMemory();
        // finish() runs after the write call returns, so the screen closes only once the settings
        // have been handed to the application.
        finish();
    }

    /**
     * A field that does not parse as a whole number keeps the old value.
     */
    private Integer numberOf(EditText field, Integer oldValue) {
        // parseInt accepts a leading sign, so "-5" is stored as -5. Text beyond the int range,
        // such as "9999999999", throws and keeps the old value.
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return oldValue;
        }
    }
}
