/*
 * Shows the account screen. A button carries the logged-in customer's name, or a not-logged-in
 * label, and opens LoginActivity when tapped. A check item mirrors the application's save-password
 * setting. Views are found in onCreateView, and onActivityCreated then loads the preference and
 * attaches listeners, so it relies on those views already being bound. Login status is read again
 * on every resume, such as after returning from login, and it also decides whether the logout menu
 * item is shown.
 */
package de.fenvonia.flinkster.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;

import android.view.Menu;
import android.view.MenuItem;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.lib.api.hal2.CustomerInfoType;
import de.fenvonia.flinkster.ui.LoginActivity;

public class AccountFragment extends FlinksterBaseFragment {

	private Button userAccountButton;
	private CheckedTextView savePasswordCheck;
	
	private MenuItem logoutMenu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_account, container, false);

		userAccountButton = (Button) v.findViewById(R.id.button_user);
		// Runs before savePasswordCheck is found; it only touches the button and the options menu.
		updateLoginStatus();

		savePasswordCheck = (CheckedTextView) v
				.findViewById(R.id.check_save_password);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		setupFromPrefs();
		setupCallbacks();
	}

	@Override
	public void onPostSetupCreate(Bundle savedInstanceState)
	{
		super.onPostSetupCreate(savedInstanceState);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		menu.findItem(R.id.menu_search).setVisible(false);
		menu.findItem(R.id.menu_refresh).setVisible(false);
		menu.findItem(R.id.menu_try).setVisible(false);
		
		logoutMenu = menu.findItem(R.id.menu_logout);
		// Logout is offered only while DataManager reports customer info, that is, while someone
		// is logged in.
		logoutMenu.setVisible(DataManager.EnsureCurrent(getActivity())
				.getCustomerInfo() != null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateLoginStatus();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@SuppressLint("NewApi")
	public void updateLoginStatus() {
		CustomerInfoType customer = DataManager.EnsureCurrent(
				getActivity()).getCustomerInfo();

		if (customer == null)
			userAccountButton
					.setText(R.string.not_logged_in_label);
		else
			userAccountButton.setText(customer.getCustomerNameString());
		
		// invalidateOptionsMenu exists from API 11 on. Calling it makes onPrepareOptionsMenu run
		// again, so the logout item follows the new login state.
		if(Build.VERSION.SDK_INT > 10) {
			getActivity().invalidateOptionsMenu();
		}
	}

	public void setupFromPrefs() {
		if (savePasswordCheck != null) {
			savePasswordCheck.setChecked(getFlinksterApplication()
					.savePassword());
		}
	}

	protected void setupCallbacks() {
		if (userAccountButton != null) {
			userAccountButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			});
		}
		
		if (savePasswordCheck != null) {
			savePasswordCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// CheckedTextView does not toggle itself on click, so the state is flipped
					// here and the new value is written back to the application preference.
					savePasswordCheck.toggle();
					getFlinksterApplication().savePassword(
							savePasswordCheck.isChecked());
				}
			});
		}
	}

}
