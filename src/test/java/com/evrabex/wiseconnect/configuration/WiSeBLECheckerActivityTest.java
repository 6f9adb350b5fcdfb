/*
 * Checks WiSeBLECheckerActivity, which shows three capability rows (classic, connectable,
 * advertise) built from the phone's Bluetooth LE feature flag and the adapter's
 * multiple-advertisement support. start sets both inputs on the Robolectric shadows before
 * creating the activity, since the rows are filled during setup. The tests then read each row's
 * text, icon and icon background, and the result code set when the user continues or backs out.
 * The rows stay hidden until the adapter is enabled.
 */
package com.evrabex.wiseconnect.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrabex.wiseconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** The capability screen: its rows for each phone, its result, and waiting for Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class WiSeBLECheckerActivityTest {

    private ShadowBluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Before each test the adapter is enabled and the primary colour is reset to 0.
        // setPrimaryColor is static, so a value set by one test, such as MAGENTA, would otherwise
        // carry into the next.
        adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        WiSeBLECheckerActivity.setPrimaryColor(0);
    }

    private ActivityController<WiSeBLECheckerActivity> start(boolean ble, boolean advertise) {
        // Both flags must be in place before setup runs, because the activity reads them while
        // building its rows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        adapter.setIsMultipleAdvertisementSupported(advertise);
        return Robolectric.buildActivity(WiSeBLECheckerActivity.class).setup();
    }

    private Activity open(boolean ble, boolean advertise) {
        return start(ble, advertise).get();
    }

    /** The row shows text and a done (ok) or clear icon on the primary colour or red. */
    private static void assertRow(Activity a, int tv, int iv, int text, boolean ok, int color) {
        // color is checked only for a passing row. Failing rows always use Color.RED, so callers
        // pass 0 for them.
        assertEquals(a.getString(text), ((TextView) a.findViewById(tv)).getText().toString());
        ImageView icon = a.findViewById(iv);
        assertEquals(ok ? R.drawable.ic_done : R.drawable.ic_clear, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(ok ? color : Color.RED, ((ColorDrawable) icon.getBackground()).getColor());
    }

    @Test
    public void showsRowsForEachPhoneAndReturnsTheResult() {
        // With primary colour 0 the activity uses R.color.colorPrimary, which the first run
        // expects on every passing row.
        int primary = RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorPrimary);
        Activity a = open(true, true);
        assertEquals(a.getString(R.string.ble_checker_title),
                ((android.support.v7.widget.Toolbar) a.findViewById(R.id.my_toolbar)).getTitle().toString());
        assertRow(a, R.id.tv_classic, R.id.iv_classic, R.string.remote_operation, true, primary);
        assertRow(a, R.id.tv_connectable, R.id.iv_connectable, R.string.connectable_operation, true, primary);
        assertRow(a, R.id.tv_advertise, R.id.iv_advertise, R.string.advertise_operation, true, primary);
        // Continue finishes the activity with RESULT_OK; back, further down, finishes it with
        // RESULT_CANCELED.
        a.findViewById(R.id.btn_continue).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        WiSeBLECheckerActivity.setPrimaryColor(Color.MAGENTA);
        a = open(true, false);
        assertRow(a, R.id.tv_classic, R.id.iv_classic, R.string.remote_operation, true, Color.MAGENTA);
        assertRow(a, R.id.tv_connectable, R.id.iv_connectable, R.string.connectable_operation, true, Color.MAGENTA);
        // Without multiple-advertisement support only the advertise row fails. The other two rows
        // keep the colour given to setPrimaryColor.
        assertRow(a, R.id.tv_advertise, R.id.iv_advertise, R.string.not_support_advertise_operation, false, 0);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        a = open(false, true);
        // Without the LE feature all three rows fail, and the classic row changes to its
        // remote_operation_only text.
        assertRow(a, R.id.tv_classic, R.id.iv_classic, R.string.remote_operation_only, false, 0);
        assertRow(a, R.id.tv_connectable, R.id.iv_connectable, R.string.not_support_connectable_operation, false, 0);
        assertRow(a, R.id.tv_advertise, R.id.iv_advertise, R.string.not_support_advertise_operation, false, 0);
    }

    @Test
    public void rowsWaitForBluetooth() {
        adapter.setEnabled(false);
        ActivityController<WiSeBLECheckerActivity> c = start(true, true);
        Activity a = c.get();
        // With Bluetooth off, the main rows and the continue button are GONE. Enabling Bluetooth
        // and then pausing and resuming is enough for the activity to check again and fill the
        // rows in.
        assertEquals(View.GONE, a.findViewById(R.id.ll_main).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_continue).getVisibility());
        adapter.setEnabled(true);
        c.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_continue).getVisibility());
        assertEquals(a.getString(R.string.remote_operation), ((TextView) a.findViewById(R.id.tv_classic)).getText().toString());
    }
}
