/*
 * Tests bulk pairing through the commissioning service. A BulkPairingStandIn answers one UUID, and
 * StandInAdvertiserShadow replaces the phone's advertiser. The recorder callback stores the paired
 * and failed lists, and each test waits until paired is set. One test checks which devices pair
 * and which are listed as failed, and what the answering device received. The other forces the
 * first advertising start to fail and expects pairing to succeed anyway.
 */
package com.evrabex.wiseconnect.commissioning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeBulkPairService;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.standin.BulkPairingStandIn;
import com.evrabex.wiseconnect.standin.StandInAdvertiserShadow;
import com.evrabex.wiseconnect.utility.ByteUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInAdvertiserShadow.class)
public class BulkPairingTest {

    /**
     * volatile so that await's polling sees the callback's writes, whichever thread makes them.
     */
    volatile ArrayList<WiSeMeshDevice> paired;
    volatile ArrayList<WiSeMeshDevice> failed;

    /**
     * Takes the network info from WiSeConnect, so it must be called after the host is initialised.
     * The UUID is stored as hex in guid2.
     */
    static WiSeMeshDevice bulb(byte[] uuid, byte[] pairingKey, int meshId) {
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(meshId);
        bulb.setNetworkInfo(WiSeConnect.getNetworkInfo());
        bulb.setGuid2(ByteUtility.bytesToHex(uuid));
        bulb.setPairingKey(pairingKey);
        bulb.setSequenceNumber(7);
        bulb.setConnectible(true);
        return bulb;
    }

    @After
    public void tearDown() {
        // These are static fields on the shadow, so they are reset after every test to keep one
        // test's listeners and failure flag out of the next.
        StandInAdvertiserShadow.LISTENERS.clear();
        StandInAdvertiserShadow.failNextStart = false;
    }

    @Test
    public void bulkPairingPairsTheDevicesThatAnswerAndListsTheOthers() {
        MeshTestHost host = new MeshTestHost().initialised();
        Application app = host.app;
        // Only the last byte differs (0x55), so the BulkPairingStandIn, built for the original
        // UUID, does not answer this device.
        byte[] uuidB = DeviceDiscoveryTest.UUID.clone();
        uuidB[15] = 0x55;
        BulkPairingStandIn present = new BulkPairingStandIn(app, "00:11:22:33:44:77", DeviceDiscoveryTest.UUID, "pairing-key-of-a".getBytes());
        WiSeMeshDevice answering = bulb(present.uuid, present.pairingKey, 0x0203);
        WiSeMeshDevice absent = bulb(uuidB, "pairing-key-of-b".getBytes(), 0x0204);
        WiSeMeshDevice shortCode = bulb(new byte[]{0x0a, 0x0b, 0x0c}, "pairing-key-of-c".getBytes(), 0x0205);
        ArrayList<WiSeMeshDevice> devices = new ArrayList<>();
        devices.add(absent);
        devices.add(answering);
        devices.add(shortCode);

        assertEquals(0, WiSeConnect.getDeviceCommissioningService(app).startBulkPairing(devices, recorder()).getStatusCode());
        host.await(() -> paired != null, 20000);

        assertEquals(1, paired.size());
        assertSame(answering, paired.get(0));
        // The failed list keeps the order of the input list: absent first, then the three-byte
        // code.
        assertEquals(2, failed.size());
        assertSame(absent, failed.get(0));
        assertSame(shortCode, failed.get(1));
        assertTrue(present.paired);
        // The values the device received: mesh id 0x0203, NETWORK_ID 0x0102 and the host's key.
        assertEquals(0x0203, present.deviceId);
        assertEquals(0x0102, present.networkId);
        assertArrayEquals(MeshTestHost.NETWORK_KEY, present.networkKey);
        assertTrue(present.connectible);
        host.shutDown();
    }

    @Test
    public void failedAdvertisingStartIsRetried() {
        MeshTestHost host = new MeshTestHost().initialised();
        Application app = host.app;
        BulkPairingStandIn present = new BulkPairingStandIn(app, "00:11:22:33:44:77", DeviceDiscoveryTest.UUID, "pairing-key-of-a".getBytes());
        ArrayList<WiSeMeshDevice> devices = new ArrayList<>();
        devices.add(bulb(present.uuid, present.pairingKey, 0x0203));
        // Makes only the next advertising start fail; tearDown clears the flag if it was not used.
        StandInAdvertiserShadow.failNextStart = true;

        assertEquals(0, WiSeConnect.getDeviceCommissioningService(app).startBulkPairing(devices, recorder()).getStatusCode());
        host.await(() -> paired != null, 10000);

        assertEquals(1, paired.size());
        assertTrue(failed.isEmpty());
        assertTrue(present.paired);
        host.shutDown();
    }

    private WiSeBulkPairService.WiSeBulkPairingCallback recorder() {
        return new WiSeBulkPairService.WiSeBulkPairingCallback() {
            public void pairingSuccess(ArrayList<WiSeMeshDevice> ok, ArrayList<WiSeMeshDevice> notOk) {
                // failed is set before paired because the wait ends as soon as paired is non-null;
                // in the other order the test could read failed while it is still null.
                failed = notOk;
                paired = ok;
            }

            // Ignored; if this were called, paired would stay null and await would fail on
            // timeout.
            public void pairingFailed(ArrayList<WiSeMeshDevice> devices) { }
        };
    }
}
