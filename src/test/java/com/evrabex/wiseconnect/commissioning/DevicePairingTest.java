/*
 * Covers pairing of a single device found by the commissioning scan: a simulated bulb is
 * discovered and connected before each test, then paired, refused, cancelled or tested. Events
 * records each commissioning callback, and the tests poll it through host.await. Meanwhile the
 * simulated device records what it received: mesh id, network id and key, security code,
 * configuration commands and test modes. The static discover helper is shared with the bridge
 * tests.
 */
package com.evrabex.wiseconnect.commissioning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.bridgeCommissioning.WiSeBridgeCommissioningData;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.PIRTriggerSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshMotherTag;
import com.evrabex.wiseconnect.standin.UnpairedDeviceStandIn;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DevicePairingTest {

    MeshTestHost host = new MeshTestHost().initialised();
    Application app = host.app;
    /**
     * The simulated bulb starts unpaired with meshId -1, so tests read -1 to show that a refused
     * or failed pairing never assigned one.
     */
    UnpairedDeviceStandIn bulb = new UnpairedDeviceStandIn("00:11:22:33:44:66", DeviceDiscoveryTest.UUID, 1001, 0x1234, 0x5678);
    Events events = new Events();
    WiSeScanResult result;

    /**
     * Volatile fields and copy-on-write lists let the test read what the callbacks record,
     * whichever thread delivers them.
     */
    static class Events implements WiSeDeviceCommissioningCallback {
        volatile boolean connected;
        volatile WiSeMeshDevice paired;
        volatile int capability = -1;
        final List<Integer> failures = new CopyOnWriteArrayList<>();
        final List<WiSeScanResult> tests = new CopyOnWriteArrayList<>();
        final List<WiSeScanResult> failedResults = new CopyOnWriteArrayList<>();

        /**
         * Pairing failures also keep the scan result they came with, so tests can check which
         * result failed.
         */
        public void pairingFailed(WiSeScanResult r, WiSeMeshError e) { failedResults.add(r); failures.add(e.getErrorCode()); }
        public void deviceDisconnected(WiSeScanResult r, WiSeMeshError e) { failures.add(e.getErrorCode()); }
        public void deviceConnected(WiSeScanResult r) { connected = true; }
        public void pairingSuccess(WiSeScanResult r, WiSeMeshDevice d) { paired = d; }
        public void onChildDeviceFound(WiSeScanResult r, int count) { }
        public void onDeviceCapabilityRead(WiSeScanResult r, int capability, byte[] value) { }
        public void onChildDevicePaired(WiSeScanResult r, WiSeMeshDevice d) { }
        public void onTestSuccess(WiSeScanResult r) { tests.add(r); }
        public void onTestFailure(WiSeScanResult r, WiSeMeshError e) { failures.add(e.getErrorCode()); }
    }

    /** Discovers the device through the public scan and returns its scan result (devices advertised earlier are found too). */
    static WiSeScanResult discover(Application app, MeshTestHost host, UnpairedDeviceStandIn device) {
        DeviceDiscoveryTest.Recorder scan = new DeviceDiscoveryTest.Recorder();
        WiSeDeviceCommissioningInterface service = WiSeConnect.getDeviceCommissioningService(app);
        // Starts the scan and runs the host before and after the device advertises, then stops it,
        // so the recorder holds every result reported in between.
        service.startWiseDeviceScan(scan);
        host.step();
        device.advertise(app);
        host.step();
        service.stopWiSeDeviceScanning(scan);
        host.step();
        // Picks the result by MAC address, since other advertised devices may be found in the same
        // scan.
        for (WiSeScanResult found : scan.results) {
            if (found.getBleDevice().getAddress().equals(device.mac)) {
                return found;
            }
        }
        throw new AssertionError("not discovered: " + device.mac);
    }

    @Before
    public void setUp() {
        result = discover(app, host, bulb);
        // Every test starts with the bulb connected; the 0 only means the call was accepted, and
        // the connection itself is reported through deviceConnected.
        assertEquals(0, result.connectToDevice(app, events).getStatusCode());
        host.await(() -> events.connected, 2000);
        assertTrue(bulb.connected);
    }

    @After
    public void tearDown() {
        result.disconnectDevice();
        host.step();
        host.shutDown();
    }

    @Test
    public void pairingGivesTheBulbItsMeshIdAndKeysAndSendsTheSettings() {
        WiSeDeviceConfigurationSettings settings = new WiSeDeviceConfigurationSettings();
        BehaviourSettings behaviour = new BehaviourSettings();
        behaviour.setIndex(2);
        behaviour.setNumberOfChannels(3);
        behaviour.setMixing(1);
        settings.setBehaviourSettings(behaviour);
        PIRTriggerSettings pir = new PIRTriggerSettings();
        pir.setPirTriggerLevel(4);
        settings.setPirTriggerSettings(pir);
        result.setConfigurationSettings(settings);
        // The device's current code matches the one the result sends, which lets pairing replace
        // it with 4321.
        bulb.securityCode = 1234;
        result.setCurrentSecurityCode(1234);
        result.setNewSecurtyCode(4321);

        // 0x0105 becomes the bulb's mesh id, as the assertions below show.
        assertEquals(0, result.pairWiSeDevice(app, 0x0105, bulb.accessKey, events).getStatusCode());
        host.await(() -> events.paired != null, 2000);

        WiSeMeshDevice device = events.paired;
        assertTrue(device instanceof WiSeMeshBulb);
        assertEquals(0x0105, device.getDeviceId());
        assertArrayEquals(MeshTestHost.NETWORK_KEY, device.getNetworkInfo().getNetworkKey());
        assertEquals(4, device.getConfigurationSettings().getPirTriggerSettings().getPirTriggerLevel());
        assertEquals(4321, device.getCurrentSecurityCode());
        assertEquals(4321, bulb.securityCode);
        assertEquals(0x0105, bulb.meshId);
        // The network id comes from the host's network, not from the pairing call.
        assertEquals(0x0102, bulb.networkId);
        assertArrayEquals(MeshTestHost.NETWORK_KEY, bulb.networkKey);
        // behaviour command: 0x15, 0, index, channels << 4 | mixing << 3
        byte[] behaviourCommand = bulb.configurations.get(0);
        // With index 2, 3 channels and mixing 1, the fourth byte is 3 << 4 | 1 << 3 = 48 + 8 = 56,
        // which is 0x38.
        assertArrayEquals(new byte[]{0x15, 0, 2, 0x38}, Arrays.copyOf(behaviourCommand, 4));
        assertTrue(events.failures.isEmpty());
        // After a successful pairing the link ends without disconnectDevice being called.
        host.await(() -> !bulb.connected, 2000);
    }

    /** A mother tag reads its listen settings under its access key, and in plain when paired without one. */
    @Test
    public void motherTagTakesItsListenSettingsWithOrWithoutAnAccessKey() {
        // The bulb connected in setUp is dropped first, so the tag is the only open connection.
        result.disconnectDevice();
        host.step();
        UnpairedDeviceStandIn tag = new UnpairedDeviceStandIn("00:11:22:33:44:99", DeviceDiscoveryTest.UUID, 8004, 0x1234, 0x5678);
        // Runs once with the tag's access key and once with null, so the second pairing has no
        // key.
        for (byte[] key : new byte[][]{tag.accessKey, null}) {
            // Resets the listen values each round, so the checks below prove this round's write.
            tag.listenInterval = tag.listenDuration = -1;
            // A fresh Events object per round keeps the first round's paired device from ending
            // the second round's wait.
            Events events = new Events();
            WiSeScanResult found = discover(app, host, tag);
            WiSeMeshMotherTag listen = new WiSeMeshMotherTag();
            listen.setListenInterval(30);
            listen.setListenDuration(5);
            found.setWiSeMeshMotherTag(listen);
            found.connectToDevice(app, events);
            host.await(() -> events.connected, 2000);

            assertEquals(0, found.pairWiSeDevice(app, 0x0107, key, events).getStatusCode());
            // Also stops on a failure, so a failure shows up in the list checked below rather than
            // as a timeout.
            host.await(() -> events.paired != null || !events.failures.isEmpty(), 2000);
            assertEquals("[]", events.failures.toString());
            assertTrue(events.paired instanceof WiSeMeshMotherTag);
            assertEquals(30, tag.listenInterval);
            assertEquals(5, tag.listenDuration);
            host.await(() -> !tag.connected, 2000);
        }
    }

    @Test
    public void wrongAccessKeyFailsThePairing() {
        result.pairWiSeDevice(app, 0x0105, "not-the-rightkey".getBytes(), events);
        host.await(() -> !events.failures.isEmpty(), 2000);

        // Error 102 is reported, and the same scan result instance is passed back.
        assertEquals(102, (int) events.failures.get(0));
        assertSame(result, events.failedResults.get(0));
        assertNull(events.paired);
        assertEquals(-1, bulb.meshId);
    }

    @Test
    public void wrongSecurityCodeFailsThePairing() {
        bulb.securityCode = 1111;
        result.setCurrentSecurityCode(2222);
        result.setNewSecurtyCode(3333);
        result.pairWiSeDevice(app, 0x0105, bulb.accessKey, events);
        host.await(() -> !events.failures.isEmpty(), 2000);

        // The reported error code is 3333, the new code the result carried, and the device keeps
        // its own 1111.
        assertEquals(3333, (int) events.failures.get(0));
        assertSame(result, events.failedResults.get(0));
        assertEquals(1111, bulb.securityCode);
        assertEquals(-1, bulb.meshId);
    }

    @Test
    public void invalidMeshIdOrDeviceTypeIsRefused() {
        // Id 0x01FF is refused with 3003 before anything is sent, both as the returned status and
        // through the callback.
        assertEquals(3003, result.pairWiSeDevice(app, 0x01FF, bulb.accessKey, events).getStatusCode());
        assertEquals(3003, (int) events.failures.get(0));

        // With device type -1, both pairWiSeDevice and pairBridge are refused with 3002; the
        // failures list keeps growing, so the index moves on.
        result.setDeviceType(-1);
        assertEquals(3002, result.pairWiSeDevice(app, 0x0105, bulb.accessKey, events).getStatusCode());
        assertEquals(3002, (int) events.failures.get(1));
        WiSeBridgeCommissioningData data = new WiSeBridgeCommissioningData();
        data.setBridgeId(0x0106);
        assertEquals(3002, result.pairBridge(app, data, events).getStatusCode());
        assertEquals(3002, (int) events.failures.get(2));
        assertEquals(-1, bulb.meshId);
    }

    @Test
    public void testWithoutAStoredContextReportsNotConnected() {
        // appContext is static, so it is cleared only for this call and restored for the other
        // tests.
        WiSeScanResult.appContext = null;
        assertEquals(105, new WiSeScanResult().testDevice(events, bulb.accessKey).getStatusCode());
        assertEquals(105, (int) events.failures.get(0));
        WiSeScanResult.appContext = app;
    }

    @Test
    public void cancelledConnectionCannotBePaired() {
        // cancelPairing returns 0 here and ends the link; afterwards pairing is refused with 105
        // and no mesh id is set.
        assertEquals(0, result.cancelPairing());
        host.await(() -> !bulb.connected, 2000);
        assertFalse(result.isConnected());

        assertEquals(105, result.pairWiSeDevice(app, 0x0105, bulb.accessKey, events).getStatusCode());
        assertEquals(105, (int) events.failures.get(0));
        assertEquals(-1, bulb.meshId);
    }

    @Test
    public void connectedDeviceBlinksForTheTestAndReportsItsCapability() {
        bulb.capability = 3;
        int[] read = {-1};
        result.readDeviceCapability(app, bulb.accessKey, new WiSeScanResult.DeviceCapabilityReadListener() {
            public void onCapabilityRead(int capability, WiSeScanResult r) { read[0] = capability; }
            // A failure stores the error code negated, which keeps it apart from a capability
            // value such as 3.
            public void onCapabilityReadFail(WiSeScanResult r, WiSeMeshError error) { read[0] = -error.getErrorCode(); }
        });
        host.await(() -> read[0] != -1, 2000);
        assertEquals(3, read[0]);
        assertEquals(0, result.testDevice(events, bulb.accessKey).getStatusCode());
        host.await(() -> events.tests.size() == 1, 2000);
        // The blink test is recorded as test mode 1 by the simulated bulb.
        assertEquals(1, (int) bulb.testModes.get(0));
        assertTrue(events.failures.isEmpty());
    }
}
