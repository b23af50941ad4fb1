/*
 * Shows station details for a booking, using StationDetailFragment's stationInfo, bookingInfo and
 * isMulticity. For a multicity booking with no known short address, it asks GeocodingServiceHelper
 * to look up the booking position. A local broadcast receiver, registered in onResume and
 * unregistered in onPause, writes the returned short address into the station name view. Tapping a
 * vehicle opens BookingVehicleDetailActivity with the vehicle and station, plus either a booking
 * flag or the booking info.
 */
package de.fenvonia.flinkster.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.seltetec.core.location.GeocodingServiceHelper;
import com.seltetec.core.logging.TraceLog;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.hal2.GeoPosType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;
import de.fenvonia.flinkster.ui.BookingVehicleDetailActivity;

public class BookingDetailFragment extends StationDetailFragment {
	
	private BroadcastReceiver addressLookupReceiver;
	
	private TextView stationNameView;

	@Override
	public void onPause() {
		
		// The receiver is kept across pauses and reused; unregistering here stops geocoding
		// results from reaching a paused fragment.
		if (addressLookupReceiver != null)
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(addressLookupReceiver);
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Creates the receiver only on the first resume; later resumes register the same instance
		// again.
		createAddressLookupReceiver();
		if (addressLookupReceiver != null)
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(addressLookupReceiver,
							new IntentFilter(
									GeocodingServiceHelper.INTENT_RESULT_GEOCODING));
	}
	
	@Override
	protected void setupViews(View v) {
		if (isMulticity) {
			setupMCViews(v);
		} else {
			stationNameView = (TextView) v.findViewById(R.id.text_station_name);
			if (stationNameView != null) {
				stationNameView.setText(stationInfo.name);
			}
			
			TextView addressText = (TextView) v.findViewById(R.id.text_address);
			if (addressText != null) {
				// For a non-multicity station this field shows the booking price rather than an
				// address.
				String price = getFlinksterApplication().formattingUtils()
						.bookingPriceString(bookingInfo);
				addressText.setText(price);
			}
		}
	}
	
	private void handleAddressLookup(String shortAddress) {
		// A null short address leaves the current name text in place.
		if (shortAddress != null)
			stationNameView.setText(shortAddress);
	}
	
	private void setupMCViews(View v) {
		stationNameView = (TextView) v.findViewById(R.id.text_station_name);
		String mcCityName = stationInfo.shortAddressString();
		
		if (stationNameView != null) {
		
			// A null or empty address both fall through to the geocoding request; the answer
			// arrives later through the receiver.
			if (mcCityName != null && mcCityName.length() != 0)
				stationNameView.setText(mcCityName);
			else {
				// no address known: start address lookup from the booking position
				GeoPosType pos = bookingInfo.getGeoPos();
				
				if (pos != null) {
					// No request id is kept here, so any geocoding result broadcast under the
					// shared action updates this view.
					GeocodingServiceHelper.Current()
							.addressFromCoordinates(pos.lat, pos.lon);
				}
			}
		}
		
		TextView addressText = (TextView) v.findViewById(R.id.text_address);
		if (addressText != null)
			addressText.setText("Standort");
	}

	@Override
	protected void showBookingList(VehicleInfoType item) {
		Intent intent = new Intent(getActivity(),
				BookingVehicleDetailActivity.class);
		intent.putExtra("vehicle", item);
		intent.putExtra("station", stationInfo);
		intent.putExtra("booking", true);
		startActivity(intent);
	}

	@Override
	protected void showVehicleDetail(VehicleInfoType item) {
		Intent intent = new Intent(getActivity(),
				BookingVehicleDetailActivity.class);
		intent.putExtra("vehicle", item);
		intent.putExtra("station", stationInfo);
		intent.putExtra("bookingInfo", bookingInfo);
		startActivity(intent);
	}

	private void createAddressLookupReceiver() {
		if (addressLookupReceiver == null) {
			addressLookupReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// Only 0 is handled as success; -1 stands for a missing result code and lands
					// in the default branch, which does nothing.
					int resultCode = intent.getIntExtra("RESULT_CODE", -1);
					TraceLog.Log("hal", "mc result code " + resultCode);

					switch (resultCode) {
					case 0: {
						Bundle b = intent
								.getBundleExtra(GeocodingServiceHelper.RESULT);
						Address address = b
								.getParcelable(GeocodingServiceHelper.RESULT);

						String shortAddress = GeocodingServiceHelper
								.getShortAddressString(address);

						// The request id is only logged, not compared with any request.
						long requestId = intent.getLongExtra("REQUEST_ID", -1);
						TraceLog.Log("hal", "request id "
								+ requestId);

						handleAddressLookup(shortAddress);
					}
						break;
					default:
						break;
					}
				}
			};
		}
	}
}
