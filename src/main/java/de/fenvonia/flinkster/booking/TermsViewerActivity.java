/*
 * Opens the page named by the intent's data URI in the layout's web view, and sends the user home
 * when no URI was given. Its analytics manager is injected from the app component while the
 * activity object is being constructed.
 */
package de.fenvonia.flinkster.booking;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.melbevan.carsharing.R;

import javax.inject.Inject;

/**
 * Shows the terms page given as the intent's data URI in a web view.
 */
public class TermsViewerActivity extends BaseActivity {

    @Inject
    AnalyticManager analyticManager;

    public TermsViewerActivity() {
        // Injected in the constructor, so the field is filled before any lifecycle method runs.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info);

        Uri terms = getIntent().getData();
        if (terms == null) {
            goHome();
            // Returns here so the web view is never touched without a URI.
            return;
        }
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(terms.toString());
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }
}
