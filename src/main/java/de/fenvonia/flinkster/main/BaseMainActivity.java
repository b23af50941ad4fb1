/*
 * Runs the main screen: a navigation drawer whose items switch between fragments kept in one
 * container, plus the account switcher and the login flows around them. onCreate restores state,
 * injects dependencies, registers with the account manager and EventBus, builds the drawer and, on
 * a fresh start, adds the map fragment; onDestroy undoes those registrations. Fragments are tagged
 * with the string of their menu item id, so swapFragments, handleDeepLinkIntent and
 * selectDrawerItem can find them again and hide the rest instead of replacing them. Login results
 * return through onActivityResult, which picks the drawer item by request code or forwards unknown
 * codes to the fragments.
 */
package de.fenvonia.flinkster.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.events.LoginEvent;
import de.fenvonia.flinkster.api.hal3.model.BlockReasonType;
import de.fenvonia.flinkster.api.hal3.model.CustomerInfo;
import de.fenvonia.flinkster.api.hal3.model.Profile;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.LoginEventListener;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.bookinglist.BookingListFragment;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.events.BottomSheetBookEvent;
import de.melbevan.carsharing.R;

import icepick.Icepick;
import icepick.State;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses inherit the drawer, account and login handling; bindDrawerAndToolBar ties the drawer
 * to a toolbar the subclass supplies.
 */
public abstract class BaseMainActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener, AccountChangeListener, LoginEventListener {

	/**
	 * Assigned in setupDrawer; its menu alternates between the main items and the account list, so
	 * a lookup by main item id can return null while the account list is shown.
	 */
	protected NavigationView drawer;

	@Inject SearchSettings searchSettings;
	@Inject AccountManager accountManager;
	@Inject AnalyticManager analyticManager;

	/**
	 * Location carried by a deep link intent, kept across recreation by Icepick.
	 */
	@State LatLng deepLinkLocation;
	/**
	 * Booking waiting for a login result; set by onEvent and cleared when the
	 * LOGIN_REQUEST_BOTTOMSHEET result arrives, whether it succeeded or not.
	 */
	@State BottomSheetBookEvent pendingBookData;

	@BindView(R.id.fragment_container) View fragmentContainer;

	/**
	 * Ids returned on registration, needed to remove the same listeners in onDestroy.
	 */
	private int accountChangeListenerId;
	private int loginEventListenerId;
	private DrawerLayout mDrawerLayout;
	private ToggleButton toggleAccount;

	// ------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the @State fields before anything below reads them.
		Icepick.restoreInstanceState(this, savedInstanceState);
		// Must precede the accountManager calls below, because the field is only set by injection.
		BaseApp.getAppComponent().inject(this);

		setContentView(R.layout.activity_main);

		accountChangeListenerId = accountManager.addAccountChangeListener(this);
		loginEventListenerId = accountManager.addLoginEventListener(this);
		Account account = accountManager.getCurrent();
		CustomerInfo info = account != null ? account.getCustomerInfo() : null;
		if (info != null) {
			Profile profile = info.getProfile();
			if (profile != null) {
				// An account that already has a profile gets the same login dialogs as a fresh
				// login.
				onLoginSuccess(profile);
			}
		}
		setupDrawer(account);

		// Only a fresh start adds the map fragment; after recreation the fragment manager brings
		// back the existing fragments itself.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			deepLinkLocation = getIntent().getParcelableExtra(IntentKeys.DEEP_LINK_LOCATION.name());
			SearchMapFragment fragment = SearchMapFragment.newInstance(deepLinkLocation);
			// swapFragments and handleDeepLinkIntent look the map up by the string of
			// R.id.nav_item_map, so this tag has to equal that string for the existing map to be
			// reused.
			transaction.add(R.id.fragment_container, fragment, String.valueOf(fragment.getFragmentId()));
			// Lets the transaction proceed even if state was already saved, at the cost of it
			// being lost on recreation.
			transaction.commitAllowingStateLoss();
			drawer.getMenu().findItem(R.id.nav_item_map).setChecked(true);
		}
		searchSettings.validateStartTime();
		// An intent whose action is the bookings action opens the booking list right away.
		if (getIntent() != null) {
			handleIntent(getIntent());
		}

		// Because the LoginEvent subscription is sticky, it can fire during this call if such an
		// event was posted earlier.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Account account = accountManager.getCurrent();
		// No account, or a non-try-out account that needs user input, sends the user to login on
		// every resume; onActivityResult then either finishes or shows the map.
		if (account == null || (!account.isTryOutAccount() && account.isUserInputRequired())) {
			IntentStarter.startLoginActivityForResult(this, RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal());
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		accountManager.removeAccountChangeListener(accountChangeListenerId);
		accountManager.removeLoginEventListener(loginEventListenerId);
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A deep link location takes precedence over the intent action; a handled bookings action
		// returns before the superclass sees the intent, while a deep link still reaches it.
		deepLinkLocation = intent.getParcelableExtra(IntentKeys.DEEP_LINK_LOCATION.name());
		if (deepLinkLocation != null) {
			handleDeepLinkIntent(deepLinkLocation);
		} else {
			if (handleIntent(intent)) return;
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// SearchSettings are persisted through their own store call rather than through the
		// bundle.
		Icepick.saveInstanceState(this, savedInstanceState);
		// Save SearchSettings
		searchSettings.store();
	}

	@Override
	public void onBackPressed() {
		// The first visible fragment decides: the map gets a local BACKPRESS broadcast, while any
		// other fragment closes the account list if it is open and switches back to the map. The
		// superclass is not called, so back never closes the activity from here.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if ((fragment != null) && fragment.isVisible()) {
				if (fragment instanceof SearchMapFragment) {
					sendBackPressedIntent();
				} else {
					if (toggleAccount.isChecked()) {
						toggleAccount.toggle();
					}
					selectDrawerItem(R.id.nav_item_map);
				}
				break;
			}
		}
	}

	private void sendBackPressedIntent() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		Intent backIntent = new Intent("BACKPRESS");
		backIntent.putExtra("ACTION_BACK_PRESSED", true);
		// A fresh random ID gives each broadcast its own value.
		backIntent.putExtra("ID", UUID.randomUUID().toString());
		manager.sendBroadcast(backIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCode.LOGIN_REQUEST_STATION.ordinal()) {
			if (resultCode == ResultCode.SUCCESS.ordinal()) {
				selectDrawerItem(R.id.nav_item_station);
			} else {
				selectDrawerItem(R.id.nav_item_map);
			}
		} else if (requestCode == RequestCode.LOGIN_REQUEST_BOOKING.ordinal()) {
			if (resultCode == ResultCode.SUCCESS.ordinal()) {
				selectDrawerItem(R.id.nav_item_booking);
			} else {
				selectDrawerItem(R.id.nav_item_map);
			}
		} else if (requestCode == RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal()) {
			if (resultCode == ResultCode.SUCCESS.ordinal()) {
				selectDrawerItem(R.id.nav_item_account);
			} else {
				selectDrawerItem(R.id.nav_item_map);
			}
		} else if (requestCode == RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal()) {
			if (resultCode == ResultCode.FIRST_LAUNCH.ordinal()) {
				finish();
			} else {
				selectDrawerItem(R.id.nav_item_map);
			}
		} else if (requestCode == RequestCode.LOGIN_REQUEST_BOTTOMSHEET.ordinal()) {
			if (resultCode == ResultCode.SUCCESS.ordinal()) {
				// Uses the booking stored by onEvent, which Icepick keeps if the activity was
				// recreated while login ran; it is cleared on both paths so a later result cannot
				// reuse it.
				ConfirmBookingActivity.start(this, pendingBookData.getBookRequest(),
						pendingBookData.getFlinksterRentalObject(), pendingBookData.getFlinksterRentalPoint(),
						pendingBookData.isAvailable());
				pendingBookData = null;
			} else {
				pendingBookData = null;
				selectDrawerItem(R.id.nav_item_map);
			}
		} else {
			// pass result to underlying fragments
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * While the account list fills the menu, findItem returns null for main items, so the main
	 * menu is inflated back before the item is looked up again; the fragment is then shown and the
	 * drawer closed.
	 */
	private void selectDrawerItem(int resId) {
		MenuItem item = drawer.getMenu().findItem(resId);
		if (item == null) {
			showMainMenuItems(drawer);
			item = drawer.getMenu().findItem(resId);
		}
		handleDrawerItemSelection(item);
		mDrawerLayout.closeDrawer(Gravity.START);
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Items in the account group use the account id as item id, with -3 reserved for the
		// add-account entry built in setupDrawer.
		if (item.getGroupId() == R.id.nav_menu_group_account) {
			int id = item.getItemId();
			if (id == -3) {
				Bundle extras = new Bundle();
				extras.putBoolean(IntentKeys.FLAG_ADD_ACCOUNT.name(), true);
				IntentStarter.startLoginActivity(this, extras);
			} else {
				Account account = accountManager.getAccountById(id);
				// An unknown id, or an account that needs user input, opens login instead of
				// switching.
				if (account == null || account.isUserInputRequired()) {
					IntentStarter.startLoginActivity(this);
				} else {
					accountManager.switchAccount(account);
				}
			}
			// Unchecking the toggle triggers its listener, which puts the main menu items back.
			toggleAccount.toggle();
		} else {
			handleDrawerItemSelection(item);
		}
		mDrawerLayout.closeDrawer(Gravity.START);
		return true;
	}

	@Override protected AnalyticManager getAnalyticManager() {
		return analyticManager;
	}

	@Override public void goHome() {
		finish();
	}

	@Override
	public void onAccountChange(Account account) {
		// Only the header is refreshed; a null account leaves the previous header text in place.
		View headerView = drawer.getHeaderView(0);
		setCustomerAccountInfo(headerView, account);

	}

	/**
	 * Requests the URL from the system property switch.url, or a built-in default, on a new
	 * thread, and shows a web view dialog for it on the UI thread only if the response is
	 * successful. I/O failures return silently and other exceptions are only printed.
	 */
	public void showConditionalWebviewDialog() {
		final Context context = this;
		final String url = System.getProperty("switch.url", "https://signup.carsharing.example/de/wechsel");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder()
							.url(url)
							.build();

					Response response;
					try {
						response = client.newCall(request).execute();
					} catch (IOException e) {
						return;
					}

					if (response.isSuccessful()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogCreator.createWebviewDialog(context, url).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onLoginSuccess(Profile profile) {

		// Each check below shows its own dialog, so a profile that is both cancelled and locked
		// gets several dialogs, plus the web view one if its request succeeds.
		showConditionalWebviewDialog();

		if(profile.isNotFullyUnlocked()) {
			DialogCreator.createOpenWebsiteDialog(this, getResources().getString(R.string.not_fully_unlocked), getResources().getString(R.string.home_page)).show();
		}
		if(profile.isStatusCanceled()) {
			DialogCreator.createOpenWebsiteDialog(this, getResources().getString(R.string.contract_cancelled), getResources().getString(R.string.home_page)).show();
		}
		if(profile.isLocked()) {
			StringBuilder finalMessage = new StringBuilder();
			// Reasons without text are skipped and each kept reason ends with a newline, so two
			// reasons A and B give "A\nB\n"; with no texts the message is empty.
			for(BlockReasonType reason : profile.getBlockReasons()) {
				if (reason.getText() != null) {
					finalMessage.append(reason.getText());
					finalMessage.append("\n");
				}
			}

			String title = getResources().getString(R.string.account_locked_title);
			DialogCreator.createSimpleMessageDialog(this, finalMessage.toString(), title).show();
		}
	}

	@Subscribe
	public void onEvent(BottomSheetBookEvent event) {
		// The booking is held until login returns; the LOGIN_REQUEST_BOTTOMSHEET branch of
		// onActivityResult continues it.
		this.pendingBookData = event;
		IntentStarter.startLoginActivityForResult(this, RequestCode.LOGIN_REQUEST_BOTTOMSHEET.ordinal());
	}

	/**
	 * Being sticky, a LoginEvent posted before registration is still delivered on the main thread
	 * when onCreate registers; it opens login without waiting for a result.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginEvent event) {
		IntentStarter.startLoginActivity(this);
	}

	// ------------------------------------------------------------------------

	private boolean handleIntent(Intent intent) {
		// Returns true only when the action equals the bookings string resource, after the booking
		// list has been shown.
		String action = intent.getAction();
		if (action != null && action.contentEquals(getString(R.string.intent_bookings))) {
			selectDrawerItem(R.id.nav_item_booking);
			return true;
		}
		return false;
	}

	private void setupDrawer(Account account) {
		// Assigns mDrawerLayout, drawer and toggleAccount, which everything else that uses them
		// relies on.
		mDrawerLayout = findViewById(R.id.drawer_layout);
		drawer = findViewById(R.id.nav_view);
		drawer.setNavigationItemSelectedListener(this);
		Menu menu = drawer.getMenu();
		setDrawerItemsVisibility(menu);

		View headerView = drawer.getHeaderView(0);
		setCustomerAccountInfo(headerView, account);

		toggleAccount = headerView.findViewById(R.id.toogle_account);
		toggleAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton v, boolean isVisible) {
				// Checked replaces the whole menu with one item per account, keyed by the int
				// value of the account id, followed by the add entry with id -3; unchecked
				// inflates the main items again.
				if (isVisible) {
					menu.clear();
					for (Account acc : accountManager.getAllAccounts()) {
						String id = getFinalCustomerId(acc);
						int key = acc.getId().intValue();
						// The title is the customer or card number text; a non-empty account name
						// goes into an extra action view beside it.
						MenuItem item = menu.add(R.id.nav_menu_group_account, key, 100, id);
						if (!TextUtils.isEmpty(acc.getAccountName())) {
							item.setActionView(R.layout.nav_drawer_account_item);
							TextView itemName = (TextView) item.getActionView();
							itemName.setText(acc.getAccountName());
						}
					}
					menu.add(R.id.nav_menu_group_account, -3, 100, R.string.action_add_account);
				} else {
					showMainMenuItems(drawer);
				}
			}
		});
		// A tap anywhere on the header flips the toggle too.
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleAccount.toggle();
			}
		});
	}

	public void bindDrawerAndToolBar(Toolbar toolbar) {
		// Needs mDrawerLayout, so it works only after onCreate has run setupDrawer; syncState
		// matches the indicator to the drawer's current state.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		drawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();
	}

	private void showMainMenuItems(NavigationView drawer) {
		Menu menu = drawer.getMenu();
		// Inflating restores the items as defined in the menu resource, so the tutorial and
		// station visibility is applied again afterwards.
		menu.clear();
		drawer.inflateMenu(R.menu.nav_drawer_content);
		setDrawerItemsVisibility(menu);
	}

	private void setCustomerAccountInfo(View headerView, Account account) {
		// A null account leaves the header untouched; a null or empty name hides the name view.
		if (account != null) {
			TextView customerNrView = headerView.findViewById(R.id.nav_customer_nr);
			customerNrView.setText(getFinalCustomerId(account));
			String accountName = account.getAccountName();
			TextView accountNameView = headerView.findViewById(R.id.nav_account_name);
			if (accountName != null && !accountName.equals("")) {
				accountNameView.setText(accountName);
				accountNameView.setVisibility(View.VISIBLE);
			} else {
				accountNameView.setVisibility(View.GONE);
			}
		}
	}

	private String getFinalCustomerId(Account account) {
		// Prefers the customer number and falls back to the card number; if both are empty, or the
		// account is null, the result is an empty string.
		String finalId = "";
		if (account == null) {
			return finalId;
		}
		String customerNr = account.getCustomerNr();
		if (!TextUtils.isEmpty(customerNr)) {
			finalId = getString(R.string.drawer_customer_nr, customerNr);
		} else {
			String cardNr = account.getCardNr();
			if (!TextUtils.isEmpty(cardNr)) {
				finalId = getString(R.string.drawer_card_nr, cardNr);
			}
		}
		return finalId;
	}

	/**
	 * Handle Drawer Item selection
	 */
	private void handleDrawerItemSelection(MenuItem menuItem) {
		swapFragments(menuItem.getItemId());
		// update highlighted item in the navigation menu
		setNavigationDrawerCheckedItem(menuItem);
	}

	/**
	 * update highlighted item in the navigation menu
	 */
	private void setNavigationDrawerCheckedItem(MenuItem menuItem) {
		Menu menu = drawer.getMenu();
		// Unchecks every item first so that only the given one stays highlighted.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setChecked(false);
		}
		menuItem.setChecked(true);
	}

	/**
	 * Create fragment from id
	 *
	 * @param itemId Actual selected item id from navigation drawer
	 */
	private Fragment createFragment(int itemId) {
		// Returns null for any id not listed here.
		Fragment fragment = null;
		if (itemId == R.id.nav_item_map) {
			fragment = SearchMapFragment.newInstance();
		} else if (itemId == R.id.nav_item_station) {
			fragment = MyStationFragment.newInstance();
		} else if (itemId == R.id.nav_item_booking) {
			fragment = BookingListFragment.newInstance();
		} else if (itemId == R.id.nav_item_account) {
			fragment = AccountFragment.newInstance();
		} else if (itemId == R.id.nav_item_info) {
			fragment = InfoFragment.newInstance();
		} else if (itemId == R.id.nav_item_tutorial) {
			fragment = TutorialFragment.newInstance();
		} else if (itemId == R.id.nav_item_setting) {
			fragment = SettingsFragment.newInstance();
		}
		return fragment;
	}

	/**
	 * show the fragment that matches the item id of the selected item in the
	 * navigation drawer and hide all others
	 *
	 * @param itemId Actual selected item id from navigation drawer
	 */
	private void swapFragments(int itemId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Fragments are tagged with the string of their menu item id, so an item's fragment is
		// created the first time it is chosen and reused while it exists.
		Fragment fragment = fm.findFragmentByTag(String.valueOf(itemId));

		if (fragment == null) {
			fragment = createFragment(itemId);
			transaction.add(R.id.fragment_container, fragment, String.valueOf(itemId));
		}

		// Other fragments are hidden rather than removed, which keeps their state; choosing
		// bookings after the map hides the map and adds or shows the booking list.
		List<Fragment> fragments = fm.getFragments();
		for (Fragment f : fragments) {
			if (f != fragment) {
				transaction.hide(f);
			}
		}

		transaction.show(fragment).commitAllowingStateLoss();

		// Rebuilds the options menu for the fragment now shown.
		invalidateOptionsMenu();
	}

	/**
	 * Handle incoming new intent with map position data
	 */
	private boolean handleDeepLinkIntent(LatLng deepLinkLocation) {
		FragmentManager fm = getSupportFragmentManager();
		// An existing map fragment receives the location and is only brought forward if hidden;
		// without one, selectDrawerItem shows the map through createFragment. The method always
		// returns true.
		Fragment fragment = fm.findFragmentByTag(String.valueOf(R.id.nav_item_map));
		if (fragment instanceof SearchMapFragment) {
			((SearchMapFragment) fragment).handleDeepLink(deepLinkLocation);
			if (fragment.isHidden()) {
				selectDrawerItem(R.id.nav_item_map);
			}
		} else {
			selectDrawerItem(R.id.nav_item_map);
		}
		return true;
	}

	private void setDrawerItemsVisibility(Menu menu) {
		MenuItem tutorialItem = menu.findItem(R.id.nav_item_tutorial);
		// The tutorial item appears only when the tutorial_url string resource is non-empty; the
		// station item follows a boolean resource.
		tutorialItem.setVisible(!getResources().getString(R.string.tutorial_url).equals(""));

		// Hide "My Station" if disabled in configuration
		MenuItem myStationItem = menu.findItem(R.id.nav_item_station);
		myStationItem.setVisible(getResources().getBoolean(R.bool.my_station_menu_enable));
	}
}
