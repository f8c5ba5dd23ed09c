/*
 * Runs a combined sign-in and sign-up screen and hands the typed or chosen values back to the
 * caller as an activity result. onCreate reads the organisation and email lists that earlier
 * sign-ups saved to a serialized file and adds a "?" placeholder to each. It shows the lists in
 * two spinners and sets up two panels that trade 85% and 15% of the width. Sign-in goes ahead only
 * with real spinner choices; otherwise a dialog leads to the sign-up panel. Both buttons end in
 * buttonSignInup, which on sign-up rewrites the file from the same two lists before finishing.
 */
package com.taltelix.homekit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltelix.homekit.mylib.dialog.ActionsFeedBackListenersOne;
import com.taltelix.homekit.mylib.dialog.DialogFeedBackOne;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
  private LinearLayout llSignin;
  private LinearLayout llSignup;
  private TextView tvSigninInvoker;
  private TextView tvSignupInvoker;
  private Spinner spSigninOrganisation;
  private Spinner spSigninEmail;
  private TextInputEditText tiSigninPassword;
  private TextInputEditText tiSignupOrganisation;
  private TextInputEditText tiSignupEmail;
  private TextInputEditText tiSignupPassword;
  private CheckBox cbSignupShowPassword;
  private Button btnSignin;
  private Button btnSignup;

  /**
   * The spinner adapters read these lists live, and buttonSignInup changes them and writes them
   * back, so one pair of lists backs both the display and the saved file. This first ArrayList is
   * replaced in onCreate.
   */
  ArrayList<String>  OrganisationStrings = new ArrayList<>();
  ArrayList<String>  EmailStrings;
  String signinupFile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_activity);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayUseLogoEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle("");
      actionBar.setBackgroundDrawable(new ColorDrawable(Color.RED));
      actionBar.setLogo(R.drawable.logo_191128);
    }

    llSignin = findViewById(R.id.llSignin);
    // Taps on either panel go to onClick below, which only hides the soft keyboard.
    llSignin.setOnClickListener(this);
    llSignup = findViewById(R.id.llSignup);
    llSignup.setOnClickListener(this);
    tvSigninInvoker = findViewById(R.id.tvSigninInvoker);
    tvSigninInvoker.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { showSigninForm();}});
    tvSignupInvoker = findViewById(R.id.tvSignupInvoker);
    tvSignupInvoker.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { showSignupForm();}});

    // Load present information
    OrganisationStrings = new ArrayList<>();
    // Both lists start empty, so a missing or unreadable file leaves an empty list plus the
    // placeholder added below.
    EmailStrings        = new ArrayList<>();
    // Get the last entered list of emails and organisations
    signinupFile  =   MainApplication.dirMain + File.separator + "SignInUp.txt";
    try (FileInputStream fis = new FileInputStream(signinupFile)) {
      // The file holds two serialized lists, organisations first and emails second, so the read
      // order must match the write order. The file is closed on every path.
      ObjectInputStream ois = new ObjectInputStream(fis);
      OrganisationStrings = (ArrayList<String>) ois.readObject();
      EmailStrings = (ArrayList<String>) ois.readObject();
      ois.close();
    } catch (Exception ignored) { }

    // with this statement the lists are never empty
    OrganisationStrings.add("?");
    EmailStrings.add("?");

    // The debug log counts only OrganisationStrings in its summary, though the two lists may
    // differ in length.
    if (MainApplication.DEBUG) {
      MainApplication.debugFile.write(getClass(), "available " + OrganisationStrings.size() + " organisations and email Strings at LoginActivity");
      for (int nr = 0; nr < OrganisationStrings.size(); nr++)
        MainApplication.debugFile.write(getClass(), "orgStr = " + OrganisationStrings.get(nr));
      for (int nr = 0; nr < EmailStrings.size(); nr++)
        MainApplication.debugFile.write(getClass(), "EmailStr = " + EmailStrings.get(nr));
    }

    spSigninOrganisation  = findViewById(R.id.spinnerSigninOrganisation);
    spSigninOrganisation.setAdapter( new BaseAdapter() {
      @Override public int          getCount()               {return OrganisationStrings.size();}
      @Override public Object       getItem(int position)    {return OrganisationStrings.get(position);}
      // The item id is the string's hashCode, so two different entries can share an id.
      @Override public long         getItemId(int position)  {return OrganisationStrings.get(position).hashCode();}

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. The cast to TextView works because
        // android.R.layout.simple_list_item_1 has a TextView as its root.
        if (convertView == null)
          convertView = LayoutInflater.from(LoginActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText(OrganisationStrings.get(position));
        return convertView;
      }
    });
    // selected item is shown in white
    spSigninOrganisation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {((TextView) view).setTextColor(Color.WHITE);  }
      @Override public void onNothingSelected(AdapterView<?> parent) { }
    });
    // The stored organisation preference is looked up in the list with indexOf, and that position
    // is selected.
    spSigninOrganisation.setSelection(OrganisationStrings.indexOf(MainApplication.pref_user_organisation),true);

    spSigninEmail  = findViewById(R.id.spinnerSigninEmail);
    spSigninEmail.setAdapter
     ( new BaseAdapter() {
        @Override public int          getCount()               {return EmailStrings.size();}
        @Override public Object       getItem(int position)    {return EmailStrings.get(position);}
        @Override public long         getItemId(int position)  {return EmailStrings.get(position).hashCode();}
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          if (convertView == null)
            convertView = LayoutInflater.from(LoginActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
          ((TextView) convertView).setText(EmailStrings.get(position));
          return convertView;
      }
    });
    // selected item is shown in white
    spSigninEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {((TextView) view).setTextColor(Color.WHITE);  }
        @Override public void onNothingSelected(AdapterView<?> parent) { }
    });
    spSigninEmail.setSelection(EmailStrings.indexOf(MainApplication.pref_user_email),true);

    tiSigninPassword          = findViewById(R.id.textSigninPassword);

    tiSignupOrganisation      = findViewById(R.id.textSignupOrganisation);
    tiSignupEmail             = findViewById(R.id.textSignupEmail);
    tiSignupPassword          = findViewById(R.id.textSignupPassword);
    cbSignupShowPassword      = findViewById(R.id.cbSignupShowPassword);
    cbSignupShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the input type variation switches the sign-up password between plain text and
        // masked dots.
        if(isChecked) { tiSignupPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL); }
        else          { tiSignupPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); }
      }});

    btnSignin = findViewById(R.id.btnSignin);
    btnSignin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A null selection becomes "", so the check below treats it like the "?" placeholder.
        String signinOrganisation =  spSigninOrganisation.getSelectedItem() == null ? "" : spSigninOrganisation.getSelectedItem().toString();
        String signinEmail =  spSigninEmail.getSelectedItem() == null ? "" : spSigninEmail.getSelectedItem().toString();
        // An empty value or the "?" placeholder means no saved organisation or email was chosen.
        // The user is then offered sign-up instead of signing in.
        if ( signinOrganisation.equals("") || signinOrganisation.equals("?") ||
             signinEmail.equals("")  || signinEmail.equals("?")
            )
          pleaseSignupFirst();
        else    buttonSignInup(true); }  });
    btnSignup = findViewById(R.id.btnSignup);
    // Sign-up sends the typed fields without checking them here.
    btnSignup.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { buttonSignInup(false); }  });
    // The screen always opens with the sign-in panel widened.
    showSigninForm();
  }
  @Override
  public void onPause() {
    super.onPause();
  }

  private void showSigninForm() {
    PercentRelativeLayout.LayoutParams paramsLogin  = (PercentRelativeLayout.LayoutParams)llSignin.getLayoutParams();
    // The two widths add up to the full row, and requestLayout makes the changed percentage take
    // effect.
    paramsLogin.getPercentLayoutInfo().widthPercent = 0.85f;
    llSignin.requestLayout();
    PercentRelativeLayout.LayoutParams paramsSignup  = (PercentRelativeLayout.LayoutParams)llSignup.getLayoutParams();
    paramsSignup.getPercentLayoutInfo().widthPercent = 0.15f;
    llSignup.requestLayout();
    tvSignupInvoker.setVisibility(View.VISIBLE);
    tvSigninInvoker.setVisibility(View.GONE);

    Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_translate_left_to_right);
    llSignin.startAnimation(translate);
    Animation clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_rotate_left_to_right);
    btnSignin.startAnimation(clockwise);
  }

  private void showSignupForm() {
    PercentRelativeLayout.LayoutParams paramsLogin  = (PercentRelativeLayout.LayoutParams)llSignin.getLayoutParams();
    // This mirrors showSigninForm: the sign-up panel takes 0.85 of the width and the sign-in panel
    // 0.15.
    paramsLogin.getPercentLayoutInfo().widthPercent = 0.15f;
    llSignin.requestLayout();

    PercentRelativeLayout.LayoutParams paramsSignup  = (PercentRelativeLayout.LayoutParams)llSignup.getLayoutParams();
    paramsSignup.getPercentLayoutInfo().widthPercent = 0.85f;
    llSignup.requestLayout();

    tvSignupInvoker.setVisibility(View.GONE);
    tvSigninInvoker.setVisibility(View.VISIBLE);

    Animation translate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_translate_right_to_left);
    llSignup.startAnimation(translate);
    Animation clockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_rotate_right_to_left);
    btnSignup.startAnimation(clockwise);
  }

  /**
   * Both the sign-in and the sign-up values go into the result whichever button was pressed. The
   * "signingIn" flag tells the receiver which set applies.
   */
  private void buttonSignInup(boolean signinButton) {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("signingIn",signinButton);
    returnIntent.putExtra("signinOrganisation", spSigninOrganisation.getSelectedItem() == null ? "" : spSigninOrganisation.getSelectedItem().toString());
    returnIntent.putExtra("signinEmail", spSigninEmail.getSelectedItem() == null ? "" : spSigninEmail.getSelectedItem().toString());
    returnIntent.putExtra("signinPassword"   , tiSigninPassword.getText().toString());

    returnIntent.putExtra("signupOrganisation"   , tiSignupOrganisation.getText().toString());
    returnIntent.putExtra("signupEmail"       , tiSignupEmail.getText().toString());
    returnIntent.putExtra("signupPassword"   , tiSignupPassword.getText().toString());

    // Only sign-up changes the saved lists; sign-in leaves the file as it was.
    if (!signinButton) {
      // Remember the typed organisation and email for the next sign-in. The contains checks run
      // while "?" is still listed, so neither a duplicate nor the placeholder is added.
      if (!OrganisationStrings.contains(tiSignupOrganisation.getText().toString())) OrganisationStrings.add(tiSignupOrganisation.getText().toString());
      if (!EmailStrings.contains(tiSignupEmail.getText().toString())) EmailStrings.add(tiSignupEmail.getText().toString());
      // remove drops only the first "?", which is the single placeholder added in onCreate. The
      // file therefore keeps only real entries, and onCreate adds the placeholder again.
      OrganisationStrings.remove("?");
      EmailStrings.remove("?");
      try {
        // Same order as read in onCreate: organisations first, emails second.
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(signinupFile));
        oos.writeObject(OrganisationStrings);
        oos.writeObject(EmailStrings);
        oos.close();
      } catch (Exception ignored) { }
    }

    // The result is always RESULT_OK, and finish closes the screen right after it is set.
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  private void pleaseSignupFirst() {
    new DialogFeedBackOne(this)
      .setBackgroundDrawable(R.drawable.feedbackdialog_background)
      .setIcon(R.drawable.feedbackdialog_ic_question)
      .setIconColor(R.color.colorAccent)
      .setTitle(R.string.login_signin_dialog_title)
      .setDescription(R.string.login_signin_dialog_description)
      .setQuestion(R.string.login_signin_dialog_question)
      .setMiddleFeedbackText(R.string.login_signup)
      .setMiddleFeedbackIcon(R.drawable.feedbackdialog_ic_accept)
      .setOnReviewClickListener(new ActionsFeedBackListenersOne() {
        // The dialog's single action closes the dialog and widens the sign-up panel.
        @Override public void onMiddleFeedback(DialogFeedBackOne dialog) {
          dialog.dismiss();
          showSignupForm();
        }
        @Override public void onCancelListener(final DialogInterface dialog) {
          dialog.dismiss();
        }
      })
      .show();
  }

  @Override
  public void onClick(View v) {
    // The keyboard is closed using the focused view's window token. Nothing happens when no view
    // has focus.
    if (v.getId() == R.id.llSignin || v.getId() == R.id.llSignup) {
      InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      View focus = getCurrentFocus();
      if (focus != null)
        methodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }}
  }
