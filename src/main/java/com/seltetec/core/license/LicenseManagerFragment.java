/*
 * Keeps the current license state and message in fields and saves them to the default shared
 * preferences as the enum ordinal plus the message text. On creation it registers a loader whose
 * background load fetches the preferences and calls invokeLicenseCheck, which subclasses override.
 * The check reports through licenseCheckSuccessful, licenseCheckUnsuccessful or
 * licenseCheckFailed, and a failed check falls back to the stored state.
 */
package com.seltetec.core.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

// this Fragment manages licensing for a calling Activity and stores the last license state
// in the default shared preferences.

public class LicenseManagerFragment  extends Fragment implements LoaderManager.LoaderCallbacks<String>  {

    private final static String STATE_PREF = "statePref";
    private final static String MESSAGE_PREF = "messagePref";

    /**
     * The state is Unkown and the message empty until a store or fallback updates them.
     */
    private LicenseState licenseState = LicenseState.Unkown;
    private String licenseMessage = "";
    private SharedPreferences preferences;

    /**
     * Values are saved by ordinal, so reordering or inserting constants changes what saved values
     * decode to.
     */
    public enum LicenseState {OK, Invalid, Failed, Unkown, ForceCheck };

    public interface LicenseStateListener {
        void onLicenseForceCheck ();
        void onLicenseCheckFailed ();
        void onLicenseCheckSuccessful();
        void onLicenseCheckUnsuccessful ();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // start the loader that runs the license check

        super.onCreate(savedInstanceState);
        // initLoader reuses an existing loader with id 0 in the activity's loader manager instead
        // of creating a new one.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    public void invokeLicenseCheck (Context context) {

        // override to run the license check

    }

    /*
     * get the stored or new state
     */


    public String getLicenseMessage () {
        return licenseMessage;
    }

    public LicenseState getLicenseState () {
        return licenseState;
    }


    /**
     * preferences is assigned only in the loader's background load, so this method and
     * getStoredLicenseMessage need that load to have run. A stored -1 means nothing was saved and
     * maps to Unkown; any other value indexes values(), so 2 decodes to Failed.
     */
    public LicenseState getStoredLicenseState () {
        int stateIndex = preferences.getInt(STATE_PREF, -1);
        return stateIndex == -1 ? LicenseState.Unkown : LicenseState.values()[stateIndex];
    }

    public String getStoredLicenseMessage () {
        return preferences.getString(MESSAGE_PREF, "");
    }


    /*
     * methods provided to this class and embedding classes/apps
     */

    public void storeLicenseState (LicenseState state, String message) {

        licenseState = state;
        licenseMessage = message;

        // commit writes synchronously, so the state is saved when this method returns.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(STATE_PREF, state.ordinal());
        editor.putString(MESSAGE_PREF, message);
        editor.commit();
    }

    public void licenseCheckSuccessful(String licenseMessage) {
        storeLicenseState(LicenseState.OK, licenseMessage);
    }

    public void licenseCheckUnsuccessful(String licenseMessage) {
        storeLicenseState(LicenseState.Invalid, licenseMessage);
    }

    public void licenseCheckFailed (String licenseMessage) {

        // the check could not be completed: fall back to the last stored state

        switch (getStoredLicenseState()) {
            case OK :
                licenseState = LicenseState.OK;
                licenseMessage = getStoredLicenseMessage();
                break;
            case Invalid :
                licenseState = LicenseState.Invalid;
                licenseMessage = getStoredLicenseMessage();
                break;
            // A stored Failed is written again as Failed, with a fixed prompt to go online.
            case Failed :
                storeLicenseState(LicenseState.Failed, "Please go online to verify your license.");
                break;
            case ForceCheck :
                licenseState = LicenseState.ForceCheck;
                licenseMessage = getStoredLicenseMessage();
                break;
            // Unkown means nothing is stored yet; the in-memory state is left unchanged.
            default :
                break;
        }
    }


    /*
     *  Android framework methods to run the license check
     */


    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new LicenseLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    @Override
    public void onLoadFinished(Loader<String> loader,
                               String licenseString) {

    }

    // The loader loads the preferences and runs the license check in the background

    private final class LicenseLoader extends AsyncTaskLoader<String> {

        public LicenseLoader(Context context) {
            super(context);
        }

        @Override
        public String loadInBackground() {

            // Fetches the preferences before invokeLicenseCheck runs, so the store and fallback
            // calls made by the check can use them.
            LicenseManagerFragment.this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            LicenseManagerFragment.this.invokeLicenseCheck (getContext());
            // The loader delivers no value; results reach this fragment only through the store
            // methods.
            return null;
        }
    }
}
