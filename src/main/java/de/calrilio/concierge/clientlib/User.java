/*
 * Models a concierge user, with an id, secret, locale, optional location, auth keys per AuthType
 * and free-form string attributes, and converts it to and from JSON. The package-private
 * *JSONString methods build a JSONObject and pretty-print it with a four-space indent, returning
 * null when a JSONException is thrown. fromJson is the reverse path: it parses the text and lets
 * parseUserOrAttributesFromJSON decide whether it holds a full user or a bare attribute map. Most
 * optional fields are written with putOpt, which skips null values.
 */
package de.calrilio.concierge.clientlib;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
/**
 * When parsing, the presence of this key or of attributes marks the input as a full user rather
 * than a flat attribute map.
 */
private static final String JSON_AUTH_KEYS = "authkeys";
	
	private static final String JSON_AUTH_TYPE = "type";
	private static final String JSON_AUTH_VALUE = "value";

	private static final String JSON_ATTRIBUTES = "attributes";
	
	private static final String JSON_SECRET = "secret";
	
	private static final String JSON_LOCATION_ID = "locationId";
	
	private static final String JSON_LOCALE = "locale";

	
	
	public enum AuthType {
		custom, phone, email
	}
	
	private static final String JSON_AUTH_KEY = "authkey";

	
	private String id;
	private String secret;
	
	// welcher locale, vorgegeben
	private String locale = "de";
	
	
	// welche Location, optional am User
	private String conciergeLocationId;
	
	/**
	 * Maps each AuthType to its key value. The public constructor stores the custom entry, and the
	 * setter overwrites per type.
	 */
	private HashMap<AuthType, String> authKeys = new HashMap<AuthType, String>(3);
	/**
	 * Serialised both as a flat object and nested under attributes in the full user JSON.
	 */
	private HashMap<String, String> attributes = new HashMap<String, String>(11);
	
	/**
	 * Used only by fromJson, which fills the fields from parsed JSON.
	 */
	private User() {	}

	public User(String customAuthKey, String mySecret) {
		authKeys.put(AuthType.custom, customAuthKey);
		secret=mySecret;
	}
	
	/**
	 * A full user object fills secret, locale, location, auth keys and attributes. Any other
	 * object is read as a flat attribute map, so the output of attributesJSONString parses back
	 * into a User that holds only attributes. JSONExceptions are printed, not thrown, and id is
	 * never read.
	 */
	static User fromJson(String jsonUserString) {
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(jsonUserString);
		} catch (JSONException je) { je.printStackTrace(); }
		User u = null;
		try {
			u = new User();
			u.parseUserOrAttributesFromJSON(jObj);
		} catch (JSONException je) { je.printStackTrace(); }
		return u;
	}
	
	
	String authorizationJSONString() {
		String jsonStr = null;
		try {
			jsonStr = authJSON().toString(4);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonStr;
	}

	String authItemJSONString(AuthType type) {
		String jsonStr = null;
		try {
			jsonStr = authItemJSON(type).toString(4);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonStr;
	}
	
	String attributeJSONString(String key) {
		String jsonStr = null;
		try {
			jsonStr = attributeJSON(key).toString(4);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonStr;
	}
	
	
	/**
	 * The argument is written in place of the stored custom key. Null leaves authkey out entirely.
	 */
	String secretJSONString(String customAuthKey) {
		String jsonStr = null;
		try {
			jsonStr = secretJSON(customAuthKey).toString(4);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonStr;
	}
	
	String attributesJSONString() {
		String jsonStr = null;
		try {
			// Wraps the attribute map directly, which gives a flat {name: value} object.
			JSONObject attObj = new JSONObject(attributes);
			jsonStr = attObj.toString(4);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonStr;
	}
	
	String toJSONString() {
		String jsonStr = null;
		try {
			jsonStr = toJSON().toString(4);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonStr;
	}

	
	
	/**
	 * Returns null for a type that has no key.
	 */
	public String authKey(AuthType type) {
		if (authKeys.containsKey(type)) {
			return authKeys.get(type);
		} else {
			return null;
		}
	}
	
	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}
	
	public String attribute(String key) {
		if (attributes.containsKey(key)) {
			return attributes.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Overwrites any earlier key of the same type.
	 */
	public void authKey(AuthType type, String authKey) {
		authKeys.put(type, authKey);
	}
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getLocale() {
		return locale;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getConciergeLocationId() {
		return conciergeLocationId;
	}
	
	public void setConciergeLocationId(String locationId) {
		this.conciergeLocationId = locationId;
	}
	

	
	private JSONObject authItemJSON(AuthType type) {
		JSONObject uObj = null;
		try {
			uObj = new JSONObject();
			
			// A missing key is skipped by putOpt, so the item may hold only the type. The enum is
			// written by name and read back with AuthType.valueOf in parseFromJSON.
			uObj.putOpt(JSON_AUTH_VALUE, authKeys.get(type));
			uObj.putOpt(JSON_AUTH_TYPE, type);
		} catch (JSONException je) {
			je.printStackTrace();
			// Returning null lets toJSON skip this item rather than add a partial entry.
			uObj = null;
		}
		return uObj;
	}
	
	private JSONObject attributeJSON(String key) throws JSONException {
		JSONObject uObj = new JSONObject();
		// A key that is not present gives an empty object. For example, attributeJSON("x") on a
		// user without x yields {}.
		uObj.putOpt(key, attributes.get(key));
		return uObj;
	}

	private JSONObject secretJSON(String customAuthKey) throws JSONException {
		JSONObject uObj = new JSONObject();
		if (customAuthKey != null) {
			uObj.putOpt(JSON_AUTH_KEY, customAuthKey);
		}
		uObj.putOpt(JSON_SECRET, secret);
		return uObj;
	}
	
	private JSONObject authJSON() throws JSONException {
		JSONObject uObj = new JSONObject();
		// Carries only the credentials pair: the stored custom key and the secret.
		uObj.putOpt(JSON_AUTH_KEY, authKey(AuthType.custom));
		uObj.putOpt(JSON_SECRET, secret);
		return uObj;
	}
	
	private JSONObject toJSON() throws JSONException {
		JSONObject uObj = new JSONObject();
		uObj.putOpt(JSON_AUTH_KEY, authKey(AuthType.custom));
		uObj.putOpt(JSON_SECRET, secret);
		uObj.putOpt(JSON_LOCATION_ID, conciergeLocationId);
		JSONArray authKeysArray = new JSONArray();
		// Copies the key set to an array before iterating. Each stored type becomes one item, so a
		// user with custom and phone keys gets two items.
		AuthType[] keys = authKeys.keySet().toArray(new AuthType[0]);
		for (AuthType type : keys) {
			JSONObject keyObj = authItemJSON(type);
			if (keyObj != null) {
				authKeysArray.put(keyObj);
			}
		}
		uObj.put(JSON_AUTH_KEYS, authKeysArray);
		JSONObject attributeObject = new JSONObject(attributes);
		uObj.put(JSON_ATTRIBUTES, attributeObject);
		// Written with put, so a null locale removes the key instead of sending it.
		uObj.put(JSON_LOCALE, locale);
		return uObj;
	}
	
	private void parseUserOrAttributesFromJSON(JSONObject jObj) throws JSONException {
		// Because the choice rests on these two keys, a flat attribute object that has a key named
		// authkeys or attributes is read as a full user.
		if (jObj.has(JSON_AUTH_KEYS) || jObj.has(JSON_ATTRIBUTES)) {
			parseFromJSON(jObj);
		} else {
			parseAttributeEntries(jObj);
		}
	}
	
	/**
	 * Adds every entry of the object to the existing attributes, overwriting values that have the
	 * same name.
	 */
	private void parseAttributeEntries(JSONObject jObj) throws JSONException {
		Iterator<String> keys = jObj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = jObj.getString(key);
			attributes.put(key, value);
		}
	}

	private void parseFromJSON(JSONObject jObj) throws JSONException {
		
		// Missing fields become null here, so a user parsed without a locale loses the default
		// value. The top-level authkey is not read; the custom key arrives only through the
		// authkeys array.
		secret = jObj.optString(JSON_SECRET, null);
		locale = jObj.optString(JSON_LOCALE, null);
		conciergeLocationId = jObj.optString(JSON_LOCATION_ID, null);
		
		if (jObj.has(JSON_AUTH_KEYS)) {
			JSONArray authKeysObj = jObj.getJSONArray(JSON_AUTH_KEYS);
			for (int i=0; i<authKeysObj.length(); i++) {
				JSONObject item = authKeysObj.getJSONObject(i);
				// The casts expect string values. AuthType.valueOf throws IllegalArgumentException
				// for a type name other than custom, phone or email, and the JSONException
				// handlers do not catch it.
				String keyValue = (String)item.get(JSON_AUTH_VALUE);
				String keyType = (String)item.get(JSON_AUTH_TYPE);
				authKeys.put(AuthType.valueOf(keyType), keyValue);
			}
		}
		
		if (jObj.has(JSON_ATTRIBUTES)) {
			JSONObject jAtt = jObj.getJSONObject(JSON_ATTRIBUTES);
			parseAttributeEntries(jAtt);
		}
	}
}
