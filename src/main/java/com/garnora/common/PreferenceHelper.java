/*
 * Reads and writes values in the app's default SharedPreferences, each key given as a string
 * resource id resolved through the stored context. Integers are kept as strings, so reads parse
 * them and writes format them, and setCleanType commits synchronously.
 */
package com.garnora.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garnora.free_memory_recover.R;

public final class PreferenceHelper {
	Context context;

	public PreferenceHelper(Context context) {
		this.context = context;
	}
	
	public final int getIntPreference(int id, int default_value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String s = prefs.getString(context.getResources().getString(id), String.valueOf(default_value));
		
		// A stored value such as "-1" with default 0 returns 0, and a non-numeric string makes
		// parseInt throw NumberFormatException.
		int val = Integer.parseInt(s);
		return val >= 0 ? val : default_value;
	}
	
	public final void setCleanType(int cleantype) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (cleantype < 0)
			cleantype = 0;
		editor.putString(context.getResources().getString(R.string.pref_key_cleantype), Integer.toString(cleantype));
		editor.commit();
	}

	public final boolean getBooleanPreference(int id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getResources().getString(id), false);
	}
}
