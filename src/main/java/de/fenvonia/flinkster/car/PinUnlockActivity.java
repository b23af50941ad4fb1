/*
 * Screen for entering a four-digit car PIN. Keys from the custom keyboard feed an
 * AnimatedEditNumbers field, and the confirm button appears only once all digits are typed.
 * Confirming either rejects the PIN locally or builds an ActionRequest from the PinUnlockData
 * intent extra and hands it to an ActionDialogFragment. Failed PINs arrive as PinErrorEvent on the
 * EventBus and use up tryCount, which Icepick keeps across recreation. The activity subscribes to
 * the bus in onCreate and unsubscribes in onDestroy, so events reach it only while it exists.
 */
package de.fenvonia.flinkster.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.FlinksterBaseMvpActivity;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.animation.ActivityAnimationsKt;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.bookinglist.PinErrorEvent;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.dialog.ActionDialogFragment;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.events.DismisActionDialogEvent;
import de.fenvonia.flinkster.main.animation.AnimatedEditNumbers;
import de.fenvonia.flinkster.main.custom.VectorKeyboard;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

import icepick.Icepick;
import icepick.State;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import galrofen.de.broker.model.action.ActionRequest;
import galrofen.de.broker.model.action.Attributes;

public class PinUnlockActivity extends FlinksterBaseMvpActivity {

    /**
     * Number of digits required: it sets the input field's length and is the threshold at which
     * the confirm button is shown.
     */
    int numberLimit = 4;

    AnimatedEditNumbers mPinUnLock;
    TextView retry;
    FloatingActionButton confirmButton;
    TextView forgotPin;

    /**
     * A PIN equal to this is refused with a dialog before any request is built.
     */
    String NOT_ACCEPT = "0000";

    @Inject
    CarDataService carDataService;

    @Inject
    AnalyticManager analyticManager;

    /**
     * Remaining attempts. Each PinErrorEvent lowers it by one, and at zero the screen gives up.
     */
    @State
    int tryCount = 3;

    /**
     * The tag by which the ActionDialogFragment can be found within the FragmentManager.
     */
    private static final String ACTION_DIALOG_TAG = "actionDialog";

    /**
     * Puts the data under the PIN_UNLOCK_DATA key name, which is where the confirm handler reads
     * it back. The handler calls getType on that data, so the activity needs this extra when it is
     * launched.
     */
    public static void start(Context context, PinUnlockData data) {
        Intent intent = new Intent(context, PinUnlockActivity.class);
        intent.putExtra(IntentKeys.PIN_UNLOCK_DATA.name(), data);
        ActivityAnimationsKt.startActivityWithAnimationIfPossible(context, intent);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores tryCount before anything can read it, so a recreated screen keeps the attempts
        // already used.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Fills carDataService and analyticManager; getAnalyticManager returns the injected field,
        // so injection has to run before it is called.
        BaseApp.getAppComponent().inject(this);

        setContentView(R.layout.layout_pin_unlock);

        // Needed for onEventMainThread to receive PinErrorEvent; it is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);

        mPinUnLock = findViewById(R.id.pin_unlock);

        retry = findViewById(R.id.pin_text_enter_top);

        confirmButton = findViewById(R.id.pin_unlock_confirm);
        // Starts hidden because the field is empty; the text listener shows it only at full
        // length.
        confirmButton.hide();

        confirmButton.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                // For example, typing 0000 shows the "not accepted" dialog, and no request is
                // sent.
                if (mPinUnLock.toString().equalsIgnoreCase(NOT_ACCEPT)) {
                    Dialog dialog = DialogCreator.createSimpleMessageDialog(PinUnlockActivity.this,
                            getString(R.string.unlock_password_not_accept), getString(R.string.error_dialog_title),
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    // Clearing the digits also gives the user a fresh field after
                                    // acknowledging the error.
                                    mPinUnLock.setNumbers("");
                                    return null;
                                }
                            });
                    // The dialog cannot be dismissed by back or an outside tap, so its button,
                    // which clears the entry, is the only way out.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // Read at click time from the launching intent, so the type and booking always
                    // come from the caller of start.
                    final PinUnlockData data = getIntent().getParcelableExtra(IntentKeys.PIN_UNLOCK_DATA.name());
                    final Attributes attributes = new Attributes();
                    attributes.setPIN(mPinUnLock.toString());
                    final ActionRequest openRequest = new ActionRequest();
                    // The enum name is sent as text, for example "START" for ActionType.START.
                    openRequest.setType(data.getType().name());
                    openRequest.setBookingUid(data.getBookingUid());
                    openRequest.setAttributes(attributes);

                    final ActionDialogFragment actionDialog = ActionDialogFragment.Companion.newInstance(openRequest);

                    // When the fragment runs this callback, the activity navigates home.
                    actionDialog.setCallback(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    });

                    ExtensionUtilsKt.showAllowingStateLoss(actionDialog, getSupportFragmentManager(), ACTION_DIALOG_TAG);
                }
            }
        });

        forgotPin = findViewById(R.id.forgot_pin);
        forgotPin.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                IntentStarter.startExternalBrowser(PinUnlockActivity.this, getString(R.string.customer_data_url));
            }
        });

        final KeyboardView keyboardView = findViewById(R.id.pin_unlock_view);
        // Sets the field to numberLimit digit slots, each inflated from the view_number layout.
        mPinUnLock.setInputData(numberLimit, R.layout.view_number);
        mPinUnLock.setTextChangedListener(new AnimatedEditNumbers.TextChangeListener() {
            @Override
            public void textChanged(final String pinCode) {
                // For example, with numberLimit 4, "123" hides the button and "1234" shows it.
                if (pinCode.length() < numberLimit) {
                    confirmButton.hide();
                } else {
                    confirmButton.show();
                }
            }
        });
        keyboardView.setKeyboard(new VectorKeyboard(this, R.xml.layout_station_keyboard));
        keyboardView.setPreviewEnabled(false);
        // Only onKey does anything; swipes, text input, press and release are ignored, so digits
        // enter the field solely through key codes.
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

            @Override
            public void swipeUp() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // The raw key code goes to the field, which handles both digit keys and editing
                // keys itself.
                mPinUnLock.onKeyPress(primaryCode);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes tryCount into the same bundle that onCreate later hands to
        // Icepick.restoreInstanceState.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no event is delivered to a screen being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Creates an empty presenter. */
    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return new MvpBasePresenter<>();
    }

    @Override
    protected int getTittleId() {
        return R.string.opencar_title_pin;
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PinErrorEvent event) {
        // Starting from 3: the first error leaves 2 and shows the plural label, the second leaves
        // 1 and shows the singular label, and the third reaches 0 and ends the attempts.
        tryCount--;
        if (tryCount <= 0) {
            // Asks the open action dialog to close before the final error dialog appears on top.
            EventBus.getDefault().post(new DismisActionDialogEvent());
            // show error dialog
            final Dialog dialog = DialogCreator.createOpenWebsiteDialog(PinUnlockActivity.this,
                    getResources().getString(R.string.unlock_popup_small_hint), getString(R.string.customer_data_url), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Confirming the final error dialog leaves the PIN screen by going home.
                    goHome();
                    return null;
                }
            });
            // Not cancelable, so the user has to confirm it and is sent home.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Clears the wrong PIN so the next attempt starts from an empty field.
            mPinUnLock.setNumbers("");
            // The plural format string receives the remaining count, for example 2.
            String text = tryCount == 1 ? getString(R.string.enterpin_try_label)
                    : String.format(getString(R.string.enterpin_tries_label), tryCount);
            retry.setText(text);
        }
    }

}
