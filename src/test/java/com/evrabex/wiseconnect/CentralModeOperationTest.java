/*
 * Runs device, schedule and group operations under Robolectric with the phone's advertising turned
 * off. Each operation has to reach the mesh through a MeshNodeGattPeer that represents node 5 and
 * accepts GATT writes. Each test builds its own MeshTestHost, creates the node from the host's
 * devices, network and adapter, and sets up a WiSeMeshBulb or WiSeMeshGroup. It then checks the
 * status code returned at once, the events the listener or callback collects later, and the
 * packets the host's devices heard. The node is kept in a field only so the @After method can drop
 * its link after every test.
 */
package com.evrabex.wiseconnect;

import static com.evrabex.wiseconnect.AdvertisedOperationTest.await;
import static com.evrabex.wiseconnect.AdvertisedOperationTest.device;
import static com.evrabex.wiseconnect.AdvertisedOperationTest.hex;
import static com.evrabex.wiseconnect.AdvertisedOperationTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.wiseconnect.devices.WiSeDeviceOperationTypes;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.group.GroupOperationTest;
import com.evrabex.wiseconnect.group.WiSeGroupOperationTypes;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;
import com.evrabex.wiseconnect.standin.MeshNodeGattPeer;
import com.evrabex.wiseconnect.standin.ScheduleStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Operations from a phone that can only scan and connect (capability 1): GATT writes to a connectible node. */
@RunWith(RobolectricTestRunner.class)
public class CentralModeOperationTest {

    private MeshNodeGattPeer node;

    @After
    public void dropLink() {
        // Ends the connection this test opened, so an open GATT link cannot carry over into the
        // next test.
        node.dropLink();
    }

    /**
     * A node with older firmware gets the device's signature first; the first operation finds the
     * node by scanning and connects, the next one reuses the connection.
     */
    @Test
    public void bulbIsOperatedThroughAConnectibleNode() {
        MeshTestHost host = new MeshTestHost().initialised();
        // Turned off before any operation, so the library has to choose the scan-and-connect path
        // instead of broadcasting.
        host.phoneCanAdvertise(false);
        byte[] signature = {1, 2, 3, 4, 5, 6};
        // The same six-byte signature is given to the node here and set on the bulb below, so the
        // bulb and the node it connects through agree on it.
        node = new MeshNodeGattPeer(host.devices, host.network, host.adapter, 5, signature);
        host.devices.addDevice(5, true);
        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        bulb.setDeviceSoftwareVersion("1.2.0");
        bulb.setDeviceHardwareVersion("1.0.0");
        bulb.setSignature(signature);
        // Advertising starts only after the bulb is fully set up, so the first operation's scan
        // finds the node already visible.
        node.advertise();

        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
        // A status code of 0 only means the operation was accepted; the outcome arrives later
        // through the listener, which await drives for up to 5000 ms.
        assertEquals(0, bulb.doOperation(host.app, WiSeDeviceOperationTypes.MESH_DEVICE_ON, true, listener).getStatusCode());
        assertTrue(await(host, listener.events, 5000));
        assertEquals("success 1", listener.events.get(0));
        // last(host) is the final packet the host's devices heard; its bytes are compared as hex
        // with the expected ON command.
        assertEquals("0300001000000000", hex(last(host).data()));

        // A fresh listener keeps the second operation's events apart from the first; this
        // operation goes over the link the first one opened.
        listener = new OperateDeviceTest.Listener();
        assertEquals(0, bulb.doOperation(host.app, WiSeDeviceOperationTypes.MESH_DEVICE_OFF, false, listener).getStatusCode());
        assertTrue(await(host, listener.events, 5000));
        assertEquals("success 0", listener.events.get(0));
        assertEquals("0100000000000000", hex(last(host).data()));
    }

    /**
     * A time sync connects to the node; a time read then goes over the open link, its first packet
     * unanswered and sent again, with read-time commands only.
     */
    @Test
    public void timeIsSyncedAndReadThroughAConnectibleNode() {
        final MeshTestHost host = new MeshTestHost().initialised();
        host.phoneCanAdvertise(false);
        byte[] signature = {1, 2, 3, 4, 5, 6};
        node = new MeshNodeGattPeer(host.devices, host.network, host.adapter, 5, signature);
        // The clock answers time requests for device 5, but it is attached only after the first
        // read-time packet has gone out.
        ScheduleStandIn clock = new ScheduleStandIn(host.devices, 5);
        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        bulb.setSignature(signature);
        node.advertise();

        DeviceScheduleTest.Callback callback = new DeviceScheduleTest.Callback();
        // The synced value is START plus 125000, while the read later expects START plus 120000,
        // so the read's result does not merely echo the sync.
        assertEquals(0, bulb.syncTime(host.app, DeviceScheduleTest.START + 125000, callback).getStatusCode());
        assertTrue(host.runUntilEvents(callback.results, 1, 8000));
        // The number of packets heard after the sync marks where the read's packets begin, so
        // later checks look only at those.
        final int synced = host.devices.heard().size();

        // Until the clock is attached, device 5 gives no answer, which leaves the first read-time
        // packet unanswered.
        host.devices.addDevice(5, false);
        callback = new DeviceScheduleTest.Callback();
        assertEquals(0, bulb.readTime(host.app, callback).getStatusCode());
        // Waits for at least one packet beyond the sync count, so the clock joins only after the
        // first read packet was sent.
        assertTrue(host.runUntil(new MeshTestHost.Condition() {
            public boolean met() {
                return host.devices.heard().size() > synced;
            }
        }, 5000));
        host.devices.addDevice(5, clock);
        // The 12000 ms limit leaves room for the unanswered packet's timeout and the resend that
        // follows it.
        assertTrue(host.runUntilEvents(callback.results, 1, 12000));
        assertEquals(DeviceScheduleTest.START + 120000, ((WiSeAdvancedOperationResult) callback.results.get(0)).getDeviceCurrentTime());
        List<MeshDeviceStandIn.Packet> heard = host.devices.heard();
        assertEquals(4, heard.size() - synced); // unanswered, retry, two follow-ups
        // Only the first 12 hex characters, that is the first six bytes, of each packet sent after
        // the sync are checked.
        for (MeshDeviceStandIn.Packet sent : heard.subList(synced, heard.size())) {
            assertEquals("1A0000000003", hex(sent.data()).substring(0, 12)); // read-time command, priority 3
        }
    }

    /**
     * A schedule sent without acknowledgement is told of each write's success by the service, so
     * its three packets go out and the caller hears success without any status reply.
     */
    @Test
    public void scheduleWithoutAcknowledgementSucceedsThroughAConnectibleNode() {
        MeshTestHost host = new MeshTestHost().initialised();
        host.phoneCanAdvertise(false);
        byte[] signature = {1, 2, 3, 4, 5, 6};
        node = new MeshNodeGattPeer(host.devices, host.network, host.adapter, 5, signature);
        host.devices.addDevice(5, false);
        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        bulb.setSignature(signature);

        WiSeScheduleData data = DeviceScheduleTest.schedule(3);
        // Without acknowledgement, success comes from the service reporting each write, not from a
        // status reply by device 5.
        data.setIsWithAck(false);
        DeviceScheduleTest.Callback callback = new DeviceScheduleTest.Callback();
        assertEquals(0, bulb.schedule(host.app, data, callback).getStatusCode());
        // The node appears only after schedule was called, so the operation must wait for it to be
        // found before writing.
        node.advertise();
        assertTrue(host.runUntilEvents(callback.results, 1, 8000));
        assertTrue(callback.results.get(0) instanceof WiSeAdvancedOperationResult);
        // Exactly three packets were heard, so nothing was resent while the operation waited.
        assertEquals(3, host.devices.heard().size());
    }

    /** A write to a node that lacks the operation service fails a group operation with 900. */
    @Test
    public void groupOperationFailsWhenTheNodeCannotTakeTheWrite() {
        MeshTestHost host = new MeshTestHost().initialised();
        host.phoneCanAdvertise(false);
        // The node is built without a signature; the group operation does not need one here.
        node = new MeshNodeGattPeer(host.devices, host.network, host.adapter, 5, null);
        // Set before advertising, so the node already lacks the service when the operation finds
        // it and writes.
        node.lacksOperationService = true;
        node.advertise();
        WiSeMeshGroup group = new WiSeMeshGroup(12, "Hall", 7);
        // Only network info is given to the group, since the operation fails at the write before
        // any reply could matter.
        group.setNetworkInfo(host.network);

        GroupOperationTest.Listener listener = new GroupOperationTest.Listener();
        // The call is accepted with 0; the failure with code 900 reaches the listener afterwards.
        assertEquals(0, group.operateGroup(host.app, WiSeGroupOperationTypes.POWER_OFF, listener).getStatusCode());
        assertTrue(listener.waitFor(host, 5000));
        assertEquals("failure 900", listener.events.get(0));
    }
}
