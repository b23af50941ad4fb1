/*
 * Base for the main screen's sections. At creation each one turns on its options menu and names
 * its title through a string resource. Subclasses can also build a version label from the app name
 * and the installed package's version name and code, which are read through the PackageManager.
 */
package de.fenvonia.flinkster.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.StringRes;

import de.fenvonia.flinkster.fragments.FlinksterBaseFragment;
import de.melbevan.carsharing.R;

/**
 * Base of the sections shown in the main screen's fragment container.
 */
public abstract class MainFragment extends FlinksterBaseFragment {

    /** Each section builds the main screen's menu (onCreateOptionsMenu) and handles its items. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's menu callbacks are never invoked, so a section could
        // not add or handle its items.
        setHasOptionsMenu(true);
    }

    /**
     * String resource of the section's title.
     */
    @StringRes
    public abstract int getFragmentTitle();

    /**
     * "<app name> Version <name> (<code>)", e.g. "Carsharing Version 1.0 (1)".
     */
    protected String versionInfoString() {
        return getString(R.string.app_name) + " Version " + versionNumbersString();
    }

    /**
     * "<version name> (<version code>)" of the installed package, "?" if it cannot be read.
     */
    protected String versionNumbersString() {
        Context context = requireContext();
        try {
            // Flags 0 asks for no extra package data, since only versionName and versionCode are
            // read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup of the app's own package name failed, so the label degrades instead of
            // crashing, e.g. "Carsharing Version ?".
            return "?";
        }
    }
}
