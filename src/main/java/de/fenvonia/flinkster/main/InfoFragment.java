/*
 * Shows a web page inside the app and sends every link the user taps to another app instead of
 * loading it in place. The view is bound in onCreateView, the WebView is configured and loaded in
 * onActivityCreated, and the back-key handler is attached in onResume. Links are sorted by scheme
 * or prefix: mailto, tel, Play Store, or any other URL. Each one is turned into an Intent. A
 * mailto link also gets a prefilled body with app, OS, Play Services and device details.
 */
package de.fenvonia.flinkster.main;

import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.utils.DateUtils;
import de.melbevan.carsharing.R;

import javax.inject.Inject;

public class InfoFragment extends MainFragment {

  /**
   * Set in the constructor through the app component, so it is available in every lifecycle
   * callback, including onResume and setupWebView.
   */
  @Inject AnalyticManager analyticManager;

  /**
   * Assigned in onCreateView. It is dereferenced in onActivityCreated and onResume, so those must
   * run after the view exists.
   */
  private WebView webView;
  /**
   * Overlay hidden by onPageFinished. It is never shown again, so later page loads have no
   * progress indicator.
   */
  private View loadingView;

  public InfoFragment() {
    // Injection happens at construction, so the app component must already exist before the
    // fragment is instantiated, including when the system recreates it.
    BaseApp.getAppComponent().inject(this);
  }

  public static Fragment newInstance() {
    return new InfoFragment();
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View rootView = layoutInflater.inflate(R.layout.fragment_info, viewGroup, false);

    webView = rootView.findViewById(R.id.web_view);
    loadingView = rootView.findViewById(R.id.loadingView);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The page address comes from a string resource.
    setupWebView(getString(R.string.info_url));
  }

  @Override
  public void onResume() {
    super.onResume();

    analyticManager.sendScreen(getActivity(), "infos");

    // The back key navigates the web view history first
    webView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The event is consumed only on key-up of BACK while the WebView has history. Key-down and
        // every other key return false and reach the activity. At the first page, BACK falls
        // through and the activity handles it.
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
              webView.goBack();
              return true;
            }
          }
        }

        return false;
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    // Removing every item means the host's menu shows no actions while this screen is active.
    menu.clear();
  }

  private void setupWebView(String url) {
    webView.getSettings().setJavaScriptEnabled(true);
    // The object is exposed to page scripts under the name "caller". Scripts can reach only
    // methods annotated with JavascriptInterface.
    webView.addJavascriptInterface(new JavaScriptInterface(), "caller");
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning false when detached lets the WebView load the URL itself. This avoids calling
        // startActivity or getResources on a fragment with no host.
        if (!isAdded()) {
          return false;
        }

        if (url.startsWith("mailto:")) {
          handleMailTo(url);
        } else if (url.startsWith("tel:")) {
          handleTel(url);
        } else if (url.startsWith("https://play.google.com/store/apps/")) {
          handleMarket(url);
        } else {
          openExternalBrowser(url);
        }
        // Returning true stops the WebView from navigating, so tapped links never replace the
        // shown page.
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        loadingView.setVisibility(View.GONE);
      }
    });
    // The argument true also deletes disk-cached files, so each setup fetches the page content
    // anew.
    webView.clearCache(true);
    // The actual load is delegated to the analytics manager, which receives both the view and the
    // URL.
    analyticManager.loadTrackedWebView(webView, url);
  }

  private void openExternalBrowser(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    startActivity(intent);
  }

  private void handleMarket(String url) {
    Uri parsedUri = Uri.parse(url);

    // Only the "id" query parameter is carried over. Path and other parameters are dropped.
    String id = parsedUri.getQueryParameter("id");

    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
    marketIntent.setData(Uri.parse("market://details?id=" + id));
    startActivity(marketIntent);
  }

  private void handleTel(String url) {
    Intent telIntent = new Intent(Intent.ACTION_DIAL);
    telIntent.setData(Uri.parse(url));
    // The chooser lets the user pick a dialer. The tel URI is passed unchanged as the data.
    startActivity(Intent.createChooser(telIntent, "Make call"));
  }

  private void handleMailTo(String url) {
    MailTo mailTo = MailTo.parse(url);
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    // Setting the data to a bare "mailto:" limits ACTION_SENDTO to email apps. Recipient, subject
    // and CC travel as extras.
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
    intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
    intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());

    GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
    // Only ConnectionResult.SUCCESS counts as available. Any other status selects the
    // "unavailable" note.
    boolean isPlayServiceAvailable = availability.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
    String playServicesNote = isPlayServiceAvailable? getResources().getString(R.string.email_available): getResources().getString(R.string.email_unavailable);
    // Positional format arguments for R.string.email_body: app version, Android release, Play
    // Services note, device model, and the current time formatted "dd.MM.yyyy, HH:mm:ss". The
    // string's placeholders must follow this order.
    Object[] args = new Object[] {versionInfoString(), Build.VERSION.RELEASE, playServicesNote, Build.MODEL, DateUtils.format("dd.MM.yyyy, HH:mm:ss", DateUtils.now())};
    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_body, args));

    // When no app can handle SENDTO, the method does nothing and gives the user no feedback.
    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivity(intent);
    }
  }

  @Override
  public int getFragmentTitle() {
    return R.string.action_info;
  }

  private class JavaScriptInterface {

    @JavascriptInterface
    public void processHTML(String html) {
    }
  }
}
