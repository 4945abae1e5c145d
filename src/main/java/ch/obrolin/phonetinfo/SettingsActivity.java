/*
 * Hosts a PreferenceFragmentCompat built from the settings XML under a toolbar. The fragment hooks
 * two preferences by key: a new theme choice is written to the default shared preferences and
 * applied at once, and the permissions entry opens the system settings page for the app.
 */
package ch.obrolin.phonetinfo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * The settings: theme, CPU frequency and sensor update intervals, and a link to the app's
 * permissions in the system settings.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        MaterialToolbar mToolbar = findViewById(R.id.settings_toolbar);
        mToolbar.setTitle(getString(R.string.menu_settings));
        setSupportActionBar(mToolbar);

        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);

            // findPreference returns null for a key missing from the XML, so these keys must match
            // R.xml.settings.
            Preference mTheme = findPreference("KEY_SP_SETTINGS_MAIN_DARK_THEME_SEL");
            mTheme.setOnPreferenceChangeListener((preference, newValue) -> {
                // Saved first, as setDarkThemeMode reads the choice from the preferences
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                        .putString(preference.getKey(), (String) newValue).commit();
                Helpers.setDarkThemeMode(requireContext());
                // Returning true lets the preference store the new value as well.
                return true;
            });

            Preference mPermissions = findPreference("KEY_SP_SETTINGS_APP_PERMISSIONS");
            mPermissions.setOnPreferenceClickListener(preference -> {
                Helpers.openAndroidApplicationSettings(requireContext(), false);
                return true;
            });
        }
    }
}
