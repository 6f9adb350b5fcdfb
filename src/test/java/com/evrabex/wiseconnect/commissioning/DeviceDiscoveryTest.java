/*
 * Drives the device commissioning scan from WiSeConnect.getDeviceCommissioningService against a
 * MeshTestHost and an UnpairedDeviceStandIn that advertises into the application, and collects
 * every callback in a Recorder. Each test starts a scan and advances the host with step so queued
 * work runs. It then checks the results, the error codes and isScanning. tearDown stops any scan
 * still running and shuts the host down.
 */
package com.evrabex.wiseconnect.commissioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.standin.UnpairedDeviceStandIn;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {

    static final byte[] UUID = {0x10, 0x21, 0x32, 0x43, 0x54, 0x65, 0x76, (byte) 0x87,
            (byte) 0x98, (byte) 0xA9, (byte) 0xBA, (byte) 0xCB, (byte) 0xDC, (byte) 0xED, (byte) 0xFE, 0x0F};

    /**
     * JUnit builds a fresh instance for each test, so every test gets its own initialised host,
     * bulb, recorder and service. app must be declared after host because it reads host.app.
     */
    MeshTestHost host = new MeshTestHost().initialised();
    UnpairedDeviceStandIn bulb = new UnpairedDeviceStandIn("00:11:22:33:44:55", UUID, 1001, 0x1234, 0x5678);
    Recorder recorder = new Recorder();
    Application app = host.app;
    WiSeDeviceCommissioningInterface service = WiSeConnect.getDeviceCommissioningService(app);

    /**
     * Every failure overload feeds one list of integer codes, so a test can check codes without
     * caring which overload the service called.
     */
    static class Recorder implements WiSeDeviceScanCallBack {
        /**
         * The lists are CopyOnWriteArrayList and finished is volatile, so values written from a
         * callback on another thread are visible to the test thread's assertions and to the await
         * condition.
         */
        final List<WiSeScanResult> results = new CopyOnWriteArrayList<>();
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        volatile boolean finished;

        public void scanResult(WiSeScanResult scanResult) { results.add(scanResult); }
        public void scanFinished(long timeStamp) { finished = true; }
        public void onFailure(WiSeMeshError error, byte[] bytes) { errors.add(error.getErrorCode()); }
        public void onFailure(int errorCode, byte[] bytes) { errors.add(errorCode); }
        public void onFailure(int errorCode) { errors.add(errorCode); }
        public void onFailure(WiSeMeshError error) { errors.add(error.getErrorCode()); }
    }

    @After
    public void tearDown() {
        // A scan is stopped only if one is running, since stopping an idle scan returns a non-zero
        // status (778 in stoppedScanGetsNoMoreResults). The step after it lets the stop be
        // processed before the host shuts down.
        if (service.isScanning()) {
            service.stopWiSeDeviceScanning(recorder);
        }
        host.step();
        host.shutDown();
    }

    @Test
    public void scanFindsTheUnpairedDeviceAndFinishesAtTheEndOfThePeriod() {
        // The second argument is the scan period. 300 ms ends well inside the 2000 ms await below,
        // which passes only once scanFinished has set finished.
        assertEquals(0, service.startWiseDeviceScan(recorder, 300).getStatusCode());
        host.step();
        // Each broadcast is followed by a step so the service has handled it before the assertions
        // run.
        bulb.advertise(app);
        host.step();

        assertEquals(1, recorder.results.size());
        WiSeScanResult result = recorder.results.get(0);
        // The UUID comes back as the advertised 16 bytes written as 32 lowercase hex digits with
        // no separators.
        assertEquals("102132435465768798a9bacbdcedfe0f", result.getDeviceUUID());
        assertEquals(1001, result.getDeviceType());
        assertEquals("WiSeMeshBulb", result.getDeviceName());
        assertEquals("00:11:22:33:44:55", result.getBleDevice().getAddress());
        assertTrue(result.hasSecurityKey());

        host.await(() -> recorder.finished, 2000);
        assertTrue(!service.isScanning());
    }

    @Test
    public void stoppedScanGetsNoMoreResults() {
        service.startWiseDeviceScan(recorder);
        host.step();
        bulb.advertise(app);
        host.step();
        // The first stop succeeds with 0. The advertisement sent after it adds no result, so
        // results stays at one, and a second stop with no scan running returns 778.
        assertEquals(0, service.stopWiSeDeviceScanning(recorder).getStatusCode());
        host.step();
        bulb.advertise(app);
        host.step();

        assertEquals(1, recorder.results.size());
        assertEquals(778, service.stopWiSeDeviceScanning(recorder).getStatusCode());
    }

    @Test
    public void stackFailureEndsAScanWithoutAPeriod() {
        assertEquals(0, service.startWiseDeviceScan(recorder).getStatusCode());
        host.step();
        // The scan failure arrives as an application broadcast with action BleScanResultFailed.
        // Its errorCode extra, 2, is passed straight to onFailure and the scan ends even though no
        // period was given, after which a new scan can start with status 0.
        app.sendBroadcast(new Intent("BleScanResultFailed").putExtra("errorCode", 2));
        host.step();

        assertEquals(1, recorder.errors.size());
        assertEquals(2, (int) recorder.errors.get(0));
        assertTrue(!service.isScanning());
        assertEquals(0, service.startWiseDeviceScan(recorder).getStatusCode());
    }

    @Test
    public void bluetoothOffFailsTheScan() {
        // With the adapter disabled the start call fails at once: it returns 1000 and also reports
        // 1000 through onFailure, with no step needed.
        shadowOf(host.adapter).setEnabled(false);
        assertEquals(1000, service.startWiseDeviceScan(recorder).getStatusCode());
        assertEquals(1, recorder.errors.size());
        assertEquals(1000, (int) recorder.errors.get(0));
    }
}
