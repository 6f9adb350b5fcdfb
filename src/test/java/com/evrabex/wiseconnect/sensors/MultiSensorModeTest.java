package com.evrabex.wiseconnect.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.OperateDeviceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiSensorModeTest {

    /**
     * The sensor answers the switch to LDR with negative feedback, so it stays in PIR mode, and an
     * intensity change, which needs LDR mode, is still refused.
     */
    @Test
    public void modeChangeTheSensorRefusesKeepsTheOldMode() {
        final MeshTestHost host = new MeshTestHost().initialised();
        host.devices.addDevice(6, request -> {
            byte[] data = request.data();
            data[1] |= 0x80; // negative feedback
            return data;
        });
        WiSeMeshMultiSensor sensor = new WiSeMeshMultiSensor();
        sensor.setDeviceId(6);
        sensor.setNetworkInfo(host.network);

        OperateDeviceTest.Listener listener = new OperateDeviceTest.Listener();
        assertEquals(0, sensor.changeMode(host.app, WiSeMeshSensor.MODE_LDR, listener).getStatusCode());
        assertTrue(host.runUntil(() -> !listener.events.isEmpty(), 5000));
        assertEquals("failure 20011", listener.events.get(0));
        assertEquals(WiSeMeshSensor.MODE_PIR, sensor.getCurrentMode());
        assertEquals(111, sensor.changeMode(host.app, WiSeMeshSensor.MODE_MAX_INTENSITY, new OperateDeviceTest.Listener()).getStatusCode());
    }
}
