package de.fenvonia.flinkster.booking.delegates;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import timber.log.Timber;

/**
 * The ApiClientHelper aims to hide a lot of common code required on use of the
 * Google Play services location API. In your Activity, add instantiation in onCreate...
 *
 * <pre>
 * apiClientHelper = new ApiClientHelper(this, this);
 * </pre>
 *
 * ...or call the Fragment constructor instead, if this client is created
 * inside a fragment.
 *
 * Please also add calls to the corresponding lifecycle methods for onStart and
 * onStop.
 *
 * <pre>
 * &#064;Override
 * protected void onStart() {
 *   super.onStart();
 *   apiClientHelper.onStart();
 * }
 *
 * &#064;Override
 * protected void onStop() {
 *   super.onStop();
 *   apiClientHelper.onStop();
 * }
 * </pre>
 *
 * To put a copy of the resolvingError state into the saved state, forward
 * onSaveInstanceState.
 *
 * <pre>
 * &#064;Override
 * public void onSaveInstanceState(Bundle outState) {
 *   super.onSaveInstanceState(outState);
 *   apiClientHelper.onSaveInstanceState(outState);
 * }
 * </pre>
 *
 * And at last you probably want to forward any onActivityResult calls to your
 * apiClientHelper so it can reconnect after an error resolution.
 *
 * <pre>
 * &#064;Override
 * public void onActivityResult(int requestCode, int resultCode, Intent data) {
 *   apiClientHelper.onActivityResult(requestCode, resultCode, data);
 * }
 * </pre>
 *
 * Implementation
 *
 * For your activity, implement the {@link OnConnectedListener} interface and
 * you're done.
 *
 * @see OnConnectedListener
 *
 */
public class ApiClientHelper implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Simple delegate interface getting notified after a successful connection
	 * has happened.
	 *
	 */
	public interface OnConnectedListener {

		/**
		 * Signals you the client is now connected.
		 *
		 * @param bundle the connection hint delivered by the client, may be null
		 * @param apiClient the api client currently connected.
		 */
		public void onApiClientConnected(Bundle bundle, GoogleApiClient apiClient);
	}

	/**
	 * Request code shared by the resolution intent and the error dialog; onActivityResult only
	 * reacts to results carrying this code.
	 */
	public static final int	REQUEST_RESOLVE_ERROR	= 1001;

	// ============================================================
	// member variables
	// ============================================================
	private GoogleApiClient		googleApiClient;

	/**
	 * optional caller if created inside a Fragment
	 */
	private Fragment			hostFragment			= null;

	/**
	 * host activity; taken from the fragment if created inside a Fragment
	 */
	private Activity			hostActivity;

	/**
	 * static variable also transfers this state between possible
	 * re-creates of the helper.
	 */
	private static boolean		resolvingError			= false;

	/**
	 * delegate interface on said callback
	 *
	 * @see OnConnectedListener
	 */
	private OnConnectedListener	connectedListener;

	// ============================================================
	// constructors
	// ============================================================

	public ApiClientHelper(Activity activity, OnConnectedListener listener) {

		this.hostActivity = activity;
		this.connectedListener = listener;

		this.googleApiClient = new GoogleApiClient.Builder(activity)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();

	}

	public ApiClientHelper(Fragment fragment, OnConnectedListener listener) {

		this.hostFragment = fragment;
		// The fragment must already be attached here, because the client is built from its
		// activity.
		this.hostActivity = hostFragment.getActivity();
		this.connectedListener = listener;

		this.googleApiClient = new GoogleApiClient.Builder(this.hostActivity)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();

	}

	// ============================================================
	// lifecycle methods
	// ============================================================

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result for this code ends the pending resolution, whether the user accepted or
		// cancelled; only RESULT_OK triggers a reconnect.
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			resolvingError = false;
			if (resultCode == Activity.RESULT_OK) {
				// Skips connecting when onStart has already started a connection, so connect is
				// not issued twice.
				if (!this.googleApiClient.isConnecting() && !this.googleApiClient.isConnected()) {
					this.googleApiClient.connect();
				}
			}
		}
	}

	public void onStart() {
		// While a resolution or error dialog is pending, connecting is left to onActivityResult.
		// The flag is static, so this also holds for a helper re-created meanwhile.
		if (!resolvingError) {
			this.googleApiClient.connect();
		}
	}

	public void onSaveInstanceState(Bundle bundle) {

		// Stored under the key "resolving_error".
		bundle.putBoolean("resolving_error", resolvingError);
	}

	public void onStop() {

		// Paired with the connect in onStart, so the client is only connected while the host is
		// started.
		this.googleApiClient.disconnect();
	}

	// ============================================================
	// methods required for the interfaces
	// ConnectionCallbacks, OnConnectionFailedListener
	// ============================================================

	@Override
	public void onConnected(Bundle bundle) {

		// The listener may be null, in which case a connection is not reported.
		if (this.connectedListener != null) {
			this.connectedListener.onApiClientConnected(bundle, this.googleApiClient);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

		Timber.d("google api connection suspended  because of: " + i);

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {

		// A further failure while a resolution is pending is ignored, so only one resolution UI is
		// shown at a time.
		if (resolvingError) {
			// already in resolution
		} else if (result.hasResolution()) {
			try {
				// Set before starting the resolution, so that failures arriving meanwhile take the
				// first branch.
				resolvingError = true;
				result.startResolutionForResult(this.hostActivity, REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				this.googleApiClient.connect();
			}

		} else {
			// Show dialog using GooglePlayServicesUtil.showErrorDialogFragment()
			showErrorDialog(result.getErrorCode());
			// Stays true until onActivityResult receives REQUEST_RESOLVE_ERROR or the dialog is
			// cancelled; until then onStart does not connect.
			resolvingError = true;
		}
	}

	// ============================================================
	// private api
	// ============================================================

	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode) {
		// Create a fragment for the error dialog
		// Pass the error that should be displayed
		GooglePlayServicesUtil.showErrorDialogFragment(errorCode,
			this.hostActivity,
			this.hostFragment,
			REQUEST_RESOLVE_ERROR,
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					resolvingError = false;
				}
			});

	}

	// ============================================================
	// accessibility methods
	// ============================================================

	public GoogleApiClient getApiClient() {

		return googleApiClient;
	}

}
