/*
 * Produces the same JSON texts as JsonEntityBuilder but returns them as plain strings, with no
 * entity wrapping, logging or content type. Message, first-start and token objects are built here
 * with org.json, and the user-based methods delegate directly to User's serialisers.
 */
package de.calrilio.concierge.clientlib;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonStringBuilder {
	
	private JsonStringBuilder() {	}
	
	static String messageEntity(String message, String receiverUser) {
		ArrayList<String> receivers = new ArrayList<String>(1);
		receivers.add(receiverUser);
		return messageEntity(message, null, receivers);
	}
	
	static String messageEntity(String message, ArrayList<String> receiverUsers) {
		return messageEntity(message, null, receiverUsers);
	}

	/**
	 * Unlike the entity variant, a JSONException leaves the result null rather than empty. Message
	 * and data are left out when null, while receivers is always written.
	 */
	static String messageEntity(String message, HashMap<String, String> data, ArrayList<String> receiverUsers) {
		String jsonStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			if (message != null)
				jsonObject.put("message", message);
			
			if (data != null) {
				JSONObject dataObject = new JSONObject();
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
		return jsonStr;
	}
	
	/**
	 * Returns {"firststart": value}, or null if building the object throws.
	 */
	static String firstTime(boolean firstTime) {
		String jsonStr = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("firststart", firstTime);
			jsonStr = jObj.toString();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonStr;
	}
	
	/**
	 * Returns {"token": token}. A null token gives {}, and the result is null if put throws.
	 */
	static String tokenEntity(String token) {
		String jsonStr = null;
		try {
			JSONObject tokenobj = new JSONObject();
			tokenobj.put("token", token);
			jsonStr = tokenobj.toString();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonStr;
	}
	
	/**
	 * Full user JSON with the secret included, pretty-printed by User with a four-space indent.
	 */
	static String userEntity(User user) {
		return user.toJSONString();
	}

	/**
	 * The null auth key means only the secret is written.
	 */
	static String userSecretEntity(User user) {
		return userSecretEntity(user, null);
	}
	
	static String userSecretEntity(User user, String authKey) {
		return user.secretJSONString(authKey);
	}

	static String userAttributesEntity(User user) {
		return user.attributesJSONString();
	}
	
	static String userAttributeEntity(User user, String key) {
		return user.attributeJSONString(key);
	}

	static String authItem(User user, User.AuthType type) {
		return user.authItemJSONString(type);
	}
	
	static String authorizationEntity(User user) {
		return user.authorizationJSONString();
	}
}
