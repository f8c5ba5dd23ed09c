package com.taltelix.homekit;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.taltelix.homekit.mylib.logoball.LogoBallRenderer;
import com.taltelix.homekit.mylib.utils.URLSpanNoUnderline;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends AppCompatActivity {
  /**
   * Replaces every URLSpan of the text by a URLSpanNoUnderline in the given color.
   */
  public static Spannable removeUnderlines(Spannable p_Text, int colorURL) {
    // All URLSpans over the whole text are collected into an array first, so removing and adding
    // spans inside the loop does not change what is iterated.
    URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

    for(URLSpan span:spans) {
      int start = p_Text.getSpanStart(span);
      int end = p_Text.getSpanEnd(span);
      p_Text.removeSpan(span);
      // The URL is read from the old span object after it was removed from the text, and the new
      // span goes back on the same start and end range with no flags.
      span = new URLSpanNoUnderline(span.getURL(),colorURL);
      p_Text.setSpan(span, start, end, 0);
    }
    return p_Text;
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_activity);

    // first update version and time
    String vinfo = getText(R.string.about_version) + " ?" ;
    // If the package lookup throws, vinfo keeps the "?" fallback set above.
    PackageInfo pInfo = null;
    try {
      pInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
      Date date    = new Date(pInfo.lastUpdateTime);
      SimpleDateFormat longSimpleDateFormat = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault());
      String longdate = longSimpleDateFormat.format(date);
      // For example, versionName "1.2" and versionCode 7 give "1.2.7" followed by five spaces and
      // the long update date.
      vinfo =  pInfo.versionName + "."+ pInfo.versionCode + "     " + longdate;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    TextView mVersion = findViewById(R.id.textVersion);
    mVersion.setText(vinfo);

    String URLtext = "<html> " + getResources().getString(R.string.about_url_goto)
                      + " <font color=#757b86><b><a href=\"http://www.vendor.example/\">www.vendor.example</a></b></font> </html>";
    Spannable spannedText = (Spannable) Html.fromHtml(URLtext);
    // removeUnderlines changes spannedText in place and returns that same object.
    Spannable processedText = removeUnderlines(spannedText,getResources().getColor(R.color.URL_color));
    TextView mLink = findViewById(R.id.AboutURL);
    // Without LinkMovementMethod, the link spans in the TextView would not react to taps.
    mLink.setMovementMethod(LinkMovementMethod.getInstance());
    mLink.setText(processedText);

    // Update the copyright to current year
    TextView copyright   = findViewById(R.id.textView12);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
    String year= sdf.format(new Date());  // returns string containing current year
    String message = "© 2019 - xxxx   Example Corp";
    // The first "xxxx" is replaced by the four-digit year formatted above.
    copyright.setText(message.replaceFirst("xxxx",year));

    // next start the logo ball for the about activity
    GLSurfaceView view = findViewById(R.id.glView);

    // (Re)sets the EGL configuration used to create an EGL context.
    view.setEGLConfigChooser(8 , 8, 8, 8, 16, 1);

    // GLSurfaceView needs the config chooser set before setRenderer. The arguments request 8 bits
    // each for red, green, blue and alpha, a 16-bit depth buffer and a 1-bit stencil buffer.
    view.setRenderer(new LogoBallRenderer(getApplicationContext()));
  }

}
