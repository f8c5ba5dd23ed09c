/*
 * Acts as the launch gate: when the device's API level is below
 * MainApplication.applicationBuildVersion, it shows an explanation screen with device details and
 * a button that closes the activity. Otherwise it selects the start page from the user preference
 * and passes control to PageIntent.customType.
 */
package com.taltelix.homekit;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltelix.homekit.mylib.intent.PageIntent;

public class MainActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // For API below required level one shall explain to upgrade
    if (Build.VERSION.SDK_INT < MainApplication.applicationBuildVersion) {
      setContentView(R.layout.main_activity_low_android);

      TextView txtView = findViewById(R.id.main_too_old_text);
      // Only these five required levels have a message; any other value leaves the text defined in
      // the layout.
      if (MainApplication.applicationBuildVersion == Build.VERSION_CODES.KITKAT)
        txtView.setText(getString(R.string.Main_TooOld_19));
      if (MainApplication.applicationBuildVersion == Build.VERSION_CODES.KITKAT_WATCH)
        txtView.setText(getString(R.string.Main_TooOld_20));
      if (MainApplication.applicationBuildVersion == Build.VERSION_CODES.LOLLIPOP)
        txtView.setText(getString(R.string.Main_TooOld_21));
      if (MainApplication.applicationBuildVersion == Build.VERSION_CODES.LOLLIPOP_MR1)
        txtView.setText(getString(R.string.Main_TooOld_22));
      if (MainApplication.applicationBuildVersion == Build.VERSION_CODES.M)
        txtView.setText(getString(R.string.Main_TooOld_23));

      TextView versionView = findViewById(R.id.main_too_old_version);
      String txt = Build.BRAND + " " + Build.DEVICE + "\n"
                 + getString(R.string.Main_TooOld_Release) + " API level "
                 + Build.VERSION.SDK_INT + " \n" + " version " + Build.VERSION.RELEASE + "\n" + " last patch "
                 + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.SECURITY_PATCH : "?");
      versionView.setText(txt);
      Button btnAck = findViewById(R.id.main_too_old_button);
      // The acknowledge button only closes this activity.
      btnAck.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {finish(); } });
    } else {
      setContentView(R.layout.main_activity);
      // Select the start page and its transition
      MainApplication.pageActivityInUse = MainApplication.pref_user_ShowPageStart;
      PageIntent.customType(this);
    }
  }
}
