/*
 * Login screen that collects a card or customer number and a password, saves them through
 * DataManager and starts a server login via the application, then waits for the result broadcast.
 * The form and the progress indicator replace each other: showProgress hides the form, and
 * showLogin shows it and hides progress. A broadcast receiver is created once and registered only
 * between onResume and onPause. It turns the result code into success or an error message and
 * reports the outcome to the hosting activity if that activity implements ILoginActivity, passing
 * the FRAGMENT_KEY argument back. Arguments can also request an immediate server login without
 * showing the form.
 */
package de.fenvonia.flinkster.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import android.view.Menu;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.ILoginActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import org.ksoap2.SoapFault;

public class LoginFragment extends FlinksterBaseFragment {

  /**
   * Argument key for the request type. REQUEST_SERVER_LOGIN starts a login with the stored data at
   * once; any other value, or no arguments at all, shows the form.
   */
  public static final String REQUEST_KEY = "login request key";
  public static final int REQUEST_USER_LOGIN = 1;
  public static final int REQUEST_SERVER_LOGIN = 2;

  /**
   * Argument key for a string handed back unchanged to the activity in loginSucessful or
   * loginFailed.
   */
  public static final String FRAGMENT_KEY = "fragment key";

  EditText cardNrView;
  EditText customerNrView;
  EditText passwordView;

  protected Button loginButton;

  private View loginLayout;

  TextView finePrintView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_login, container, false);

    loginLayout = rootView.findViewById(R.id.login_layout);
    customerNrView = (EditText) rootView.findViewById(R.id.text_customer_nr);
    cardNrView = (EditText) rootView.findViewById(R.id.text_card_nr);
    passwordView = (EditText) rootView.findViewById(R.id.text_password);

    loginButton = (Button) rootView.findViewById(R.id.button_login);

    finePrintView = (TextView) rootView.findViewById(R.id.text_fine_print);
    
    String finePrint = getActivity().getString(R.string.fine_print);
    
    // Empty fine print hides the view entirely. Newlines become spaces before HTML parsing, and
    // the link movement method, set last, is the one in effect, so links in the text can be
    // tapped.
    if (finePrint != null && finePrint.length() > 0) {
    	finePrint = finePrint.replace('\n', ' ');
    	finePrintView.setMovementMethod(new ScrollingMovementMethod());
    	finePrintView.setText(Html.fromHtml(finePrint));
    	finePrintView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    else
    	finePrintView.setVisibility(View.GONE);

    setupCallbacks();

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Also called from onPostSetupCreate; the null guard inside means only the first call builds a
    // receiver.
    createLoginReceiver();

    setHasOptionsMenu(true);
  }

  @Override
  public void onPostSetupCreate(Bundle savedInstanceState) {
    super.onPostSetupCreate(savedInstanceState);

    // Fields are filled from stored login data first, so both an automatic login and the form
    // start from what was saved.
    setupFromPrefs();
    
    createLoginReceiver();

    
    // Only REQUEST_SERVER_LOGIN skips the form; its result later arrives through the login
    // receiver.
    if (getArguments() != null) {
        if (getArguments().getInt(REQUEST_KEY) == REQUEST_SERVER_LOGIN) {
        	 showProgress();
        	 getFlinksterApplication().tryServerLogin();
        }
        else
        {
        	showLogin();
        	
        	
        }
      } 
    else
    	showLogin();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Each item is checked for null before use. Search and refresh are hidden and the try item is
    // shown on this screen.
    if (menu.findItem(R.id.menu_search) != null)
      menu.findItem(R.id.menu_search).setVisible(false);
    if (menu.findItem(R.id.menu_refresh) != null)
      menu.findItem(R.id.menu_refresh).setVisible(false);
    if (menu.findItem(R.id.menu_try) != null)
      menu.findItem(R.id.menu_try).setVisible(true);
  }

  @Override
  public void onResume() {

    // Paired with unregistering in onPause, so login results sent while paused are not received
    // here.
    registerLoginReceiver();

    super.onResume();
  }

  @Override
  public void onPause() {

    if (loginReceiver != null)
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
          loginReceiver);

    super.onPause();
  }

  @Override
  protected void showProgress() {
    loginLayout.setVisibility(View.GONE);
    super.showProgress();
  }

  private void showLogin() {
    loginLayout.setVisibility(View.VISIBLE);
    hideProgress();
  }

  /**
   * Saves the three field values, then reloads the fields from storage so they show exactly what
   * DataManager kept.
   */
  protected void updateLoginData() {

    String newCardNr = cardNrView.getText().toString();
    String newCustomerNr = customerNrView.getText().toString();
    String newPassword = passwordView.getText().toString();

    DataManager.EnsureCurrent(getActivity()).storeLoginData(newCardNr,
        newCustomerNr, newPassword, true);
    setupFromPrefs();
  }

  /**
   * The button needs a password plus at least one of customer or card number. Example: customer
   * empty, card 123 and password set enables it; clearing the password disables it again.
   */
  private void quickLoginStateCheck() {

    if ((customerNrView.getText().toString().length() == 0 && cardNrView
        .getText().toString().length() == 0)
        || passwordView.getText().toString().length() == 0) {
      loginButton.setEnabled(false);
    } else {
      loginButton.setEnabled(true);
    }
  }

  /**
   * Same sequence as the login button, except the keyboard is hidden by the password editor action
   * before this is called.
   */
  protected void inputFinished() {
    updateLoginData();

    showProgress();
    getFlinksterApplication().tryServerLogin();
  }

  protected void setupFromPrefs() {
    cardNrView.setText(DataManager.EnsureCurrent(getActivity()).getCardNr());
    customerNrView.setText(DataManager.EnsureCurrent(getActivity())
        .getCustomerNr());
    passwordView
        .setText(DataManager.EnsureCurrent(getActivity()).getSPassword());
  }

  protected void setupCallbacks() {

    // Any editor action in a number field moves focus to the password and is consumed by returning
    // true.
    cardNrView.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        passwordView.requestFocus();
        return true;
      }

    });

    customerNrView.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        passwordView.requestFocus();
        return true;
      }

    });

    // Any editor action on the password, not only done, hides the keyboard and starts the login.
    passwordView.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getActivity()
            .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
        inputFinished();
        return true;
      }

    });

    // One watcher shared by all three fields rechecks the button state after every edit, including
    // the setText calls in setupFromPrefs.
    TextWatcher textWatcher = new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        quickLoginStateCheck();
      }
    };

    cardNrView.addTextChangedListener(textWatcher);
    customerNrView.addTextChangedListener(textWatcher);
    passwordView.addTextChangedListener(textWatcher);

    loginButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Saved before showing progress and calling tryServerLogin, so the stored data matches
        // what was just typed.
        updateLoginData();
        hideKeyboard();

        showProgress();
        getFlinksterApplication().tryServerLogin();
      }
    });
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getActivity()
        .getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
  }

  private BroadcastReceiver loginReceiver;

  private void registerLoginReceiver() {
    if (loginReceiver != null) {
      IntentFilter filter = new IntentFilter(
          HAL2ServiceHelper.INTENT_RESULT_LOGIN);
      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
          loginReceiver, filter);
    }
  }

  private void createLoginReceiver() {
    if (loginReceiver == null) {
      loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

          // A missing extra reads as -1 and is handled like the other request errors.
          int resultCode = intent.getIntExtra("RESULT_CODE", -1);
          TraceLog.Log("hal", "login result code " + resultCode);

          switch (resultCode) {
            // Success returns early, so loginFailed below is not called.
            case 0:
              TraceLog.Log("login", "successful");
              if (getActivity() instanceof ILoginActivity) {
            	  if (getArguments() != null)
            		  ((ILoginActivity) getActivity()).loginSucessful(getArguments().getString(FRAGMENT_KEY));
            	  else
            		  ((ILoginActivity) getActivity()).loginSucessful(null);
              }
              return;
            case -4:
            case -2:
              // These codes carry a SoapFault in the result bundle, which is passed to the
              // application to show.
              Bundle bundle = intent.getBundleExtra(HAL2ServiceHelper.RESULT);
              SoapFault soap = (SoapFault) bundle
                  .getSerializable(HAL2ServiceHelper.RESULT_ERROR);

              showLogin();
              getFlinksterApplication().indicateSOAPError(soap);
              break;

            case -3:
            case -1:
              showLogin();
              getFlinksterApplication().indicateErrorMessage(
                  getString(R.string.error_request));
              break;
              
            case -6:
                TraceLog.Log("hal", "request error");
                showLogin();
                getFlinksterApplication().indicateErrorMessage(
                    getString(R.string.error_server_overload));
                break;
          }
          
          // Every non-zero code reaches this call, including codes no case matches; for those, the
          // form's visibility is left unchanged and no message appears.
          if (getActivity() instanceof ILoginActivity) {
        	  if (getArguments() != null)
        		  ((ILoginActivity) getActivity()).loginFailed(getArguments().getString(FRAGMENT_KEY));
        	  else
        		  ((ILoginActivity) getActivity()).loginFailed(null);
          }
        }
      };
    }
  }

}
