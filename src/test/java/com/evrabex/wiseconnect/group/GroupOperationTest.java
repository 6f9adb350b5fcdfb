/*
 * Exercises WiSeMeshGroup.operateGroup against a MeshTestHost whose device list records each mesh
 * packet it hears. Without a GATT link the operation goes out by advertising. connectibleNode
 * switches the phone to connect-only and puts a MeshNodeGattPeer in range, so the operation goes
 * through that connection instead. Two callback shapes are used: Listener receives the newer
 * success and failure calls, and LegacyCallback receives only the deprecated pair. operateGroup
 * returns a result object for the first and a plain int status for the second, and the tests wait
 * on the recorded events through host.runUntilEvents.
 */
package com.evrabex.wiseconnect.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.AdvertisedOperationTest;
import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.standin.MeshNodeGattPeer;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;
import com.evrabex.wiseconnect.utility.WiSeConnectedGatt;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupOperationTest {

    /** Records what a group operation reports, in both the listener and the legacy callback form. */
    public static class Listener implements WiSeGroupOperationListener {
        /**
         * Each entry starts with a word naming the call, so a test can compare the exact first
         * event as a string such as "success 9 10": the group id, then the operation code.
         */
        public final List<String> events = new ArrayList<>();

        public void onSuccess(WiSeMeshGroup group, int op, long ts) {
            events.add("success " + group.getGroupId() + " " + op);
        }

        public void onSuccess(WiSeMeshGroup group, Object data, int op, long ts) {
            events.add("values " + op);
        }

        public void onFailure(WiSeMeshGroup group, WiSeMeshError error, int op) {
            events.add("failure " + error.getErrorCode());
        }

        public void onSuccess(WiSeMeshGroup group, long ts) {
            events.add("legacy success " + group.getGroupId());
        }

        public void onFailure(WiSeMeshGroup group, int code) {
            events.add("legacy failure " + code);
        }

        public byte[] gotDeviceToConnect(BluetoothDevice device, long time, int op) {
            // Returns an empty array for a found device; no test here depends on its content.
            return new byte[0];
        }

        /**
         * Runs the host until at least one event is recorded or ms milliseconds pass, and returns
         * whether an event arrived.
         */
        public boolean waitFor(MeshTestHost host, long ms) {
            return host.runUntilEvents(events, 1, ms);
        }
    }

    /** The deprecated callback alone, as an older app implements it. */
    static class LegacyCallback implements WiSeGroupOperationCallBack {
        final List<String> events = new ArrayList<>();

        public void onSuccess(WiSeMeshGroup group, long ts) {
            events.add("success " + group.getGroupId());
        }

        public void onFailure(WiSeMeshGroup group, int code) {
            events.add("failure " + code);
        }

        public byte[] gotDeviceToConnect(BluetoothDevice device, long time, int op) {
            return new byte[0];
        }
    }

    /** A phone that can only connect, with no GATT link left from earlier, and a node in range. */
    static void connectibleNode(MeshTestHost host, boolean dropsConnection) {
        // Advertising is turned off so the operation has to connect. Clearing the shared connected
        // GATT keeps a link left by an earlier test in the same run from being reused.
        host.phoneCanAdvertise(false);
        WiSeConnectedGatt.setConnectedGatt(null);
        MeshNodeGattPeer node = new MeshNodeGattPeer(host.devices, host.network, host.adapter, 0, null);
        // dropsConnection makes the node drop its link, which
        // legacyCallbackHearsSuccessAndDroppedConnection expects as a failure with code 0.
        node.dropsConnection = dropsConnection;
        node.advertise();
    }

    static WiSeMeshGroup group(MeshTestHost host, int id) {
        // The 7 passed here matches the sequence number 7 that groupTurnsOnByAdvertising checks in
        // the heard packet.
        WiSeMeshGroup group = new WiSeMeshGroup(id, "Hall", 7);
        group.setNetworkInfo(host.network);
        return group;
    }

    @Test
    public void groupTurnsOnByAdvertising() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshGroup group = group(host, 9);
        Listener listener = new Listener();

        assertEquals(0, group.operateGroup(host.app, WiSeGroupOperationTypes.POWER_ON, listener).getStatusCode());
        assertTrue(listener.waitFor(host, 5000));
        // POWER_ON is reported as operation code 10. The first packet heard carries the group id
        // as destination and the host's SOURCE_ID as source.
        assertEquals("success 9 10", listener.events.get(0));
        List<MeshDeviceStandIn.Packet> heard = host.devices.heard();
        assertTrue(heard.size() >= 1);
        MeshDeviceStandIn.Packet packet = heard.get(0);
        assertEquals(9, packet.destinationId);
        assertEquals(MeshTestHost.SOURCE_ID, packet.sourceId);
        assertEquals(7, packet.sequenceNumber);
        assertEquals(18, packet.data()[0]);
        assertEquals(0x10, packet.data()[3]);
    }

    @Test
    public void groupTurnsOffThroughConnectedNode() {
        MeshTestHost host = new MeshTestHost().initialised();
        connectibleNode(host, false);
        WiSeMeshGroup group = group(host, 12);
        Listener listener = new Listener();

        assertEquals(0, group.operateGroup(host.app, WiSeGroupOperationTypes.POWER_OFF, listener).getStatusCode());
        assertTrue(listener.waitFor(host, 5000));
        // POWER_OFF is reported as 11, and the last packet the devices heard still targets group
        // 12.
        assertEquals("success 12 11", listener.events.get(0));
        MeshDeviceStandIn.Packet packet = AdvertisedOperationTest.last(host);
        assertEquals(12, packet.destinationId);
        assertEquals(18, packet.data()[0]);
    }

    @Test
    public void legacyCallbackHearsSuccessAndDroppedConnection() {
        MeshTestHost host = new MeshTestHost().initialised();
        LegacyCallback callback = new LegacyCallback();
        // The int overload returns the status itself rather than a result object.
        assertEquals(0, group(host, 3).operateGroup(host.app, WiSeGroupOperationTypes.POWER_ON, callback));
        assertTrue(host.runUntilEvents(callback.events, 1, 5000));
        assertEquals("success 3", callback.events.get(0));

        // The second run reuses the host with a node that drops its connection, so the same
        // POWER_ON now ends in the legacy failure with code 0.
        connectibleNode(host, true);
        callback.events.clear();
        assertEquals(0, group(host, 3).operateGroup(host.app, WiSeGroupOperationTypes.POWER_ON, callback));
        assertTrue(host.runUntilEvents(callback.events, 1, 5000));
        assertEquals("failure 0", callback.events.get(0));
    }

    @Test
    public void groupRulesForOpsAndDelay() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshGroup group = group(host, 4);
        Listener listener = new Listener();
        LegacyCallback callback = new LegacyCallback();

        // For groups, RGB_ON and SENSOR_LINKING are refused with 105, both as the return value and
        // as a failure callback, whichever callback form is used.
        assertEquals(105, group.operateGroup(host.app, WiSeGroupOperationTypes.RGB_ON, listener).getStatusCode());
        assertEquals(105, group.operateGroup(host.app, WiSeGroupOperationTypes.SENSOR_LINKING, callback));
        assertEquals("failure 105", listener.events.get(0));
        assertEquals("failure 105", callback.events.get(0));
        // -1 and 256, just outside 0 to 255, each throw IllegalArgumentException. fail runs only
        // if no exception was thrown.
        for (int delay : new int[]{-1, 256}) {
            try {
                group.operateGroup(host.app, WiSeGroupOperationTypes.POWER_ON_V2, delay, listener);
                fail("delay " + delay);
            } catch (IllegalArgumentException expected) {
            }
        }
        listener.events.clear();
        // The largest delay, 255, is accepted and the operation is reported as code 501. The first
        // heard packet carries the delay as 0xFF in data byte 2.
        assertEquals(0, group.operateGroup(host.app, WiSeGroupOperationTypes.POWER_ON_V2, 255, listener).getStatusCode());
        assertTrue(listener.waitFor(host, 5000));
        assertEquals("success 4 501", listener.events.get(0));
        assertEquals((byte) 0xFF, host.devices.heard().get(0).data()[2]);
    }
}
