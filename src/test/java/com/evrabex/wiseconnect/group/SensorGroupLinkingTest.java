/*
 * Links and de-links a mesh sensor across a group's devices through
 * WiSeConnect.getGroupOperationService and WiSeMeshBulb.linkSensor, on a MeshTestHost whose device
 * list holds the test nodes. Callback implements every result method of
 * WiSeMultipleSensorLinkingCallback and turns each call into a short string, so a whole run is
 * checked as one list. The tests also count events after extra host time, to show that a run
 * reports its end only once. The sensor, the devices and the group are each bound to the host's
 * network info before a run.
 */
package com.evrabex.wiseconnect.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorGroupLinkingTest {

    static class Callback implements WiSeMultipleSensorLinkingCallback {
        final List<String> events = new ArrayList<>();

        public void onOperationSuccess(WiSeMeshGroup group, WiSeMeshSensor sensor, ArrayList<WiSeMeshDevice> succeeded, ArrayList<WiSeMeshDevice> failed) {
            // Logs the group id, the sensor id, then the ids that succeeded and those that failed,
            // for example "success 9 30 [6] [7]".
            events.add("success " + group.getGroupId() + " " + sensor.getDeviceId() + " " + ids(succeeded) + " " + ids(failed));
        }

        public void onOperationFailed(WiSeMeshGroup group, WiSeMeshSensor sensor, ArrayList<WiSeMeshDevice> list, WiSeMeshError error) {
            events.add("failed " + error.getErrorCode());
        }

        public void onOperationSuccess(WiSeMeshDevice device, ArrayList<WiSeMeshSensor> succeeded, ArrayList<WiSeMeshSensor> failed) {
            events.add("success " + device.getDeviceId());
        }

        public void onOperationFailed(WiSeMeshDevice device, ArrayList<WiSeMeshSensor> list, WiSeMeshError error) {
            events.add("failed " + error.getErrorCode());
        }

        public byte[] gotDeviceToConnect(BluetoothDevice device, long id, int type) {
            return new byte[0];
        }

        /**
         * Reduces the devices to their ids so the lists print as plain numbers inside the event
         * string.
         */
        static List<Integer> ids(List<WiSeMeshDevice> devices) {
            List<Integer> ids = new ArrayList<>();
            for (WiSeMeshDevice device : devices) {
                ids.add(device.getDeviceId());
            }
            return ids;
        }
    }

    @Test
    public void sensorIsLinkedAndDelinkedOnEachDevice() {
        MeshTestHost host = new MeshTestHost().initialised();
        // Device 6 is added with true and device 7 with false. The first run expects 6 among the
        // successes and 7 among the failures.
        host.devices.addDevice(6, true);
        host.devices.addDevice(7, false);
        WiSeMeshSensor sensor = new WiSeMeshSensor();
        sensor.setDeviceId(30);
        sensor.setNetworkInfo(host.network);
        ArrayList<WiSeMeshDevice> devices = new ArrayList<>();
        // The bulb ids are the ones registered on host.devices above.
        for (int id : new int[]{6, 7}) {
            WiSeMeshBulb bulb = new WiSeMeshBulb();
            bulb.setDeviceId(id);
            bulb.setNetworkInfo(host.network);
            devices.add(bulb);
        }
        WiSeMeshGroup group = GroupOperationTest.group(host, 9);
        WiSeGroupOperationInterface service = WiSeConnect.getGroupOperationService(host.app);
        Callback callback = new Callback();

        assertEquals(0, service.linkSensorToWiSeGroup(sensor, group, devices, callback));
        // Linking is asynchronous: the call returns 0 and the single result arrives later, with up
        // to 20000 ms allowed for the host to run.
        assertTrue(host.runUntilEvents(callback.events, 1, 20000));
        // Removing index 1 drops device 7, so the de-link run covers device 6 alone and ends with
        // an empty failed list.
        devices.remove(1);
        assertEquals(0, service.deLinkSensorFromWiSeGroup(sensor, group, devices, callback));
        assertTrue(host.runUntilEvents(callback.events, 2, 20000));
        assertEquals("[success 9 30 [6] [7], success 9 30 [6] []]", callback.events.toString());
        // An empty device list is refused with the handler's own code, for linking as for de-linking.
        assertEquals(902, service.linkSensorToWiSeGroup(sensor, group, new ArrayList<WiSeMeshDevice>(), callback));
        assertEquals(902, service.deLinkSensorFromWiSeGroup(sensor, group, new ArrayList<WiSeMeshDevice>(), callback));
    }

    /** Bluetooth goes off while the first device is linked: the next device is refused with 1000, reported once. */
    @Test
    public void bluetoothOffMidRunEndsOnce() {
        final MeshTestHost host = new MeshTestHost().initialised();
        host.devices.addDevice(6, true);
        // The hearer turns Bluetooth off as soon as any packet is heard, which happens while the
        // first device is being linked.
        host.devices.addHearer((packet, payload) -> shadowOf(host.adapter).setEnabled(false));
        WiSeMeshSensor sensor = new WiSeMeshSensor();
        sensor.setDeviceId(30);
        sensor.setNetworkInfo(host.network);
        ArrayList<WiSeMeshDevice> devices = new ArrayList<>();
        for (int id : new int[]{6, 7}) {
            WiSeMeshBulb bulb = new WiSeMeshBulb();
            bulb.setDeviceId(id);
            bulb.setNetworkInfo(host.network);
            devices.add(bulb);
        }
        Callback callback = new Callback();

        assertEquals(0, WiSeConnect.getGroupOperationService(host.app).linkSensorToWiSeGroup(sensor, GroupOperationTest.group(host, 9), devices, callback));
        assertTrue(host.runUntilEvents(callback.events, 1, 20000));
        // The extra 300 ms gives a second report time to arrive; the count must still be one.
        host.runFor(300);
        assertEquals(1, callback.events.size());
    }

    /** Bluetooth off: each sensor is refused with 1000 and the run ends with one final failure. */
    @Test
    public void sensorListLinkWithBluetoothOffEndsOnce() {
        MeshTestHost host = new MeshTestHost().initialised();
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(6);
        bulb.setNetworkInfo(host.network);
        ArrayList<WiSeMeshSensor> sensors = new ArrayList<>();
        for (int id : new int[]{30, 31}) {
            WiSeMeshSensor sensor = new WiSeMeshSensor();
            sensor.setDeviceId(id);
            sensor.setNetworkInfo(host.network);
            sensors.add(sensor);
        }
        Callback callback = new Callback();
        // Bluetooth is off before the call, so linkSensor returns 1000 at once.
        shadowOf(host.adapter).setEnabled(false);

        assertEquals(1000, bulb.linkSensor(host.app, sensors, callback).getStatusCode());
        host.runFor(300);
        // The callback sees a single failed event, with code 20007, for the whole sensor list
        // rather than one per sensor.
        assertEquals("[failed 20007]", callback.events.toString());
    }
}
