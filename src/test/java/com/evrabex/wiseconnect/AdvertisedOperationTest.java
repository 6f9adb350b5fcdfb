/*
 * Runs device operations end to end on MeshTestHost with a phone that can advertise. Each test
 * builds devices through device(), registers them in host.devices, starts an operation, and steps
 * the host with await until a callback records an event. It then compares the data bytes of last()
 * with expected hex from hex(). host.devices.heard() keeps every packet of a test in order, so
 * last() is the packet of the latest operation. The helpers are static so AuxiliaryOperationTest
 * and DeviceGroupChangeTest reuse them.
 */
package com.evrabex.wiseconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;

import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationTypes;
import com.evrabex.wiseconnect.devices.WiSeDimmableBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshShutter;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Operations from a phone that can advertise (capability 2): advertisement out, status reply back. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisedOperationTest {

    /** Records what the deprecated callback alone hears, as an older app implements it. */
    public static class CallBack implements WiSeDeviceOperationCallBack {
        /**
         * Shared with the caller when the list constructor is used, so several callbacks can write
         * into one list.
         */
        final List<String> events;

        CallBack() {
            this(new ArrayList<String>());
        }

        public CallBack(List<String> events) {
            this.events = events;
        }

        public byte[] gotDeviceToConnect(BluetoothDevice device, long id, int publishOpcode) {
            return new byte[0];
        }

        /**
         * Records plain "success" without an operation number, so tests compare against exactly
         * that text.
         */
        public void onSuccess(WiSeMeshDevice device, long timeStamp) {
            events.add("success");
        }

        public void onFailure(WiSeMeshDevice device, int errorCode) {
            events.add("failure " + errorCode);
        }
    }

    /**
     * Gives the device its id and the host's network and returns the same object typed as its own
     * class, so a test can still call setRGB or setIntensity on it.
     */
    static <D extends WiSeMeshDevice> D device(D device, int id, MeshTestHost host) {
        device.setDeviceId(id);
        device.setNetworkInfo(host.network);
        return device;
    }

    /**
     * Steps the host until the list holds an event or ms runs out; tests assert the result, so a
     * timeout fails them.
     */
    static boolean await(MeshTestHost host, final List<String> events, long ms) {
        return host.runUntil(() -> !events.isEmpty(), ms);
    }

    /**
     * Upper-case hex, two characters a byte with no separators, to match expected texts such as
     * 0300001000000000.
     */
    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02X", b & 0xFF));
        }
        return s.toString();
    }

    /**
     * The latest packet heard; with an empty list heard.size() - 1 is -1 and get throws
     * IndexOutOfBoundsException.
     */
    public static MeshDeviceStandIn.Packet last(MeshTestHost host) {
        List<MeshDeviceStandIn.Packet> heard = host.devices.heard();
        return heard.get(heard.size() - 1);
    }

    /** Each device answers with ack; the stand-in decodes the operation's data bytes (RGBW intensity clamped to 100). */
    @Test
    public void devicesOperateWithAcknowledgement() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        WiSeDimmableBulb dimmable = device(new WiSeDimmableBulb(), 6, host);
        // The 77 set here shows up as 4D in the expected data of the intensity case.
        dimmable.setIntensity(77);
        WiSeMeshRGB rgb = device(new WiSeMeshRGB(), 7, host);
        // 10, 20 and 30 appear as 0A141E, the last three data bytes of the RGB case.
        rgb.setRGB(10, 20, 30);
        WiSeMeshShutter shutter = device(new WiSeMeshShutter(), 9, host);
        // A plain WiSeMeshDevice with id 1005 is expected to send the same data that
        // MESH_DEVICE_ON gives a WiSeMeshBulb in the next test.
        WiSeMeshDevice plainWithTubeLikeId = device(new WiSeMeshDevice(), 1005, host);
        WiSeMeshRGBWLed rgbw = device(new WiSeMeshRGBWLed(), 10, host);
        // Warm-cool 200 appears as C8 in the RGBW case's expected data.
        rgbw.setWarmCool(200);
        rgbw.setIntensity(150);
        Object[][] cases = {
            {bulb, WiSeDeviceOperationTypes.MESH_DEVICE_OFF, "0300000000000000"},
            {dimmable, WiSeDeviceOperationTypes.WISE_MESH_SET_INTENSITY, "030000184D000000"},
            {rgb, WiSeDeviceOperationTypes.WISE_MESH_SET_RGB, "03000017000A141E"},
            {shutter, WiSeDeviceOperationTypes.SHUTTER_UP, "1D00000000000003"},
            {plainWithTubeLikeId, WiSeDeviceOperationTypes.MESH_DEVICE_ON, "0300001000000000"},
            {rgbw, WiSeDeviceOperationTypes.TWO_TONE_WARM_COOL_CHANGE, "060000160037C800"},
        };
        for (Object[] c : cases) {
            WiSeMeshDevice device = (WiSeMeshDevice) c[0];
            int op = (Integer) c[1];
            // Registered just before its operation, with true so the device answers; heard() keeps
            // growing across the cases.
            host.devices.addDevice(device.getDeviceId(), true);
            OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
            assertEquals(0, device.doOperation(host.app, op, true, listener).getStatusCode());
            assertTrue("op " + op, await(host, listener.events, 5000));
            assertEquals("success " + op, listener.events.get(0));
            MeshDeviceStandIn.Packet packet = last(host);
            assertEquals(device.getDeviceId(), packet.destinationId);
            assertEquals("op " + op, c[2], hex(packet.data()));
        }
    }

    /** Without ack, success follows the advertisement; the 3-argument shutter and deprecated forms reach the device. */
    @Test
    public void withoutAcknowledgementSuccessFollowsTheAdvertisement() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshShutter shutter = device(new WiSeMeshShutter(), 9, host);
        // false leaves the shutter silent, so success can only come from the advertisement itself.
        host.devices.addDevice(9, false);
        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
        assertEquals(0, shutter.doOperation(host.app, WiSeDeviceOperationTypes.SHUTTER_DOWN, listener).getStatusCode());
        assertTrue(await(host, listener.events, 3000));
        // The expected text pairs success with 39, the number this listener reports for
        // SHUTTER_DOWN.
        assertEquals("success 39", listener.events.get(0));
        assertEquals("1D00000000000004", hex(last(host).data()));

        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        host.devices.addDevice(5, true);
        CallBack callBack = new CallBack();
        // The deprecated overload returns a plain int status rather than a status object, and
        // reports through CallBack.
        assertEquals(0, bulb.doOperation(host.app, WiSeDeviceOperationTypes.MESH_DEVICE_ON, true, callBack));
        assertTrue(await(host, callBack.events, 5000));
        assertEquals("success", callBack.events.get(0));
        assertEquals("0300001000000000", hex(last(host).data()));
    }

    /** A device that never answers: the SDK retries with rising retry bits, in both places, then reports 555. */
    @Test
    public void silentDeviceIsRetriedThenFails() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        // Registered silent, so each send goes unanswered until the SDK gives up.
        host.devices.addDevice(5, false);
        final StringBuilder headerRetries = new StringBuilder();
        // Reads the three high bits of byte 1 of each raw payload; for example 0x60 >> 5 gives 3.
        host.devices.addHearer((packet, payload) -> headerRetries.append((payload[1] & 0xFF) >> 5));
        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
        assertEquals(0, bulb.doOperation(host.app, WiSeDeviceOperationTypes.MESH_DEVICE_ON, true, listener).getStatusCode());
        assertTrue(await(host, listener.events, 20000));
        assertEquals("failure 555", listener.events.get(0));
        StringBuilder retries = new StringBuilder();
        for (MeshDeviceStandIn.Packet packet : host.devices.heard()) {
            retries.append(packet.retryBits);
        }
        // Four sends in all: the first with retry bits 0, then three retries counting 1 to 3.
        assertEquals("0123", retries.toString());
        assertEquals("0123", headerRetries.toString()); // also in the high bits of network-id byte 1
    }

    /** The deprecated device operation service still reaches the device. */
    @Test
    public void deprecatedOperationServiceReachesTheDevice() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        host.devices.addDevice(5, true);
        WiSeOperationData data = new WiSeOperationData();
        data.setDevice(bulb);
        data.setOperationType(WiSeDeviceOperationTypes.MESH_DEVICE_ON);
        data.setIsWithAck(true);
        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
        // WiSeOperationData carries the device, operation and ack flag that the doOperation
        // overloads take as arguments.
        assertEquals(0, WiSeConnect.getDeviceOperationService(host.app).operateDevice(data, listener).getStatusCode());
        assertTrue(await(host, listener.events, 5000));
        assertEquals("success 1", listener.events.get(0));
        assertEquals("0300001000000000", hex(last(host).data()));
    }

    /** Requests the SDK must refuse before anything goes on air, each with its status code. */
    @Test
    public void invalidRequestsAreRefused() {
        MeshTestHost host = new MeshTestHost().initialised();
        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
        WiSeMeshDevice plain = device(new WiSeMeshDevice(), 6, host);
        WiSeMeshBulb bulb = device(new WiSeMeshBulb(), 5, host);
        // A plain device refuses an RGB operation with 111, and the listener also hears failure
        // 111.
        assertEquals(111, plain.doOperation(host.app, WiSeDeviceOperationTypes.WISE_MESH_SET_RGB, true, listener).getStatusCode());
        try {
            // 300 lies outside the accepted range, so the call must throw instead of returning a
            // status.
            plain.setFeedbackTime(host.app, 300, listener);
            fail("feedback time outside 80-250 accepted");
        } catch (WiSeIllegalArgumentException expected) {
        }
        // With the shadow adapter off the request fails with 1000, which the listener hears as
        // well.
        shadowOf(host.adapter).setEnabled(false);
        assertEquals(1000, bulb.doOperation(host.app, WiSeDeviceOperationTypes.MESH_DEVICE_ON, true, listener).getStatusCode());
        shadowOf(host.adapter).setEnabled(true);
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(20006, bulb.doOperation(host.app, WiSeDeviceOperationTypes.MESH_DEVICE_ON, true, listener).getStatusCode());
        // The location refusal with 20006 returns a status but adds no listener event, so the list
        // holds only the two earlier failures.
        assertEquals(Arrays.asList("failure 111", "failure 1000"), listener.events);
    }
}
