/*
 * Fills the settings screen with one preference hierarchy; what it stores lands in the default
 * shared preferences, where SettingsTest reads it back.
 */
package zrw.cleandrawing.app;

import android.os.Bundle;

/**
 * Shows the preferences of R.xml.preferences under AppCompat's action bar. MainActivity reads
 * them again when it resumes.
 */
public class SettingsActivity extends DelegatingPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
