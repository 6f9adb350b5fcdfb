package com.evrabex.wiseconnect.commissioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.standin.UnpairedDeviceStandIn;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {

    static final byte[] UUID = {0x10, 0x21, 0x32, 0x43, 0x54, 0x65, 0x76, (byte) 0x87,
            (byte) 0x98, (byte) 0xA9, (byte) 0xBA, (byte) 0xCB, (byte) 0xDC, (byte) 0xED, (byte) 0xFE, 0x0F};

    Application app;
    ServiceHost host;
    UnpairedDeviceStandIn bulb = new UnpairedDeviceStandIn("00:11:22:33:44:55", UUID, 1001, 0x1234, 0x5678);
    Recorder recorder = new Recorder();
    WiSeDeviceCommissioningInterface service;

    static class Recorder implements WiSeDeviceScanCallBack {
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

    static Application bluetoothReadyApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        setBluetooth(app, true);
        WiSeConnect.initialise(app, new WiseNetworkInfo(0x0102, "0123456789abcdef".getBytes(), 1));
        return app;
    }

    static void setBluetooth(Context app, boolean on) {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    @Before
    public void setUp() {
        app = bluetoothReadyApp();
        host = new ServiceHost(app);
        service = WiSeConnect.getDeviceCommissioningService(app);
    }

    @After
    public void tearDown() {
        if (service.isScanning()) {
            service.stopWiSeDeviceScanning(recorder);
        }
        host.pump();
        host.stopAll();
    }

    @Test
    public void scanFindsTheUnpairedDeviceAndFinishesAtTheEndOfThePeriod() {
        assertEquals(0, service.startWiseDeviceScan(recorder, 300).getStatusCode());
        host.pump();
        bulb.advertise(app);
        host.pump();

        assertEquals(1, recorder.results.size());
        WiSeScanResult result = recorder.results.get(0);
        assertEquals("102132435465768798a9bacbdcedfe0f", result.getDeviceUUID());
        assertEquals(1001, result.getDeviceType());
        assertEquals("WiSeMeshBulb", result.getDeviceName());
        assertEquals("00:11:22:33:44:55", result.getBleDevice().getAddress());
        assertTrue(result.hasSecurityKey());

        host.await(() -> recorder.finished);
        assertTrue(!service.isScanning());
    }

    @Test
    public void stoppedScanGetsNoMoreResults() {
        service.startWiseDeviceScan(recorder);
        host.pump();
        bulb.advertise(app);
        host.pump();
        assertEquals(0, service.stopWiSeDeviceScanning(recorder).getStatusCode());
        host.pump();
        bulb.advertise(app);
        host.pump();

        assertEquals(1, recorder.results.size());
        assertEquals(778, service.stopWiSeDeviceScanning(recorder).getStatusCode());
    }

    @Test
    public void bluetoothOffFailsTheScan() {
        setBluetooth(app, false);
        assertEquals(1000, service.startWiseDeviceScan(recorder).getStatusCode());
        assertEquals(1, recorder.errors.size());
        assertEquals(1000, (int) recorder.errors.get(0));
    }
}
