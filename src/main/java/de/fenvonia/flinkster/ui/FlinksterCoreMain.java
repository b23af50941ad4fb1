/*
 * Main activity that offers a dropdown list in the action bar and uses it to swap content
 * fragments in one container, finding each fragment by its tag. On a fresh start, onCreate sets
 * showLogin and shouldSearch. onResume checks Google Play services and then either adds the login
 * fragment once or runs figureOutStartAction. onPostSetupCreate applies remote-control credentials
 * and may jump straight to bookings or search. Incoming intents go to the address search, to
 * bookings, to a notification dialog or to the inbox. Several handled intents start an inbox count
 * fetch; its result comes back as a local broadcast filtered by the request id and rewrites the
 * inbox label in the shared navigationList array.
 */
package de.fenvonia.flinkster.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import com.seltetec.core.location.IMapFragmentActivity;
import com.seltetec.core.logging.TraceLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.data.DataManager;
import de.fenvonia.flinkster.fragments.AccountFragment;
import de.fenvonia.flinkster.fragments.BookingsFragment;
import de.fenvonia.flinkster.fragments.InboxFragment;
import de.fenvonia.flinkster.fragments.InfoFragment;
import de.fenvonia.flinkster.fragments.LoginFragment;
import de.fenvonia.flinkster.fragments.MainSearchFragment;
import de.fenvonia.flinkster.fragments.MyStationDetailFragment;
import de.fenvonia.flinkster.fragments.SettingsFragment;
import de.fenvonia.flinkster.fragments.StationDetailFragment;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.map.FlinksterMapFragment;
import de.fenvonia.flinkster.remote.RemoteControl;
import de.fenvonia.flinkster.remote.RemoteController;
import de.calrilio.concierge.clientlib.ConciergeClient;
import de.calrilio.concierge.clientlib.User;

/**
 * Implements IMapFragmentActivity so that the map fragments tagged "map" and "mapStation" call
 * back into mapFragmentReady once they can be set up.
 */
public class FlinksterCoreMain extends FlinksterBaseActivity implements IMapFragmentActivity {
	/**
	 * True only after a create with no saved state; every onResume that finds Play services
	 * available clears it, so the automatic search in figureOutStartAction has a single chance.
	 */
	private boolean shouldSearch;
	/**
	 * Built once and shared: the dropdown adapter is built over this array, and updateMessageLabel
	 * writes the inbox label straight into it.
	 */
	private String[] navigationList;

	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	/**
	 * Set on a fresh create. onPostSetupCreate clears it when state is restored or login is no
	 * longer unverified, and onResume clears it once login is requested, so login is shown at most
	 * once per fresh create.
	 */
	private boolean showLogin;
	@Override
	public void onNewIntent(Intent intent) {
		String action = intent.getAction();
		TraceLog.Log("new intent action", action == null ? "no action" : action);

		// A view intent passes its optional "query" extra, or null when the extra is missing, to
		// the search fragment; if no search fragment is attached, the query is dropped.
		if (action != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			TraceLog.Log("search", "received intent");
			Bundle extras = intent.getExtras();
	    	String query = null;
	    	if (extras != null && extras.containsKey("query")) {
	    		query = extras.getString("query");
	    	}
			MainSearchFragment searchFragment = (MainSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
			if (searchFragment != null) {
				searchFragment.startAddressQuery(query);
			}
		}
		else if (action != null && action.contentEquals(getString(R.string.intent_bookings))) {
			// Changing the dropdown selection lets the navigation listener do the fragment switch;
			// index 2 maps to action_bookings in navigationListIds.
			getSupportActionBar().setSelectedNavigationItem(navigationBookingIndex());
		}
		else {
			// A null action skips message handling but still reaches the remote-control check
			// below.
			if (action != null) {
				if (action.equals("de.calrilio.concierge.ACTION_MESSAGE")) {
			    	String msg = intent.getStringExtra("message");
			    	TraceLog.Log("cnc", "message in intent: " + msg);
			    	showNotificationInfo(msg);
				}
				else {
			    	// Any other action counts as an inbox notification only when it carries a
			    	// "msgid" extra.
			    	String msgId = intent.getStringExtra("msgid");
			    	if (msgId != null) {
				    	TraceLog.Log("cnc", "message id in intent: " + msgId);
				    	// show inbox
				    	getSupportActionBar().setSelectedNavigationItem(inboxIndex());
			    	}
				}
				// update inbox count
				updateMessageCount();
			}
			checkAndExtractRemoteControl(intent);
			super.onNewIntent(intent);
		}
	}
	
	
	/**
	 * Shows the message in a modal dialog; the OK listener is empty, so the button only dismisses
	 * it.
	 */
	private void showNotificationInfo(String msg) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.notification_title);
    	builder.setMessage(msg);
    	builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	builder.create().show();
	}

	/**
	 * Consumed once in mapFragmentReady: when true, the search settings open instead of the normal
	 * after-map action.
	 */
	private boolean showSearchSettings;
	/**
	 * Set by onActivityResult for request code 2 and cleared by figureOutStartAction only when a
	 * search fragment exists to take searchAddress.
	 */
	private boolean searchPending;
	private Address searchAddress;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Checked before super.onCreate so the result is already set if the base class calls
		// onPostSetupCreate during creation, since that method does nothing unless playServiceOK
		// is true.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			playServiceOK = true;
		}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_flinkster_main);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // List mode turns the action bar into the dropdown; positions in the adapter must line up
        // with navigationListIds because the listener maps positions through that array.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(
                new ArrayAdapter<String>(getBaseContext(), R.layout.navigation_list_item, android.R.id.text1, cachedNavigationList()),
                navigationListener());
        
        // A restored activity never shows login or the automatic search again.
        showLogin = (savedInstanceState == null);
        shouldSearch = showLogin;
        // Ensures the concierge client before updateMessageCount, which reads its current user.
        ConciergeClient.EnsureCurrent(getFlinksterApplication());
        
        updateMessageCount();
        
        // Showing search settings first happens only on a fresh start, and only if the map layer
        // manager asks for it.
        showSearchSettings = shouldSearch && 
        		getFlinksterApplication()
        			.mapLayerManager()
        			.shouldShowSearchSettingsFirst();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		// When services are missing, the library error dialog is shown and cancelling it finishes
		// the activity; if no dialog can be built, the activity finishes at once.
		if (status != ConnectionResult.SUCCESS) {
			playServiceOK = true;
			int requestCode = 1;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode, 
					new DialogInterface.OnCancelListener () {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                FlinksterCoreMain.this.finish();
                            }
                        });
			if (dialog != null) {
				dialog.show();
			} else {
				finish();
			}
		} else {
			playServiceOK = true;
			MainSearchFragment f = (MainSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
			// On the first resume after a fresh create, login replaces the start action; a pending
			// search waits for a later resume.
			if (showLogin) {
				TraceLog.Log("show login");
				showLogin = false;
				this.requestUserLogin(null);
			}
			else {
				figureOutStartAction();
			}
			
			// Cleared after the first successful resume, so later resumes start a search only
			// through searchPending.
			shouldSearch = false;
		}
	
	}

	/**
	 * A pending search from onActivityResult takes priority and stays pending while the search
	 * fragment is missing, so the next resume retries it. Otherwise a search starts automatically
	 * only while shouldSearch holds and the fragment has no first location fix; searchAddress may
	 * be null then.
	 */
	private void figureOutStartAction() {
		TraceLog.Log("start action");
		MainSearchFragment f = (MainSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
		if (searchPending) {
			TraceLog.Log("search pending");
			if (f != null) {
				searchPending = false;
				f.startSearch(searchAddress);
			}
			else {
				TraceLog.Log("search fragment null");
			}
		}
		else if (shouldSearch && f != null && !f.gotFirstFix) {
			TraceLog.Log("start search");
			f.startSearch(searchAddress);
		}
	}

	/**
	 * The account and card arguments are passed to storeLoginData as card first, then account.
	 */
	protected void updateRemoteLoginData(String account, String card, String pass) {
		DataManager dm = DataManager.EnsureCurrent(this);
		dm.storeLoginData(card, account, pass, true);
	}
	
	@Override
	protected void onPostSetupCreate(Bundle savedInstanceState) {
		// The whole remote-control and login decision is skipped when Play services were
		// unavailable at create time.
		if (playServiceOK) {
			super.onPostSetupCreate(savedInstanceState);
			
			if (savedInstanceState != null || DataManager.EnsureCurrent(this).getLoginState() != DataManager.LoginState.unverified) {
				showLogin = false;
			}
			
		    // Remote credentials are stored before any switching, so the bookings or search screen
		    // opened below can use them.
		    if (RemoteController.current.remoteControlled() && RemoteController.current.hasCredentials()) {
		    	RemoteControl rc = RemoteController.current.getRemoteControl();
				updateRemoteLoginData(rc.accountNr(), rc.cardNr(), rc.password());
		    }
		    // remoteInvocation is a one-shot flag. When it is set, bookings is checked before
		    // search; when it is not, any remote-control state is reset.
		    if (RemoteController.remoteInvocation) {
		    	// keep remote control active until action is started by remote control
		    	RemoteController.remoteInvocation = false;
		    	if (RemoteController.current.remoteControlled()) {
		    		if (RemoteController.current.remoteControlledBookingList()) {
		    			switchToBookings();
		    		}
		    		else if (RemoteController.current.remoteControlledSearch()) {
		    			switchToSearch();
		    		}
		    	}
		    }
		    else {
		    	RemoteController.current.resetRemoteControl();
		    }
		}
	}
	
	@Override
	public void onBackPressed() {
		// Looked up before super.onBackPressed, because popping the back stack removes the login
		// fragment.
		boolean loginPopped = getSupportFragmentManager().findFragmentByTag("login") != null;
		super.onBackPressed();
		if (loginPopped) {
			TraceLog.Log("normal setup");
			setupForNavigation();
		}
	}
	
	/**
	 * Takes the URI from the intent data, falling back to a parcelable "uri" extra. A null URI is
	 * still handed to checkRemoteControl, and only scheme and host are logged.
	 */
	protected void checkAndExtractRemoteControl(Intent intent) {
		Uri uri = intent.getData();
		Bundle extras = intent.getExtras();
		if (uri == null && extras != null && extras.containsKey("uri")) {
			uri = (Uri) extras.getParcelable("uri");
		}
		TraceLog.Log("intent uri", uri != null ? uri.getScheme() + "://" + uri.getHost() : "no new intent uri" );
		RemoteController.current.checkRemoteControl(uri);	   
	}

	/**
	 * Does nothing without a current user and location id. The helper returns a broadcast id that
	 * the receiver filters on to pick up this request's result.
	 */
	private void updateMessageCount() {
		User current = ConciergeClient.Current().currentUser();
		if (current != null) {
			String locationId = current.getConciergeLocationId();
			if (locationId != null) {
				HAL2ServiceHelper helper = HAL2ServiceHelper.EnsureCurrent(this);
				long broadcastId = helper.fetchInboxCount(locationId);
				createInboxCountReceiver(broadcastId);
			}
		}
	}
	
	/**
	 * The fragment tag decides which screen is set up: "map" belongs to the search fragment,
	 * "mapStation" to the station detail fragment tagged "mystation".
	 */
	@Override
	public void mapFragmentReady(Fragment mapFragment) {
		TraceLog.Log("loc", "map frag ready");
		if (mapFragment.getTag().equals("map")) {
			TraceLog.Log("loc", "map frag really ready");
			MainSearchFragment f = (MainSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
			if (f != null) {
				f.setupMap();
				// Showing the search settings replaces the usual after-map action exactly once,
				// because the flag is cleared here.
				if (showSearchSettings) {
					f.showSearchSettings();
					showSearchSettings = false;
				}
				else {
					f.figureOutActionAfterMapSetup();
				}
			}
			else {
				TraceLog.Log("loc", "no search fragment");
			}
		}
		else if (mapFragment.getTag().equals("mapStation")) {
			TraceLog.Log("loc", "station map frag really ready");
			StationDetailFragment f = (StationDetailFragment)getSupportFragmentManager().findFragmentByTag("mystation");
			if (f != null) {
				f.setupMap();
			}
			else {
				TraceLog.Log("loc", "no search fragment");
			}
		}
	}

	@Override
	protected boolean shouldEnableHomeAsUp() {
		return false;
	}
	
	/**
	 * Both indices point into navigationList. Bookings sits at position 2, and -1 means there is
	 * no inbox entry, which updateMessageLabel checks before writing; overriding either must keep
	 * them consistent with navigationList and navigationListIds.
	 */
	protected int navigationBookingIndex() { return 2; }
	protected int inboxIndex() { return -1; };

	/**
	 * Returns the cached array so the adapter and updateMessageLabel share one instance.
	 */
	protected String[] cachedNavigationList() {
		if (navigationList == null) {
			navigationList = navigationList();
		}
		return navigationList;
	}
	
	/**
	 * The label order must match navigationListIds entry for entry, or a selected label would open
	 * another screen.
	 */
	protected String[] navigationList() {
		if (navigationList == null) {
			navigationList = new String[]{
	    			getString(R.string.action_search),
	    			getString(R.string.action_my_station),
	    			getString(R.string.action_bookings),
	    			getString(R.string.action_account),
	    			getString(R.string.action_info),
	    			getString(R.string.action_settings)};
		}
		return navigationList;
	}

	/**
	 * Maps a dropdown position to its string id; for example, position 2 gives action_bookings and
	 * so switchToBookings.
	 */
	protected int[] navigationListIds() {
		return new int[] {
			R.string.action_search,
			R.string.action_my_station,
			R.string.action_bookings,
			R.string.action_account,
			R.string.action_info,
			R.string.action_settings};
	}

	/**
	 * Looks up the selected position in navigationListIds and calls the matching switch method; an
	 * id without a branch returns false, meaning not handled. action_inbox is not in this base
	 * list, so its branch runs only if an override adds it.
	 */
	protected ActionBar.OnNavigationListener navigationListener() {
		return new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long itemId) {
            	boolean processed = true;
            	TraceLog.Log("main", "switching to " + position);
            	
            	int item = navigationListIds()[position];

            	if (item == R.string.action_search) {
            		switchToSearch();
            	}
            	else if (item == R.string.action_my_station) {
            		switchToMyStation();
            	}
            	else if (item == R.string.action_inbox) {
            		switchToInbox();
            	}
            	else if (item == R.string.action_bookings) {
            		switchToBookings();
            	}
            	else if (item == R.string.action_account) {
            		switchToAccount();
            	}
            	else if (item == R.string.action_info) {
            		switchToInfo();
            	}
            	else if (item == R.string.action_settings) {
            		switchToSettings();
            	}
            	else {
            		processed = false;
            	}
                return processed;
            }
        };
	}
	
	
	/**
	 * Removal allows state loss so it can run after the state is saved. The search fragment is
	 * told to release its map, so it does not keep using the removed fragment.
	 */
	private void removeMap() {
		FlinksterMapFragment mapFrag = (FlinksterMapFragment)getSupportFragmentManager().findFragmentByTag("map");
		if (mapFrag != null) {
			TraceLog.Log("main", "removing map");
		    getSupportFragmentManager()
		    	.beginTransaction()
		    	.remove(mapFrag)
		    	.commitAllowingStateLoss();
		    MainSearchFragment f = (MainSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
		    if (f != null) {
		    	TraceLog.Log("main", "notifying search of map remove");
		    	f.releaseMapFragment();
		    }
		}
		else {
			TraceLog.Log("main", "no map to remove");
		}
	}
	
	/**
	 * Unlike removeMap, no fragment is notified when the station map is removed.
	 */
	private void removeStationMap() {
		FlinksterMapFragment mapFrag = (FlinksterMapFragment)getSupportFragmentManager().findFragmentByTag("mapStation");
		if (mapFrag != null) {
			TraceLog.Log("main", "removing station map");
		    getSupportFragmentManager()
		    	.beginTransaction()
		    	.remove(mapFrag)
		    	.commitAllowingStateLoss();
		}
		else {
			TraceLog.Log("main", "no station map to remove");
		}
	}
	
	private boolean playServiceOK = false;
	/**
	 * The search fragment is replaced in only when absent, after the station map is removed. If it
	 * is already shown, nothing changes, so its map stays.
	 */
	public void switchToSearch() {
		Fragment f = getSupportFragmentManager().findFragmentByTag("search");
		if (f == null) {
			removeStationMap();
		    f = new MainSearchFragment();
		    getSupportFragmentManager()
		    	.beginTransaction()
		    	.replace(R.id.container, f, "search")
		        .commitAllowingStateLoss();
		}
		else {
			TraceLog.Log("main", "not switching to search, already there");
		}
	}

	/**
	 * Removes the search map after replacing the content. The station map is left alone, since
	 * this screen's map is the "mapStation" fragment.
	 */
	protected void switchToMyStation() {
		Fragment f = getSupportFragmentManager().findFragmentByTag("mystation");
		if (f == null) {
			TraceLog.Log("frag", "station fragment not there");
		    f = new MyStationDetailFragment();
		    TraceLog.Log("frag", "add station frag");
		    getSupportFragmentManager()
		    	.beginTransaction()
		    	.replace(R.id.container, f, "mystation")
		        .commitAllowingStateLoss();
		}
		else {
			TraceLog.Log("frag", "station already there");
		}
		
		removeMap();
	}
	
	
	/**
	 * Follows the shared switch pattern: drop the station map, replace the content only if no
	 * fragment has this tag, then drop the search map.
	 */
	protected void switchToAccount() {
		removeStationMap();
		Fragment f = getSupportFragmentManager().findFragmentByTag("account");
		if (f == null) {
			TraceLog.Log("frag", "account fragment not there");
		    f = new AccountFragment();
		    TraceLog.Log("frag", "add account frag");
		    getSupportFragmentManager()
		        .beginTransaction()
		        .replace(R.id.container, f, "account")
		        .commitAllowingStateLoss();
		}
		else {
			TraceLog.Log("frag", "account already there");
		}
		
		removeMap();
	}
	
	protected void switchToSettings() {
		removeStationMap();
		Fragment f = getSupportFragmentManager().findFragmentByTag("settings");
		if (f == null) {
			TraceLog.Log("frag", "settings fragment not there");
		    f = new SettingsFragment();
		    TraceLog.Log("frag", "add settings frag");
		    getSupportFragmentManager()
		        .beginTransaction()
		        .replace(R.id.container, f, "settings")
		        .commitAllowingStateLoss();
		}
		else {
			TraceLog.Log("frag", "settings already there");
		}
		
		removeMap();
	}
	
	protected void switchToInfo() {
		removeStationMap();
		Fragment f = getSupportFragmentManager().findFragmentByTag("info");
		if (f == null) {
		    f = new InfoFragment();
		    getSupportFragmentManager()
		        .beginTransaction()
		        .replace(R.id.container, f, "info")
		        .commitAllowingStateLoss();
		}
		
		removeMap();
	}
	
	protected void switchToInbox() {
		removeStationMap();
		Fragment f = getSupportFragmentManager().findFragmentByTag("inbox");
		if (f == null) {
		    f = new InboxFragment();
		    getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, f, "inbox")
				.commitAllowingStateLoss();
		}
		
		removeMap();
	}

	/**
	 * Unlike the other switches, this always commits a replace, reusing an existing bookings
	 * instance when one is found.
	 */
	protected void switchToBookings() {
		removeStationMap();
		Fragment f = getSupportFragmentManager().findFragmentByTag("bookings") ;
		if (f == null) {
		    f = new BookingsFragment();
		}
		
		getSupportFragmentManager()
	        .beginTransaction()
	        .replace(R.id.container, f, "bookings")
	        .commitAllowingStateLoss();
		
		removeMap();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Restore the previously serialized current dropdown position.
	    if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
	    	final int selectedItem = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM);
	    	if (selectedItem != 0) {
		    	getSupportActionBar().setSelectedNavigationItem(selectedItem);
	    	}
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Serialize the current dropdown position.
	    outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
	}
	
	/**
	 * Puts the action bar into login mode, then adds the login fragment on top with a back stack
	 * entry, so back or setupForNavigation can pop it. The fragment key may be null, as when
	 * onResume calls this, and the request key is always 1; plain commit is used here, not
	 * commitAllowingStateLoss.
	 */
	@Override
	public void requestUserLogin(String fragmentKey) {
		setupForLogin();
	    LoginFragment f = new LoginFragment();
	    Bundle b = new Bundle();
	    b.putString("fragment key", fragmentKey);
	    b.putInt("login request key", 1);
	    f.setArguments(b);
	    
	    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
	    t.add(R.id.container, f, "login");
	    t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	    t.addToBackStack(null);
	    t.commit();
	}
	
	private void setupForLogin() {
		TraceLog.Log("flinkster", "setup login");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.login_label);
	}
	
	
	/**
	 * Pops the login fragment if present, hides the keyboard and restores list mode, then takes
	 * the title from navigationList at the current dropdown position.
	 */
	private void setupForNavigation() {
		TraceLog.Log("flinkster", "setup navigation");
		Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("login");
		if (loginFragment != null) {
			getSupportFragmentManager().popBackStack();
		}
		
		hideKeyboard();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        int navigationIndex = actionBar.getSelectedNavigationIndex();
        actionBar.setTitle(navigationList[navigationIndex]);
	}

	public void startSearchSettings() {
		MainSearchFragment f = (MainSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
		if (f != null) {
			TraceLog.Log("search", "show search settings fragment");
			f.showSearchSettings();
		}
	}
	
	/**
	 * Behaves like startSearchSettings without logging: it opens the search settings of an
	 * attached search fragment.
	 */
	public void startSearch() {
		MainSearchFragment f = (MainSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
		if (f != null) {
			f.showSearchSettings();
		}
	}
	
	
	/**
	 * The dropdown is restored before the base class handles the successful login.
	 */
	@Override
	public void loginSucessful(String fragmentKey) {
		setupForNavigation();
		super.loginSucessful(fragmentKey);
	}
	
	@Override
	public void loginFailed(String fragmentKey) {
		// A failed login falls back to the search screen with the dropdown restored.
		setupForNavigation();
		switchToSearch();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 2 with RESULT_OK stores the returned address and marks the search pending;
		// figureOutStartAction picks it up on a later resume. Other results for code 2 are
		// ignored, and other request codes go to the base class.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				TraceLog.Log("search", "start search from result returned");
				searchAddress = intent.getParcelableExtra("searchAddress");
				searchPending = true;
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base_flinkster_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
	    int itemId = item.getItemId();
		if (itemId == R.id.menu_search) {
			startSearchSettings();
		}
		else if (itemId == R.id.menu_refresh) {
			// Refresh goes to the search fragment first, disabling the menu item while the map
			// reloads; otherwise it goes to the bookings list, and with neither present it returns
			// false as unhandled.
			MainSearchFragment f = (MainSearchFragment)getSupportFragmentManager().findFragmentByTag("search");
			if (f != null) {
				item.setEnabled(false);
				f.refreshMap();
			}
			else {
				BookingsFragment bf = (BookingsFragment)getSupportFragmentManager().findFragmentByTag("bookings");
				if (bf != null) {
					bf.refreshList();
				} else {
					handled = false;
				}
			}
		}
		else if (itemId == android.R.id.home) {
			// Both the home button and menu_try leave login mode by restoring the dropdown.
			setupForNavigation();
		}
		else if (itemId == R.id.menu_try) {
			setupForNavigation();
		}
		else if (itemId == R.id.menu_logout) {
			// After logout the account screen, if shown, refreshes its login status.
			DataManager.EnsureCurrent(this).logout();
			AccountFragment f2 = (AccountFragment)getSupportFragmentManager().findFragmentByTag("account");
			if (f2 != null) {
				f2.updateLoginStatus();
			}
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}
	
	/**
	 * Lowers the inbox count by one and rewrites the label from it.
	 */
	public void seenMessage() {
		messageCount--;
		updateMessageLabel();
	}

	/**
	 * With an inbox entry and messageCount 3, the label becomes the inbox text, five spaces and
	 * "3"; a count of 0 or below shows the plain text.
	 */
	private void updateMessageLabel() {
		if (inboxIndex() != -1) {
			if (messageCount > 0) {
				navigationList[inboxIndex()] = 
						new StringBuilder(getString(R.string.action_inbox)).append("     ").append(String.valueOf(messageCount)).toString();
			}
			else {
				navigationList[inboxIndex()] = getString(R.string.action_inbox);
			}
		}
	}
	
	/**
	 * At most one receiver is registered at a time; it is null when no count request is
	 * outstanding.
	 */
	private BroadcastReceiver inboxCountReceiver;
	private int messageCount;
	/**
	 * Only the newest count request can deliver, because any earlier receiver is unregistered
	 * first. The filter action is the broadcast id as a string, so id 42 listens for action "42".
	 */
	private void createInboxCountReceiver(long broadcastId) {
		if (inboxCountReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(inboxCountReceiver);
		}
		inboxCountReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters itself on its first delivery, so each request updates
				// the count at most once.
				LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(inboxCountReceiver);
				inboxCountReceiver = null;
				// A missing result code reads as -1 and, like any code other than 0, goes to
				// handleErrorCases; code 0 takes INBOX_COUNT from the result bundle.
				int resultCode = intent.getIntExtra("RESULT_CODE", -1); 
				TraceLog.Log("inbox","inbox result code " + resultCode);

				switch (resultCode) {
				case 0:
					TraceLog.Log("inbox","got inbox");
					Bundle b = intent.getBundleExtra(HAL2ServiceHelper.RESULT);
					messageCount = b.getInt("INBOX_COUNT");
					updateMessageLabel();
					break;
				default:
					handleErrorCases(resultCode, intent, -1);	
				}
			}};
			
		LocalBroadcastManager.getInstance(this).registerReceiver(inboxCountReceiver, new IntentFilter(String.valueOf(broadcastId)));

	}

}
