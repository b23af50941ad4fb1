/*
 * Base for screens that need a signed-in user. Subclasses supply the container that receives the
 * hint and the request code used when starting login. showLoginView adds the hint layout to that
 * container at most once, wires its button, and makes it visible. hideLoginView only hides it.
 */
package de.fenvonia.flinkster.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;
import de.melbevan.carsharing.R;

public abstract class LoginRequiredFragment extends MainFragment {

  /**
   * Stays null until showLoginView first runs, so hideLoginView before that is a no-op.
   */
  private View loginView;

  public abstract int getLoginRequestCode();

  public abstract ViewGroup getViewContainer();

  protected void showLoginView() {
    LayoutInflater inflater = LayoutInflater.from(BaseApp.instance);
    // attachToRoot is true, so the hint is appended to the container. A hint that is already in the
    // container is reused instead of appending another copy.
    ViewGroup container = getViewContainer();
    loginView = container.findViewById(R.id.login_hint_view);
    if (null == loginView) {
      loginView = inflater.inflate(R.layout.login_hint, container, true).findViewById(R.id.login_hint_view);
    }

    View startLoginButton = loginView.findViewById(R.id.go_to_login);
    // The listener is replaced on every call, so repeated calls leave one handler on the button.
    startLoginButton.setOnClickListener(new SynchronizedOnClickListener() {
      @Override
      public void click(@NonNull View v) {
        // The login result comes back to the activity with the code from getLoginRequestCode.
        IntentStarter.startLoginActivityForResult(getActivity(), getLoginRequestCode());
      }
    });

    loginView.setVisibility(View.VISIBLE);
  }

  protected void hideLoginView() {
    if (null != loginView) {
      loginView.setVisibility(View.GONE);
    }
  }
}
