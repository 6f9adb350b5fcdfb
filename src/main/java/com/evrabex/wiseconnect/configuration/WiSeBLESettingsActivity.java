/*
 * Hosts a preference screen built from R.xml.preferences and keeps each listed preference's
 * summary showing its current value. One static change listener is registered on those preferences
 * and is also called once right away with the stored string, so summaries are correct on first
 * display and after every edit. It returns true, so every change is saved. Five text preferences
 * also get a click listener that moves the cursor to the end of their edit field. The up arrow in
 * the action bar acts as back, and a static helper builds a fixed BleConnectConfig without reading
 * any preference.
 */
package com.evrabex.wiseconnect.configuration;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrabex.wiseconnect.R;
import com.evrabex.wiseconnect.BleConnectConfig;

public class WiSeBLESettingsActivity extends AppCompatPreferenceActivity {

    private static final String TAG = WiSeBLESettingsActivity.class.getSimpleName();

    /**
     * Summary rule: a ListPreference shows the entry label matching the value, or no summary when
     * the value is not among the entry values (findIndexOfValue gives -1). An EditTextPreference
     * shows the raw text, but only for the eight keys listed. Any other preference keeps its
     * summary.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (preference instanceof EditTextPreference) {
                if (preference.getKey().equals(preference.getContext().getString(R.string.retry_count_key))) {
                    preference.setSummary(stringValue);
                } else if (preference.getKey().equals(preference.getContext().getString(R.string.min_advrtise_key))) {
                    preference.setSummary(stringValue);
                } else if (preference.getKey().equals(preference.getContext().getString(R.string.dali_config_time_key))) {
                    preference.setSummary(stringValue);
                } else if (preference.getKey().equals(preference.getContext().getString(R.string.scan_feedback_scan_key))) {
                    preference.setSummary(stringValue);
                } else if (preference.getKey().equals(preference.getContext().getString(R.string.advertisement_mode_key))) {
                    preference.setSummary(stringValue);
                } else if (preference.getKey().equals(preference.getContext().getString(R.string.tx_power_level_key))) {
                    preference.setSummary(stringValue);
                } else if (preference.getKey().equals(preference.getContext().getString(R.string.mode_of_scan_key))) {
                    preference.setSummary(stringValue);
                } else if (preference.getKey().equals(preference.getContext().getString(R.string.feedback_key))) {
                    preference.setSummary(stringValue);
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainPreferenceFragment()).commit();
    }


    private void setupActionBar() {
        // When that root is found, the toolbar from app_bar_layout is inserted at index 0, above
        // the content, and becomes the support action bar; in either case any resulting action bar
        // gets the up arrow.
        ViewGroup rootView = (ViewGroup) findViewById(R.id.action_bar_root); //id from appcompat
        if (rootView != null) {
            View view = getLayoutInflater().inflate(R.layout.app_bar_layout, rootView, false);
            rootView.addView(view, 0);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up is handled as back, which finishes this activity.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the stored value with getString and a default of "", so this suits preferences saved
     * as strings; SharedPreferences throws ClassCastException if the key holds another type. A
     * null preference, as findPreference returns for an unknown key, is skipped.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        if (preference != null) {
            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

            // Trigger the listener immediately with the preference's
            // current value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }

    private static void bindPreferenceForCheckBox(Preference preference) {
        if (preference != null) {
            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

            // Trigger the listener immediately with the stored boolean value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext()).getBoolean("", false));
        }
    }


    public static class MainPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before the findPreference calls below; any key not
            // in the XML yields null, which both helpers ignore.
            addPreferencesFromResource(R.xml.preferences);

            bindPreferenceSummaryToValue(findPreference(getString(R.string.retry_count_key)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.min_advrtise_key)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.dali_config_time_key)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.scan_feedback_scan_key)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.advertisement_mode_key)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.tx_power_level_key)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.mode_of_scan_key)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.feedback_key)));

            // Only these five keys get the cursor behaviour; the advertisement mode, transmit
            // power and scan mode preferences are bound for summaries only.
            clickListener(getString(R.string.retry_count_key));
            clickListener(getString(R.string.min_advrtise_key));
            clickListener(getString(R.string.dali_config_time_key));
            clickListener(getString(R.string.scan_feedback_scan_key));
            clickListener(getString(R.string.feedback_key));
        }


        private void clickListener(String key) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Every preference reaching here is cast to EditTextPreference unless its
                        // key matches the connectable-mode key, so every key passed to
                        // clickListener must belong to an edit-text preference. Example: text "15"
                        // has length 2, so setSelection(2) puts the cursor after the 5.
                        if (!preference.getKey().equalsIgnoreCase(getString(R.string.enable_connectable_mode_key))) {
                            // Move the cursor to the end of the current text
                            EditTextPreference p = (EditTextPreference) preference;
                            EditText e = p.getEditText();
                            int length = p.getText().length();
                            e.setSelection(length);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Returns a new config on each call with mode 1 set; the preferences on this screen are not
     * consulted.
     */
    public static BleConnectConfig getConnectBleConfigurations() {

        BleConnectConfig config = new BleConnectConfig();
        config.setMode(1);
        return config;
    }


}
