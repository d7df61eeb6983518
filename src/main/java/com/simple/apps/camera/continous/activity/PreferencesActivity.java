/*
 * Builds two list settings, one for the preview size and one for the picture size, from the static
 * size lists. Those lists must be filled before this screen starts.
 */
package com.simple.apps.camera.continous.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.simple.apps.camera.continous.R;

import java.util.List;

/**
 * Keeps the chosen sizes as "WIDTHxHEIGHT" in the default shared preferences, where Preview
 * reads them when it opens the camera.
 */
public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Read in onCreate. Their order is the order in which the choices appear.
	 */
	public static List<Camera.Size> previewSizeList;
	public static List<Camera.Size> pictureSizeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		screen.addPreference(createSizePreference("previewSize", R.string.pref_title_preview_size, previewSizeList));
		screen.addPreference(createSizePreference("pictureSize", R.string.pref_title_picture_size, pictureSizeList));
		setPreferenceScreen(screen);
	}

	private ListPreference createSizePreference(String key, int title, List<Camera.Size> sizes) {
		String[] entries = new String[sizes.size()];
		// A 640 by 480 size becomes "640x480", which serves as both the label and the stored
		// value.
		for (int i = 0; i < entries.length; i++)
			entries[i] = sizes.get(i).width + "x" + sizes.get(i).height;
		ListPreference preference = new ListPreference(this);
		preference.setKey(key);
		preference.setTitle(title);
		// "%s" makes the summary show the currently chosen entry.
		preference.setSummary("%s");
		preference.setEntries(entries);
		preference.setEntryValues(entries);
		return preference;
	}
}
