package com.taltelix.homekit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.taltelix.homekit.mylib.logoball.LogoBallRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test public void showsVersionLinkCopyrightAndLogoBall() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PackageInfo p = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
        // The expected date is built from the same package info, so the check does not depend on
        // when the package was installed.
        String date = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(new Date(p.lastUpdateTime));
        assertEquals("1.0.1     " + date, ((TextView) a.findViewById(R.id.textVersion)).getText().toString());

        TextView link = a.findViewById(R.id.AboutURL);
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(1, spans.length);
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(a.getColor(R.color.URL_color), paint.getColor());
        // Clicking the span fires an intent, which Robolectric records instead of launching;
        // getNextStartedActivity reads it back.
        spans[0].onClick(link);
        assertEquals("http://www.vendor.example/", shadowOf(a).getNextStartedActivity().getDataString());

        assertEquals("© 2019 - " + Calendar.getInstance().get(Calendar.YEAR) + "   Example Corp",
                ((TextView) a.findViewById(R.id.textView12)).getText().toString());
        // mRenderer is the GLSurfaceView's private field, read here by reflection.
        assertTrue(ReflectionHelpers.getField(a.findViewById(R.id.glView), "mRenderer") instanceof LogoBallRenderer);
    }
}
