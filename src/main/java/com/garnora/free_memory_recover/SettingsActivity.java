/*
 * Shows the settings screen from R.xml.settings and disables the live wallpaper option on SDK
 * levels up to DONUT. The change listener is registered in onResume and unregistered in onPause,
 * so it only sees changes while the screen is in front. Back sets RESULT_OK and finishes.
 */
package com.garnora.free_memory_recover;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.ListView;

public class SettingsActivity extends PreferenceActivity {
	private ListView listView;

	/**
	 * The listener is kept in a field so that the same instance is passed to register and
	 * unregister.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SettingsPreferenceListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = getListView();
		listView.setScrollingCacheEnabled(false);
		
		addPreferencesFromResource(R.xml.settings);
		
		// Build.VERSION.SDK holds the level as a string, so it is parsed before the comparison.
		if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.DONUT)
			findPreference(getResources().getText(R.string.pref_key_checkbox_livewallpaper)).setEnabled(false);
		findPreference(getResources().getText(R.string.pref_key_skin)).setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(changeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(changeListener);
	}
	
}
