/*
 * Provides a base screen that hosts a time-frame fragment and switches between time-frame
 * selection and an availability-check view. onCreate reuses or creates the fragment and lets
 * subclasses read the intent extras. It then asks the subclass to build a receiver, which is
 * registered for HAL2 result broadcasts only between onResume and onPause. The OK menu item calls
 * the subclass's checkAvailability. Aborts, errors and "not available" results all return the
 * screen to the selection view.
 */
package de.fenvonia.flinkster.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.TimeFrameFragment;
import de.fenvonia.flinkster.lib.api.hal2.HalErrorType;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;

import java.util.ArrayList;

public abstract class SelectTimeframeActivity extends FlinksterBaseActivity {

	protected long checkRequestId;

	protected TimeFrameFragment timeFrameFragment;

	protected BroadcastReceiver checkAvailabilityReceiver;

	/**
	 * True while the availability-check view is shown. Only the two show methods below set it.
	 */
	protected boolean checking;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_select_timeframe );
		Bundle extras = getIntent().getExtras();
		// Looks the fragment up by tag so that one restored by the fragment manager after
		// recreation is reused instead of duplicated.
		timeFrameFragment = (TimeFrameFragment) getSupportFragmentManager().findFragmentByTag( "timeFrame" );

		if ( timeFrameFragment == null ) {
			TraceLog.Log( "frag", "time fragment not there" );
			timeFrameFragment = new TimeFrameFragment();
		}
		// Subclasses read their extras here. Extras can be null when the intent carries none, and
		// the base implementation ignores them.
		extractParameters( extras );
		TraceLog.Log( "frag", "add time frag" );
		// Replacing with the same tag keeps the lookup above working the next time the activity is
		// recreated.
		getSupportFragmentManager().beginTransaction().replace( R.id.layout_time_frame, timeFrameFragment, "timeFrame" ).commit();

		// The receiver has to exist before onResume runs, because onResume registers it only when
		// the field is non-null.
		createCheckAvailabilityReceiver();
	}
	
	protected void extractParameters(Bundle extras) {
		// nothing to do
	}
	
	// subclasses override to display the proper title content
	protected String getActivityTitle() {
		return getString( R.string.activity_timeframe );
	}
	
	@Override
	protected void onPostSetupCreate( Bundle savedInstanceState ) {
		super.onPostSetupCreate( savedInstanceState );
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled( true );
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setHomeButtonEnabled( true );
		actionBar.setTitle( getActivityTitle() );
	}

	protected abstract void createCheckAvailabilityReceiver();

	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so HAL2 results are not
		// delivered while the activity is paused.
		if ( checkAvailabilityReceiver != null )
			LocalBroadcastManager.getInstance( this ).unregisterReceiver( checkAvailabilityReceiver );
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if ( checkAvailabilityReceiver != null )
			LocalBroadcastManager.getInstance( this ).registerReceiver( checkAvailabilityReceiver, new IntentFilter( HAL2ServiceHelper.INTENT_RESULT_HAL2 ) );
	}
	
	@Override
	protected void abortAfterError() {
		super.abortAfterError();
		showTimeFrameSelection();
	}

	protected void showTimeFrameSelection() {
		checking = false;
		findViewById( R.id.layout_check ).setVisibility( View.GONE );
		findViewById( R.id.layout_time_frame ).setVisibility( View.VISIBLE );
		// Invalidates the options menu so it is recreated after each view switch.
		supportInvalidateOptionsMenu();
	}

	protected void showAvailabilityCheck() {
		checking = true;
		findViewById( R.id.layout_check ).setVisibility( View.VISIBLE );
		findViewById( R.id.layout_time_frame ).setVisibility( View.GONE );
		supportInvalidateOptionsMenu();
	}

	protected void handleErrors( ArrayList<HalErrorType> warnings ) {
		showTimeFrameSelection();
		getFlinksterApplication().handleErrors( warnings );
	}

	protected void handleNotAvailable() {
		showTimeFrameSelection();
		Toast.makeText( this, getString( R.string.not_available_label ), Toast.LENGTH_LONG ).show();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( R.menu.select_timeframe, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// menu_ok starts the subclass's availability check. Every other item, including home/up,
		// goes to the superclass.
		if ( item.getItemId() == R.id.menu_ok ) {
			checkAvailability();
		} else {
			return super.onOptionsItemSelected( item );
		}
		return true;
	}

	protected abstract void checkAvailability();

}
