package com.evrabex.wiseconnect.standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the scheduler and clock of one mesh device, not the real firmware. It plays the
 * device's part for schedules sent by advertising: it decodes the 8 data bytes of each schedule
 * packet as SchedulePacketBuilder lays them out, keeps each schedule in the slot of its id, keeps
 * the time that a time sync sets, and answers every packet with a type-20 status reply
 * (MeshDeviceStandIn.statusAdvertisement) whose data it computes from what it holds:
 * <ul>
 * <li>schedule halves (0x19 legacy, 0x38 V2/scene) and time sync: the request's data, as an ack;</li>
 * <li>command 0x1A, priority 1: sets the stored enable flag of that id, then acks;</li>
 * <li>command 0x1A, priority 2 (read): [27, part, bytes 2..7 of stored half "part"]; the SDK
 *     asks for part 1 only after a first reply that starts with 27. No schedule: the request back;</li>
 * <li>command 0x1A, priority 3 (read time): the request with the clock's minutes in bytes 5..7,
 *     where WiSeAdvancedOperationResult.getDeviceCurrentTime reads them.</li>
 * </ul>
 */
public class ScheduleStandIn implements MeshDeviceStandIn.Replier {

    private final Map<Integer, byte[][]> schedules = new HashMap<>();
    private long clockMinutes;

    public ScheduleStandIn(MeshDeviceStandIn devices, int deviceId) {
        devices.addDevice(deviceId, this);
    }

    @Override
    public synchronized byte[] replyData(MeshDeviceStandIn.Packet request) {
        byte[] data = request.data();
        int op = data[0] & 0xFF;
        if (op == 0x19) {
            store((data[2] >> 4) & 0x0F, data[1] == 0 ? 0 : 1, data);
        } else if (op == 0x38) {
            store(((data[1] & 0x01) << 4) | ((data[2] >> 4) & 0x0F), (data[1] & 0x60) == 0x60 ? 1 : 0, data);
        } else if (op == 0x02 && request.type == 22) {
            clockMinutes = ((data[5] & 0xFFL) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
        } else if (op == 0x1A) {
            return command(data);
        }
        return data;
    }

    private void store(int id, int half, byte[] data) {
        byte[][] schedule = schedules.get(id);
        if (schedule == null) {
            schedule = new byte[2][];
            schedules.put(id, schedule);
        }
        schedule[half] = data;
    }

    /** [0x1A, part, 0, 0, 0, priority, id or index, enable]. */
    private byte[] command(byte[] data) {
        int priority = data[5];
        byte[][] schedule = schedules.get(data[6] & 0xFF);
        if (priority == 1 && schedule != null && schedule[1] != null) {
            schedule[1][2] = (byte) ((schedule[1][2] & 0xF0) | (data[7] & 0x0F));
        } else if (priority == 2 && schedule != null && schedule[data[1] & 1] != null) {
            byte[] reply = Arrays.copyOf(schedule[data[1] & 1], 8);
            reply[0] = 27;
            reply[1] = data[1];
            return reply;
        } else if (priority == 3) {
            data[5] = (byte) (clockMinutes >> 16);
            data[6] = (byte) (clockMinutes >> 8);
            data[7] = (byte) clockMinutes;
        }
        return data;
    }
}
