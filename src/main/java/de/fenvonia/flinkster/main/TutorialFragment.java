/*
 * Shows the tutorial web page in a WebView inside the main screen. onCreateView finds the views,
 * and onActivityCreated configures the WebView and loads the tutorial URL through the analytics
 * manager. onResume attaches a key listener so that Back steps through the page history first.
 * Links the page tries to follow leave the WebView and are opened by another app through a VIEW
 * intent. The loading view is hidden once a page has finished loading.
 */
package de.fenvonia.flinkster.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.melbevan.carsharing.R;

public class TutorialFragment extends MainFragment {

    AnalyticManager analyticManager;
    private WebView webView;
    private View loadingView;

    public static Fragment newInstance() {
        return new TutorialFragment();
    }

    public TutorialFragment() {
        super();
        // Injected at construction so analyticManager is set before setupWebView uses it.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        loadingView = rootView.findViewById(R.id.loadingView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWebView(getString(R.string.tutorial_url));
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumed only on key-up of Back while there is history to go back to; otherwise
                // it returns false and Back is handled elsewhere.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    private void setupWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Script in the page can reach this object under the name caller.
        webView.addJavascriptInterface(new JavaScriptInterface(), "caller");
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself, so every link the
                // page follows is handed to openExternalBrowser.
                openExternalBrowser(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden after the first finished page and not shown again by this class.
                loadingView.setVisibility(View.GONE);
            }
        });
        // Clearing the cache, including disk files, before loading makes the page be fetched fresh
        // each time the fragment is set up.
        webView.clearCache(true);
        analyticManager.loadTrackedWebView(webView, url);
    }

    private void openExternalBrowser(String url) {
        // Uses the platform view action, so the system picks the app that opens the URL.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivity(intent);
    }


    private class JavaScriptInterface {

        @JavascriptInterface
        public void processHTML(String html) {
        }
    }

    @Override
    public int getFragmentTitle() {
        return R.string.action_tutorial;
    }

}
