/*
 * Checks the byte layout of the schedule packets that WiSeDeviceOperationPacketCreator builds.
 * Each packet is decoded with the host's device model, and its data is compared as hex. schedule
 * builds a SceneScheduleData for device 5 with index 9, all days (0x7F) and enable 0. Its start is
 * 0x010203 minutes after the base and its expiry is 300 minutes later. The last argument is stored
 * with setRetryCount.
 */
package com.evrabex.wiseconnect.ble.packet;

import static org.junit.Assert.assertEquals;

import com.evrabex.wiseconnect.MeshTestHost;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;
import com.evrabex.wiseconnect.schedule.WiSeScheduleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulePacketTest {

    final MeshTestHost host = new MeshTestHost().initialised();
    final WiSeDeviceOperationPacketCreator creator = new WiSeDeviceOperationPacketCreator(host.network);

    SceneScheduleData schedule(WiSeMeshDevice device, int id, int operation, int type) {
        device.setDeviceId(5);
        device.setNetworkInfo(host.network);
        WiSeScheduleData data = new WiSeScheduleData();
        data.setWiSeMeshDevice(device);
        data.setScheduleId(id);
        data.setScheduleIndex(9);
        data.setWeekDayRecurrence(0x7F);
        data.setDeviceOperation(operation);
        data.setEnable(0);
        // 60000 ms per minute, so the start is sent as the three bytes 01 02 03. The expiry is 300
        // = 0x012c minutes after it.
        data.setEpochScheduleTime(1451606400000L + 60000L * 0x010203);
        data.setEpochScheduleExpiryTime(1451606400000L + 60000L * (0x010203 + 300));
        SceneScheduleData schedule = new SceneScheduleData(data);
        schedule.setRetryCount(type);
        return schedule;
    }

    String data(byte[] packet) {
        StringBuilder text = new StringBuilder();
        for (byte b : host.devices.decode(packet).data()) {
            text.append(String.format("%02x", b & 0xFF));
        }
        return text.toString();
    }

    @Test
    public void operationBytesFollowTheDeviceType() {
        WiseMeshTwoToneBulb bulb = new WiseMeshTwoToneBulb();
        bulb.setIntensity(50);
        bulb.setWarmCoolIntensity(200);
        // warm/cool (16): 0x16, cool, warm scaled by intensity; all days: 0x0F in the id byte
        assertEquals("1900 2f 1600 1b64 00", spaced(data(creator.createScheduledPacket(schedule(bulb, 2, 16, 1101), 0, 0))));
        WiSeMeshT5Tube tube = new WiSeMeshT5Tube();
        tube.setIntensity(70);
        // intensity (14): 0x18, intensity
        assertEquals("1900 2f 1846 0000 00", spaced(data(creator.createScheduledPacket(schedule(tube, 2, 14, 1101), 0, 0))));
    }

    @Test
    public void timeAndCommandPacketsCarryIdFlagTimesAndIndex() {
        WiSeMeshT5Tube tube = new WiSeMeshT5Tube();
        // scene time half, id 18: bit 4 beside the reschedule flags, low nibble beside enable 0,
        // once, 300 minutes, start 0x010203
        assertEquals("3871 20 012c 010203", spaced3(data(creator.createScheduledPacket(schedule(tube, 18, 1, 519), 0, 1))));
        SceneScheduleData command = schedule(tube, 18, 1, 1103);
        // The last argument selects what byte 6 carries: with priority 2 it is the index 9 (0x09);
        // with priority 1 it is the schedule id 18 (0x12). Byte 5 is the priority.
        command.setPriority(2);
        assertEquals("1a00000000020900", data(creator.createEpochTimePacket(command, 0)));
        command.setPriority(1);
        assertEquals("1a00000000011200", data(creator.createEpochTimePacket(command, 0)));
    }

    /**
     * Splits the hex into groups of 2, 1, 2 and 2 bytes, with the rest last.
     */
    static String spaced(String hex) {
        return hex.substring(0, 4) + " " + hex.substring(4, 6) + " " + hex.substring(6, 10) + " "
                + hex.substring(10, 14) + " " + hex.substring(14);
    }

    static String spaced3(String hex) {
        return hex.substring(0, 4) + " " + hex.substring(4, 6) + " " + hex.substring(6, 10) + " " + hex.substring(10);
    }
}
