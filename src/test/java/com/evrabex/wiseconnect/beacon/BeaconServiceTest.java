/*
 * Exercises the beacon service against a simulated mesh: configuring each beacon kind on a tag,
 * listening to beacons, enabling, disabling and deleting them, calibrating a signal strength from
 * scanned advertisements, and refusing bad input. The tests share one MeshTestHost and record
 * every callback as a string in a single Events object, so the text and order of that list is what
 * gets asserted. BeaconStandIn reads back, from the packets the simulated devices heard, what a
 * tag was configured with. When the phone cannot advertise, a MeshNodeGattPeer is made to
 * advertise after each request. awaitEvents runs the host until the list reaches a given size.
 */
package com.evrabex.wiseconnect.beacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.ScanCallback;
import android.os.Parcel;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.devices.WiseMeshShutterLDR;
import com.evrabex.wiseconnect.standin.MeshNodeGattPeer;
import com.evrabex.wiseconnect.standin.BeaconStandIn;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;
import com.evrabex.wiseconnect.standin.StandInAdvertiserShadow;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {

    /**
     * Implements the three beacon callback interfaces in one object; failures from the operation
     * callback also carry the operation code, so "failure 3005 21" and "failure 3005" can be told
     * apart.
     */
    static class Events implements WiSeDeviceBeaconConfigurationCallback, WiSeDeviceBeaconOperationCallback,
            WiSeDeviceBeaconCalibrationValueCallback {
        final List<String> events = new ArrayList<>();

        public void onSuccess(WiSeMeshDevice tag, WiSeMeshBeacon beacon) {
            events.add("configured " + tag.getDeviceId());
        }

        public void onFailure(WiSeMeshDevice tag, WiSeBeaconData beacon, WiSeMeshError error) {
            events.add("failure " + error.getErrorCode());
        }

        public void onSuccess(WiSeMeshDevice tag, WiSeMeshBeacon beacon, int op) {
            events.add("done " + op);
        }

        public void onFailure(WiSeMeshDevice tag, WiSeBeaconData beacon, WiSeMeshError error, int op) {
            events.add("failure " + error.getErrorCode() + " " + op);
        }

        public void onSuccess(int rssi) {
            events.add("rssi " + rssi);
        }

        public void onFailure(WiSeMeshBeacon beacon, int code) {
            events.add("failure " + code);
        }

        public void onFailure(WiSeMeshBeacon beacon, WiSeMeshError error) {
            events.add("failure " + error.getErrorCode());
        }
    }

    final MeshTestHost host = new MeshTestHost().initialised();
    /**
     * A mesh node reachable over GATT; the tests that turn phone advertising off make it advertise
     * after each request.
     */
    final MeshNodeGattPeer node = new MeshNodeGattPeer(host.devices, host.network, host.adapter, 0, null);

    @After
    public void tagLeaves() {
        // Drops the node's link and clears the static failNextStart flag, which would otherwise
        // carry into the next test in the same process.
        node.dropLink();
        StandInAdvertiserShadow.failNextStart = false;
    }
    final Events events = new Events();

    /**
     * Registers a simulated device that answers for the id before returning a tag addressed to it;
     * silentTagOverGattEndsInFailure builds its tag without this, so nothing answers there.
     */
    WiSeMeshTag tag(int id) {
        host.devices.addDevice(id, true);
        WiSeMeshTag tag = new WiSeMeshTag();
        tag.setDeviceId(id);
        tag.setNetworkInfo(host.network);
        return tag;
    }

    static WiSeMeshBeacon iBeacon() {
        // The UUID runs from 0xA0 to 0xAF, which is exactly bytes(0xA0, 16), the value later
        // assertions compare against.
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++) uuid[i] = (byte) (0xA0 + i);
        // The leading 7 is read back as the beacon id, and {0, 1} and {0, 2} come back joined as
        // the configured rest bytes {0, 1, 0, 2}.
        WiSeMeshBeacon beacon = new WiSeMeshBeacon(7, 3, 100, 0, 0, uuid, new byte[]{0, 1}, new byte[]{0, 2}, 0);
        beacon.setPrefix(new byte[]{0x4C, 0x00, 0x02, 0x15});
        return beacon;
    }

    boolean awaitEvents(final int n, long ms) {
        // Compares with >= so that one extra event does not make the wait miss the size it is
        // waiting for.
        return host.runUntilAdvancingClock(() -> events.events.size() >= n, ms);
    }

    /**
     * Makes n consecutive bytes starting at first; for example, bytes(0x10, 3) is {0x10, 0x11,
     * 0x12}, and values past 0xFF wrap in the cast.
     */
    static byte[] bytes(int first, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (first + i);
        return b;
    }

    /** Configures the beacon on a fresh tag, waits for onSuccess, returns what the tag was told. */
    BeaconStandIn.Beacon configure(int id, WiSeBeaconData beacon) throws Exception {
        WiSeMeshTag tag = tag(id);
        // Notes the list size first, so the wait and the check below look only at the event this
        // call adds; this lets one test configure several tags in turn.
        int before = events.events.size();
        assertEquals(0, WiSeConnect.getBeaconService(host.app).configureBeacon(tag, beacon, 2, events).getStatusCode());
        assertTrue(awaitEvents(before + 1, 10000));
        assertEquals("configured " + id, events.events.get(before));
        // Returns what the heard packets show tag id was told, searched over everything the
        // simulated devices have recorded so far.
        return BeaconStandIn.configured(host.devices.heard(), id);
    }

    static WiSeAltBeacon altBeacon() {
        WiSeAltBeacon alt = new WiSeAltBeacon();
        alt.setManfactureId(new byte[]{0x01, 0x18});
        alt.setBeaconCode(new byte[]{(byte) 0xBE, (byte) 0xAC});
        alt.setAltBeaconUUID(bytes(0x40, 20));
        return alt;
    }

    static WiSeEddystoneBeacon uidBeacon() {
        WiSeEddystoneBeacon uid = new WiSeEddystoneBeacon();
        uid.setNameSpaceId(bytes(0x10, 10));
        uid.setInstanceId(bytes(0x60, 6));
        return uid;
    }

    static WiSeEddystoneUrlBeacon urlBeacon() {
        WiSeEddystoneUrlBeacon url = new WiSeEddystoneUrlBeacon();
        url.setUrl("https://www.evrabex.com/");
        return url;
    }

    @Test
    public void beaconDataAndScanResultsSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        // An empty WiSeBeaconData, an iBeacon and a scan result are written back to back and must
        // be read in the same order.
        new WiSeBeaconData().writeToParcel(parcel, 0);
        iBeacon().writeToParcel(parcel, 0);
        WiSeBeaconScanResult result = new WiSeBeaconScanResult(bytes(0xA0, 16), new byte[]{0x4C, 0x00, 0x02, 0x15}, 1, 2, 7, -60, 2);
        // MeshDetails is an inner class, so it is created through the scan result it belongs to.
        result.setMeshDetails(result.new MeshDetails(6, 0x1234));
        result.setTemperature(23);
        result.setBatteryLevel(80);
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Beacon data that never got a UUID reads back with a null one, not an empty array.
        assertNull(WiSeBeaconData.CREATOR.createFromParcel(parcel).getUuid());
        WiSeMeshBeacon beacon = WiSeMeshBeacon.CREATOR.createFromParcel(parcel);
        assertEquals(7, beacon.getBeaconId());
        assertArrayEquals(new byte[]{0x4C, 0x00, 0x02, 0x15}, beacon.getPrefix());
        WiSeBeaconScanResult read = WiSeBeaconScanResult.CREATOR.createFromParcel(parcel);
        assertEquals(6, read.getMeshDetails().getDeviceShortID());
        assertEquals(0x1234, read.getMeshDetails().getNetWorkID());
        assertArrayEquals(bytes(0xA0, 16), read.getuuid());
        assertArrayEquals(new byte[]{0x4C, 0x00, 0x02, 0x15}, read.getprefix());
        assertEquals(23, read.getTemperature());
        assertEquals(80, read.getBatteryLevel());
    }

    @Test
    public void configuresEachBeaconKind() throws Exception {
        // Kind 1 carries the iBeacon's UUID as id and its two two-byte values joined together as
        // rest.
        BeaconStandIn.Beacon got = configure(9, iBeacon());
        assertEquals(1, got.kind);
        assertArrayEquals(bytes(0xA0, 16), got.id);
        assertArrayEquals(new byte[]{0, 1, 0, 2}, got.rest);

        got = configure(10, altBeacon());
        assertEquals(2, got.kind);
        assertArrayEquals(bytes(0x40, 20), got.id);
        assertArrayEquals(new byte[]{0x01, 0x18}, got.rest);

        // UID and URL beacons both arrive as kind 3; only their id and rest bytes differ.
        got = configure(11, uidBeacon());
        assertEquals(3, got.kind);
        assertArrayEquals(bytes(0x10, 10), got.id);
        assertArrayEquals(bytes(0x60, 6), got.rest);

        got = configure(12, urlBeacon());
        assertEquals(3, got.kind);
        assertEquals("evrabex\0", new String(got.id, 0, 8));
        assertEquals(1, got.rest[0]);
    }

    @Test
    public void reconfiguresAndListens() throws Exception {
        WiSeMeshTag tag = tag(14);
        WiSeBeaconOperator service = WiSeConnect.getBeaconService(host.app);
        assertEquals(0, service.reConfigureBeacon(tag, iBeacon(), 2, events).getStatusCode());
        assertTrue(awaitEvents(1, 10000));
        // The recorded mode is 1 after the reconfiguration and 2 after the listen request below,
        // so this lookup reflects the latest configuration sent to the tag.
        assertEquals(1, BeaconStandIn.configured(host.devices.heard(), 14).mode);
        assertEquals(0, service.configureWiSeDeviceToListenBeacon(tag, iBeacon(), events).getStatusCode());
        assertTrue(awaitEvents(2, 10000));
        assertEquals("[configured 14, configured 14]", events.events.toString());
        assertEquals(2, BeaconStandIn.configured(host.devices.heard(), 14).mode);
    }

    @Test
    public void operatesBeacons() throws Exception {
        WiSeMeshTag tag = tag(15);
        WiSeMeshBeacon beacon = iBeacon();
        WiSeBeaconOperator service = WiSeConnect.getBeaconService(host.app);
        // Each call waits for its own callback before the next starts, so the heard packets below
        // are in call order.
        service.enableBeacon(tag, beacon, 9, events);
        assertTrue(awaitEvents(1, 5000));
        service.disableBeacon(tag, beacon, 9, events);
        assertTrue(awaitEvents(2, 5000));
        service.disableBeaconV2(tag, beacon, 9, events);
        assertTrue(awaitEvents(3, 5000));
        service.enableListenedBeacon(tag, beacon, events, 9);
        assertTrue(awaitEvents(4, 5000));
        service.disableListenedBeacon(tag, beacon, events, 9);
        assertTrue(awaitEvents(5, 5000));
        service.deleteListenedBeacon(tag, beacon, events, 9);
        assertTrue(awaitEvents(6, 5000));
        // Own and listened beacons share operation codes 21 and 22 for enable and disable;
        // disableBeaconV2 reports 23 and deleteListenedBeacon 204.
        assertEquals("[done 21, done 22, done 23, done 21, done 22, done 204]", events.events.toString());
        StringBuilder sent = new StringBuilder();
        for (MeshDeviceStandIn.Packet packet : host.devices.heard()) {
            byte[] d = packet.data();
            // Summarises each packet as byte 0 in two hex digits, then bytes 1, 5, 6 and 7 in
            // decimal; four digits follow each prefix, so "150093" reads 0x15, 0, 0, 9, 3.
            sent.append(String.format("%02x%d%d%d%d ", d[0], d[1], d[5], d[6], d[7]));
        }
        // The three own-beacon requests start with 0x15 and carry the 9 in byte 6; disable differs
        // from enable by byte 7 being 4, and V2 by byte 5 being 1. The three listened-beacon
        // requests start with 0x18, use byte 1 values 1, 0 and 2 for enable, disable and delete,
        // and carry beacon id 7 in byte 7.
        assertEquals("150093 150094 150193 181007 180007 182007 ", sent.toString());
    }

    /**
     * A shutter that rejects the value (0xF1 in its reply) is retried at once, so the operation
     * ends before four status-scan timeouts (12 s) would have passed.
     */
    @Test
    public void rejectedBeaconOperationIsRetriedWithoutWaitingForTheTimeout() {
        // Simulated device 22 answers each request with the request's own bytes, but with byte 7
        // set to 0xF1.
        host.devices.addDevice(22, request -> {
            byte[] data = request.data();
            data[7] = (byte) 0xF1; // shutter: value rejected
            return data;
        });
        WiseMeshShutterLDR shutter = new WiseMeshShutterLDR();
        shutter.setDeviceId(22);
        shutter.setNetworkInfo(host.network);
        assertEquals(0, WiSeConnect.getBeaconService(host.app).enableBeacon(shutter, iBeacon(), 9, events).getStatusCode());
        assertTrue(awaitEvents(1, 8000));
        // Four requests are heard before the failure, each answered with the rejection, and all of
        // it fits within the 8000 ms wait.
        assertEquals("[failure 555 21]", events.events.toString());
        assertEquals(4, host.devices.heard().size());
    }

    @Test
    @Config(shadows = StandInAdvertiserShadow.class)
    public void failedAdvertisingStartIsRetriedForOperationsAndConfiguration() throws Exception {
        WiSeMeshTag tag = tag(22);
        // Makes the next advertising start fail; both the operation and the later configuration
        // still complete, so each path gets past one failed start.
        StandInAdvertiserShadow.failNextStart = true;
        WiSeConnect.getBeaconService(host.app).enableBeacon(tag, iBeacon(), 9, events);
        assertTrue(awaitEvents(1, 5000));
        StandInAdvertiserShadow.failNextStart = true;
        WiSeConnect.getBeaconService(host.app).configureBeacon(tag, iBeacon(), 2, events);
        assertTrue(awaitEvents(2, 10000));
        assertEquals("[done 21, configured 22]", events.events.toString());
    }

    @Test
    public void calibratesToMedianRssi() throws Exception {
        WiSeMeshBeacon beacon = iBeacon();
        assertEquals(0, WiSeConnect.getBeaconService(host.app).getCalibratedValue(beacon, events).getStatusCode());
        // Sends 25 readings: even i gives -40 down to -64 (13 values) and odd i gives -91 down to
        // -113 (12 values), so the 13th strongest reading, the median, is -64.
        for (int i = 0; i < 25; i++) {
            BeaconStandIn.advertise(host.devices, beacon, i % 2 == 0 ? -40 - i : -90 - i);
        }
        assertTrue(awaitEvents(1, 3000));
        host.runFor(2500); // the 2 s scan period ends after the median: no failure then
        assertEquals("[rssi -64]", events.events.toString());
    }

    @Test
    public void calibrationWithTooFewReadingsInTheScanPeriodFails() throws Exception {
        WiSeMeshBeacon beacon = iBeacon();
        assertEquals(0, WiSeConnect.getBeaconService(host.app).getCalibratedValue(beacon, events).getStatusCode());
        // 24 equal readings, one fewer than the 25 in the median test, end in failure 902 within
        // the 4000 ms wait.
        for (int i = 0; i < 24; i++) {
            BeaconStandIn.advertise(host.devices, beacon, -50);
        }
        assertTrue(awaitEvents(1, 4000));
        assertEquals("[failure 902]", events.events.toString());
    }

    @Test
    public void calibrationScanRefusedByTheStackFailsWithItsCode() throws Exception {
        assertEquals(0, WiSeConnect.getBeaconService(host.app).getCalibratedValue(iBeacon(), events).getStatusCode());
        // Fails every scan Robolectric has registered with SCAN_FAILED_INTERNAL_ERROR, whose value
        // 3 is the code the failure then reports.
        for (ScanCallback scan : shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        // Checked with no host step in between, so the failure is delivered during onScanFailed
        // itself.
        assertEquals("[failure 3]", events.events.toString());
        host.runFor(2500);
        assertEquals("the end of the scan period reports nothing more", "[failure 3]", events.events.toString());
    }

    @Test
    public void rejectsBadDeviceOrBeacon() throws Exception {
        WiSeBeaconOperator service = WiSeConnect.getBeaconService(host.app);
        WiSeMeshTag tag = tag(16);
        WiSeMeshTag noId = new WiSeMeshTag();
        noId.setNetworkInfo(host.network);
        // A four-byte UUID makes this beacon invalid for every call below that takes it.
        WiSeMeshBeacon shortUuid = new WiSeMeshBeacon(7, 3, 100, 0, 0, new byte[4], new byte[2], new byte[2], 0);
        shortUuid.setPrefix(new byte[]{0x4C, 0x00, 0x02, 0x15});
        WiSeMeshBeacon noBeaconId = iBeacon();
        noBeaconId.setBeaconId(-1);
        // Each call returns its status at once: a tag without a device id gets 3004, and a bad
        // beacon gets 3005, including a URL beacon with no URL and a beacon id of -1.
        int[] codes = {
                service.configureBeacon(noId, iBeacon(), 2, events).getStatusCode(),
                service.configureBeacon(tag, shortUuid, 2, events).getStatusCode(),
                service.configureBeacon(tag, new WiSeEddystoneUrlBeacon(), 2, events).getStatusCode(),
                service.configureWiSeDeviceToListenBeacon(tag, noBeaconId, events).getStatusCode(),
                service.enableBeacon(tag, shortUuid, 2, events).getStatusCode(),
                service.deleteListenedBeacon(noId, iBeacon(), events, 2).getStatusCode(),
                service.getCalibratedValue(shortUuid, events).getStatusCode()};
        assertArrayEquals(new int[]{3004, 3005, 3005, 3005, 3005, 3004, 3005}, codes);
        // Every refusal is also passed to the callback, with the operation code appended where the
        // operation callback is used.
        assertEquals("[failure 3004, failure 3005, failure 3005, failure 3005, failure 3005 21, failure 3004 204, failure 3005]",
                events.events.toString());
        // No simulated device heard anything, so every refusal happens before a request is sent.
        assertTrue(host.devices.heard().isEmpty());
    }

    @Test
    public void configuresEachKindOverGattWhenPhoneCannotAdvertise() throws Exception {
        // With phone advertising off, each configuration below can only complete after the node
        // advertises.
        host.phoneCanAdvertise(false);
        WiSeBeaconData[] kinds = {iBeacon(), altBeacon(), uidBeacon(), urlBeacon()};
        for (int i = 0; i < kinds.length; i++) {
            WiSeMeshTag tag = tag(17 + i);
            assertEquals(0, WiSeConnect.getBeaconService(host.app).configureBeacon(tag, kinds[i], 2, events).getStatusCode());
            node.advertise();
            assertTrue(awaitEvents(i + 1, 10000));
            assertEquals("configured " + (17 + i), events.events.get(i));
        }
        assertArrayEquals(bytes(0xA0, 16), BeaconStandIn.configured(host.devices.heard(), 17).id);
        assertArrayEquals(bytes(0x40, 20), BeaconStandIn.configured(host.devices.heard(), 18).id);
    }

    @Test
    public void silentTagOverGattEndsInFailure() throws Exception {
        host.phoneCanAdvertise(false);
        WiSeMeshTag tag = new WiSeMeshTag();
        tag.setDeviceId(21);
        tag.setNetworkInfo(host.network);
        // Tag 21 was never registered with the host, so nothing answers it; the request still
        // returns 0, and the failure arrives later through the callback.
        assertEquals(0, WiSeConnect.getBeaconService(host.app).configureWiSeDeviceToListenBeacon(tag, iBeacon(), events).getStatusCode());
        node.advertise();
        assertTrue(awaitEvents(1, 30000));
        assertEquals("[failure 555]", events.events.toString());
    }
}
