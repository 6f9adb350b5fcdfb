/*
 * Opens WiSeBLESettingsActivity and walks through one user session. The toolbar sits first in the
 * action bar root, and each preference in BOUND shows its stored text as its summary. Editing one
 * preference through its dialog updates its summary, and the toolbar's Up button finishes the
 * activity. A value is written to the default shared preferences before the activity is built, so
 * its summary can be checked.
 */
package com.evrabex.wiseconnect.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evrabex.wiseconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen: toolbar above the list, values as summaries, editing, and Up. */
@RunWith(RobolectricTestRunner.class)
public class WiSeBLESettingsActivityTest {

    /**
     * String resources for the preference keys whose summary is expected to mirror the preference
     * text.
     */
    private static final int[] BOUND = {R.string.retry_count_key, R.string.min_advrtise_key,
            R.string.dali_config_time_key, R.string.scan_feedback_scan_key, R.string.advertisement_mode_key,
            R.string.tx_power_level_key, R.string.mode_of_scan_key, R.string.feedback_key};

    @Test
    public void opensShowsValuesEditsAndGoesUp() {
        // commit writes synchronously, so the value is stored before the activity reads it. "5" is
        // then expected as the retry_count summary.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("retry_count", "5").commit();
        WiSeBLESettingsActivity a = Robolectric.buildActivity(WiSeBLESettingsActivity.class).setup().get();

        ViewGroup root = a.findViewById(R.id.action_bar_root);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertSame(toolbar, root.getChildAt(0));
        assertEquals(a.getString(R.string.settings_title), toolbar.getTitle().toString());

        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        for (int key : BOUND) {
            EditTextPreference p = (EditTextPreference) f.findPreference(a.getString(key));
            assertEquals(p.getText(), p.getSummary());
        }
        assertEquals("5", f.findPreference("retry_count").getSummary());

        ListView list = f.getView().findViewById(android.R.id.list);
        EditTextPreference p = (EditTextPreference) f.findPreference(a.getString(R.string.min_advrtise_key));
        // The preference is opened the way a user would open it, by clicking its row in the list
        // at whatever position it holds.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == p) list.performItemClick(null, i, i);
        }
        Dialog d = p.getDialog();
        assertTrue(d.isShowing());
        // The cursor is expected after the existing text: position 3 for the value "100".
        assertEquals("100".length(), p.getEditText().getSelectionStart());
        p.getEditText().setText("250");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("250", p.getSummary());

        // The toolbar's ImageButton child is clicked as the navigation button, which must finish
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(a.isFinishing());
    }
}
