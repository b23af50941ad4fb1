/*
 * Static helpers over one private SharedPreferences file. Each call fetches the file again through
 * prefs(context), so any Context of the app reaches the same data and no instance holds state.
 * Writes use apply(), so a read right after sees the new value while the disk write happens later.
 * md5 only hashes and touches no storage.
 */
package com.seltetec.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key/value store for credentials and ids, kept in the app's private preferences file apart from
 * the settings.
 */
public final class SecureStorage {
	/**
	 * Renaming this starts an empty file, and earlier values stay behind under the old name.
	 */
	private static final String PREFS_NAME = "secure_storage";

	private SecureStorage() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String retrieve(Context context, String key) {
		return retrieve(context, key, null);
	}

	public static String retrieve(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void store(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null stays null.
	 */
	public static String md5(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns a signed byte into 0 to 255, so -1 prints as ff. %02x pads to two
				// digits, e.g. 10 gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
