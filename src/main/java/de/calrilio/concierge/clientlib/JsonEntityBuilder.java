/*
 * Wraps JSON request bodies for the concierge client in Apache HttpClient StringEntity objects
 * that carry a JSON content type. Message, first-start and token bodies are assembled here with
 * org.json. User-related bodies come ready-made from User's serialisation methods and are only
 * wrapped. Each non-delegating builder runs the same sequence: produce the JSON text, wrap it in
 * an entity, log it through ConciergeDataManager.logD, then set the content type.
 * JsonStringBuilder produces the same JSON without the entity wrapper.
 */
package de.calrilio.concierge.clientlib;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonEntityBuilder {
	
	/**
	 * The private constructor keeps this static-only helper from being instantiated.
	 */
	private JsonEntityBuilder() {	}
	
	/**
	 * Puts the one receiver in a single-element list and passes no data map, so the body holds
	 * only message and receivers.
	 */
	static StringEntity messageEntity(String message, String receiverUser) {
		ArrayList<String> receivers = new ArrayList<String>(1);
		receivers.add(receiverUser);
		return messageEntity(message, null, receivers);
	}
	
	static StringEntity messageEntity(String message, ArrayList<String> receiverUsers) {
		return messageEntity(message, null, receiverUsers);
	}

	
	/**
	 * Builds an object with message, data and receivers. Message and data are left out when null,
	 * while receivers is always written, as an empty array for an empty list. Example: message
	 * "hi", no data and receivers a and b give {"message":"hi","receivers":["a","b"]}, with the
	 * key order left to JSONObject.
	 */
	static StringEntity messageEntity(String message, HashMap<String, String> data, ArrayList<String> receiverUsers) {
		StringEntity se = null;
		String jsonStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			if (message != null)
				jsonObject.put("message", message);
			
			if (data != null) {
				JSONObject dataObject = new JSONObject();
				// Copies each map entry as a string member of the nested data object.
				for (String key : data.keySet()) {
					dataObject.put(key, data.get(key));
				}
				jsonObject.put("data", dataObject);
			}
			
			JSONArray array = new JSONArray();
			for (String receiver : receiverUsers) {
				array.put(receiver);
			}
			jsonObject.put("receivers", array);
			jsonStr = jsonObject.toString();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		// If building the JSON threw, jsonStr is still the empty string, and that empty string is
		// what gets wrapped and logged.
		try {
			// The explicit UTF-8 charset matches the charset named in the content type set below.
			se = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedCharsetException uee) {
			uee.printStackTrace();
		}
		ConciergeDataManager.logD("concierge","sending entity: "+jsonStr);
		// Set after construction, so it replaces the text/plain type that the StringEntity
		// constructor assigns.
		se.setContentType("application/json; charset=utf-8");
		return se;
	}
	
	/**
	 * The body is {"firststart": true} or {"firststart": false}.
	 */
	static StringEntity firstTime(boolean firstTime) {
		StringEntity se = null;
		String jsonStr = "";
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("firststart", firstTime);
			jsonStr = jObj.toString();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		try {
			se = new StringEntity(jsonStr);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		ConciergeDataManager.logD("concierge","sending entity: "+jsonStr);
		se.setContentType("application/json; charset=utf-8");
		return se;
	}
	
	/**
	 * The body is {"token": token}. A null token makes put drop the key, which gives {}.
	 */
	static StringEntity tokenEntity(String token) {
		StringEntity se = null;
		String jsonStr = "";
		try {
			JSONObject tokenobj = new JSONObject();
			tokenobj.put("token", token);
			jsonStr = tokenobj.toString();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		try {
			se = new StringEntity(jsonStr);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		ConciergeDataManager.logD("concierge","sending token entity: "+jsonStr);
		se.setContentType("application/json; charset=utf-8");
		return se;
	}
	
	/**
	 * Wraps the full user serialisation from User.toJSONString, which includes the secret, auth
	 * keys, attributes, location and locale.
	 */
	static StringEntity userEntity(User user) {
		StringEntity se = null;
		String jsonStr = "";
		jsonStr = user.toJSONString();
		try {
			se = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedCharsetException uee) {
			uee.printStackTrace();
		}
		// the body carries the user secret and is therefore not logged
		ConciergeDataManager.logD("concierge","sending user entity");
		se.setContentType("application/json; charset=utf-8");
		return se;
	}

	/**
	 * Passes a null auth key, so the body holds only the secret.
	 */
	static StringEntity userSecretEntity(User user) {
		return userSecretEntity(user, null);
	}
	
	/**
	 * With a non-null authKey the body carries authkey and secret. The key passed here is written
	 * in place of the user's stored custom key.
	 */
	static StringEntity userSecretEntity(User user, String authKey) {
		StringEntity se = null;
		String jsonStr = "";
		jsonStr = user.secretJSONString(authKey);
		try {
			se = new StringEntity(jsonStr);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		// the body carries the user secret and is therefore not logged
		ConciergeDataManager.logD("concierge","sending user secret entity");
		se.setContentType("application/json; charset=utf-8");
		return se;
	}

	/**
	 * Wraps all user attributes as one flat JSON object of string pairs.
	 */
	static StringEntity userAttributesEntity(User user) {
		StringEntity se = null;
		String jsonStr = "";
		jsonStr = user.attributesJSONString();
		try {
			se = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedCharsetException uee) {
			uee.printStackTrace();
		}
		ConciergeDataManager.logD("concierge","sending entity: "+jsonStr);
		se.setContentType("application/json; charset=utf-8");
		return se;
	}
	
	/**
	 * Wraps a single-attribute object {key: value}. A key the user does not have yields {}.
	 */
	static StringEntity userAttributeEntity(User user, String key) {
		StringEntity se = null;
		String jsonStr = "";
		jsonStr = user.attributeJSONString(key);
		try {
			se = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedCharsetException uee) {
			uee.printStackTrace();
		}
		ConciergeDataManager.logD("concierge","sending entity: "+jsonStr);
		se.setContentType("application/json; charset=utf-8");
		return se;
	}

	/**
	 * The body is one auth-key item with value and type for the given AuthType.
	 */
	static StringEntity authItem(User user, User.AuthType type) {
		StringEntity se = null;
		String jsonStr = "";
		jsonStr = user.authItemJSONString(type);
		try {
			se = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedCharsetException uee) {
			uee.printStackTrace();
		}
		ConciergeDataManager.logD("concierge","sending entity: "+jsonStr);
		se.setContentType("application/json; charset=utf-8");
		return se;
	}
	
	/**
	 * The body holds the user's stored custom auth key and secret, as produced by
	 * User.authorizationJSONString.
	 */
	static StringEntity authorizationEntity(User user) {
		StringEntity se = null;
		String jsonStr = "";
		jsonStr = user.authorizationJSONString();
		try {
			se = new StringEntity(jsonStr);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		// the body carries the user secret and is therefore not logged
		ConciergeDataManager.logD("concierge","sending authorization entity");
		se.setContentType("application/json; charset=utf-8");
		return se;
	}
}
