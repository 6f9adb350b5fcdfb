/*
 * Tests WiSeConnect's initialise gate. After an initialise that fails with 107, every service
 * getter must throw WiSeSDKInitializationException. After a successful initialise in either form,
 * each getter must return a service. A failed Bluetooth capability check must make initialise
 * return 105.
 */
package com.evrabex.wiseconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.WiSeSDKInitializationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InitialiseTest {

    /** The constructor refuses a bad key, so an invalid network info is one whose key reads back empty. */
    private static final WiseNetworkInfo EMPTY_KEY = new WiseNetworkInfo(MeshTestHost.NETWORK_ID, MeshTestHost.NETWORK_KEY, MeshTestHost.SOURCE_ID) {
        // The override makes the key read back empty, which initialise reports as 107.
        public byte[] getNetworkKey() {
            return new byte[0];
        }
    };

    /**
     * Ten getters take the context and getPhoneLocator takes none, so eleven calls in all.
     */
    private static Callable<?>[] getters(final Context c) {
        return new Callable<?>[] {
            () -> WiSeConnect.getOtaUpdateService(c), () -> WiSeConnect.getDeviceCommissioningService(c),
            () -> WiSeConnect.getSensorScanService(c), () -> WiSeConnect.getThermometerService(c),
            () -> WiSeConnect.getBeaconScanService(c), () -> WiSeConnect.getBeaconService(c),
            () -> WiSeConnect.getCustomAdvertisementService(c), () -> WiSeConnect.getDeviceStatusScanService(c),
            () -> WiSeConnect.getDeviceOperationService(c), () -> WiSeConnect.getGroupOperationService(c),
            WiSeConnect::getPhoneLocator};
    }

    /** Every getter throws until an initialise succeeds, and returns its service after either form. */
    @Test
    public void servicesNeedAnInitialisedSdk() throws Exception {
        MeshTestHost host = new MeshTestHost();
        // Two passes. The second pass first fails an initialise after the first pass succeeded,
        // which shows that a failure takes the services away again.
        for (boolean withNetwork : new boolean[] {true, false}) {
            assertEquals(107, WiSeConnect.initialise(host.app, EMPTY_KEY).getStatusCode());
            for (Callable<?> getter : getters(host.app)) {
                try {
                    getter.call();
                    fail("service before initialise");
                } catch (WiSeSDKInitializationException expected) {
                }
            }
            // The first pass uses the context-and-network form; the second uses the
            // BleConnectConfig form.
            int status = withNetwork ? WiSeConnect.initialise(host.app, host.network).getStatusCode()
                    : WiSeConnect.initialise(new BleConnectConfig()).getStatusCode();
            assertEquals(0, status);
            for (Callable<?> getter : getters(host.app)) {
                assertNotNull(getter.call());
            }
        }
    }

    /** A phone without BLE, or an app without a Bluetooth permission, fails the capability check: 105. */
    @Test
    public void capabilityCheckFailureGives105() {
        MeshTestHost host = new MeshTestHost();
        // Denials add up on the shadow, so the second check runs with both permissions denied and
        // gets 1009. The third check also has BLE switched off and gets 1011, whatever the
        // permissions.
        shadowOf(host.app).denyPermissions(Manifest.permission.BLUETOOTH_ADMIN);
        assertEquals(1010, BleUtilis.checkBluetoothCapability(host.app));
        assertEquals(105, WiSeConnect.initialise(host.app, host.network).getStatusCode());
        shadowOf(host.app).denyPermissions(Manifest.permission.BLUETOOTH);
        assertEquals(1009, BleUtilis.checkBluetoothCapability(host.app));
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(1011, BleUtilis.checkBluetoothCapability(host.app));
        assertEquals(105, WiSeConnect.initialise(host.app, host.network).getStatusCode());
        // The host was never initialised here, and both failed calls leave the SDK uninitialised.
        assertEquals(false, WiSeConnect.isIsSdkInitialized());
    }
}
