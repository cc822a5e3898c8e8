/*
 * Listens for shared-preference changes for a SettingsActivity; its callback is empty, so a change
 * does nothing here.
 */
package com.garnora.free_memory_recover;

import android.content.SharedPreferences;

final class SettingsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	SettingsPreferenceListener( final SettingsActivity settingsActivity )
	{
		activity = settingsActivity;
	}

	final SettingsActivity activity;

	@Override
	public final void onSharedPreferenceChanged( final SharedPreferences prefs, final String key )
	{
	}
}
