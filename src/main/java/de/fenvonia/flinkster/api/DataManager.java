package de.fenvonia.flinkster.api;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.BaseApp;
import de.melbevan.carsharing.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * A Manager class for all data which is stored inside the SharedPreferences.
 * 
 */
public class DataManager {

	/**
	 * Fired only from enableUsageData, after the new value is applied.
	 */
	public interface OnUsageDataSettingsChange {
		public void onUsageDataChange(boolean enabled);
	}

	private int prevVersion = -1;
	private int currentVersion = 0;

	@Inject
	SharedPreferences preferences;
	@Inject
	AppMode appMode;

	private OnUsageDataSettingsChange usageDataListener;

	public DataManager() {
		BaseApp.getAppComponent().inject(this);
	}

	public LatLng lastMapCenter() {
		// Coordinates are kept as strings, so they must parse as doubles or this throws.
		double lat = Double.parseDouble(preferences.getString("lat.map.center.pref", "0.0"));
		double lng = Double.parseDouble(preferences.getString("lng.map.center.pref", "0.0"));

		// Only latitude exactly 0.0 means "unset". A nonzero longitude is then ignored.
		if (lat == 0.0) {
			return defaultMapCenter();
		}
		return new LatLng(lat, lng);
	}

	/**
	 * We can define a default center for the map (specified in the string resources)
	 * 
	 * @return default center of the map
	 */
	public LatLng defaultMapCenter() {
		LatLng center = null;
		// Any missing or unparsable resource falls back to the hard-coded center below.
		try {
			double lat =
					Double.parseDouble(BaseApp.instance.getString(R.string.default_map_center_latitude));
			double lng =
					Double.parseDouble(BaseApp.instance.getString(R.string.default_map_center_longitude));
			center = new LatLng(lat, lng);
		} catch (Exception e) {
		}
		if (center == null) {
			center = new LatLng(50.9374, 6.954186); // if nothing defined, use Cologne as
																							// default
		}
		Timber.d("default center " + center.toString());
		return center;
	}

	public int getMaxResults() {
		return preferences.getInt("max.results.pref", 20);
	}

	public int getRadius() {
		return preferences.getInt("radius.pref", 1000);
	}

	public int getDuration() {
		int duration = preferences.getInt("duration.pref", 60);
		// Values below 60 count as hours, so 2 becomes 120. Values of 60 or more are returned
		// unchanged.
		if (duration < 60)
			duration = duration * 60; // it is in hours,
																// but needs to be in minutes
		return duration;
	}

	public boolean notifications() {
		return preferences.getBoolean("notifications.pref", true);
	}

	public void notifications(boolean enabled) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("notifications.pref", enabled);
		editor.apply();
	}

	/**
	 * Requires user consent for using his usage data (in case of an opt-in data privacy workflow
	 * only
	 *
	 * @return Are we allowed to use the users usage data?
	 */
	public boolean isUsageDataEnabled() {
		// On the first call this resets usageData.pref to false, even if it was set earlier, and
		// then marks the opt-in flag so the reset never repeats.
		if (!preferences.getBoolean("usageData.optin.pref", false)) {
			preferences.edit().putBoolean("usageData.pref", false).putBoolean("usageData.optin.pref", true).apply();
		}

		// we don't track anything by default
		return preferences.getBoolean("usageData.pref", false);
	}

	/**
	 * Enable/Disable usage data for the app
	 *
	 * @param enabled
	 */
	public void enableUsageData(boolean enabled) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("usageData.pref", enabled);
		editor.apply();
		// Notified after apply(), which writes memory at once and disk later.
		if (usageDataListener != null) {
			usageDataListener.onUsageDataChange(enabled);
		}
	}

	public int getBackdropMapType() {
		return preferences.getInt("backdrop.pref", GoogleMap.MAP_TYPE_HYBRID);
	}

	public void setBackdropMapType(int type) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("backdrop.pref", type);
		editor.apply();
	}

	/**
	 * Here we use a SharedPreference as the storage of our serializable object
	 * 
	 * @param key
	 *          the key of the stored entry
	 * @param object
	 *          the object that has to be serialized
	 * @param expiryInMin
	 *          time in min, when it expires
	 */
	public void storeSerializable(String key, Serializable object, int expiryInMin) {
		String serializedObject = serializeToString(object);

		// If serialization fails, neither the value nor its expiry is written.
		if (serializedObject != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, serializedObject);

			// Must go into the same editor so the value and its expiry are applied together.
			storeExpiryTime(editor, key, expiryInMin);
			editor.apply();
		}

	}

	public void storeSerializable(String key, Serializable object) {
		// hard coded here for now
		int expireInMin = 14 * 60; // 14 hours
		storeSerializable(key, object, expireInMin);
	}

	public Object retrieveSerializable(String key) {
		String serializedObject = preferences.getString(key, null);
		if (serializedObject != null) {
			// Returns null when the stored bytes cannot be deserialized.
			return deserializeFromString(serializedObject);
		}
		return null;
	}

	private Object deserializeFromString(String objectStr) {
		byte[] serializedBytes = Base64.decode(objectStr, Base64.DEFAULT);
		Object object = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(serializedBytes));
			object = ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	private String serializeToString(Serializable object) {
		if (object == null)
			return null;
		String retStr = null;
		byte[] serializedBytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			serializedBytes = bos.toByteArray();
			retStr = new String(Base64.encode(serializedBytes, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}

	private void storeExpiryTime(SharedPreferences.Editor editor, String key, int expiryInMin) {
		// Stores the raw minute count, not a timestamp, under "exp" plus the key, e.g. "expfoo".
		editor.putInt("exp" + key, expiryInMin);
	}

	public void setUsageDataListener(OnUsageDataSettingsChange usageDataListener) {
		this.usageDataListener = usageDataListener;
	}

}
