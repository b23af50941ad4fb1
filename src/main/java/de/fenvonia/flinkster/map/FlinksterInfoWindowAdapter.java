/*
 * Builds the contents of Google Maps info windows from the domain object attached to each marker.
 * getInfoContents looks up the tapped marker's id in the shared objectMap and picks a builder by
 * the object's runtime type. Each builder inflates a layout and fills its text views, with
 * FormattingUtils supplying format strings and formatted values. A null result, for cities,
 * unknown types or incomplete proposals, leaves the map to show its default contents, while
 * getInfoWindow returning null keeps the default window frame.
 */
package de.fenvonia.flinkster.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.core.R;
import de.fenvonia.flinkster.lib.api.HAL2Object;
import de.fenvonia.flinkster.lib.api.events.EventLocation;
import de.fenvonia.flinkster.lib.api.hal2.BookProposalType;
import de.fenvonia.flinkster.lib.api.hal2.BookingInfoType;
import de.fenvonia.flinkster.lib.api.hal2.CityInfoType;
import de.fenvonia.flinkster.lib.api.hal2.StationInfoType;
import de.fenvonia.flinkster.lib.api.hal2.StationResultType;
import de.fenvonia.flinkster.lib.api.hal2.VehicleInfoType;
import de.fenvonia.flinkster.multicity.ChargingStation;
import de.fenvonia.flinkster.multicity.MulticityProposal;
import de.fenvonia.flinkster.multicity.RegistrationStation;
import de.fenvonia.flinkster.utils.FormattingUtils;

import java.util.HashMap;

public class FlinksterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
	/**
	 * Keyed by Marker.getId(). This class only reads the map, so an entry must exist for a marker
	 * to get custom contents.
	 */
	protected HashMap<String, HAL2Object> objectMap;
	protected LayoutInflater inflater;
	protected FormattingUtils formattingUtils;
	
	/**
	 * Leaves all three fields null; a subclass or caller must set them before any builder or
	 * getInfoContents runs.
	 */
	public FlinksterInfoWindowAdapter() {
		
	}
	
	public FlinksterInfoWindowAdapter(HashMap<String, HAL2Object> objectMap, LayoutInflater inflater, FormattingUtils formattingUtils) {
		this.objectMap = objectMap;
		this.inflater = inflater;
		this.formattingUtils = formattingUtils;
	}
	
	/**
	 * Returns null unless the proposal has a booking with a vehicle. The vehicle name, license,
	 * time rate and begin/end times are all formatted from that booking.
	 */
	public View createProposalContents(BookProposalType proposal) {
		View mapInfoView = null;
		if (proposal != null) {
			BookingInfoType bookingInfo = proposal.booking;
			if (bookingInfo != null) {
				VehicleInfoType vehicle = bookingInfo.vehicle;
				if (vehicle != null) {
					mapInfoView = inflater.inflate(R.layout.info_vehicle, null);
					((TextView)mapInfoView.findViewById(R.id.text_car)).setText(vehicle.name);
					((TextView)mapInfoView.findViewById(R.id.text_license)).setText(formattingUtils.licenseLabelString(vehicle));
					((TextView)mapInfoView.findViewById(R.id.text_rate)).setText(formattingUtils.timePriceString(bookingInfo));
					((TextView)mapInfoView.findViewById(R.id.text_begin)).setText(formattingUtils.fromDateTimeString(bookingInfo.begin));
					((TextView)mapInfoView.findViewById(R.id.text_end)).setText(formattingUtils.toDateTimeString(bookingInfo.end));
				}
			}
		}
		return mapInfoView;
	}
	
	/**
	 * Shows the station name and its short address; stationInfo must not be null.
	 */
	public View createStationContents(StationInfoType stationInfo) {
		View mapInfoView = inflater.inflate(R.layout.info_station, null);
		
		TextView text = (TextView)mapInfoView.findViewById(R.id.text_station);
		text.setText(stationInfo.name);
		
		text = (TextView)mapInfoView.findViewById(R.id.text_address);
		text.setText(stationInfo.shortAddressString());
		
		return mapInfoView;
	}
	
	// multicity
	
	public View createProposalContents(MulticityProposal proposal) {
		View mapInfoView = null;
		if (proposal != null) {
				// Each label comes from a format string resource filled with one proposal value,
				// for example the license label format receives getLicense().
				mapInfoView = inflater.inflate(R.layout.info_mc, null);
				((TextView)mapInfoView.findViewById(R.id.text_car)).setText(proposal.getVehicleName());
				
				String licenseFormat = formattingUtils.getString(R.string.label_license);
				
				((TextView)mapInfoView.findViewById(R.id.text_license)).setText(
						String.format(licenseFormat, proposal.getLicense()));

				// The charge line is set only for electric vehicles, so for other vehicles
				// text_charge keeps the layout's own text.
				if (proposal.isElectric()) {
					String chargeFormat = formattingUtils.getString(R.string.label_charge_level);
					((TextView)mapInfoView.findViewById(R.id.text_charge)).setText(
							String.format(chargeFormat, proposal.getChargeLevel()));
				}
				
				String rateFormat = formattingUtils.getString(R.string.label_rate);

				((TextView)mapInfoView.findViewById(R.id.text_rate)).setText(
						String.format(rateFormat, proposal.getRateString()));
				
				// The position line is skipped when no address is known.
				if (proposal.getAddress() != null) {
					
					String posFormat = formattingUtils.getString(R.string.label_position);
					((TextView)mapInfoView.findViewById(R.id.text_address)).setText(
							String.format(posFormat, proposal.getAddress()));
				}
			}
		return mapInfoView;
	}
	
	public View createChargingContents(ChargingStation chargingStation) {
		View mapInfoView = inflater.inflate(R.layout.info_mc_station, null);
		
		TextView text = (TextView)mapInfoView.findViewById(R.id.text_station);
		text.setText(chargingStation.name);
		
		text = (TextView)mapInfoView.findViewById(R.id.text_address);
		String labelFormat = formattingUtils.getString(R.string.charging_label);
		// The charging label format takes three arguments in this order: address, free count,
		// capacity.
		text.setText(String.format(labelFormat, chargingStation.address, chargingStation.free, chargingStation.capacity));
		
		return mapInfoView;
	}

	public View createRegistrationContents(RegistrationStation registration) {
		// Reuses the charging-station layout but puts the plain address in the second line.
		View mapInfoView = inflater.inflate(R.layout.info_mc_station, null);
		
		TextView text = (TextView)mapInfoView.findViewById(R.id.text_station);
		text.setText(registration.name);
		
		text = (TextView)mapInfoView.findViewById(R.id.text_address);
		text.setText(registration.address);
		
		return mapInfoView;
	}

	public View createBookingContents(BookingInfoType booking) {
		// For a booked vehicle, the station text view carries the vehicle name and the address
		// view carries a reserved label with the license.
		View mapInfoView = inflater.inflate(R.layout.info_mc_booked, null);
		
		TextView text = (TextView)mapInfoView.findViewById(R.id.text_station);
		text.setText(booking.getVehicleName());
		
		text = (TextView)mapInfoView.findViewById(R.id.text_address);
		String licenseFormat = formattingUtils.getString(R.string.vehicle_reserved_label);
		text.setText(String.format(licenseFormat, booking.getLicense()));
		
		return mapInfoView;
	}

	public View createEventLocationContents(EventLocation eventLocation) {
		View mapInfoView = inflater.inflate(R.layout.info_event_location, null);

		TextView text = (TextView)mapInfoView.findViewById(R.id.text_station);
		text.setText(eventLocation.title);

		text = (TextView)mapInfoView.findViewById(R.id.text_address);
		text.setText(eventLocation.abstractTitle);

		return mapInfoView;

	}


	@Override
	public View getInfoContents(Marker marker) {
		// A marker missing from objectMap yields null here, which matches no branch below and so
		// gets default contents.
		HAL2Object markerHAL = objectMap.get(marker.getId());
		
		View mapInfoView = null;
		
		// Branches are tried in order and the first instanceof match wins, so a subtype must be
		// tested before any supertype it extends.
		if (markerHAL instanceof CityInfoType) {
			// no info contents for cities
			
		}
		else if (markerHAL instanceof StationInfoType) {
			// station info
			
			StationInfoType stationInfo = (StationInfoType) markerHAL;
			mapInfoView = createStationContents(stationInfo);
		}
		else if (markerHAL instanceof MulticityProposal) {
			// multicity proposal
			MulticityProposal proposal = (MulticityProposal) markerHAL;
			mapInfoView = createProposalContents(proposal);
		}
		else if (markerHAL instanceof BookProposalType) {
			// station proposal
			
			BookProposalType proposal = (BookProposalType) markerHAL;
			mapInfoView = createProposalContents(proposal);
		}
		else if (markerHAL instanceof StationResultType) {
			// A search result shows only its top proposal. A null proposal passes through the null
			// checks of createProposalContents and gives null.
			StationResultType result = (StationResultType) markerHAL;
			BookProposalType proposal = result.getTopProposal();
			mapInfoView = createProposalContents(proposal);
		}
		else if (markerHAL instanceof ChargingStation) {
			ChargingStation chargingStation = (ChargingStation) markerHAL;
			mapInfoView = createChargingContents(chargingStation);
		}
		else if (markerHAL instanceof RegistrationStation) {
			RegistrationStation registrationStation = (RegistrationStation) markerHAL;
			mapInfoView = createRegistrationContents(registrationStation);
		}
		else if (markerHAL instanceof BookingInfoType) {
			BookingInfoType booking = (BookingInfoType) markerHAL;
			mapInfoView = createBookingContents(booking);
		}
		else if (markerHAL instanceof EventLocation) {
			EventLocation eventLocation = (EventLocation) markerHAL;
			mapInfoView = createEventLocationContents(eventLocation);
		}

		return mapInfoView;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Null keeps the default window frame and makes the map ask getInfoContents for the inner
		// view.
		return null;
	}

}
