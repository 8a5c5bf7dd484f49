/*
 * Settings screen that first applies the orientation saved under "screenorientation", stored as a
 * string with default "1", and then fills the content area with a SettingsFragment. Each step has
 * its own try, so an unparseable orientation still lets the fragment load.
 */
package com.minevan.songengineer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SettingsActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int screenMode = Integer.valueOf(preferences.getString("screenorientation", "1"));
            setRequestedOrientation(screenMode);
        } catch (Exception ex) {
        }
        try {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        } catch (Exception ex) {
        }
    }
}
