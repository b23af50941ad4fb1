/*
 * Collects login details and drives AccountManager.login, reacting to the LoginCompletionEvent it
 * receives from the EventBus between onCreate and onDestroy. Typing re-checks whether the login
 * button may be enabled; the button or Done on the password field hides the keyboard, shows a
 * progress dialog and starts the login. Showing the dialog also schedules a 45 second timeout that
 * reports an error, and hiding it cancels that timeout, so the two must stay paired. On success,
 * two flags choose between starting the main screen, finishing, or both.
 */
package de.fenvonia.flinkster.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.dialog.ResetPasswordDialogFragment;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lets the user enter customer number or card number and password to log in.
 *
 * @see LoginCompletionEvent
 */
public class LoginActivity extends BaseActivity {

    @Inject
    AccountManager accountManager;
    @Inject
    AnalyticManager analyticManager;
    @Inject
    AppMode appMode;

    private EditText cardNrView;
    private EditText customerNrView;
    private EditText passwordView;
    private EditText accountnameView;
    private Button loginButton;
    private Button forgotPasswordButton;
    private View registerButton;

    private Handler handler;
    /**
     * Set from the hasCallingActivity extra; on success the activity then only finishes, returning
     * to its caller.
     */
    private boolean toBeFinished = false;
    /**
     * Set when the form is pre-filled from a stored account; on success it takes precedence over
     * toBeFinished.
     */
    private boolean toBeFinishedAndStartMain = false;
    private boolean hasFailedLogin = false; // used for visuals in login process
    // for timeout
    private Runnable runnable = null;

    /**
     * Only updates toBeFinished; the form and the other flags stay as onCreate left them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("hasCallingActivity")) {
            toBeFinished = extras.getBoolean("hasCallingActivity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApp.getAppComponent().inject(this);

        // Registered before the views are built, so a completion event arriving any time before
        // onDestroy reaches onEventMainThread.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_login);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("hasCallingActivity")) {
            toBeFinished = extras.getBoolean("hasCallingActivity");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_login);
        }
        // Created on the thread running onCreate; it schedules and cancels the login timeout.
        this.handler = new Handler();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * sets up views and texts
     */
    private void setupViews() {
        this.customerNrView = (EditText) findViewById(R.id.text_customer_nr);
        this.cardNrView = (EditText) findViewById(R.id.text_card_nr);
        this.passwordView = (EditText) findViewById(R.id.text_password);
        this.accountnameView = (EditText) findViewById(R.id.account_name);
        this.loginButton = (Button) findViewById(R.id.button_login);
        this.forgotPasswordButton = (Button) findViewById(R.id.button_open_reset_password_dialog);
        TextView finePrintView = (TextView) findViewById(R.id.text_fine_print);
        View testerMessage = findViewById(R.id.test_mode_title);
        this.registerButton = findViewById(R.id.button_register);

        if (appMode.isTestMode()) {
            testerMessage.setVisibility(View.VISIBLE);
        }

        // The register button is shown only when register_url is non-empty, which also keeps its
        // browser launch from getting an empty address.
        if (!TextUtils.isEmpty(getString(R.string.register_url))) {
            registerButton.setVisibility(View.VISIBLE);
        }

        // fine print is HTML; line breaks are replaced by spaces
        String finePrint = getString(R.string.fine_print);
        if (!TextUtils.isEmpty(finePrint)) {
            finePrint = finePrint.replace('\n', ' ');
            // The LinkMovementMethod set two lines below replaces this one, so links in the fine
            // print are clickable.
            finePrintView.setMovementMethod(new ScrollingMovementMethod());
            finePrintView.setText(Html.fromHtml(finePrint));
            finePrintView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            finePrintView.setVisibility(View.GONE);
        }

        // Callbacks are attached before the pre-fill, so its setText calls run the watcher and
        // enable the login button for a complete stored account.
        setupCallbacks();
        setPreliminaryUserData();

        boolean loginCardEnable = getResources().getBoolean(R.bool.login_card_enable);
        View loginCardField = findViewById(R.id.login_card_input);
        loginCardField.setVisibility(loginCardEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without the try-out flag no menu is inflated, so menu_try cannot be selected.
        if (getResources().getBoolean(R.bool.try_out_mode_enable)) {
            getMenuInflater().inflate(R.menu.menu_login, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Try-out skips the login: the try-out account becomes current, TRY_OUT is set as result
        // and the main screen starts.
        if (item.getItemId() == R.id.menu_try) {
            accountManager.switchToTryOutAccount();
            setResult(ResultCode.TRY_OUT.ordinal());
            IntentStarter.startMainActivity(this);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticManager.sendScreen(this, "login");
    }

    @Override
    public void onBackPressed() {
        Account currentAccount = accountManager.getCurrent();
        // FIRST_LAUNCH is reported unless the current account is the try-out one, in which case no
        // result is set here.
        if (currentAccount == null || !currentAccount.isTryOutAccount()) {
            setResult(ResultCode.FIRST_LAUNCH.ordinal());
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Reads the input of the user and executes the login
     */
    private void inputFinished() {
        // Numbers are trimmed and blank ones become null; password and account name are passed
        // exactly as typed.
        String cardNr = cardNrView.getText().toString().trim();
        String customerNr = customerNrView.getText().toString().trim();
        String password = passwordView.getText().toString();
        String accountname = accountnameView.getText().toString();

        cardNr = "".equals(cardNr) ? null : cardNr;
        customerNr = "".equals(customerNr) ? null : customerNr;
        // The dialog, and with it the timeout, is shown before the request starts.
        showProgressDialog(R.string.login_dialog_title);
        login(new Account(customerNr, cardNr, true, password, accountname));
    }

    private void setPreliminaryUserData() {
        Account preliminaryValue = accountManager.getCurrent();
        boolean addAccount = getIntent().getBooleanExtra(IntentKeys.FLAG_ADD_ACCOUNT.name(), false);
        boolean waitLogin = getIntent().getBooleanExtra(IntentKeys.FLAG_WAIT_LOGIN.name(), false);

        // Stress-test builds force test mode, fill fixed credentials from resources and lock the
        // fields, without setting either finish flag.
        if (getResources().getBoolean(R.bool.stress_test_flavor)) {
            appMode.changeAppModeAndConcierge(AppMode.Mode.TEST_MODE, preliminaryValue);
            customerNrView.setText(getString(R.string.stresstest_user));
            passwordView.setText(getString(R.string.stresstest_pwd));
            cardNrView.setFocusable(false);
            customerNrView.setFocusable(false);
            passwordView.setFocusable(false);
        } else if (preliminaryValue != null && !preliminaryValue.isUserInputRequired() && !addAccount) {
        	toBeFinishedAndStartMain = true;
            customerNrView.setText(preliminaryValue.getCustomerNr());
            cardNrView.setText(preliminaryValue.getCardNr());
            passwordView.setText(preliminaryValue.getClearPassword());
            accountnameView.setText(preliminaryValue.getAccountName());

            // With FLAG_WAIT_LOGIN the account name and number fields are locked and the dialog,
            // with its timeout, is shown while a completion event is awaited; no login is started
            // here.
            if (waitLogin && !hasFailedLogin) {
                accountnameView.setFocusable(false);
                cardNrView.setFocusable(false);
                customerNrView.setFocusable(false);
                showProgressDialog(R.string.login_dialog_title);
            }
        }
    }

    /**
     * Setup check the login form, request focus for next view when pushing enter
     * and execution of the login
     */
    private void setupCallbacks() {
        this.cardNrView.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // rerouting enter button of keyboard to focus next EditText
                passwordView.requestFocus();
                return true;
            }
        });

        this.customerNrView.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // rerouting enter button of keyboard to focus next EditText
                passwordView.requestFocus();
                return true;
            }
        });

        this.passwordView.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts either the IME Done action or a hardware Enter key-down, and returns
                // true in every case so the event is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    inputFinished();
                }
                return true;
            }
        });

        // Attached to the number and password fields only, so the account name never affects the
        // button.
        TextWatcher fieldFilledWatch = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                quickLoginStateCheck();
            }
        };

        this.cardNrView.addTextChangedListener(fieldFilledWatch);
        this.customerNrView.addTextChangedListener(fieldFilledWatch);
        this.passwordView.addTextChangedListener(fieldFilledWatch);

        this.loginButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                hideKeyboard();
                inputFinished();
            }
        });

        forgotPasswordButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
            	showResetPasswordDialog();
            }
        });

        registerButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                IntentStarter.startExternalBrowser(
                        v.getContext(), getString(R.string.register_url));
            }
        });
    }

    private void showResetPasswordDialog() {
        ResetPasswordDialogFragment fragment = new ResetPasswordDialogFragment();
        ExtensionUtilsKt.showAllowingStateLoss(fragment, getSupportFragmentManager(), "resetPasswordDialog");
    }

    /**
     * Enables the login button if the customer or card number field is filled
     * and the password field is filled, else disables it.
     */
    private void quickLoginStateCheck() {
        // Needs a password plus at least one number: customer empty, card 123 and a password
        // enables the button, while both numbers empty disables it whatever the password. Lengths
        // are untrimmed, so spaces count as filled.
        if ((customerNrView.getText().toString().length() == 0 &&
                cardNrView.getText().toString().length() == 0) ||
                passwordView.getText().toString().length() == 0) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * hide keyboard from view
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
    }

    private void login(Account account) {
        // Reset for each attempt; a failure event or the timeout sets it again.
        hasFailedLogin = false;
        accountManager.login(account);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginCompletionEvent event) {
        // Hiding the dialog first cancels the pending timeout, so it cannot report an error after
        // this event.
        hideProgressDialog();
        if (event instanceof LoginCompletionEvent.LoginSuccessEvent) {
            setResult(ResultCode.SUCCESS.ordinal());

            // A pre-filled stored account starts the main screen and finishes; a calling activity
            // only finishes; otherwise the main screen starts and this activity stays.
            if (toBeFinishedAndStartMain) {
                IntentStarter.startMainActivity(this);
                finish();
            } else if (toBeFinished) {
            	finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                IntentStarter.startMainActivity(this);
            }
        } else {
            // Every event other than LoginSuccessEvent counts as a failure.
            hasFailedLogin = true;
            showLoginFailDialog();
        }
    }

    private void showLoginFailDialog() {
        Dialog dialog = DialogCreator.createLoginFailDialog(this, new Function0() {
            @Override
            public Object invoke() {
                showResetPasswordDialog();
                return null;
            }
        });
        // Not cancelable, so the user has to choose one of its actions.
        dialog.setCancelable(false);

        dialog.show();
    }

	@Override
	public void hideProgressDialog() {
		// Removes the timeout only when one is pending, so this can be called without a shown
		// dialog.
		if (runnable != null) {
			// Remove the scheduled timeout
			handler.removeCallbacks(runnable);
			runnable = null;
		}

		super.hideProgressDialog();
	}

	@Override
	public void showProgressDialog(int title) {
		// On expiry the runnable clears its own field so hideProgressDialog does not try to remove
		// it, marks the login failed and reports a timeout error.
		runnable = new Runnable() {
            @Override
            public void run() {
                runnable = null;
                hasFailedLogin = true;
                hideProgressDialog();
                handleError(new ApingError(getString(R.string.error_request_timeout)));
            }
        };

		// timeout after 45 seconds
		handler.postDelayed(runnable, 45000L);

		super.showProgressDialog(title);
	}

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }
}
