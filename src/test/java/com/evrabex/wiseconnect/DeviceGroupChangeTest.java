package com.evrabex.wiseconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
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

        assertEquals(0, bulb.linkGroup(host.app, hall, listener).getStatusCode());
        assertTrue(host.runUntilEvents(listener.events, 1, 5000));
        assertEquals(0, bulb.deLinkGroup(host.app, hall, listener).getStatusCode());
        assertTrue(host.runUntilEvents(listener.events, 2, 5000));
        assertEquals(0, bulb.changeGroup(host.app, hall, porch, listener).getStatusCode());
        assertTrue(host.runUntilEvents(listener.events, 3, 5000));
        assertEquals("[success 301, success 302, success 300]", listener.events.toString());
        List<MeshDeviceStandIn.Packet> heard = host.devices.heard();
        assertEquals(6, heard.get(0).destinationId);
        assertEquals(9, heard.get(0).data()[7]);
        assertEquals(9, heard.get(2).data()[5]);
        assertEquals(10, heard.get(2).data()[7]);

        AuxiliaryOperationTest.Results results = new AuxiliaryOperationTest.Results();
        assertEquals(0, bulb.linkGroup(host.app, new ArrayList<>(Arrays.asList(hall, porch)), results).getStatusCode());
        assertTrue(host.runUntilEvents(results.events, 1, 5000));
        assertEquals("[success 1]", results.events.toString());
        assertEquals(2, results.result.getGroupList().size());
        assertEquals(0x24, host.devices.heard().get(3).data()[0]);
    }
}
