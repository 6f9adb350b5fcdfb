/*
 * Tests the listening scans under Robolectric: device status, sensor, thermometer, beacon and
 * bridge diagnostic scans. Each is fed advertisements that a ListeningStandIn builds and
 * host.devices delivers. Every test gets a fresh host, air object and events list from the
 * instance fields. The callback classes append short strings to events, and each test compares
 * that list with the expected order; where arrival order is not fixed, the list is first sorted or
 * turned into a TreeSet, and a regex strips the byte arrays. awaitEvents and runFor advance the
 * host until enough events arrive or a fixed time passes. Other cases cover scan-failure and
 * scan-finished broadcasts, a parcel round trip, corrupted packets, a foreign network key and
 * Bluetooth being off.
 */
package com.evrabex.wiseconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcel;

import com.evrabex.wiseconnect.beacon.WiSeBeaconScanResult;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.Beacons.WiSeBeaconScanCallback;
import com.evrabex.wiseconnect.scan.Beacons.WiSeBeaconScanner;
import com.evrabex.wiseconnect.scan.bridgediagnostic.BridgeDiagnosticScanManager;
import com.evrabex.wiseconnect.scan.status.StatusScanManager;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanCallback;
import com.evrabex.wiseconnect.scan.thermometer.ThermometerScanCallBack;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanCallBack;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanInterface;
import com.evrabex.wiseconnect.sensors.WiSeSensorScanResult;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanData;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanner;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanResult;
import com.evrabex.wiseconnect.standin.ListeningStandIn;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ListeningScanTest {

    /**
     * JUnit makes a new instance per test method, so each test starts with a freshly initialised
     * host.
     */
    final MeshTestHost host = new MeshTestHost().initialised();
    /**
     * Declared after host because field initialisers run in order and this one reads host.devices
     * and host.network.
     */
    final ListeningStandIn air = new ListeningStandIn(host.devices, host.network);
    /**
     * All callback classes below write into this one list, so a test sees the output of every scan
     * in arrival order.
     */
    final List<String> events = new ArrayList<>();

    @After
    public void shutDown() {
        // The sensor scan manager is a singleton holding this test's context until a stop.
        WiSeConnect.getSensorScanService(host.app).stopSensorScan((WiSeSensorScanCallBack) null);
        // Runs after the sensor scan stop, so the stop still has a running host to work with.
        host.shutDown();
    }

    void awaitEvents(final int count, long ms) {
        // The boolean from runUntil is dropped, so a timeout only shows up as a failure in the
        // assertion that follows.
        host.runUntil(() -> events.size() >= count, ms);
    }

    /**
     * An inner class, so each instance writes into the events list of the test that created it;
     * single-device results and the final list are logged differently so both can be checked.
     */
    class StatusCallback implements WiSeDeviceStatusScanCallback {
        public void onDeviceStatusScanSuccess(WiSeDeviceStatusScanData data, WiSeDeviceStatusScanResult result) {
            events.add("device " + result.getDeviceMeshId() + " pwm0 " + result.getPwm0());
        }

        public void onDeviceStatusScanSuccess(WiSeDeviceStatusScanData data, List<WiSeDeviceStatusScanResult> results) {
            events.add("list " + results.size());
        }

        public void onDeviceStatusStopped(WiSeDeviceStatusScanData data) {
            events.add("stopped");
        }

        public void onDeviceStatusScanFailed(WiSeDeviceStatusScanData data, WiSeMeshError error) {
            events.add("failed " + error.getErrorCode());
        }

        public byte[] gotDeviceToConnect(long timeStamp, int deviceMeshID) {
            return null;
        }
    }

    /**
     * Sequence number 77 is reused by the bad-CRC test when it builds a status advertisement, so
     * that packet differs from a valid one only in the flipped bit.
     */
    WiSeDeviceStatusScanData statusScan(int scanPeriod) {
        WiSeDeviceStatusScanData data = new WiSeDeviceStatusScanData();
        data.setDeviceMeshId(0);
        data.setSequenceNumber(77);
        data.setWiseNetworkInfo(host.network);
        data.setScanPeriod(scanPeriod);
        return data;
    }

    @Test
    public void allDeviceStatusScanReportsEachDeviceThenTheList() {
        // The last of the eight status bytes comes back as pwm0: 60 for device 5 here and 20 for
        // device 9.
        air.addStatusDevice(5, new byte[]{1, 0, 0, 0, 0, 0, 0, 60});
        air.addStatusDevice(9, new byte[]{1, 0, 0, 0, 0, 0, 0, 20});
        assertEquals(0, WiSeConnect.getDeviceStatusScanService(host.app)
                .startAllDeviceStatusScan(statusScan(2000), new StatusCallback()).getStatusCode());
        // Four events are expected: two device reports, then stopped and the list, once the 2000
        // ms scan period ends within the 6000 ms wait.
        awaitEvents(4, 6000);
        // The two device reports may arrive in either order, so they are compared as a sorted set.
        assertEquals("[device 5 pwm0 60, device 9 pwm0 20]", new TreeSet<>(events.subList(0, 2)).toString());
        // The scan reports stopped before it delivers the collected list of two results.
        assertEquals("[stopped, list 2]", events.subList(2, 4).toString());
        assertFalse(WiSeConnect.getDeviceStatusScanService(host.app).isScanning());
    }

    @Test
    public void readDeviceStatusReportsTheAskedDeviceOnce() {
        air.addStatusDevice(5, new byte[]{1, 0, 0, 0, 0, 0, 0, 60});
        air.addStatusDevice(9, new byte[]{1, 0, 0, 0, 0, 0, 0, 20});
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(9);
        bulb.setNetworkInfo(host.network);
        // Only device 9 is asked for, even though device 5 also answers status requests.
        assertEquals(0, bulb.readDeviceStatus(host.app, new StatusCallback()).getStatusCode());
        awaitEvents(1, 5000);
        // Runs another 500 ms so a second report, for device 9 or for device 5, would show up
        // before the assertion.
        host.runFor(500);
        assertEquals("[device 9 pwm0 20]", events.toString());
    }

    @Test
    public void unansweredReadDeviceStatusIsSentThreeTimesThenFails() {
        // No status device is registered, so nothing ever answers this request.
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(9);
        bulb.setNetworkInfo(host.network);
        bulb.readDeviceStatus(host.app, new StatusCallback());
        // The 15000 ms limit covers three sends and their timeouts before the single failure
        // event.
        awaitEvents(1, 15000);
        host.runFor(300);
        assertEquals("[failed 20005]", events.toString());
        StringBuilder retries = new StringBuilder();
        // The retry bits of the heard packets are concatenated; "012" means the first send and two
        // retries, in order.
        for (MeshDeviceStandIn.Packet packet : host.devices.heard()) {
            retries.append(packet.retryBits);
        }
        assertEquals("012", retries.toString());
    }

    @Test
    public void statusScansWhileAnOperationAwaitsItsStatusFailOnceWith1225() {
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(5);
        bulb.setNetworkInfo(host.network);
        // This StatusScanManager, started for the bulb with an operation listener, leaves a status
        // scan running for an operation, so both status scans below are refused with 1225.
        new StatusScanManager<WiSeOperationListener>(host.app).startScan(bulb, new OperateDeviceTest.Listener(), 1);
        assertEquals(1225, bulb.readDeviceStatus(host.app, new StatusCallback()).getStatusCode());
        // The all-device scan gets a null callback, so the only failure event comes from the
        // readDeviceStatus callback.
        assertEquals(1225, WiSeConnect.getDeviceStatusScanService(host.app)
                .startAllDeviceStatusScan(statusScan(2000), null).getStatusCode());
        host.runFor(300);
        // readDeviceStatus both returns 1225 and reports it once through its callback.
        assertEquals("[failed 1225]", events.toString());
    }

    @Test
    public void stoppedStatusScanEndsWithoutTheList() {
        air.addStatusDevice(5, new byte[]{1, 0, 0, 0, 0, 0, 0, 60});
        WiSeDeviceStatusScanner service = WiSeConnect.getDeviceStatusScanService(host.app);
        WiSeDeviceStatusScanData data = statusScan(3000);
        StatusCallback callback = new StatusCallback();
        assertFalse(WiSeConnect.getDeviceStatusScanService(host.app).isScanning());
        service.startAllDeviceStatusScan(data, callback);
        awaitEvents(1, 5000);
        assertTrue(WiSeConnect.getDeviceStatusScanService(host.app).isScanning());
        // The stop returns 0 and isScanning turns false at once, without waiting for the scan
        // period.
        assertEquals(0, service.stopDeviceStatusScan(data, callback).getStatusCode());
        assertFalse(WiSeConnect.getDeviceStatusScanService(host.app).isScanning());
        // 3300 ms outlasts the 3000 ms scan period, so the list event would have come by now if
        // the stop had not ended the scan.
        host.runFor(3300);
        assertEquals("[device 5 pwm0 60, stopped]", events.toString());
    }

    /**
     * One object serves both sensor and thermometer scans; each onScanStopped overload logs its
     * own string, so a test can tell which kind of stop fired.
     */
    class SensorCallback implements WiSeSensorScanCallBack, ThermometerScanCallBack {
        public void onScanResult(WiSeSensorScanResult result) {
            // A result with no sensor is logged as a thermometer reading; otherwise the sensor id
            // is included, then the sequence number and the scan data.
            events.add((result.getSensor() == null ? "thermometer " : "sensor " + result.getSensor().getDeviceId() + " ")
                    + result.getSequenceNumber() + " " + Arrays.toString(result.getScanData()));
        }

        public void onScanStopped() {
            events.add("stopped");
        }

        public void onScanStopped(WiSeMeshDevice device) {
            events.add("stopped " + device.getDeviceId());
        }

        public void onScanStopped(long timeStamp) {
            events.add("stopped at");
        }

        /**
         * Batch results are ignored, so only single results add events.
         */
        public void onBatchScanResults(List<WiSeSensorScanResult> results) {
        }

        public void onScanFailed(int errorCode) {
            events.add("failed " + errorCode);
        }
    }

    WiSeMeshSensor sensor(int id) {
        WiSeMeshSensor sensor = new WiSeMeshSensor();
        sensor.setDeviceId(id);
        sensor.setNetworkInfo(host.network);
        return sensor;
    }

    @Test
    public void sensorScanDecryptsTheSensorsAdvertisementsUntilStopped() {
        SensorCallback callback = new SensorCallback();
        WiSeMeshSensor sensor = sensor(12);
        WiSeSensorScanInterface service = WiSeConnect.getSensorScanService(host.app);
        assertEquals(0, service.startSensorScan(sensor, callback));
        // Sensor 12 sends sequence 300 under the network key, and its eight payload bytes come
        // back in the event.
        host.devices.advertise(air.meshAdvertisement(0x13, 12, 300, new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        awaitEvents(1, 3000);
        assertEquals(0, service.stopSensorScan(sensor, callback));
        // Sent after the stop; sequence 301 must not appear.
        host.devices.advertise(air.meshAdvertisement(0x14, 12, 301, new byte[8]));
        host.runFor(300);
        // The same callback is started again and hears sequence 302, so a stopped scan can be
        // restarted.
        service.startSensorScan(sensor, callback);
        host.devices.advertise(air.meshAdvertisement(0x14, 12, 302, new byte[8]));
        host.runFor(300);
        assertEquals("[sensor 12 300 [1, 2, 3, 4, 5, 6, 7, 8], stopped 12, sensor 12 302 [0, 0, 0, 0, 0, 0, 0, 0]]",
                events.toString());
    }

    @Test
    public void sensorListScanReportsEachSensorUntilAllAreStopped() {
        SensorCallback callback = new SensorCallback();
        WiSeSensorScanInterface service = WiSeConnect.getSensorScanService(host.app);
        service.startSensorScan(Arrays.<WiSeMeshDevice>asList(sensor(12), sensor(13)), callback);
        host.devices.advertise(air.meshAdvertisement(0x14, 13, 5, new byte[]{8, 7, 6, 5, 4, 3, 2, 1}));
        awaitEvents(1, 3000);
        // Stopping by callback ends every sensor that callback holds, logging a stop for 12 and
        // for 13 even though only 13 was heard.
        assertEquals(0, service.stopSensorScan(callback));
        // Sensor 12 sends after the stop, and its sequence 6 must not appear.
        host.devices.advertise(air.meshAdvertisement(0x13, 12, 6, new byte[8]));
        host.runFor(300);
        assertEquals("[sensor 13 5 [8, 7, 6, 5, 4, 3, 2, 1], stopped 12, stopped 13]", events.toString());
    }

    @Test
    public void sensorScanStopAndRestartSequencesReportEachResultOnce() {
        SensorCallback callback = new SensorCallback();
        assertFalse(WiSeConnect.getSensorScanService(host.app).isScanning());
        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(44), callback);
        // A stop right after the start logs stopped 44, and isScanning is false at once.
        assertEquals(0, WiSeConnect.getSensorScanService(host.app).stopSensorScan(callback));
        assertFalse(WiSeConnect.getSensorScanService(host.app).isScanning());
        // Sent after the stop, this advertisement from sensor 44 must not add an event.
        host.devices.advertise(air.meshAdvertisement(0x13, 44, 1, new byte[8]));
        host.runFor(300);
        assertEquals("[stopped 44]", events.toString());
        events.clear();

        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(45), callback);
        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(90), callback);
        // Stopping sensor 45 while 90 stays subscribed logs stopped 45 but leaves the scan
        // running.
        WiSeConnect.getSensorScanService(host.app).stopSensorScan(sensor(45), callback);
        assertTrue(WiSeConnect.getSensorScanService(host.app).isScanning());
        // Sensor 45 is subscribed again, so its sequence 3 is reported afterwards.
        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(45), callback);
        host.devices.advertise(air.meshAdvertisement(0x13, 90, 2, new byte[8]));
        awaitEvents(2, 3000);
        host.devices.advertise(air.meshAdvertisement(0x13, 45, 3, new byte[8]));
        awaitEvents(3, 3000);
        host.runFor(300);
        // The regex removes the bracketed byte arrays, leaving ids and sequence numbers to
        // compare.
        assertEquals("[stopped 45, sensor 90 2, sensor 45 3]", events.toString().replaceAll(" \\[[0-9, ]*\\]", ""));
    }

    @Test
    public void thermometerScanReportsType25UntilStopped() {
        SensorCallback callback = new SensorCallback();
        // The 20-byte payload comes back unchanged in the event, first byte included.
        byte[] payload = new byte[20];
        payload[0] = 21;
        assertEquals(0, WiSeConnect.getThermometerService(host.app).startScan(callback));
        host.devices.advertise(air.thermometerAdvertisement(513, payload));
        awaitEvents(1, 3000);
        // The stop logs stopped, and sequence 514, sent after it, must not appear.
        assertEquals(0, WiSeConnect.getThermometerService(host.app).stopScan(callback));
        host.devices.advertise(air.thermometerAdvertisement(514, payload));
        host.runFor(300);
        assertEquals("[thermometer 513 [21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0], stopped]", events.toString());
        // Started again through a third service object: the first receiver is gone, so one result each.
        WiSeConnect.getThermometerService(host.app).startScan(callback);
        host.devices.advertise(air.thermometerAdvertisement(515, payload));
        host.runFor(300);
        // A result reported twice would make four entries here.
        assertEquals(3, events.size());
        assertTrue(events.get(2).startsWith("thermometer 515 "));
    }

    @Test
    public void thermometerScanEndsOnlyItsOwnSubscriptionOfASharedCallback() {
        SensorCallback callback = new SensorCallback();
        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(12), callback);
        WiSeConnect.getThermometerService(host.app).startScan(callback);
        // A scan-failure broadcast with error code 2 reaches the sensor subscription and the
        // thermometer subscription of the shared callback once each.
        host.app.sendBroadcast(new Intent("BleScanResultFailed").putExtra("errorCode", 2));
        // The finish broadcast stops sensor 12, logged as stopped 12, and the thermometer scan,
        // logged as stopped at.
        host.app.sendBroadcast(new Intent("BleScanFinished"));
        host.runFor(300);
        assertEquals("[failed 2, failed 2, stopped 12, stopped at]", events.toString());
    }

    @Test
    public void sensorScanResultSurvivesAParcel() {
        // Every field gets a non-default value, so each assertion shows whether that field
        // survived the parcel.
        byte[] record = new byte[31];
        record[7] = 0x25;
        byte[] payload = new byte[20];
        payload[0] = 21;
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(9);
        // A WiSeMeshBulb with id 9 serves as the device, so the round trip also has to restore a
        // device and its id.
        WiSeSensorScanResult result = new WiSeSensorScanResult(bulb, null, record, null, -60, 1234L);
        result.setScanData(payload);
        result.setSequenceNumber(513);
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; otherwise createFromParcel would start after the data
        // just written.
        parcel.setDataPosition(0);
        WiSeSensorScanResult read = WiSeSensorScanResult.CREATOR.createFromParcel(parcel);
        assertArrayEquals(record, read.getScanRecord());
        assertArrayEquals(payload, read.getScanData());
        assertEquals(-60, read.getRssi());
        assertEquals(1234L, read.getTimeStamp());
        assertEquals(513, read.getSequenceNumber());
        assertEquals(9, read.getSensor().getDeviceId());
    }

    class BeaconCallback implements WiSeBeaconScanCallback {
        public void onBeaconScanResult(WiSeBeaconScanResult result) {
            // Results that came through the mesh carry mesh details, and the relaying device's
            // short id is appended after via.
            events.add("beacon " + result.getbeaconID() + " rssi " + result.getrssi() + " temp " + result.getTemperature()
                    + (result.getMeshDetails() == null ? "" : " via " + result.getMeshDetails().getDeviceShortID()));
        }

        public void onScanStopped() {
            events.add("stopped");
        }

        public void onScanFailed(int errorCode) {
            events.add("failed " + errorCode);
        }
    }

    /**
     * Sixteen ASCII characters give the 16-byte UUID that the iBeacon advertisements below carry.
     */
    static final byte[] UUID = "beacon-uuid-0016".getBytes();
    /**
     * Encrypted beacon advertisements are matched through this prefix; a beacon with no prefix is
     * not matched by them.
     */
    static final byte[] PREFIX = {0x11, 0x22, 0x33, 0x44, 0x55};

    WiSeMeshBeacon beacon(int id, int major) {
        // The major value goes into the second byte of the two-byte major field, so beacon(40, 7)
        // matches advertisements built with {0, 7}.
        WiSeMeshBeacon beacon = new WiSeMeshBeacon(id, 0, 100, 0, 100, UUID, new byte[]{0, (byte) major}, new byte[]{0, 1}, 0);
        beacon.setPrefix(PREFIX);
        beacon.setNetworkInfo(host.network);
        return beacon;
    }

    @Test
    public void beaconScanMatchesIBeaconEncryptedAndMeshBeaconsUntilStopped() {
        BeaconCallback callback = new BeaconCallback();
        WiSeMeshBeacon beacon = beacon(40, 7);
        assertEquals(0, WiSeConnect.getBeaconScanService(host.app).startBeaconScan(beacon, callback));
        // A plain iBeacon with the same UUID, major and minor is reported as beacon 40 with rssi
        // -50 and temperature 0.
        host.devices.advertise(air.iBeacon(UUID, new byte[]{0, 7}, new byte[]{0, 1}));
        awaitEvents(1, 3000);
        // The encrypted form carries a temperature, so this report shows 25.
        host.devices.advertise(air.encryptedBeacon(PREFIX, 9, 25, new byte[]{0, 7}, new byte[]{0, 1}));
        awaitEvents(2, 3000);
        // A beacon heard by mesh device 6 is reported as beacon 40 via 6, with an rssi of -74.
        host.devices.advertise(air.meshBeacon(6, 40, 0x50));
        awaitEvents(3, 3000);
        assertEquals(0, WiSeConnect.getBeaconScanService(host.app).stopBeaconScan(beacon, callback));
        // Sent after the stop, this iBeacon must not add a report.
        host.devices.advertise(air.iBeacon(UUID, new byte[]{0, 7}, new byte[]{0, 1}));
        host.runFor(300);
        assertEquals("[beacon 40 rssi -50 temp 0, beacon 40 rssi -50 temp 25, beacon 40 rssi -74 temp 0 via 6, stopped]",
                events.toString());
    }

    @Test
    public void beaconListScanReportsEachBeaconUntilAllAreStopped() {
        BeaconCallback callback = new BeaconCallback();
        WiSeBeaconScanner service = WiSeConnect.getBeaconScanService(host.app);
        service.startBeaconScan(Arrays.asList(beacon(40, 7), beacon(41, 8)), callback);
        host.devices.advertise(air.iBeacon(UUID, new byte[]{0, 8}, new byte[]{0, 1}));
        awaitEvents(1, 3000);
        // Stopping by callback ends both beacons in the list at once.
        assertEquals(0, service.stopBeaconScan(callback));
        host.devices.advertise(air.iBeacon(UUID, new byte[]{0, 7}, new byte[]{0, 1}));
        host.devices.advertise(air.iBeacon(UUID, new byte[]{0, 8}, new byte[]{0, 1}));
        host.runFor(300);
        assertEquals("[beacon 41 rssi -50 temp 0, stopped, stopped, stopped]", events.toString());
        // No scan callback is left on the shadow LE scanner, so the underlying Bluetooth scan
        // ended too.
        assertTrue(shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void beaconScanStopAndRestartSequencesKeepWhatIsStillSubscribed() {
        BeaconCallback callback = new BeaconCallback();
        WiSeBeaconScanner service = WiSeConnect.getBeaconScanService(host.app);
        assertEquals(0, service.startBeaconScan(beacon(61, 1), callback));
        assertEquals(0, service.startBeaconScan(beacon(62, 2), callback));
        // Starting beacon 61 again with the same callback returns 1111 instead of 0, even through
        // a freshly fetched service object.
        assertEquals(1111, WiSeConnect.getBeaconScanService(host.app).startBeaconScan(beacon(61, 1), callback));
        host.devices.advertise(air.iBeacon(UUID, new byte[]{0, 1}, new byte[]{0, 1}));
        awaitEvents(1, 3000);
        // Only beacon 61 is stopped, so the next major-1 advertisement is dropped while beacon 62
        // keeps reporting.
        assertEquals(0, service.stopBeaconScan(beacon(61, 1), callback));
        host.devices.advertise(air.iBeacon(UUID, new byte[]{0, 1}, new byte[]{0, 1}));
        host.devices.advertise(air.iBeacon(UUID, new byte[]{0, 2}, new byte[]{0, 1}));
        awaitEvents(3, 3000);
        host.runFor(300);
        assertEquals("[beacon 61 rssi -50 temp 0, stopped, beacon 62 rssi -50 temp 0]", events.toString());
        service.stopBeaconScan(callback);
        events.clear();

        WiSeMeshBeacon noPrefix = beacon(63, 3);
        // Without a prefix, beacon 63 cannot match encrypted advertisements, while beacon 64 in
        // the same list can.
        noPrefix.setPrefix(null);
        service.startBeaconScan(Arrays.asList(noPrefix, beacon(64, 4)), callback);
        host.devices.advertise(air.encryptedBeacon(PREFIX, 9, 25, new byte[]{0, 4}, new byte[]{0, 1}));
        awaitEvents(1, 3000);
        assertEquals("[beacon 64 rssi -50 temp 25]", events.toString());
    }

    @Test
    public void scanFinishedStopsEachBeaconAndSensorCallbackOnce() {
        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(12), new SensorCallback());
        WiSeConnect.getBeaconScanService(host.app).startBeaconScan(beacon(40, 7), new BeaconCallback());
        // A scan-finished broadcast must stop the sensor scan and the beacon scan once each.
        host.app.sendBroadcast(new Intent("BleScanFinished"));
        host.runFor(300);
        // The two receivers may log in either order, so the events are sorted before comparing.
        Collections.sort(events);
        assertEquals("[stopped, stopped 12]", events.toString());
    }

    class DiagnosticCallback implements WiSeAdvancedOperationCallback {
        public void onOperationSuccess(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long meshId) {
            // Bytes 8 to 15 of the decrypted data are compared with the eight payload bytes each
            // test gives meshAdvertisement.
            events.add("diagnostic " + result.getPerformedOperation() + " " + Arrays.toString(Arrays.copyOfRange(result.getDecryptedData(), 8, 16)));
        }

        public void onOperationSuccess(WiSeMeshDevice device, WiSeAdvancedOperationResult[] results) {
        }

        public void onOperationFailed(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long meshId) {
        }

        public void onOperationFailed(WiSeMeshDevice device, WiSeMeshError error, long meshId) {
            events.add("failed " + error.getErrorCode());
        }

        public byte[] gotDeviceToConnect(BluetoothDevice device, long meshId, int rssi) {
            return null;
        }
    }

    @Test
    public void bridgeDiagnosticScanReportsTheBridgesPacketsUntilStopped() {
        WiSeMeshBridge bridge = new WiSeMeshBridge();
        bridge.setDeviceId(3);
        bridge.setNetworkInfo(host.network);
        // Packets of type 0x23 and 0x32 from bridge 3 both reach this callback and both report
        // performed operation 222.
        bridge.scanDiagnosticPacket(host.app, new DiagnosticCallback());
        host.devices.advertise(air.meshAdvertisement(0x23, 3, 1, new byte[]{9, 8, 7, 6, 5, 4, 3, 2}));
        awaitEvents(1, 3000);
        host.devices.advertise(air.meshAdvertisement(0x32, 3, 2, new byte[]{1, 1, 1, 1, 1, 1, 1, 1}));
        awaitEvents(2, 3000);
        // After the stop, bridge 3's sequence 3 must not appear.
        bridge.stopDiagnosticScan();
        host.devices.advertise(air.meshAdvertisement(0x23, 3, 3, new byte[8]));
        host.runFor(300);
        assertEquals("[diagnostic 222 [9, 8, 7, 6, 5, 4, 3, 2], diagnostic 222 [1, 1, 1, 1, 1, 1, 1, 1]]", events.toString());
    }

    WiSeMeshBridge bridge(int id) {
        WiSeMeshBridge bridge = new WiSeMeshBridge();
        bridge.setDeviceId(id);
        bridge.setNetworkInfo(host.network);
        return bridge;
    }

    @Test
    public void scanFailureReachesEachDiagnosticCallbackOnce() {
        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(12), new SensorCallback());
        for (int id = 3; id <= 4; id++) {
            // This override logs which bridge failed, so each bridge's failure can be counted
            // apart.
            bridge(id).scanDiagnosticPacket(host.app, new DiagnosticCallback() {
                public void onOperationFailed(WiSeMeshDevice device, WiSeMeshError error, long meshId) {
                    events.add("bridge " + device.getDeviceId() + " failed " + error.getErrorCode());
                }
            });
        }
        // One failure broadcast reaches the sensor callback and both bridge callbacks once each.
        host.app.sendBroadcast(new Intent("BleScanResultFailed").putExtra("errorCode", 2));
        host.runFor(300);
        // The receivers may log in any order, so the events are sorted before comparing.
        Collections.sort(events);
        assertEquals("[bridge 3 failed 2, bridge 4 failed 2, failed 2]", events.toString());
    }

    @Test
    public void twoDiagnosticScansOnOneManagerEachGetOnlyTheirOwnBridgesPackets() {
        BridgeDiagnosticScanManager manager = new BridgeDiagnosticScanManager(host.app);
        for (int id = 3; id <= 4; id++) {
            final int callbackId = id;
            // Both scans share one manager, and each callback logs its own id, so a packet sent to
            // the wrong callback would show up in the events.
            manager.startScan(bridge(id), 0, new DiagnosticCallback() {
                public void onOperationSuccess(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long meshId) {
                    events.add("callback " + callbackId + " bridge " + device.getDeviceId());
                }
            });
        }
        host.devices.advertise(air.meshAdvertisement(0x23, 3, 1, new byte[8]));
        awaitEvents(1, 3000);
        host.runFor(300);
        // Only bridge 3 sent a packet, so callback 4 must stay silent.
        assertEquals("[callback 3 bridge 3]", events.toString());
    }

    @Test
    public void eachScanTakesOnlyItsOwnPacketType() {
        SensorCallback callback = new SensorCallback();
        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(12), callback);
        WiSeConnect.getThermometerService(host.app).startScan(callback);
        bridge(12).scanDiagnosticPacket(host.app, new DiagnosticCallback());
        host.devices.advertise(air.thermometerAdvertisement(1, new byte[20]));
        // This type 0x32 packet comes from device 12, the same id as the sensor, yet it may only
        // reach the diagnostic scan.
        host.devices.advertise(air.meshAdvertisement(0x32, 12, 2, new byte[8]));
        // This type 0x13 packet from device 12 may only reach the sensor scan.
        host.devices.advertise(air.meshAdvertisement(0x13, 12, 3, new byte[8]));
        awaitEvents(3, 3000);
        host.runFor(300);
        // The TreeSet sorts the three events and drops duplicates, and the regex strips the byte
        // arrays.
        assertEquals("[diagnostic 222, sensor 12 3, thermometer 1]",
                new TreeSet<>(events).toString().replaceAll(" \\[[0-9, ]*\\]", ""));
    }

    @Test
    public void advertisementsUnderAnotherNetworkKeyAreIgnored() {
        // Same network id and source id as the host, but a different key, so only the key tells
        // these packets apart.
        WiseNetworkInfo other = new WiseNetworkInfo(MeshTestHost.NETWORK_ID, "AnotherNetKey016".getBytes(), MeshTestHost.SOURCE_ID);
        // The stranger encrypts with the other key but is sent through host.devices, so its
        // packets reach the running scans.
        ListeningStandIn stranger = new ListeningStandIn(new MeshDeviceStandIn(other, host.adapter), other);
        SensorCallback callback = new SensorCallback();
        WiSeConnect.getSensorScanService(host.app).startSensorScan(sensor(12), callback);
        WiSeConnect.getBeaconScanService(host.app).startBeaconScan(beacon(40, 7), new BeaconCallback());
        bridge(12).scanDiagnosticPacket(host.app, new DiagnosticCallback());
        host.devices.advertise(stranger.meshAdvertisement(0x13, 12, 1, new byte[8]));
        host.devices.advertise(stranger.meshAdvertisement(0x23, 12, 2, new byte[8]));
        host.devices.advertise(stranger.encryptedBeacon(PREFIX, 9, 25, new byte[]{0, 7}, new byte[]{0, 1}));
        host.devices.advertise(stranger.meshBeacon(6, 40, 0x50));
        host.runFor(300);
        // A valid advertisement from air shows the sensor scan was still running, so the silence
        // before it came from the key mismatch.
        host.devices.advertise(air.meshAdvertisement(0x14, 12, 3, new byte[8]));
        awaitEvents(1, 3000);
        host.runFor(300);
        assertEquals("[sensor 12 3 [0, 0, 0, 0, 0, 0, 0, 0]]", events.toString());
    }

    @Test
    public void packetsWithABadCrcAreDropped() {
        air.addStatusDevice(5, new byte[]{1, 0, 0, 0, 0, 0, 0, 60});
        WiSeConnect.getDeviceStatusScanService(host.app).startAllDeviceStatusScan(statusScan(2000), new StatusCallback());
        // A status advertisement for device 9 with the scan's source id and sequence 77, valid
        // except for the bit flipped next.
        byte[] status = host.devices.statusAdvertisement(9, MeshTestHost.SOURCE_ID, 77, new byte[8]);
        // One flipped bit breaks the packet's check value, so device 9 must not appear in the
        // list.
        status[20] ^= 1;
        host.devices.advertise(status);
        // Three events: device 5's report, stopped and the one-entry list.
        awaitEvents(3, 6000);
        WiSeConnect.getBeaconScanService(host.app).startBeaconScan(beacon(40, 7), new BeaconCallback());
        byte[] beacon = air.meshBeacon(6, 40, 0x50);
        // The corrupted mesh beacon must not produce a beacon report either.
        beacon[29] ^= 1;
        host.devices.advertise(beacon);
        host.runFor(300);
        assertEquals("[device 5 pwm0 60, stopped, list 1]", events.toString());
    }

    @Test
    public void bluetoothOffFailsStatusAndDiagnosticScansUntilItIsBackOn() {
        // With the shadow adapter off, each status and diagnostic scan below fails with 1000.
        shadowOf(host.adapter).setEnabled(false);
        assertEquals(1000, WiSeConnect.getDeviceStatusScanService(host.app)
                .startAllDeviceStatusScan(statusScan(2000), new StatusCallback()).getStatusCode());
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setNetworkInfo(host.network);
        assertEquals(1000, bulb.readDeviceStatus(host.app, new StatusCallback()).getStatusCode());
        WiSeMeshBridge bridge = bridge(3);
        DiagnosticCallback callback = new DiagnosticCallback();
        // The diagnostic scan reports its failure through the callback instead of a return value.
        bridge.scanDiagnosticPacket(host.app, callback);
        // One failure each: the all-device scan, readDeviceStatus and the diagnostic scan.
        assertEquals("[failed 1000, failed 1000, failed 1000]", events.toString());
        shadowOf(host.adapter).setEnabled(true);
        // The same callback is reused once Bluetooth is back on, so its next event, the fourth, is
        // a diagnostic result.
        bridge.scanDiagnosticPacket(host.app, callback);
        host.devices.advertise(air.meshAdvertisement(0x23, 3, 1, new byte[8]));
        awaitEvents(4, 3000);
        assertEquals("diagnostic 222 [0, 0, 0, 0, 0, 0, 0, 0]", events.get(3));
    }
}
