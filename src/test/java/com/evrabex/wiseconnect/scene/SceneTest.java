/*
 * Checks that a scene with mesh id 20 can be invoked and that a bulb can link and delink it. Each
 * test builds a fresh MeshTestHost, starts an operation and asserts that the returned status code
 * is 0. It then drives the host until the listener records the expected events and checks what the
 * simulated devices heard.
 */
package com.evrabex.wiseconnect.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.OperateDeviceTest;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.group.GroupOperationTest;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /**
     * Shared builder. Both tests reuse the same mesh id, network and operation type, so the event
     * strings they assert line up.
     */
    static WiSeScene scene(MeshTestHost host) {
        WiSeScene scene = new WiSeScene();
        scene.setSceneMeshId(20);
        scene.setNetworkInfo(host.network);
        scene.setSceneOperationType(510);
        return scene;
    }

    @Test
    public void sceneIsInvoked() {
        MeshTestHost host = new MeshTestHost().initialised();
        GroupOperationTest.Listener listener = new GroupOperationTest.Listener();

        // A status code of 0 only means the request was accepted; the outcome arrives later
        // through the listener.
        assertEquals(0, scene(host).invoke(host.app, listener).getStatusCode());
        // The wait is bounded at 5000 ms, so the test fails instead of hanging if the listener is
        // never called.
        assertTrue(listener.waitFor(host, 5000));
        assertEquals("success 20 527", listener.events.get(0));
        // The scene's mesh id 20 is the packet's destination and also appears at data byte 2.
        MeshDeviceStandIn.Packet packet = host.devices.heard().get(0);
        assertEquals(20, packet.destinationId);
        assertEquals(0x37, packet.data()[0]);
        assertEquals(20, packet.data()[2]);
    }

    @Test
    public void bulbLinksAndDelinksScene() {
        MeshTestHost host = new MeshTestHost().initialised();
        // Device 6 must be registered with the host before the bulb targets it; otherwise nothing
        // on the mesh would answer.
        host.devices.addDevice(6, true);
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(6);
        bulb.setDeviceType(1021);
        bulb.setNetworkInfo(host.network);
        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
        WiSeScene scene = scene(host);

        assertEquals(0, bulb.linkScene(host.app, scene, listener).getStatusCode());
        // Waiting for the first event before delinking keeps the two operations in order, so the
        // events list reads link then delink.
        assertTrue(host.runUntilEvents(listener.events, 1, 5000));
        assertEquals(0, bulb.deLinkScene(host.app, scene, listener).getStatusCode());
        assertTrue(host.runUntilEvents(listener.events, 2, 5000));
        assertEquals("[success 510, success 518]", listener.events.toString());
        List<MeshDeviceStandIn.Packet> heard = host.devices.heard();
        // The last packet on air goes to the bulb, not to the scene id, because linking and
        // delinking address the device.
        assertEquals(6, heard.get(heard.size() - 1).destinationId);
    }
}
