/*
 * Shows a station's details in a fragment and titles the action bar with the station's name.
 * onCreate reads the serialized station from the extras. It adds a StationDetailFragment only when
 * none was restored under its tag, giving the new fragment the station first. Subclasses can swap
 * the layout, the fragment type and its setup through the protected factory methods. When the map
 * fragment reports ready, a marker is added through the station fragment.
 */
package de.fenvonia.flinkster.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import com.seltetec.core.location.IMapFragmentActivity;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.FlinksterBaseActivity;
import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.fragments.StationDetailFragment;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;

import java.util.ArrayList;

public class StationDetailActivityWithFragment extends FlinksterBaseActivity implements IMapFragmentActivity {

	protected StationInfoType stationInfo;
	protected ArrayList<VehicleInfoType> vehicles;
	protected StationDetailFragment stationFragment;

	protected String getActivityTitle() {
		// stationInfo is filled in extractParameters during onCreate, and this is read from
		// onPostSetupCreate.
		return stationInfo.name;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( contentViewId() );
		Bundle extras = getIntent().getExtras();
		// Parameters are extracted before the fragment lookup because setupStationFragment needs
		// stationInfo.
		extractParameters( extras );
		stationFragment = (StationDetailFragment) getSupportFragmentManager().findFragmentByTag( "stationDetail" );
		// On recreation the restored fragment is kept and setupStationFragment is not called
		// again.
		if ( stationFragment == null ) {
			TraceLog.Log( "frag", "station fragment not there" );
			stationFragment = createStationFragment();
			TraceLog.Log( "frag", "add station frag" );
			// Arguments are set before the fragment is added in the transaction below.
			setupStationFragment();
			getSupportFragmentManager().beginTransaction().replace( R.id.layout_station, stationFragment, "stationDetail" ).commit();
		} else
			TraceLog.Log( "frag", "station already there" );

	}

	@Override
	protected void onPostSetupCreate( Bundle savedInstanceState ) {
		super.onPostSetupCreate( savedInstanceState );
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setHomeButtonEnabled( true );
		actionBar.setDisplayShowTitleEnabled( true );
		actionBar.setTitle( getActivityTitle() );
	}

	protected StationDetailFragment createStationFragment() {
		return new StationDetailFragment();
	}

	protected void setupStationFragment() {
		stationFragment.setArguments( stationInfo );
	}

	protected void extractParameters( Bundle extras ) {
		if ( extras != null ) {
			// The station is read from the serializable extra under the key "station".
			stationInfo = (StationInfoType) extras.getSerializable( "station" );
		} else
			finish();
	}

	protected int contentViewId() {
		return R.layout.activity_station_detail_with_fragment;
	}

	@Override
	public void mapFragmentReady( Fragment fragment ) {
		TraceLog.Log( "loc", "map frag ready" );
		// Delegates to the fragment found or created in onCreate.
		stationFragment.addMarker();
	}

}
