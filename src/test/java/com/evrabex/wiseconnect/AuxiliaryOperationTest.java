/*
 * Checks reads and auxiliary operations on MeshTestHost, reusing the helpers of
 * AdvertisedOperationTest. Each case registers answering devices in host.devices and starts the
 * operation. It then waits for a callback event and compares the last packet's data bytes, or the
 * returned result, with expected values. Results records the advanced callback's outcomes. The
 * Operation table lets one loop drive methods that take either a listener or the deprecated
 * callback.
 */
package com.evrabex.wiseconnect;

import static com.evrabex.wiseconnect.AdvertisedOperationTest.await;
import static com.evrabex.wiseconnect.AdvertisedOperationTest.device;
import static com.evrabex.wiseconnect.AdvertisedOperationTest.hex;
import static com.evrabex.wiseconnect.AdvertisedOperationTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads and auxiliary operations on WiSeMeshDevice and WiSeMeshDeviceV2, answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuxiliaryOperationTest {

    /**
     * Advanced callback that records "success" with the performed operation, or "failure" with the
     * error code, and keeps the latest success result for the asserts.
     */
    static class Results implements WiSeAdvancedOperationCallback {
        final List<String> events = new ArrayList<>();
        WiSeAdvancedOperationResult result;

        public byte[] gotDeviceToConnect(BluetoothDevice device, long scannedTime, int deviceId) {
            return new byte[0];
        }

        public void onOperationSuccess(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long timeStamp) {
            this.result = result;
            events.add("success " + result.getPerformedOperation());
        }

        /**
         * This overload and the result-based failure overload record nothing, so an outcome
         * arriving through them leaves events empty and the wait fails.
         */
        public void onOperationSuccess(WiSeMeshDevice device, WiSeAdvancedOperationResult[] results) {
        }

        public void onOperationFailed(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long timeStamp) {
        }

        public void onOperationFailed(WiSeMeshDevice device, WiSeMeshError error, long timeStamp) {
            events.add("failure " + error.getErrorCode());
        }
    }

    /** The versions come back as the device holds them: software parsed, firmware in bytes 5-7. */
    @Test
    public void deviceReportsItsVersions() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshDevice device = device(new WiSeMeshDevice(), 6, host);
        host.devices.addDevice(6, true);
        // The device is given software 1.3.81 and firmware 2.10.4 to report back.
        host.devices.setVersions(6, "1.3.81", "2.10.4");

        Results software = new Results();
        assertEquals(0, device.readDeviceSoftwareVersion(host.app, software).getStatusCode());
        assertTrue(await(host, software.events, 5000));
        // 111 is the performed operation reported for the software read, 113 for the firmware
        // read.
        assertEquals("success 111", software.events.get(0));
        assertEquals("1.3.81", software.result.getSoftwareVersion());

        Results firmware = new Results();
        assertEquals(0, device.readDeviceFirmwareVersion(host.app, firmware).getStatusCode());
        assertTrue(await(host, firmware.events, 5000));
        assertEquals("success 113", firmware.events.get(0));
        // The expected text writes each part of 2.10.4 as two digits, 02 10 04, at bytes 5 to 7.
        assertEquals("021004", hex(Arrays.copyOfRange(firmware.result.getDecryptedApplicationData(), 5, 8)));

        // A device without an id is refused with the validation's own code, and nothing is sent.
        WiSeMeshDevice invalid = new WiSeMeshDevice();
        // Network info but no setDeviceId, so validation refuses the device.
        invalid.setNetworkInfo(host.network);
        int sent = host.devices.heard().size();
        assertEquals(3004, invalid.readDeviceSoftwareVersion(host.app, software).getStatusCode());
        assertEquals(3004, invalid.readDeviceFirmwareVersion(host.app, firmware).getStatusCode());
        // Runs the host a while so any late packet would have been heard before the count is
        // compared.
        host.runFor(300);
        assertEquals(sent, host.devices.heard().size());
    }

    /**
     * Starts one case with both receivers on hand; each lambda passes the one its method accepts.
     */
    interface Operation {
        WiSeMeshStatus start(OperateDeviceTest.Listener listener, AdvertisedOperationTest.CallBack callBack);
    }

    /** Each auxiliary operation is sent to the device, which answers; the listener hears success. */
    @Test
    public void auxiliaryOperationsReachTheDevice() {
        final MeshTestHost host = new MeshTestHost().initialised();
        final WiSeMeshDevice device = device(new WiSeMeshDevice(), 6, host);
        final WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        final WiSeMeshSensor sensor = device(new WiSeMeshSensor(), 8, host);
        // Type 1021 makes the bulb take the sensor forms labelled V2 below, whose data start with
        // 39.
        bulb.setDeviceType(1021);
        final WiSeScene scene = new WiSeScene();
        // Scene id 20 appears as 14 in byte 5 of the scene case's data.
        scene.setSceneMeshId(20);
        scene.setNetworkInfo(host.network);
        // The sensor, id 8, is never registered; only its id travels, as the last data byte 08.
        host.devices.addDevice(5, true);
        host.devices.addDevice(6, true);
        Object[][] cases = {
            {"enable connectible", (Operation) (l, c) -> device.enableConnectibleMode(host.app, l), "success 4", "1500000000000001"},
            {"disable connectible", (Operation) (l, c) -> device.disableConnectibleMode(host.app, c), "success", "1500000000000002"},
            {"clear profile", (Operation) (l, c) -> device.clearDeviceProfile(host.app, l), "success 6", "1600000000000001"},
            {"feedback time", (Operation) (l, c) -> device.setFeedbackTime(host.app, 120, l), "success 304", "1500000000007829"},
            {"link sensor", (Operation) (l, c) -> device.linkSensor(host.app, sensor, l), "success 27", "1400000100000008"},
            {"delink sensor", (Operation) (l, c) -> device.deLinkSensor(host.app, sensor, l), "success 28", "1400000200000008"},
            {"V2 link sensor", (Operation) (l, c) -> bulb.linkSensor(host.app, sensor, l), "success 520", "3900001000000008"},
            {"V2 delink sensor", (Operation) (l, c) -> bulb.deLinkSensor(host.app, sensor, l), "success 521", "3901001000000008"},
            {"V2 link sensor to scene", (Operation) (l, c) -> bulb.linkSensor(host.app, scene, sensor, l), "success 520", "3900001010140008"},
        };
        for (Object[] c : cases) {
            OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
            AdvertisedOperationTest.CallBack callBack = new AdvertisedOperationTest.CallBack();
            assertEquals((String) c[0], 0, ((Operation) c[1]).start(listener, callBack).getStatusCode());
            // Waits for whichever receiver the case used; the other stays empty.
            assertTrue((String) c[0], host.runUntil(() -> !listener.events.isEmpty() || !callBack.events.isEmpty(), 5000));
            // Disabling connectible mode reports through the deprecated callback, so its expected
            // text is success without a number.
            List<String> events = listener.events.isEmpty() ? callBack.events : listener.events;
            assertEquals(c[2], events.get(0));
            // Worked examples from the table: feedback time 120 is 78 at byte 6; link and de-link
            // of a plain device differ only in byte 3, 01 against 02, and the V2 forms in byte 1,
            // 00 against 01.
            assertEquals((String) c[0], c[3], hex(last(host).data()));
        }
    }

    /** A V2 device behind a plain device de-links a vendor device: the packets go to the parent, which answers. */
    @Test
    public void vendorDeviceIsDelinkedThroughAPlainParent() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        // Type 1021 again; only the parent, id 4, is registered, so the answer can come only from
        // it.
        bulb.setDeviceType(1021);
        bulb.setParentDevice(device(new WiSeMeshDevice(), 4, host));
        host.devices.addDevice(4, true);
        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
        assertEquals(0, bulb.deLinkVendorDevice(host.app, new WiSeVendorDevice(), listener).getStatusCode());
        assertTrue(await(host, listener.events, 5000));
        assertEquals("success 545", listener.events.get(0));
        // The last packet goes to the parent's id 4, not to the bulb's 5.
        assertEquals(4, last(host).destinationId);
    }
}
