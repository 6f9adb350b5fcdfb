/*
 * Checks how a bulb joins, leaves and changes mesh groups through MeshTestHost. Single groups go
 * through a listener, a list of groups through the advanced callback, and another list straight
 * through WiSeDeviceOperator. Packets are matched by their order in host.devices.heard(), so each
 * test relies on its operations running one after another.
 */
package com.evrabex.wiseconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceGroupChangeTest {

    /**
     * Link, de-link and change run in turn, each waited for by its running event count, followed
     * by a list link through the advanced callback.
     */
    @Test
    public void bulbJoinsLeavesAndChangesGroup() {
        MeshTestHost host = new MeshTestHost().initialised();
        host.devices.addDevice(6, true);
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(6);
        bulb.setNetworkInfo(host.network);
        WiSeMeshGroup hall = new WiSeMeshGroup(9, "Hall", 1);
        hall.setNetworkInfo(host.network);
        WiSeMeshGroup porch = new WiSeMeshGroup(10, "Porch", 1);
        porch.setNetworkInfo(host.network);
        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();

        // runUntilEvents waits until the list reaches the given count, here 1, then 2, then 3.
        assertEquals(0, bulb.linkGroup(host.app, hall, listener).getStatusCode());
        assertTrue(host.runUntilEvents(listener.events, 1, 5000));
        assertEquals(0, bulb.deLinkGroup(host.app, hall, listener).getStatusCode());
        assertTrue(host.runUntilEvents(listener.events, 2, 5000));
        assertEquals(0, bulb.changeGroup(host.app, hall, porch, listener).getStatusCode());
        assertTrue(host.runUntilEvents(listener.events, 3, 5000));
        // Link reports 301, de-link 302 and change 300.
        assertEquals("[success 301, success 302, success 300]", listener.events.toString());
        List<MeshDeviceStandIn.Packet> heard = host.devices.heard();
        assertEquals(6, heard.get(0).destinationId);
        // The link packet carries hall's id 9 at data byte 7.
        assertEquals(9, heard.get(0).data()[7]);
        // The change packet, the third heard, holds the old group 9 at byte 5 and the new group 10
        // at byte 7.
        assertEquals(9, heard.get(2).data()[5]);
        assertEquals(10, heard.get(2).data()[7]);

        AuxiliaryOperationTest.Results results = new AuxiliaryOperationTest.Results();
        assertEquals(0, bulb.linkGroup(host.app, new ArrayList<>(Arrays.asList(hall, porch)), results).getStatusCode());
        assertTrue(host.runUntilEvents(results.events, 1, 5000));
        // The callback hears a single success, whose result lists both groups.
        assertEquals("[success 1]", results.events.toString());
        assertEquals(2, results.result.getGroupList().size());
        // The fourth packet heard, index 3, is the list link, with 0x24 in data byte 0.
        assertEquals(0x24, host.devices.heard().get(3).data()[0]);
    }

    /** A scan-only phone that finds no connectible node tells the advanced callback of the failure. */
    @Test
    public void groupListWithoutConnectibleNodeFails() {
        final MeshTestHost host = new MeshTestHost().initialised();
        // The phone cannot advertise and no device is registered, so no node can be found.
        host.phoneCanAdvertise(false);
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(6);
        bulb.setNetworkInfo(host.network);
        WiSeMeshGroup hall = new WiSeMeshGroup(9, "Hall", 1);
        hall.setNetworkInfo(host.network);
        final AuxiliaryOperationTest.Results results = new AuxiliaryOperationTest.Results();

        assertEquals(0, bulb.linkGroup(host.app, new ArrayList<>(Arrays.asList(hall)), results).getStatusCode());
        assertTrue(host.runUntilAdvancingClock(() -> !results.events.isEmpty(), 20000));
        assertEquals("[failure 666]", results.events.toString());
    }

    /** More than four groups through a listener: two packets go out, and success follows the second. */
    @Test
    public void sixGroupsAreSentInTwoPackets() {
        MeshTestHost host = new MeshTestHost().initialised();
        host.devices.addDevice(6, true);
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(6);
        bulb.setNetworkInfo(host.network);
        ArrayList<WiSeMeshGroup> groups = new ArrayList<>();
        for (int id = 11; id <= 16; id++) {
            WiSeMeshGroup group = new WiSeMeshGroup(id, "Room", 1);
            group.setNetworkInfo(host.network);
            groups.add(group);
        }
        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();

        // The operator is called directly, with null for its second argument and the six groups as
        // the list.
        assertEquals(0, new WiSeDeviceOperator<WiSeOperationListener>(host.app, host.network)
                .doGroupChange(bulb, null, groups, WiSeMeshDevice.OPERATION_LINK_GROUP, listener).getStatusCode());
        assertTrue(host.runUntilEvents(listener.events, 1, 10000));
        List<MeshDeviceStandIn.Packet> heard = host.devices.heard();
        assertEquals(2, heard.size());
        assertEquals(11, heard.get(0).data()[7]);
        // The second packet holds the rest, 16 at byte 5 and 15 at byte 7, after the first had 11
        // at byte 7.
        assertEquals(16, heard.get(1).data()[5]);
        assertEquals(15, heard.get(1).data()[7]);
        // Extra time lets any further event arrive, so the single success shows none was reported
        // for the first packet.
        host.runFor(300);
        assertEquals("[success 300]", listener.events.toString());
    }
}
