/*
 * Tests a mesh bulb's schedule calls against a ScheduleStandIn answering as mesh device 5 on a
 * MeshTestHost. Each call goes through run, which checks the call was accepted and turns the host
 * until the Callback records an outcome. read fetches the stored schedule by index in two halves,
 * and the tests compare chosen bytes as hex. The tests cover storing, disabling and enabling,
 * deleting, syncing the time and reading it back, and rejecting a time that is too early.
 */
package com.evrabex.wiseconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.standin.ScheduleStandIn;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceScheduleTest {

    /**
     * A whole number of minutes (29453760 × 60000 ms), so the minute counts worked out from it
     * divide exactly.
     */
    static final long START = 1767225600000L; // 2026-01-01 00:00 UTC

    /**
     * Records each outcome in order: a single result, an array of results as one entry, "failed",
     * or "failed " plus the error code. run only looks at the first entry, so each call needs a
     * new Callback.
     */
    static class Callback implements WiSeAdvancedOperationCallback {
        final List<Object> results = new ArrayList<>();

        public void onOperationSuccess(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long time) {
            results.add(result);
        }

        public void onOperationSuccess(WiSeMeshDevice device, WiSeAdvancedOperationResult[] results) {
            this.results.add(results);
        }

        public void onOperationFailed(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long time) {
            results.add("failed");
        }

        public void onOperationFailed(WiSeMeshDevice device, WiSeMeshError error, long time) {
            results.add("failed " + error.getErrorCode());
        }

        public byte[] gotDeviceToConnect(BluetoothDevice device, long meshId, int rssi) {
            return new byte[0];
        }
    }

    /**
     * Field initialisers and instance blocks run in textual order, so host is built before device
     * and the block below use host.devices.
     */
    final MeshTestHost host = new MeshTestHost().initialised();
    final ScheduleStandIn device = new ScheduleStandIn(host.devices, 5);

    {
        host.devices.hearEveryAdvertisement();
    }
    final WiSeMeshBulb bulb = new WiSeMeshBulb();

    {
        // Id 5 matches the id given to the ScheduleStandIn, so the bulb's packets are addressed to
        // it.
        bulb.setDeviceId(5);
        bulb.setNetworkInfo(host.network);
    }

    /**
     * Weekly schedule on days mask 0x55 with operation 1. Expiry is 90 × 60000 = 5400000 ms after
     * START, which reads back as 90 minutes (0x5a).
     */
    static WiSeScheduleData schedule(int id) {
        WiSeScheduleData data = new WiSeScheduleData();
        data.setScheduleId(id);
        data.setWeekDayRecurrence(0x55);
        data.setDeviceOperation(1);
        data.setRecurrenceType(WiSeScheduleData.RECCURENCE_TYPE_WEEKLY);
        data.setEpochScheduleTime(START);
        data.setEpochScheduleExpiryTime(START + 90 * 60000L);
        return data;
    }

    /** Runs one call until its callback reports and returns what it got. */
    Object run(WiSeMeshStatus status, final Callback callback) {
        // A non-zero status means the call was refused before sending, so waiting would be
        // pointless. runUntil returns false after 8000 ms, which fails the assertTrue.
        assertEquals(0, status.getStatusCode());
        assertTrue(host.runUntil(new MeshTestHost.Condition() {
            public boolean met() {
                return !callback.results.isEmpty();
            }
        }, 8000));
        return callback.results.get(0);
    }

    /**
     * Expects the array form of success; a "failed" entry would throw ClassCastException at the
     * cast. The second half is null when the device returned no second result.
     */
    byte[][] read(int index) {
        Callback callback = new Callback();
        WiSeAdvancedOperationResult[] results = (WiSeAdvancedOperationResult[])
                run(bulb.readScheduleDetails(host.app, index, callback), callback);
        return new byte[][]{results[0].getDecryptedApplicationData(),
                results[1] == null ? null : results[1].getDecryptedApplicationData()};
    }

    @Test
    public void scheduleIsStoredAndReadBackByIndex() {
        Callback callback = new Callback();
        assertTrue(run(bulb.schedule(host.app, schedule(3), callback), callback) instanceof WiSeAdvancedOperationResult);
        assertEquals(3, host.devices.heard().size());

        // Reads back by index 3, the same number as the schedule id that was stored.
        byte[][] read = read(3);
        // first half: id 3 and days 0x55 split 4/3, on command; second half: enabled, weekly, 90 min, start
        assertEquals("1b00 3a b0", hex(read[0], 0, 2) + " " + hex(read[0], 2, 3) + " " + hex(read[0], 3, 4));
        // Minutes from the base 1451606400 s: 1767225600 − 1451606400 = 315619200 s, / 60 =
        // 5260320 = 0x504420, the three bytes expected at offsets 5–7.
        long minutes = (START / 1000 - 1451606400) / 60;
        assertEquals(String.format("31 c0 5a %06x", minutes),
                hex(read[1], 2, 3) + " " + hex(read[1], 3, 4) + " " + hex(read[1], 4, 5) + " " + hex(read[1], 5, 8));
    }

    @Test
    public void disableAndEnableChangeTheStoredFlag() {
        // The same data object is passed to all three calls, so they act on schedule 4.
        WiSeScheduleData data = schedule(4);
        Callback callback = new Callback();
        run(bulb.schedule(host.app, data, callback), callback);

        callback = new Callback();
        run(bulb.disableSchedule(host.app, data, callback), callback);
        // After storing, this byte reads 0x31; after the disable it reads 0x40 and after the
        // enable 0x41, so only the low bit differs between those two.
        assertEquals("40", hex(read(4)[1], 2, 3));
        callback = new Callback();
        run(bulb.enableSchedule(host.app, data, callback), callback);
        assertEquals("41", hex(read(4)[1], 2, 3));
    }

    @Test
    public void deleteSendsTheScheduleCommand() {
        Callback callback = new Callback();
        assertTrue(run(bulb.deleteSchedule(host.app, schedule(6), callback), callback) instanceof WiSeAdvancedOperationResult);
        // command 0x1A, priority 1, schedule id 6
        assertEquals("1a01 06", hex(host.devices.heard().get(0).data(), 0, 1) + hex(host.devices.heard().get(0).data(), 5, 6)
                + " " + hex(host.devices.heard().get(0).data(), 6, 7));
    }

    @Test
    public void syncedTimeIsReadBack() {
        Callback callback = new Callback();
        // 125000 ms is 2 min 5 s past START, and the device reports START + 120000, so the seconds
        // are dropped.
        run(bulb.syncTime(host.app, START + 125000, callback), callback);
        assertEquals(22, host.devices.heard().get(0).type);

        callback = new Callback();
        WiSeAdvancedOperationResult time = (WiSeAdvancedOperationResult) run(bulb.readTime(host.app, callback), callback);
        assertEquals(START + 120000, time.getDeviceCurrentTime());

        try {
            // One second before the base 1451606400 s used in the minute count, so syncTime throws
            // at once instead of returning a status.
            bulb.syncTime(host.app, 1451606399000L, new Callback());   // 31 Dec 2015, 23:59:59
            fail("a time before 2016 is sent");
        } catch (WiSeIllegalArgumentException expected) {
        }
    }

    /**
     * Bytes from index from up to but not including to, two lowercase hex digits each; & 0xFF
     * turns a negative byte into 80–ff instead of a sign-extended value.
     */
    static String hex(byte[] data, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(String.format("%02x", data[i] & 0xFF));
        }
        return text.toString();
    }
}
