/*
 * Search criteria for vehicle queries, kept as one shared instance that is saved to and restored
 * from DataManager storage by Java serialization. getInstance restores the stored settings or
 * builds defaults from DataManager values; the generate methods write the criteria into request
 * JSON; the time methods keep begin and end consistent. dataManager is injected in the
 * constructor, detached while storing and reattached after restoring, because it is not part of
 * the saved state.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.utils.DateUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;

import timber.log.Timber;

@Deprecated
public class SearchSettings implements ISearchSettings, Serializable {

	/**
	 * Created lazily by getInstance and then returned to every caller.
	 */
	private static SearchSettings searchSettings;

	private Calendar begin, end;
	private int maxResults, radius;
	private boolean openEnd;
	private boolean instantAccess;
	private boolean prioritizePreferred;
	private boolean beginBinding;
	private boolean endBinding;
	private FLatLng searchLocation;
	private HashSet<VehicleClass> selectedClasses;
	DataManager dataManager;
	
	public SearchSettings() {
		BaseApp.getAppComponent().inject(this);
	}

	public static SearchSettings getInstance() {
		if (searchSettings == null) {
			// This temporary instance exists only to supply an injected dataManager for reading
			// storage.
			searchSettings = new SearchSettings().restoreSearchSettings();
			if (searchSettings == null) {
				Timber.i("no customer info restored");
				searchSettings = new SearchSettings();
				searchSettings.initDefaults();
			} else {
				Timber.d("search settings retrieved");
				LatLng searchLoc = searchSettings.searchLocationOrNull();
				if (searchLoc != null) {
					Timber.d("search location {} {}", searchLoc.latitude, searchLoc.longitude);
				}
			}
		}

		return searchSettings;
	}

	public void store() {
		// the manager must not be serialized along with the settings
		DataManager holdManager = dataManager;
        dataManager = null;
		holdManager.storeSerializable("pref.search.settings", this);
        // Reattached afterwards so this instance stays usable once it has been stored.
        dataManager = holdManager;
	}

	private SearchSettings restoreSearchSettings() {
		DataManager holdManager = dataManager;
		SearchSettings settings = SearchSettings.retrieve(holdManager);
		if (settings != null) {
			// Deserialization does not run this class's constructor, so the restored object has no
			// injected manager; it must be set before resetStartTime, which reads the duration
			// from it.
			settings.dataManager = holdManager;
			settings.resetStartTime();
		}
		return settings;
	}

	public void validateStartTime() {
		// The old begin is kept because adjustEnd is given both the old and the adjusted begin.
		Calendar oldBegin = begin;
		begin = DateUtils.adjustEarliestBegin(oldBegin);
		end = DateUtils.adjustEnd(oldBegin, begin, end, dataManager.getDuration());
	}

	public void resetStartTime() {
		begin = DateUtils.getStartTime();
		beginBinding = false;
		end = DateUtils.defaultEndTime(begin, dataManager.getDuration());
		endBinding = false;
	}

	protected void initDefaults() {
		openEnd = false;
		instantAccess = false;
		prioritizePreferred = false;
		maxResults = dataManager.getMaxResults();
		radius = dataManager.getRadius();
		resetStartTime();
	}

	public static SearchSettings retrieve(DataManager manager) {
		return (SearchSettings) manager.retrieveSerializable("pref.search.settings");
	}

	public void generateTimeframe(JsonGenerator generator, boolean isOpenEnd) throws IOException {
		generator.writeObjectFieldStart("timeframe");
		generator.writeStringField("begin", DateUtils.toISO8601(begin));
		generator.writeBooleanField("isBeginBinding", isOpenEnd);
		generator.writeStringField("end", DateUtils.toISO8601(end));
		generator.writeBooleanField("isEndBinding", isOpenEnd);
		generator.writeEndObject();
	}

	public void generateGeoSearch(JsonGenerator generator, double lat, double lng, int radius) throws IOException {
			// Writes {"geoPosSearch":{"radius":r,"geoPos":{"lat":..,"lon":..}}}, taking the radius
			// from the parameter rather than from the field.
			generator.writeObjectFieldStart("geoPosSearch");
			generator.writeNumberField("radius", radius);
			generator.writeObjectFieldStart("geoPos");
			generator.writeNumberField("lat", lat);
			generator.writeNumberField("lon", lng);
			generator.writeEndObject();
			generator.writeEndObject();
		}

	public void generateClassIds(JsonGenerator generator) throws IOException {
		// With no classes selected, the classUID field is left out entirely; HashSet iteration
		// leaves the order of the ids unspecified.
		if (selectedClasses != null && selectedClasses.size() != 0) {
			generator.writeArrayFieldStart("classUID");
			for (VehicleClass vc : selectedClasses) {
				generator.writeNumber(vc.getUid());
			}
			generator.writeEndArray();
		}
	}
	
	public LatLng searchLocation() {
		// Falls back to the last map centre when no location was set, whereas searchLocationOrNull
		// returns null in that case.
		return searchLocation == null ? dataManager.lastMapCenter() : searchLocation.latLng();
	}

	public LatLng searchLocationOrNull() {
		return searchLocation == null ? null : searchLocation.latLng();
	}

}
