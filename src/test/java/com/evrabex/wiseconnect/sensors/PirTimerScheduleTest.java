/*
 * Tests adding, reading, editing, deleting and clock-setting of schedules on a PIR timer, plus
 * changing its mode, all over GATT connections to a PirTimerGattPeer. JUnit builds a new instance
 * for each test, so every test gets its own host, peer and timer. Each operation is started on the
 * timer, then run() makes the peer advertise and pumps the host until a callback has landed and
 * the peer has disconnected. Results collects every callback as a string, or as the returned list,
 * so each test can assert the first outcome, the peer's clock and mode, and the order of commands
 * the peer received.
 */
package com.evrabex.wiseconnect.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.schedule.WiseSchedulerCallback;
import com.evrabex.wiseconnect.schedule.WiseSchedulerData;
import com.evrabex.wiseconnect.standin.PirTimerGattPeer;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PirTimerScheduleTest {

    static final String UUID = "0102030405060708090a0b0c0d0e0f10";

    /**
     * One object serves as both the scheduler callback and the operation listener, so a test
     * passes the same Results to every timer call.
     */
    static class Results implements WiseSchedulerCallback, WiSeOperationListener {
        /**
         * Copy-on-write, because callbacks may be added from another thread while the test thread
         * polls the list in run().
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        public void onScheduleOperationSuccess(WiseSchedulerData data, WiSeMeshDevice device) {
            got.add("done " + data.getScheduleId());
        }

        public void onScheduleOperationFailure(int code, String message) {
            got.add("failed " + code);
        }

        public void onGetAllScheduleSuccess(ArrayList<WiseSchedulerData> list, WiSeMeshDevice device) {
            got.add(list);
        }

        public void onGetAllScheduleFailure(int code, String message) {
            got.add("failed " + code);
        }

        public void onSuccess(WiSeMeshDevice device, Object values, int event, long time) {
        }

        /**
         * Only this onSuccess overload records anything; the mode-change test expects "mode 1103"
         * to come through it.
         */
        public void onSuccess(WiSeMeshDevice device, int event, long time) {
            got.add("mode " + event);
        }

        public void onFailure(WiSeMeshDevice device, WiSeMeshError error, int operationType) {
            got.add("failed " + error.getErrorCode());
        }

        /**
         * Returns an empty array because none of these tests depends on what this callback
         * returns.
         */
        public byte[] gotDeviceToConnect(BluetoothDevice device, long sequenceNumber, int operationType) {
            return new byte[0];
        }

        public void onSuccess(WiSeMeshDevice device, long sequenceNumber) {
        }

        public void onFailure(WiSeMeshDevice device, int operationType) {
        }
    }

    /**
     * Field initialisers run once per test, so state left on the peer by one test never reaches
     * another.
     */
    final MeshTestHost host = new MeshTestHost().initialised();
    final PirTimerGattPeer peer = new PirTimerGattPeer(host.devices, host.adapter, host.network, UUID);
    final WiSeMeshPIRTimer timer = new WiSeMeshPIRTimer();

    {
        timer.setDeviceId(9);
        timer.setNetworkInfo(host.network);
        timer.setDeviceUUID(UUID);
    }

    /**
     * Builds a schedule that expires an hour after it starts; for example, a start of 700000 gives
     * an expiry of 703600. Its epoch time of 500000 is the clock value the peer is expected to
     * hold after an add.
     */
    static WiseSchedulerData entry(int id, long start) {
        WiseSchedulerData data = new WiseSchedulerData();
        data.setScheduleId(id);
        data.setScheduleStartTime(start);
        data.setScheduleExprTime(start + 3600);
        data.setRecurrence(2);
        data.setOperationCode(1);
        data.setEpochTime(500000);
        return data;
    }

    /**
     * The starting status must be 0, meaning the request was queued; only then does the peer begin
     * advertising so the timer can find and connect to it.
     */
    Object run(int status, final Results results) {
        assertEquals(0, status);
        peer.advertise();
        // Both conditions must hold: a callback alone is not enough, because the test also needs
        // the connection to be fully torn down before the next operation starts.
        boolean done = host.runUntil(() -> !results.got.isEmpty() && !peer.connected, 5000);
        // On timeout, the message shows what arrived and which commands the peer saw.
        assertTrue(results.got + " " + peer.commands, done);
        return results.got.get(0);
    }

    /**
     * Checks every GATT client ever opened to the peer's address, so a connection left open by any
     * one of several operations is caught.
     */
    void assertAllGattsClosed() {
        for (BluetoothGatt gatt : shadowOf(host.adapter.getRemoteDevice(PirTimerGattPeer.ADDRESS)).getBluetoothGatts()) {
            assertTrue(shadowOf(gatt).isClosed());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void schedulesAreAddedAndReadBack() {
        Results results = new Results();
        // Adding a schedule also sets the peer's clock from the entry's epoch time, which the next
        // line checks.
        assertEquals("done 7", run(timer.addSchedule(host.app, entry(7, 600000), results), results));
        assertEquals(500000, peer.clock);
        results = new Results();
        run(timer.addSchedule(host.app, entry(8, 700000), results), results);

        results = new Results();
        // Reading all schedules returns the list itself as the first result rather than a string;
        // passing an empty WiseSchedulerData is enough to request it.
        List<WiseSchedulerData> all = (List<WiseSchedulerData>) run(timer.readAllSchedules(host.app, new WiseSchedulerData(), results), results);
        assertEquals(2, all.size());
        WiseSchedulerData second = all.get(1);
        // Joining the fields into one string means a single assertion covers id, start, expiry,
        // recurrence and operation code.
        assertEquals("8 700000 703600 2 1", second.getScheduleId() + " " + second.getScheduleStartTime() + " "
                + second.getScheduleExprTime() + " " + second.getRecurrence() + " " + second.getOperationCode());
        assertAllGattsClosed();
    }

    @Test
    public void failedServiceDiscoveryGives901AndClosesTheGatt() {
        // Makes the peer report failed service discovery, so the timer must fail the operation and
        // still close the connection.
        peer.discoveryStatus = BluetoothGatt.GATT_FAILURE;
        Results results = new Results();
        assertEquals("failed 901", run(timer.addSchedule(host.app, entry(7, 600000), results), results));
        assertAllGattsClosed();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void modeChangeThenEditGetDeleteAndSetTime() {
        Results results = new Results();
        // The TIMER mode shows up on the peer as mode 2.
        assertEquals("mode 1103", run(timer.changePIRTimerMode(host.app, results, WiSeMeshPIRTimer.PIRTimerOperationModes.TIMER), results));
        assertEquals(2, peer.mode);
        results = new Results();
        run(timer.addSchedule(host.app, entry(3, 600000), results), results);
        // the schedule path still syncs the clock first after a mode change
        assertEquals(500000, peer.clock);

        results = new Results();
        // The edit reuses id 3 with a start of 900000, which the getSchedules call below must read
        // back.
        assertEquals("done 3", run(timer.editSchedule(host.app, entry(3, 900000), results), results));
        results = new Results();
        WiseSchedulerData first = new WiseSchedulerData();
        first.setScheduleId(1);
        // A lookup entry holding only schedule id 1 is enough to read the stored schedules back.
        List<WiseSchedulerData> got = (List<WiseSchedulerData>) run(timer.getSchedules(host.app, first, results), results);
        assertEquals(900000, got.get(0).getScheduleStartTime());

        results = new Results();
        assertEquals("done 3", run(timer.deleteSchedule(host.app, entry(3, 0), results), results));
        results = new Results();
        WiseSchedulerData time = entry(0, 0);
        // Only the epoch time matters for the clock-setting call; the peer's clock must end up at
        // 777777.
        time.setEpochTime(777777);
        run(timer.setSchedulerTime(host.app, time, results), results);
        assertEquals(777777, peer.clock);
        // Pins the exact order of the command codes the peer received across all six operations,
        // so any added, dropped or reordered write fails the test.
        assertEquals("[32, 2, 1, 16, 2, 17, 21, 18, 2, 1]", peer.commands.toString());
    }
}
