/*
 * Shows a promotion web page in a dialog that can't be cancelled, but only after checks pass.
 * showIfAllowed tests the config against its time frame, display frequency, optional radius and
 * optional count, then probes the URL in the background. On HTTP 200 it builds the WebView, and
 * when the start URL finishes loading the fragment adds itself to the given FragmentManager.
 * onCreateView then reuses that preloaded WebView, and the close button has the config record the
 * display. The config lives in the arguments bundle, so newInstance must set it before either path
 * runs.
 */
package de.fenvonia.flinkster.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import javax.inject.Inject;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.config.PromotionConfig;
import de.melbevan.carsharing.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class PromotionFragment extends DialogFragment {


    /**
     * Bundle key under which newInstance stores the PromotionConfig.
     */
    private static String ARG = "ARG";
    public static String FRAGMENT_TAG = "de.fenvonia.callabike.promotion.fragment";

    private PromotionConfig config;
    /**
     * Set by showIfAllowed once the page check passes, so onCreateView can show the already
     * loading page instead of building a new one.
     */
    private WebView webView;

    @Inject
    AnalyticManager analyticManager;

    /**
     * Injection runs in the constructor, so analyticManager is set before setUpWebView uses it.
     */
    public PromotionFragment() {
        BaseApp.getAppComponent().inject(this);
    }

    /**
     * The config goes into the arguments as a Parcelable so it survives fragment recreation; every
     * later method reads it back from there.
     */
    public static PromotionFragment newInstance(final PromotionConfig config) {

        PromotionFragment promotionFragment = new PromotionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG, config);
        promotionFragment.setArguments(args);

        return promotionFragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        config = getArguments().getParcelable(ARG);

        final View v = inflater.inflate(R.layout.dialog_promotion, container, false);
        final ViewGroup webviewContainer = v.findViewById(R.id.webview_container);

        // Null when the fragment is shown without the preload in showIfAllowed. A fresh WebView is
        // then built with no FragmentManager, so its onPageFinished never adds the fragment again.
        if (webView == null) {
            webView = reloadWebView(getActivity(), config.getUrl());
        }

        webviewContainer.addView(webView);
        // The sizes are set after addView because the container supplies default layout params
        // while adding a view that has none.
        webView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Outside touches and cancel are both disabled, and the key listener below consumes Back,
        // so the close button is the only way out.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        v.findViewById(R.id.dialog_reward_me_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Dismisses without a state-save check, then has the config record this display's
                // time and raise its count.
                dismissAllowingStateLoss();
                config.setLastDisplayToNow(getActivity());
                config.increaseDisplayCount(getActivity());
            }
        });

        return v;
    }

    /**
     * Builds a view that only loads the page. Without a FragmentManager, onPageFinished returns
     * early.
     */
    private WebView reloadWebView(final Activity activity, final String lastUrl) {

        return setUpWebView(activity, lastUrl, null);
    }

    /**
     * Whether finishing the start page adds this fragment depends on fragmentManager being
     * non-null. The config is read from the arguments rather than the field because this can run
     * from showIfAllowed before onCreateView sets the field.
     */
    private WebView setUpWebView(final Activity activity, final String startUrl, final FragmentManager fragmentManager) {

        WebView webView = new WebView(activity);
        final PromotionConfig config = getArguments().getParcelable(ARG);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Every link is intercepted: it loads either in this same WebView or through an
                // ACTION_VIEW intent. Returning true stops the WebView's own navigation.
                if (config.isStayInWebview()) {
                    view.loadUrl(url);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    activity.startActivity(browserIntent);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Skips the add when there is no manager or the host is going away, which also
                // covers the reload path with its null manager.
                if (fragmentManager == null || fragmentManager.isDestroyed() || activity == null || activity.isFinishing()) {
                    return;
                }

                // Only the start page triggers the add, so links loaded later do not. The tag
                // lookup keeps a second finish of the start URL from adding the fragment twice.
                if (startUrl.equals(url)) {
                    Fragment fragmentByTag = fragmentManager.findFragmentByTag(PromotionFragment.FRAGMENT_TAG);
                    if (fragmentByTag == null || !fragmentByTag.isAdded()) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.add(PromotionFragment.this, PromotionFragment.FRAGMENT_TAG);
                        // Allows the commit even after the host saved its state, because the page
                        // can finish loading at any time.
                        ft.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Load errors are logged at warning level before the default handling runs.
                Timber.w(description);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript is switched on before the view is passed to loadTrackedWebView with the start
        // URL.
        webSettings.setJavaScriptEnabled(true);
        analyticManager.loadTrackedWebView(webView, startUrl);

        return webView;
    }

    private interface CheckAvailabilityFinishedListener {
        void onChecked(boolean available);
    }

    /**
     * Sends a GET on a background thread and reports on the main thread whether the response code
     * was exactly 200. Any other status, such as 204 or 404, or an IOException counts as
     * unavailable.
     */
    private static class CheckPageAvailabilityTask extends AsyncTask<String, Void, Boolean> {

        private CheckAvailabilityFinishedListener checkedListener;

        CheckPageAvailabilityTask(CheckAvailabilityFinishedListener checkedListener) {
            this.checkedListener = checkedListener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Request the page to check for availability
            try {
                URL obj = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                return responseCode == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no listener the result is dropped.
            if (this.checkedListener != null) {
                this.checkedListener.onChecked(result);
            }
        }
    }

    /**
     * Shows the fragment once its page has loaded, if all criteria are met.
     */
    public void showIfAllowed(final SharedPreferences sharedPreferences, final FragmentManager fragmentManager, final Activity activity) {

        // Requires the arguments set by newInstance. The fragment appears only after the checks,
        // the page probe and the page load all succeed, so nothing is shown during this call.
        final PromotionConfig config = getArguments().getParcelable(ARG);

        String lastDisplayKeyName = config.getLastDisplayKeyName();

        if (shouldBeShown(config, sharedPreferences, lastDisplayKeyName)) {
            CheckPageAvailabilityTask checkPageAvailabilityTask = new CheckPageAvailabilityTask(new CheckAvailabilityFinishedListener() {
                @Override
                public void onChecked(boolean available) {
                    if (available) {
                        // Built with the real FragmentManager so that finishing the start page
                        // adds this fragment; it is stored for onCreateView to reuse.
                        webView = setUpWebView(activity, config.getUrl(), fragmentManager);
                    }

                }
            });
            // The request runs off the main thread, and onChecked runs back on it.
            checkPageAvailabilityTask.execute(config.getUrl());
        }
    }

    private boolean shouldBeShown(final PromotionConfig config, final SharedPreferences prefs, String lastDisplayTimeKeyName) {

        // The location and count limits apply only when the config enables them; the time frame
        // and frequency always apply.
        boolean isInRadius = !config.isLocated() || isInPromotionRadius(config);
        boolean isCountAllowed = !config.isCountRestricted() || isCountNotExceeded(config, prefs);
        boolean isTimeFrequencyOK = timeFrequencyOK(config, prefs, lastDisplayTimeKeyName);

        // All four must hold. Example: a config that is neither located nor count-restricted
        // passes with no location, if its last display is far enough back and now is inside its
        // time frame.
        return isTimeFrequencyOK && isInTimeFrame(config) && isInRadius && isCountAllowed;
    }

    private boolean timeFrequencyOK(final PromotionConfig config, final SharedPreferences prefs, String lastDisplayTimeKeyName) {

        long now = System.currentTimeMillis();
        // A missing key reads as 0, so a promotion never shown is measured from time zero.
        long lastDisplay = prefs.getLong(lastDisplayTimeKeyName, 0);

        long lastDisplayPlusFrequency = lastDisplay + config.getTimeFrequencyInMS();

        // Example: last display at 1,000,000 ms with a frequency of 86,400,000 ms allows showing
        // again once now reaches 87,400,000; the <= admits that exact moment.
        return lastDisplayPlusFrequency <= now;
    }

    private boolean isInTimeFrame(@NonNull final PromotionConfig config) {

        long now = System.currentTimeMillis();
        // Both ends are inclusive: a frame of (1000, 2000) accepts now = 1000 and now = 2000.
        return now >= config.getTimeFrame().first && now <= config.getTimeFrame().second;
    }

    private boolean isInPromotionRadius(final PromotionConfig config) {

        Location userLocation = config.getUserLocation();
        // Copies the user's Location to get a second point with the same provider, then moves it
        // to the promotion center; distanceTo returns meters.
        Location center = new Location(userLocation);
        center.setLatitude(config.getPromotionCenterLat());
        center.setLongitude(config.getPromotionCenterLon());

        // Strictly less, so a user exactly on the radius counts as outside.
        return userLocation.distanceTo(center) < config.getPromotionRadiusInM();
    }

    private boolean isCountNotExceeded(final PromotionConfig config, final SharedPreferences prefs) {

        // An unset count reads as 0, so with a maximum of 3 the promotion is allowed at counts 0,
        // 1 and 2 and refused from 3 on.
        return prefs.getInt(config.getDisplayCountKeyName(), 0) < config.getMaxDisplayCount();
    }

}
