/*
 * Tests custom data advertising and the LED bloom's on/off and colour operations against
 * MeshTestHost's device model. Results from both listener forms go into the shared events list.
 * sent waits for one more event and pairs it with the data bytes the device heard last. One test
 * forces the phone not to advertise, so the data goes over GATT through a MeshNodeGattPeer.
 * Refused calls must leave nothing recorded and nothing heard.
 */
package com.evrabex.wiseconnect.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.evrabex.wiseconnect.AdvertisedOperationTest;
import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.OperateDeviceTest;
import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeLEDBloom;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.standin.MeshNodeGattPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDataAdvertiseTest {

    /**
     * Static, so it is shared across test instances; device clears it at the start of each test's
     * set-up.
     */
    static final List<String> events = new ArrayList<>();

    final MeshTestHost host = new MeshTestHost().initialised();
    /**
     * dropLink runs after every test so a GATT link does not carry over.
     */
    final MeshNodeGattPeer node = new MeshNodeGattPeer(host.devices, host.network, host.adapter, 0, null);

    @After
    public void tagLeaves() {
        node.dropLink();
    }

    <T extends WiSeMeshDevice> T device(T device, int id) {
        events.clear();
        host.devices.addDevice(id, false);
        device.setDeviceId(id);
        device.setNetworkInfo(host.network);
        return device;
    }

    /** Waits for the next result, then gives it with the data bytes the device heard last. */
    String sent() {
        // n is one past the current count, so the wait ends on the next event only. The clock is
        // moved on so the SDK's Handler delays fire, with up to 3000 ms allowed.
        final int n = events.size() + 1;
        assertTrue(host.runUntilAdvancingClock(() -> events.size() >= n, 3000));
        return events.get(n - 1) + " " + Arrays.toString(AdvertisedOperationTest.last(host).data());
    }

    @Test
    public void advertisesCustomData() throws Exception {
        WiSeMeshTag tag = device(new WiSeMeshTag(), 21);
        CustomDataAdvertiseOperator service = WiSeConnect.getCustomAdvertisementService(host.app);
        // The Listener form returns a status object and reports "success 612". The CallBack form
        // returns an int status directly and reports a plain "success". In both forms the heard
        // data is a leading 1 followed by the seven bytes given.
        assertEquals(0, service.advertise(tag, new byte[]{1, 2, 3, 4, 5, 6, 7}, true, new OperateDeviceTest.Listener(events)).getStatusCode());
        assertEquals("success 612 [1, 1, 2, 3, 4, 5, 6, 7]", sent());
        assertEquals(0, service.advertise(tag, new byte[]{9, 8, 7, 6, 5, 4, 3}, true, new AdvertisedOperationTest.CallBack(events)));
        assertEquals("success [1, 9, 8, 7, 6, 5, 4, 3]", sent());
    }

    @Test
    public void writesCustomDataOverGattWhenPhoneCannotAdvertise() throws Exception {
        // With advertising off, the request can only go through once the node has advertised and
        // been connected to. The operation number is therefore matched as any digits.
        host.phoneCanAdvertise(false);
        WiSeMeshTag tag = device(new WiSeMeshTag(), 24);
        host.devices.addDevice(24, true);
        CustomDataAdvertiseOperator service = WiSeConnect.getCustomAdvertisementService(host.app);
        assertEquals(0, service.advertise(tag, new byte[]{1, 2, 3, 4, 5, 6, 7}, true, new OperateDeviceTest.Listener(events)).getStatusCode());
        node.advertise();
        String got = sent(); // a fresh connection reports operation 0 (WiSeDeviceOperator.sendCustomDataThroughCentralMode)
        assertTrue(got, got.matches("success \\d+ \\[1, 1, 2, 3, 4, 5, 6, 7]"));
    }

    @Test
    public void ledBloomSendsOnOffAndColour() {
        WiSeLEDBloom bloom = device(new WiSeLEDBloom(), 22);
        bloom.doOperation(host.app, 1, new OperateDeviceTest.Listener(events));
        // Operation 1 then 0 changes only the third byte (1 then 0) after the leading 1, 29.
        assertEquals("success 612 [1, 29, 1, 1, 1, 1, 1, 1]", sent());
        bloom.doOperation(host.app, 0, new AdvertisedOperationTest.CallBack(events));
        assertEquals("success [1, 29, 0, 1, 1, 1, 1, 1]", sent());
        // setColor returns 0 when accepted. The colour 40, 50, 60 is heard at offsets 2, 4 and 5,
        // with 0 at offset 3.
        assertEquals(0, bloom.setColor(40, 50, 60));
        bloom.changeColor(host.app, new OperateDeviceTest.Listener(events));
        assertEquals("success 612 [1, 20, 40, 0, 50, 60, 0, 0]", sent());
    }

    @Test
    public void rejectsBadDeviceLocationOffOrBadBloomInput() throws Exception {
        CustomDataAdvertiseOperator service = WiSeConnect.getCustomAdvertisementService(host.app);
        WiSeMeshTag noId = new WiSeMeshTag();
        noId.setNetworkInfo(host.network);
        byte[] data = {1, 2, 3, 4, 5, 6, 7};
        // 3004 for a tag with no device id, in both the status-object and int return forms.
        assertEquals(3004, service.advertise(noId, data, false, new OperateDeviceTest.Listener(events)).getStatusCode());
        assertEquals(3004, service.advertise(noId, data, false, new AdvertisedOperationTest.CallBack(events)));
        WiSeLEDBloom bloom = device(new WiSeLEDBloom(), 23);
        // 801 for operation 5. 333 for a red of 300. changeColor also gives 333 after that
        // setColor was refused.
        assertEquals(801, bloom.doOperation(host.app, 5, new OperateDeviceTest.Listener(events)).getStatusCode());
        assertEquals(333, bloom.setColor(300, 50, 60));
        assertEquals(333, bloom.changeColor(host.app, new AdvertisedOperationTest.CallBack(events)));
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // 20006 once the GPS provider is off, even for a device that was set up correctly.
        assertEquals(20006, service.advertise(bloom, data, true, new OperateDeviceTest.Listener(events)).getStatusCode());
        // Waits 300 ms to show that no refused call sent anything or reported later.
        host.runFor(300);
        assertTrue(events.isEmpty());
        assertTrue(host.devices.heard().isEmpty());
    }
}
