/*
 * Checks that mesh device objects send an operation to a simulated mesh and report the result to a
 * listener, and that device objects keep their fields through an Android Parcel. Each operation
 * test builds a MeshTestHost and registers a simulated device under the id it will address. It
 * then points the device object at the host's network and waits on the host loop until the
 * listener has recorded something. The parcel tests write objects into one parcel, rewind it and
 * read them back through each class's CREATOR in the same order.
 */
package com.evrabex.wiseconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationTypes;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshMotherTag;
import com.evrabex.wiseconnect.devices.WiSeMeshOsramLight;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.standin.MeshDeviceStandIn;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperateDeviceTest {

    /**
     * Turns each callback into a short string such as "success 1", so tests compare what happened
     * as text; the two callbacks without an event code record nothing.
     */
    public static class Listener implements WiSeOperationListener {
        public final List<String> events;

        public Listener() {
            this(new ArrayList<String>());
        }

        /** Records into the given list, e.g. one that a legacy callback shares. */
        public Listener(List<String> events) {
            this.events = events;
        }

        public void onSuccess(WiSeMeshDevice device, Object dataValues, int event, long timeStamp) {
            events.add("values " + event);
        }

        public void onSuccess(WiSeMeshDevice device, int event, long timeStamp) {
            events.add("success " + event);
        }

        public void onFailure(WiSeMeshDevice device, WiSeMeshError error, int operationType) {
            events.add("failure " + error.getErrorCode());
        }

        public byte[] gotDeviceToConnect(BluetoothDevice device, long sequenceNumber, int operationType) {
            return new byte[0];
        }

        public void onSuccess(WiSeMeshDevice device, long sequenceNumber) {
        }

        public void onFailure(WiSeMeshDevice device, int operationType) {
        }
    }

    @Test
    public void bulbTurnsOnAndAnswers() {
        MeshTestHost host = new MeshTestHost().initialised();
        // Registers a simulated device for id 5 so a packet addressed to 5 is answered; the bulb
        // is given the same id below.
        host.devices.addDevice(5, true);
        WiSeMeshBulb bulb = new WiSeMeshBulb();
        bulb.setDeviceId(5);
        bulb.setNetworkInfo(host.network);
        final Listener listener = new Listener();

        // A status code of 0 only means the request was accepted; the outcome comes later through
        // the listener, hence the wait on the host loop that follows.
        assertEquals(0, bulb.doOperation(host.app, WiSeDeviceOperationTypes.MESH_DEVICE_ON, true, listener).getStatusCode());
        assertTrue(host.runUntil(() -> !listener.events.isEmpty(), 5000));
        assertEquals("success 1", listener.events.get(0));
        // The simulated devices keep every packet they heard; the first must be addressed to the
        // bulb and come from the host's own source id.
        MeshDeviceStandIn.Packet packet = host.devices.heard().get(0);
        assertEquals(5, packet.destinationId);
        assertEquals(MeshTestHost.SOURCE_ID, packet.sourceId);
    }

    /** A ceiling fan written to a parcel and read back keeps its warm/cool setting. */
    @Test
    public void ceilingFanKeepsWarmCoolThroughParcel() {
        WiSeCeilingFan fan = new WiSeCeilingFan();
        fan.setWarmCool(80);
        Parcel parcel = Parcel.obtain();
        fan.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise the CREATOR would start reading after the written
        // data.
        parcel.setDataPosition(0);
        assertEquals(80, WiSeCeilingFan.CREATOR.createFromParcel(parcel).getWarmCool());
    }

    /** An Osram light and a mother tag read back from a parcel keep their mesh device fields, so the light still operates. */
    @Test
    public void osramLightAndMotherTagKeepTheirDeviceFieldsThroughParcel() {
        MeshTestHost host = new MeshTestHost().initialised();
        host.devices.addDevice(5, true);
        WiSeMeshOsramLight light = new WiSeMeshOsramLight();
        light.setDeviceId(5);
        light.setNetworkInfo(host.network);
        light.setIntensity(40);
        WiSeMeshMotherTag tag = new WiSeMeshMotherTag();
        tag.setDeviceId(6);
        tag.setNetworkInfo(host.network);
        tag.setListenInterval(30);
        Parcel parcel = Parcel.obtain();
        // Both objects go into one parcel back to back, so each CREATOR must consume exactly what
        // its writeToParcel wrote, or the tag would be read from the wrong position.
        light.writeToParcel(parcel, 0);
        tag.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        WiSeMeshOsramLight lightCopy = WiSeMeshOsramLight.CREATOR.createFromParcel(parcel);
        assertEquals(5, lightCopy.getDeviceId());
        assertEquals(40, lightCopy.getIntensity());
        WiSeMeshMotherTag tagCopy = WiSeMeshMotherTag.CREATOR.createFromParcel(parcel);
        assertEquals(6, tagCopy.getDeviceId());
        // The network info survives too, not only the device id, and its network id is the host's.
        assertEquals(MeshTestHost.NETWORK_ID, tagCopy.getNetworkInfo().getNetworkId());
        assertEquals(30, tagCopy.getListenInterval());
        final Listener listener = new Listener();
        // The copy was never given network info directly, so this operation only works because the
        // parcel carried it; it uses the three-argument doOperation.
        assertEquals(0, lightCopy.doOperation(host.app, WiSeDeviceOperationTypes.MESH_DEVICE_ON, listener).getStatusCode());
        assertTrue(host.runUntil(() -> !listener.events.isEmpty(), 5000));
        assertEquals("success 1", listener.events.get(0));
    }
}
