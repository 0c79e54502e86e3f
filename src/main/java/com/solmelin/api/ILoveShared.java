/*
 * Thin static access to named private SharedPreferences files; writes commit synchronously and
 * reads treat a missing key as empty text.
 */
package com.solmelin.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by store name and key.
 */
public class ILoveShared {

	/** Stores the value under its own type; anything else is kept as its text. */
	public static void putObject(Context context, String store, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(store, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// null is stored as "", and any other type, such as a Double or a JSONObject, as its
			// toString text.
			editor.putString(key, value == null ? "" : value.toString());
		}
		// commit writes before returning, so a read straight afterwards sees the value.
		editor.commit();
	}

	/** The stored value as text, "" when absent. */
	public static String getString(Context context, String store, String key) {
		// Reading through getAll avoids a type mismatch: a stored int 5 comes back as "5".
		Object value = context.getSharedPreferences(store, Context.MODE_PRIVATE).getAll().get(key);
		return value == null ? "" : value.toString();
	}

	public static void removeWithKey(Context context, String store, String key) {
		context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
