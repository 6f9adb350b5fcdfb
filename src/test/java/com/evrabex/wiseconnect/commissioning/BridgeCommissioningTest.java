/*
 * Drives the bridge commissioning flow against an UnpairedDeviceStandIn: discovery and connection,
 * a Wi-Fi scan that returns the bridge's router list, pairing with Wi-Fi and cloud data, and
 * reconfiguring a bridge that is already paired. The tests reuse the discover helper and Events
 * recorder from DevicePairingTest and run the MeshTestHost loop. They then check what the
 * simulated bridge recorded: fields by key, mesh id, network key and whether it closed the link.
 */
package com.evrabex.wiseconnect.commissioning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiSeRouterDetails;
import com.evrabex.wiseconnect.bridgeCommissioning.WiSeBridgeCommissioningData;
import com.evrabex.wiseconnect.bridgeCommissioning.WiSeBridgeReconfigurationListener;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.standin.UnpairedDeviceStandIn;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeCommissioningTest {

    static final String CLOUD = "https://cloud.example.com/wise/api";

    MeshTestHost host = new MeshTestHost().initialised();
    Application app = host.app;
    /**
     * The simulated bridge; its accessKey is the pairing key the tests pass back to it.
     */
    UnpairedDeviceStandIn bridge = new UnpairedDeviceStandIn("00:11:22:33:44:88", DeviceDiscoveryTest.UUID, 13001, 0x1234, 0x5678);

    @After
    public void tearDown() {
        host.step();
        host.shutDown();
    }

    @Test
    public void bridgeListsItsRoutersThenTakesTheWifiAndCloudDataAndPairs() {
        // Each router is an SSID and a security type given as text; the scan hands them back as
        // WiSeRouterDetails in this order, with the type as a number.
        bridge.routers.add(new String[]{"HomeNet", "3"});
        bridge.routers.add(new String[]{"Office-5G-Guest", "4"});
        WiSeScanResult result = DevicePairingTest.discover(app, host, bridge);
        DevicePairingTest.Events events = new DevicePairingTest.Events();
        result.connectToDevice(app, events);
        host.await(() -> events.connected, 2000);

        // A one-element array lets the anonymous callback store either the router list or the
        // error, and the wait only checks that something arrived.
        Object[] routers = {null};
        assertEquals(0, result.scanSSID(app, bridge.accessKey, WiSeBridgeCommissioningData.ENCRYPT_MODE_PAIRING_KEY,
                new WiSeSSIDScanCallback() {
                    public void onScanResult(WiSeScanResult r, List<WiSeRouterDetails> list) { routers[0] = list; }
                    public void onScanFailure(WiSeScanResult r, WiSeMeshError error) { routers[0] = error; }
                }).getStatusCode());
        host.await(() -> routers[0] != null, 2000);
        @SuppressWarnings("unchecked")
        List<WiSeRouterDetails> list = (List<WiSeRouterDetails>) routers[0];
        assertEquals(2, list.size());
        assertEquals("HomeNet", list.get(0).getSsid());
        assertEquals(3, list.get(0).getSecurityType());
        assertEquals("Office-5G-Guest", list.get(1).getSsid());
        assertEquals(4, list.get(1).getSecurityType());

        WiSeBridgeCommissioningData data = new WiSeBridgeCommissioningData();
        data.setBridgeId(0x0106);
        data.setSsidName("HomeNet");
        data.setCloudPath(CLOUD);
        data.setBridgePairingKey(bridge.accessKey);
        data.setEncrypted(true);
        data.setEncryptionMode(WiSeBridgeCommissioningData.ENCRYPT_MODE_PAIRING_KEY);
        // Pairing runs over the link that connectToDevice opened above.
        assertEquals(0, result.pairBridge(app, data, events).getStatusCode());
        host.await(() -> events.paired != null, 2000);

        assertTrue(events.paired instanceof WiSeMeshBridge);
        assertEquals(0x0106, events.paired.getDeviceId());
        // The simulated bridge stores each field it receives by key: the SSID arrives under 20 and
        // the cloud path under 14.
        assertEquals("HomeNet", new String(bridge.bridgeFields.get(20)));
        assertEquals(CLOUD, new String(bridge.bridgeFields.get(14)));
        // The bridge id from the data becomes the bridge's mesh id and it receives the host's
        // network key; closed shows the bridge ended the link after pairing.
        assertEquals(0x0106, bridge.meshId);
        assertArrayEquals(MeshTestHost.NETWORK_KEY, bridge.networkKey);
        assertTrue(bridge.closed);
        assertTrue(events.failures.isEmpty());
    }

    /** Starts reconfiguring the paired bridge to "NewRouter"; its outcome lands in outcome[0]. */
    WiSeMeshBridge reconfigureToNewRouter(Object[] outcome) {
        // The simulated bridge is given the network key before the reconfiguration starts, because
        // the test expects the paired bridge to be reached under that key.
        bridge.networkKey = MeshTestHost.NETWORK_KEY;
        WiSeMeshBridge paired = new WiSeMeshBridge();
        paired.setDeviceId(0x0106);
        paired.setDeviceUUID("102132435465768798a9bacbdcedfe0f");
        paired.setNetworkInfo(WiSeConnect.getNetworkInfo());
        WiSeBridgeCommissioningData data = new WiSeBridgeCommissioningData();
        data.setSsidName("NewRouter");

        paired.doReconfigure(app, data, new WiSeBridgeReconfigurationListener() {
            public void onReconfigurationSuccess(WiSeMeshDevice b) { outcome[0] = b; }
            public void onReconfigurationFailed(WiSeMeshDevice b, WiSeMeshError error) { outcome[0] = error; }
        });
        // One host step lets the reconfiguration start looking for the bridge before the caller
        // makes it advertise or cancels.
        host.step();
        return paired;
    }

    @Test
    public void pairedBridgeIsReconfiguredUnderTheNetworkKey() {
        Object[] outcome = {null};
        WiSeMeshBridge paired = reconfigureToNewRouter(outcome);
        // The bridge advertises only now, so the reconfiguration has to find it through its scan.
        bridge.advertise(app);
        host.await(() -> outcome[0] != null, 2000);

        assertEquals(paired, outcome[0]);
        // The new SSID is stored under key 33, not the 20 used during pairing.
        assertEquals("NewRouter", new String(bridge.bridgeFields.get(33)));
        assertTrue(bridge.closed);
    }

    @Test
    public void cancelPairingStopsTheBridgeScanBeforeTheBridgeIsFound() {
        Object[] outcome = {null};
        WiSeMeshBridge paired = reconfigureToNewRouter(outcome);

        // Cancelling from the bridge object returns -1 here, while the scan for the bridge is
        // still running.
        assertEquals(-1, paired.cancelPairing());
        bridge.advertise(app);
        // Waits up to 500 ms for either an outcome or a connection; neither should come, so the
        // wait runs out.
        host.runUntilAdvancingClock(() -> outcome[0] != null || bridge.connected, 500);

        assertNull(outcome[0]);
        assertFalse(bridge.connected);
        assertFalse(bridge.bridgeFields.containsKey(33));
    }
}
