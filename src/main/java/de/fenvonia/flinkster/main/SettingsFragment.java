/*
 * Shows the app settings screen and keeps its controls in step with the stored settings.
 * onCreateView finds the views. onActivityCreated then builds the duration and backdrop spinners,
 * loads current values from the data manager and attaches the switch and icon listeners. onResume
 * refreshes the version label and attaches the API radio group listener, and onPause removes that
 * listener again. Picking the other API opens a confirm dialog, whose ApiChangeDialogListener
 * either switches the app mode, stores the choice and starts login again, or puts the earlier
 * radio button back.
 */
package de.fenvonia.flinkster.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.constants.PrefKeys;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.events.rxbus.SearchDurationEditedBus;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.utils.OnMultipleFastClicksListener;
import de.melbevan.carsharing.R;

public class SettingsFragment extends MainFragment {

    /**
     * Package-visible so SettingsFragment_MembersInjector can assign it; the same holds for the
     * next five fields.
     */
    DataManager dataManager;

    AnalyticManager analyticManager;

    AppMode appMode;

    AccountManager accountManager;

    SharedPreferences preferences;

    CarDataService carDataService;

    private TextView versionView;
    private View rootView;
    private RadioGroup apiChoices;
    private RadioButton apiTestButton;
    private RadioButton apiLiveButton;

    private ImageView icLauncherIcon;

    /**
     * Null unless conciergeEnabled is true, and every use checks for null.
     */
    private Switch notificationCheck;
    /**
     * Null unless analytics are available; its uses are null-checked in the same way.
     */
    private Switch usageDataCheck;
    private Spinner durationSpinner;
    private Spinner backdropSpinner;

    /**
     * Spinner values by position, matching the default_duration_labels entries; stored durations
     * are these values times 60.
     */
    private int[] durationValues;


    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        super();
        // Injection runs at construction, before any lifecycle callback, because onCreateView
        // already reads analyticManager, preferences and appMode.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        icLauncherIcon = (ImageView) rootView.findViewById(R.id.ic_launcher_icon);

        apiChoices = (RadioGroup) rootView.findViewById(R.id.api_choices);
        // The switch is only bound when the flag is set; otherwise the field stays null and
        // setupFromPrefs and setupCallbacks skip it.
        if (getResources().getBoolean(R.bool.conciergeEnabled)) {
            notificationCheck = (Switch) rootView.findViewById(R.id.check_notifications);
        }

        View usageSection = rootView.findViewById(R.id.check_usage_data_section);

        if (analyticManager.isAnalyticAvailable()) {
            usageSection.setVisibility(View.VISIBLE);
            usageDataCheck = (Switch) rootView.findViewById(R.id.check_usage_data);
        }

        // A stored choice, which is written when a switch is confirmed, keeps the normally hidden
        // radio group visible.
        if (preferences.getString(PrefKeys.APP_MODE_CHOICE, null) != null) {
            apiChoices.setVisibility(View.VISIBLE);
        }

        versionView = (TextView) rootView.findViewById(R.id.text_version);

        apiTestButton = (RadioButton) rootView.findViewById(R.id.api_test);
        apiLiveButton = (RadioButton) rootView.findViewById(R.id.api_live);

        // These buttons are checked before the radio group listener is attached in onResume, so no
        // confirm dialog opens here.
        if (appMode.isTestMode()) {
            apiTestButton.setChecked(true);
        } else {
            apiLiveButton.setChecked(true);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupDuration and setupBackdrop must run before setupFromPrefs, which selects items in
        // the spinners they create.
        setHasOptionsMenu(true);
        setupDuration();
        setupBackdrop();
        setupFromPrefs();
        setupCallbacks();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupVersion();
        setupApiChoice();
        analyticManager.sendScreen(getActivity(), "settings");
    }

    @Override
    public void onPause() {
        // Detached so that re-checking the buttons in setupVersion on the next resume does not
        // fire it; onResume attaches it again after setupVersion.
        apiChoices.setOnCheckedChangeListener(null);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu so no options from other screens appear while settings are shown.
        menu.clear();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the stored values each time the fragment becomes visible again.
        if (!hidden) {
            setupFromPrefs();
        }
    }

    private void setupFromPrefs() {
        if (notificationCheck != null) {
            notificationCheck.setChecked(dataManager.notifications());
        }
        if (usageDataCheck != null) {
            usageDataCheck.setChecked(dataManager.isUsageDataEnabled());
        }

        // The stored duration is divided by 60 and looked up; for example 7200 gives 120, which
        // selects that entry's index if it is listed, and an unlisted value leaves the spinner
        // unchanged.
        int durationIndex = getIndexOf(dataManager.getDuration() / 60, durationValues);
        if (durationIndex != -1) {
            durationSpinner.setSelection(durationIndex);
        }

        // Position 1 is the hybrid map, and any other stored type selects position 0.
        if (dataManager.getBackdropMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            backdropSpinner.setSelection(1);
        } else {
            backdropSpinner.setSelection(0);
        }

    }

    private void setupCallbacks() {
        if (notificationCheck != null) {
            notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    dataManager.notifications(isChecked);
                }
            });
        }

        if (usageDataCheck != null) {
            usageDataCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dataManager.enableUsageData(isChecked);
                }
            });
        }

        // ten fast taps on the launcher icon reveal the api choice
        icLauncherIcon.setOnClickListener(new OnMultipleFastClicksListener(10, 500L) {

            @Override
            public void onMultipleFastClick() {
                // Tapping again after the group is shown changes nothing.
                if (apiChoices.getVisibility() != View.VISIBLE){
                    apiChoices.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void setupVersion() {
        String version;
        if (appMode.isTestMode()) {
            version = getString(R.string.test_mode) + " " + versionNumbersString();
            // Also re-syncs the radio buttons with the current mode, for example after a confirmed
            // switch and a new login.
            apiTestButton.setChecked(true);
        } else {
            version = versionInfoString();
            apiLiveButton.setChecked(true);
        }
        versionView.setText(version);
    }

    private void setupApiChoice() {
        // disable api choice for the stress test flavor
        if (getResources().getBoolean(R.bool.stress_test_flavor)) {
            // No listener is attached in this case, so checking a button never opens the confirm
            // dialog.
            apiChoices.setEnabled(false);
        } else {
            apiChoices.setOnCheckedChangeListener(apiChoicesListener);
        }
    }

    /**
     * Runs on every checked change while attached and opens a dialog that cannot be cancelled,
     * asking to confirm the chosen API.
     */
    private RadioGroup.OnCheckedChangeListener apiChoicesListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    final String apiName;
                    // Any id other than api_live is treated as the test API.
                    if (checkedId == R.id.api_live) {
                        apiName = getContext().getString(R.string.api_choice_standard);
                    } else {
                        apiName = getContext().getString(R.string.api_choice_test_mode);
                    }

                    // One listener object serves both buttons and the dismiss callback, so they
                    // share the callDismiss flag.
                    final ApiChangeDialogListener listener = new ApiChangeDialogListener(checkedId);
                    AlertDialog dialog =
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.confirm_api)
                                    .setMessage(String.format(getContext().getString(R.string.confirm_api_message), apiName))
                                    .setPositiveButton(R.string.button_ok, listener)
                                    .setNegativeButton(R.string.button_cancel, listener)
                                    .setCancelable(false)
                                    .setOnDismissListener(listener)
                                    .create();
                    dialog.show();
                }
            };

    /**
     * Handles the confirm dialog; checkedId is the button the user has just picked.
     */
    private class ApiChangeDialogListener implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
        int checkedId;

        ApiChangeDialogListener(int checkedId) {
            this.checkedId = checkedId;
        }

        /**
         * True until the switch is confirmed; it tells onDismiss whether to undo the radio
         * selection.
         */
        boolean callDismiss = true;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Account currentAccount = accountManager.getCurrent();
                if (checkedId == R.id.api_live) {
                    appMode.changeAppModeAndConcierge(AppMode.Mode.STANDARD, currentAccount);
                } else {
                    appMode.changeAppModeAndConcierge(AppMode.Mode.TEST_MODE, currentAccount);
                }
                // The choice is stored so that onCreateView keeps the radio group visible on later
                // visits.
                SharedPreferences.Editor editor = SettingsFragment.this.preferences.edit();
                editor.putString(PrefKeys.APP_MODE_CHOICE, appMode.getAppMode().name());
                editor.apply();

                // log in again with the current account
                accountManager.login(accountManager.getCurrent());
                // Cleared before dismiss because dismiss triggers onDismiss, which would otherwise
                // undo the selection that was just confirmed.
                callDismiss = false;
                dialog.dismiss();

                IntentStarter.startLoginActivityForResult(getActivity(), RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal());
            } else {
                // Cancel: callDismiss is still true here, so onDismiss puts back the previous
                // button.
                dialog.dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // restore the previous selection without triggering the listener
            if (callDismiss) {
                apiChoices.setOnCheckedChangeListener(null);
                // Checks the opposite of the picked button, so picking api_live restores api_test;
                // the listener is detached around this so the undo does not open another dialog.
                apiChoices.check(checkedId == R.id.api_live ? R.id.api_test : R.id.api_live);
                apiChoices.setOnCheckedChangeListener(apiChoicesListener);
            }
        }
    }

    /**
     * Linear search that returns the first matching index, or -1 when there is no match or the
     * array is empty.
     */
    private int getIndexOf(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private void setupDuration() {
        durationValues = getResources().getIntArray(R.array.default_duration_ints);

        durationSpinner = (Spinner) rootView.findViewById(R.id.spinner_duration);

        ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.default_duration_labels, R.layout.spinner_item);
        durationAdapter.setDropDownViewResource(R.layout.list_item_check_spinner);
        durationSpinner.setAdapter(durationAdapter);

        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                                                 long id) {
                                                          // The chosen value is multiplied by 60 before it is
                                                          // stored, so 120 becomes 7200, and the bus then
                                                          // tells its listeners that the search duration
                                                          // changed.
                                                          SearchSettings.INSTANCE.setDuration(durationValues[position] * 60);
                                                          SearchDurationEditedBus.INSTANCE.emitSearch();
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> parent) {

                                                      }
                                                  }
        );
    }

    private void setupBackdrop() {
        backdropSpinner = (Spinner) rootView.findViewById(R.id.spinner_backdrop);

        ArrayAdapter<CharSequence> backdropAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.backdrop_map_types, R.layout.spinner_item);
        backdropAdapter.setDropDownViewResource(R.layout.list_item_check_spinner);
        backdropSpinner.setAdapter(backdropAdapter);

        backdropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to hybrid and every other position to normal, the same mapping
                // setupFromPrefs uses when it reads the value back.
                if (position == 1) {
                    dataManager.setBackdropMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    dataManager.setBackdropMapType(GoogleMap.MAP_TYPE_NORMAL);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getFragmentTitle() {
        return R.string.action_settings;
    }
}
