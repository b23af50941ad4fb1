/*
 * Full-screen activity that shows a web page. The URL comes from the arg.url intent extra, or from
 * a default info URL resource when extras exist but lack that key. The action bar is hidden and
 * the page is loaded through the analytics manager. A link whose URL contains the text exit sends
 * the user home instead of loading, and every other link loads inside the WebView.
 */
package de.fenvonia.flinkster.main;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.melbevan.carsharing.R;

public class WebActivity extends BaseActivity {

    AnalyticManager analyticManager;

    private String url;
    private WebView webView;

    public WebActivity() {
        super();
        // Injected in the constructor because onCreate and getAnalyticManager both rely on
        // analyticManager.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_info);

        // check extras for parameter
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("arg.url")) {
                url = extras.getString("arg.url");
            } else {
                url = getString(R.string.url_c2g_info);
            }
        } else {
            goHome();
        }

        getSupportActionBar().hide();
        webView = (WebView) findViewById(R.id.web_view);
        setupWebView();
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a substring match, so a URL that contains exit anywhere, in the path or
                // the query, counts.
                if (url.contains("exit")) {
                    goHome();
                    return true;
                } else {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        analyticManager.loadTrackedWebView(webView, url);
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }

}
