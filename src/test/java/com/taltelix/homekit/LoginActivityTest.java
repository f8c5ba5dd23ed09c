/*
 * Drives LoginActivity under Robolectric through its sign-in and sign-up panes and checks the
 * result intent it returns, the dialog it shows, the password toggle and keyboard hiding. Stored
 * organisations and e-mail addresses live in SignInUp.txt in MainApplication.dirMain, and the
 * chosen ones live in two static preferences. Each test starts from whatever the file and statics
 * hold, and tearDown puts them back. start() builds a fresh activity each time, and starting a new
 * activity after a sign-up is how a test sees what was stored.
 */
package com.taltelix.homekit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Captured when the test instance is built, before any test changes them, so tearDown can
     * restore both static preferences.
     */
    private final String org = MainApplication.pref_user_organisation, email = MainApplication.pref_user_email;

    @After public void tearDown() {
        // Deleting the file makes the next test start with no stored organisations or addresses;
        // signInWithStoredValues writes it and sign-up adds to it.
        new File(MainApplication.dirMain, "SignInUp.txt").delete();
        MainApplication.pref_user_organisation = org;
        MainApplication.pref_user_email = email;
    }

    /**
     * setup() runs the activity through create, start and resume, so its views exist and can be
     * clicked.
     */
    private LoginActivity start() { return Robolectric.buildActivity(LoginActivity.class).setup().get(); }

    private void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    /**
     * Reads the i-th entry of a spinner's adapter, which shows what the activity loaded from
     * SignInUp.txt.
     */
    private Object item(Activity a, int id, int i) { return ((Spinner) a.findViewById(id)).getAdapter().getItem(i); }

    @Test public void signInWithStoredValues() throws Exception {
        // The activity reads the file as two serialized lists, organisations first and e-mail
        // addresses second.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(MainApplication.dirMain, "SignInUp.txt")));
        out.writeObject(new ArrayList<>(Arrays.asList("Acme", "Org")));
        out.writeObject(new ArrayList<>(Arrays.asList("a@b.c", "x@y.z")));
        out.close();
        // The statics name the second entry of each list, so the assertions below show that the
        // spinners preselect the stored choice rather than the first item.
        MainApplication.pref_user_organisation = "Org";
        MainApplication.pref_user_email = "x@y.z";
        LoginActivity a = start();
        type(a, R.id.textSigninPassword, "pw");
        a.findViewById(R.id.btnSignin).performClick();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Seven extras in all; only the sign-in flag and its three values are checked by name.
        assertEquals(7, r.getExtras().size());
        assertTrue(r.getBooleanExtra("signingIn", false));
        assertEquals("Org", r.getStringExtra("signinOrganisation"));
        assertEquals("x@y.z", r.getStringExtra("signinEmail"));
        assertEquals("pw", r.getStringExtra("signinPassword"));
    }

    /**
     * Without SignInUp.txt the spinners hold only the placeholder, so sign-in opens a dialog
     * instead of returning a result.
     */
    @Test public void signInOnPlaceholderOffersSignUp() {
        LoginActivity a = start();
        a.findViewById(R.id.btnSignin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getResultIntent());
        // The middle dialog button closes the dialog and switches panes: afterwards the link back
        // to sign-in is visible and the sign-up link is not.
        d.findViewById(R.id.feedbackdialogMiddle).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.findViewById(R.id.tvSigninInvoker).isShown());
        assertFalse(a.findViewById(R.id.tvSignupInvoker).isShown());

        a.findViewById(R.id.btnSignin).performClick();
        d = ShadowDialog.getLatestDialog();
        // Back also closes the dialog; the main looper is idled before the check so the work
        // queued by the back press runs.
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    @Test public void signUpReturnsValuesAndNextStartOffersThem() {
        LoginActivity a = start();
        type(a, R.id.textSignupOrganisation, "Org");
        type(a, R.id.textSignupEmail, "e@x.y");
        type(a, R.id.textSignupPassword, "pw");
        a.findViewById(R.id.btnSignup).performClick();
        Intent r = shadowOf(a).getResultIntent();
        // The default is true, so the assertion fails both when the flag is missing and when it is
        // true.
        assertFalse(r.getBooleanExtra("signingIn", true));
        assertEquals("Org", r.getStringExtra("signupOrganisation"));
        assertEquals("e@x.y", r.getStringExtra("signupEmail"));
        assertEquals("pw", r.getStringExtra("signupPassword"));

        // A new activity rereads SignInUp.txt, so the values just entered appearing at index 0
        // show that sign-up stored them.
        a = start();
        assertEquals("Org", item(a, R.id.spinnerSigninOrganisation, 0));
        assertEquals("e@x.y", item(a, R.id.spinnerSigninEmail, 0));
        // neither a duplicate nor the "?" placeholder is stored
        type(a, R.id.textSignupOrganisation, "Org");
        type(a, R.id.textSignupEmail, "?");
        a.findViewById(R.id.btnSignup).performClick();
        a = start();
        // Both counts stay at 2 after the second sign-up with "Org" again and "?" as the address.
        assertEquals(2, ((Spinner) a.findViewById(R.id.spinnerSigninOrganisation)).getCount());
        assertEquals(2, ((Spinner) a.findViewById(R.id.spinnerSigninEmail)).getCount());
    }

    @Test public void showPasswordSwitchesInputType() {
        LoginActivity a = start();
        TextView password = a.findViewById(R.id.textSignupPassword);
        a.findViewById(R.id.cbSignupShowPassword).performClick();
        // The first click shows the password as plain text, and the second restores the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL, password.getInputType());
        a.findViewById(R.id.cbSignupShowPassword).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test public void tapOnPaneHidesKeyboard() {
        LoginActivity a = start();
        TextView email = a.findViewById(R.id.textSignupEmail);
        assertTrue(email.requestFocus());
        shadowOf(a).setCurrentFocus(email); // Robolectric's Activity does not look focus up
        InputMethodManager imm = a.getSystemService(InputMethodManager.class);
        imm.showSoftInput(email, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
         // Clicking the sign-up pane itself is what hides the soft keyboard.
         a.findViewById(R.id.llSignup).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
