/*
 * Shows partner events on the map. startSearch asks HAL2ServiceHelper for event locations near a
 * position and registers a local broadcast receiver for the returned request id. When the
 * broadcast arrives, the receiver unregisters itself, loads the parsed list into eventList, ends
 * the progress flag and adds markers for events whose visibility window includes now. storeResults
 * and restoreResults keep eventList in the search fragment under this layer's id.
 */
package de.fenvonia.flinkster.map.layer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seltetec.core.logging.TraceLog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.ILocationObject;
import de.fenvonia.flinkster.lib.api.events.EventLocation;
import de.fenvonia.flinkster.lib.api.service.HAL2ServiceHelper;
import de.fenvonia.flinkster.map.FlinksterMapFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class PartnerEventLayer extends MapLayer {
	private BroadcastReceiver eventReceiver;
	ArrayList<EventLocation> eventList = null;
	
	public PartnerEventLayer (String id, boolean enabled) {
		super (id, enabled);
	}

	@Override
	public Marker addMarker(ILocationObject markerObject,
			FlinksterMapFragment mapFragment) {
		// The object must be an EventLocation, or the cast throws.
		EventLocation eventLocation = ((EventLocation) markerObject);
		return mapFragment.addMarker(
				new LatLng (eventLocation.latitude, eventLocation.longitude), 
				eventLocation.title, "", eventDrawable (eventLocation));
	}

	/**
	 * Every event gets the ticket icon.
	 */
	private int eventDrawable(EventLocation eventLocation) {
		return R.drawable.marker_ticket;
	}

	@Override
	public void startSearch(ISearchFragment searchFragment,
			LatLng searchPosition) {
		startProgress ();
		HAL2ServiceHelper helper = HAL2ServiceHelper.EnsureCurrent(
				context);
		long requestId = helper.fetchEventLocations(
				searchPosition.latitude, searchPosition.longitude);
		createEventLocationReceiver (searchFragment, requestId);
	}

	@Override
	public void storeResults(ISearchFragment searchFragment) {
		if (eventList != null) {
			searchFragment.cacheResults (getId(), eventList);
		}
	}

	@Override
	public void restoreResults(ISearchFragment searchFragment) {
		// Replaces eventList with whatever is cached under this layer's id.
		eventList = (ArrayList<EventLocation>) 
				searchFragment.retrieveResults(getId());  			
	}


	@Override
	public void addMarkers(ISearchFragment searchFragment) {
		Calendar today = Calendar.getInstance();
		if (searchFragment != null && eventList != null) {
			for (EventLocation event : eventList) {
				// Calendar.compareTo returns -1, 0 or 1, so an event shows when it becomes visible
				// no later than now and stops being visible no earlier than now; both ends are
				// inclusive.
				if (event.visibleFrom.compareTo(today) != 1 && 
						event.visibleUntil.compareTo(today) != -1) {
					searchFragment.addMarker(this, event);
				}
			}
		}
	}

	private void createEventLocationReceiver (
			final ISearchFragment searchFragment, long broadcastId) {
		// Drops any receiver from an earlier search, so only the latest request can add markers.
		if (eventReceiver != null) {
			LocalBroadcastManager.getInstance (
					context).unregisterReceiver(eventReceiver);
		}
		eventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive (Context context, Intent intent) {
				long requestId = intent.getLongExtra(
					"REQUEST_ID", -1L);
				// clean up
				LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
				eventReceiver = null;
				
				TraceLog.Log("event", "received request id " + requestId);
				HAL2ServiceHelper helper = HAL2ServiceHelper.EnsureCurrent(
						context);
				eventList =  (ArrayList<EventLocation>) helper.retrieveParsedResult(requestId);
				// Runs even when no list came back, so the layer never stays marked as searching.
				endProgress();
				if (eventList != null){
					TraceLog.Log(eventList.toString());
					addMarkers (searchFragment);

				}
			}
		};
		// The action is the request id as text; id 42 listens for "42".
		LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, 
				new IntentFilter (String.valueOf (broadcastId)));				
	}


}
