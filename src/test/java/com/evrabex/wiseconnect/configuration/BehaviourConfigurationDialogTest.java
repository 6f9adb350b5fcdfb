/*
 * Opens BehaviourConfigurationDialog on a real AppCompatActivity and checks how it maps a
 * BehaviourSettings onto its switches, spinner and index field, and back again. show builds the
 * dialog with a listener that appends either the settings or the string "cancel" to calls, so a
 * test reads the listener's history in order. press sends a real touch so the dialog's
 * pressed-state handling runs, which setChecked does not trigger.
 */
package com.evrabex.wiseconnect.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.evrabex.wiseconnect.R;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The behaviour dialog: shows given settings, edits them, cancels, and refuses a bad index. */
@RunWith(RobolectricTestRunner.class)
public class BehaviourConfigurationDialogTest {

    /**
     * Holds every listener call in order: the BehaviourSettings for onBehaviourSet, or the string
     * "cancel" for onCancelAndContinue.
     */
    private final List<Object> calls = new ArrayList<>();

    private BehaviourConfigurationDialog show(BehaviourSettings settings) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BehaviourConfigurationDialog d = new BehaviourConfigurationDialog(host,
                new BehaviourConfigurationDialog.BehaviourSettingListener() {
                    public void onBehaviourSet(BehaviourSettings s) { calls.add(s); }
                    public void onCancelAndContinue() { calls.add("cancel"); }
                });
        // Settings are set before show, and the main looper is idled after it so the view is laid
        // out and filled before the test reads it. null is allowed and gives an empty index field.
        d.setBehaviourSetting(settings);
        d.show();
        ShadowLooper.idleMainLooper();
        return d;
    }

    /** A press by touch, so the view is pressed while its click runs. */
    private static void press(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events use the same time and the point (1,1) inside the view. The final idle runs
        // any click posted by the touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View v) {
        return ((android.widget.TextView) v).getText().toString();
    }

    @Test
    public void showsEditsAndHandsBackTheSettings() {
        BehaviourSettings s = new BehaviourSettings();
        s.setIndex(7);
        s.setMixing(1);
        s.setRelayPresent(1);
        s.setNumberOfChannels(3);
        s.setDaliConfiguration(1);
        BehaviourConfigurationDialog d = show(s);
        BehaviourConfigurationView v = d.getConfigView();
        // Flags set to 1 appear as checked switches, and the mixing label reads externalMixing
        // while the mixing switch is on. DALI configuration 1 shows as an unchecked add-DALI
        // switch, the reverse of the other flags.
        assertEquals("7", v.etIndex.getText().toString());
        assertTrue(v.sc_mixing.isChecked());
        assertTrue(v.sc_relayPresent.isChecked());
        assertFalse(v.sc_independentChannel.isChecked());
        assertFalse(v.sc_addDali.isChecked());
        assertEquals("3", v.sp_noChannel.getSelectedItem());
        assertEquals(d.getContext().getString(R.string.externalMixing), text(v.tv_mixing));

        press(v.sc_mixing);
        assertFalse(v.sc_mixing.isChecked());
        assertEquals(d.getContext().getString(R.string.internalMixing), text(v.tv_mixing));
        press(v.sc_mixing);
        assertEquals(d.getContext().getString(R.string.externalMixing), text(v.tv_mixing));
        // The label follows only a pressed switch, so after this setChecked(false) it still reads
        // externalMixing even though the switch is off.
        v.sc_mixing.setChecked(false); // not a press: the label stays
        assertEquals(d.getContext().getString(R.string.externalMixing), text(v.tv_mixing));
        v.sc_independentChannel.setChecked(true);
        v.sc_overrideZeroIntensity.setChecked(true);
        v.sc_relayToIntensity.setChecked(true);
        v.sc_relayPresent.setChecked(false);
        v.sc_addDali.setChecked(true);
        // Spinner position 1 holds "2", one more than the position, and the final
        // getNumberOfChannels check relies on that.
        v.sp_noChannel.setSelection(1);

        // Empty, above 255, negative and non-numeric text are each refused: an error is set on the
        // field, the dialog stays open and the listener gets no call.
        for (String bad : new String[]{"", "256", "-1", "x"}) {
            v.etIndex.setText(bad);
            v.btn_continue.performClick();
            assertNotNull(v.etIndex.getError());
            assertTrue(d.isShowing());
            assertTrue(calls.isEmpty());
        }
        // Surrounding spaces are accepted and 255 is within range. tv_continue confirms just as
        // btn_continue does.
        v.etIndex.setText(" 255 ");
        v.tv_continue.performClick();
        assertFalse(d.isShowing());
        assertEquals(1, calls.size());
        // The dialog writes back into the same object it was given rather than into a copy. The
        // switch changes land as 0 or 1 values, and the add-DALI switch turned on gives 0.
        assertSame(s, calls.get(0));
        assertEquals(255, s.getIndex());
        assertEquals(0, s.getMixing());
        assertEquals(1, s.getIndependentChannels());
        assertEquals(1, s.getOverrideZeroIntensityForOn());
        assertEquals(1, s.getRelayLinkToIntensity());
        assertEquals(0, s.getRelayPresent());
        assertEquals(0, s.getDaliConfiguration());
        assertEquals(2, s.getNumberOfChannels());
    }

    @Test
    public void withoutSettingsCancelsOrMakesNewOnes() {
        // Without settings the dialog still opens, with an empty index field. Cancel closes it and
        // the listener gets onCancelAndContinue.
        BehaviourConfigurationDialog d = show(null);
        assertEquals("", d.getConfigView().etIndex.getText().toString());
        d.getConfigView().tv_cancelContinue.performClick();
        assertFalse(d.isShowing());
        assertEquals("cancel", calls.remove(0));

        d = show(null);
        d.getConfigView().etIndex.setText("4");
        d.getConfigView().btn_continue.performClick();
        // With no settings passed in, continue makes a new object that carries the typed index and
        // the defaults of one channel and DALI configuration 1.
        BehaviourSettings made = (BehaviourSettings) calls.get(0);
        assertEquals(4, made.getIndex());
        assertEquals(1, made.getNumberOfChannels());
        assertEquals(1, made.getDaliConfiguration());
    }
}
