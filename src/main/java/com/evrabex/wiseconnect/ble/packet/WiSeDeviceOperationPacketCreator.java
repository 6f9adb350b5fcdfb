package com.evrabex.wiseconnect.ble.packet;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.DataRateSettings;
import com.evrabex.wiseconnect.commissioning.config.KeepAliveSettings;
import com.evrabex.wiseconnect.commissioning.config.PIRTriggerSettings;
import com.evrabex.wiseconnect.commissioning.config.PMDSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationTypes;
import com.evrabex.wiseconnect.devices.WiSeGenericPWMDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshDeviceV2;
import com.evrabex.wiseconnect.devices.WiSeMeshOperatableDevice;
import com.evrabex.wiseconnect.devices.WiSeMeshOsramLight;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshShutter;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeMeshWindSensor;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanData;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Debugger;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeAuxCommandData;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeOperationCommandVersions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inherits the device, retryCount and networkInfo fields and the createHeader,
 * createBroadcastHeader, buildPacket, createDevicePacket, createTypedDevicePacket, createPacket,
 * getRouteByte and two-argument createOperationPacket helpers that the methods below call without
 * defining them here.
 */
public class WiSeDeviceOperationPacketCreator extends BasePacketCreator {

    /**
     * Stores the network info, which each schedule packet passes to SchedulePacketBuilder; device
     * and retryCount stay unset until a packet method or retry wrapper fills them.
     */
    public WiSeDeviceOperationPacketCreator(WiseNetworkInfo wiseNetworkInfo) {
        this.networkInfo = wiseNetworkInfo;
    }

    /**
     * Creates a schedule packet to send to mesh.
     *
     * @param scheduleData schedule to be sent
     * @param retryCount   retry count used in the device packet
     * @param packetIndex  0 for the first schedule packet, any other value for the next one
     * @return the advertising packet.
     */
    public byte[] createScheduledPacket(SceneScheduleData scheduleData, int retryCount, int packetIndex) {

        // The schedule's own device is the target here, with no switch to a parent device as
        // operation packets do.
        this.device = scheduleData.getWiSeMeshDevice();

        // Holds the header from createHeader first and then the 8-byte command; if the two
        // together exceed 14 bytes the copy loops throw ArrayIndexOutOfBoundsException, and any
        // shortfall stays as zero bytes that still go into the CRC.
        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        // A fresh builder per call, so nothing from an earlier schedule carries over into this
        // one.
        SchedulePacketBuilder scheduleDataCreator = new SchedulePacketBuilder(scheduleData, networkInfo);
        byte[] scheduleBytes;
        // Four cases: the first packet (index 0) carries the scene command for schedule type 519
        // and the idle data for any other type; a later packet carries the schedule-time command
        // with argument 1 for type 519, or the enable-schedule command otherwise. A full schedule
        // is therefore sent as two calls, index 0 first and then any non-zero index.
        if (packetIndex == 0) {
            if (scheduleData.getScheduleType() == 519) {
                scheduleBytes = scheduleDataCreator.buildSceneCommand();
            } else {
                scheduleBytes = scheduleDataCreator.createIdleData();
            }
        } else if (scheduleData.getScheduleType() == 519) {
            scheduleBytes = scheduleDataCreator.buildScheduleTimeCommand(1);
        } else {
            scheduleBytes = scheduleDataCreator.buildEnableScheduleCommand();
        }
        for (byte b : scheduleBytes) {
            crcPayload[byteCount++] = b;
        }

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        // The CRC covers all 14 bytes, header included, and only the first two bytes of its result
        // are used as the frame prefix.
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        // 16-byte frame: CRC bytes at positions 0 and 1, then the 14 payload bytes at positions 2
        // to 15.
        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        // Debug dump of the 16-byte frame before it is built into the app packet.
        Debugger.debugOperationPacket(data);

        // If buildPacket throws, the exception is swallowed and appPacket stays null when it
        // reaches createDevicePacket.
        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        // Uses the retryCount argument directly, so this method neither reads nor changes the
        // retryCount field.
        byte[] packet = createDevicePacket(this.device, appPacket, retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }

    /**
     * Creates a status request packet for the device in the scan data.
     *
     * @param statusScanData scan data holding the sequence number and mesh id of the device
     * @param retryCount     retry count used in the device packet
     * @return the advertising packet.
     */
    public byte[] createStatusScanPacket(WiSeDeviceStatusScanData statusScanData, int retryCount) {

        // Stored as given, without the +1 the WithRetry wrappers add; the argument itself is what
        // reaches createPacket below.
        this.retryCount = retryCount;

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        // The broadcast header is keyed by the scan's sequence number instead of coming from
        // createHeader, and the device field is not set by this method.
        for (byte b : createBroadcastHeader(statusScanData.getSequenceNumber())) {
            crcPayload[byteCount++] = b;
        }

        // Fixed status request body: 0x02 followed by seven zero bytes.
        for (byte b : createStatusRequestData()) {
            crcPayload[byteCount++] = b;
        }

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        // The id is narrowed to a byte before the zero check, so only its low 8 bits count: 300
        // becomes 44, and any id whose low byte is zero, such as 256, is also sent as 127.
        byte meshId = (byte) statusScanData.getDeviceMeshId();
        // A mesh id of 0 is sent as 127
        if (meshId == 0) {
            meshId = 127;
        }

        // Wrapped with createPacket keyed by the mesh id rather than createDevicePacket with a
        // device object.
        byte[] packet = createPacket(meshId, appPacket, retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }

    /**
     * Creates the 8 byte time sync data.
     *
     * @param epochTime time in seconds
     * @return the 8 byte time sync data.
     */
    public byte[] createTimeSyncData(long epochTime) {
        // Layout: 0x02 and three zeros, then the seconds within the current minute, then three
        // bytes of whole minutes. Example: epochTime 1000 gives 16 minutes and 40 seconds, so byte
        // 4 is 40 and bytes 5 to 7 hold 16 in the byte order convertLongToByteArray returns.
        int byteCount = 0;
        byte[] data = new byte[8];

        data[byteCount++] = (byte) 0x02;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        long minutes = epochTime / 60L;
        // The remainder of the minute, 0 to 59 for non-negative input; a negative epochTime gives
        // a negative remainder because Java division truncates toward zero, and only its low byte
        // is sent.
        long seconds = epochTime - minutes * 60L;

        byte[] minuteBytes = ByteUtility.convertLongToByteArray(minutes, 3);

        Logger.e("WiSe SDK : WiSeDeviceOperationPacketCreator", "Sync time: " + minuteBytes);

        data[byteCount++] = (byte) (seconds & 0xFF);
        data[byteCount++] = minuteBytes[0];
        data[byteCount++] = minuteBytes[1];
        data[byteCount++] = minuteBytes[2];

        return data;
    }

    /**
     * Creates the 8 byte time sync data with the 0x29 0x02 header.
     *
     * @param epochTime time in seconds
     * @return the 8 byte time sync data.
     */
    public byte[] createSecondaryTimeSyncData(long epochTime) {
        // Same encoding as createTimeSyncData; only the first two bytes differ, 0x29 0x02 instead
        // of 0x02 0x00.
        int byteCount = 0;
        byte[] data = new byte[8];

        data[byteCount++] = (byte) 0x29;
        data[byteCount++] = (byte) 0x02;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        long minutes = epochTime / 60L;
        long seconds = epochTime - minutes * 60L;

        byte[] minuteBytes = ByteUtility.convertLongToByteArray(minutes, 3);

        Logger.e("WiSe SDK : WiSeDeviceOperationPacketCreator", "Sync time: " + minuteBytes);

        data[byteCount++] = (byte) (seconds & 0xFF);
        data[byteCount++] = minuteBytes[0];
        data[byteCount++] = minuteBytes[1];
        data[byteCount++] = minuteBytes[2];

        return data;
    }

    /**
     * Creates a schedule time packet to send to mesh.
     *
     * @param scheduleData schedule to be sent
     * @param retryCount   retry count used in the device packet
     * @return the advertising packet.
     */
    public byte[] createEpochTimePacket(SceneScheduleData scheduleData, int retryCount) {

        // Targets the schedule's device directly, as createScheduledPacket does.
        this.device = scheduleData.getWiSeMeshDevice();

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        SchedulePacketBuilder scheduleDataCreator = new SchedulePacketBuilder(scheduleData, networkInfo);
        byte[] scheduleBytes;
        // Schedule type 1103 sends the schedule status command; every other type sends the
        // schedule's current epoch time encoded by createTimeSyncData.
        if (scheduleData.getScheduleType() == 1103) {
            scheduleBytes = scheduleDataCreator.buildScheduleStatusCommand();
        } else {
            scheduleBytes = createTimeSyncData(scheduleData.getCurrentEpochTime());
        }
        for (byte b : scheduleBytes) {
            crcPayload[byteCount++] = b;
        }

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        byte[] packet;
        // Types 75 and 1105 go through createTypedDevicePacket with the extra argument 22; all
        // other types use the plain createDevicePacket wrap. Like createScheduledPacket, the
        // retryCount argument is passed straight through.
        if (scheduleData.getScheduleType() != 75 && scheduleData.getScheduleType() != 1105) {
            packet = createDevicePacket(this.device, appPacket, retryCount);
        } else {
            packet = createTypedDevicePacket(this.device, appPacket, retryCount, 22);
        }

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }

    /**
     * Stores the given count plus one in the retryCount field, which createOperationPacket then
     * reads; a caller passing 2 gets 3 in the wrapped packet.
     */
    public byte[] createOperationPacketWithRetry(WiSeOperationData operationData, int retryCount) {

        this.retryCount = retryCount +1;

        return createOperationPacket(operationData);

    }

    /**
     * To create a packet to send
     *
     * @param operationData operation data including operation type and
     *                      mesh device to which it is to be sent.
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createOperationPacket(WiSeOperationData operationData) {

        // A child device is addressed through its parent: the parent becomes the packet target,
        // while the payload builders still read the child from operationData for child ids, route
        // bytes and values.
        if (operationData.getDevice().getParentDevice() == null) {
            this.device = operationData.getDevice();
        } else {
            this.device = operationData.getDevice().getParentDevice();
        }

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        // The payload comes from createOperationPayload, which chooses the legacy or a versioned
        // encoding from the operation's packet version code.
        byte[] operationData1 = createOperationPayload(operationData);
        for (byte b : operationData1) {
            crcPayload[byteCount++] = b;
        }

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        // Reads the retryCount field rather than a parameter, so a direct call without a wrapper
        // reuses whatever count was last stored on this instance.
        byte[] packet = createDevicePacket(device, appPacket, this.retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }


    /**
     * Creates a advertising packet for raw operation data to be sent to mesh. This method is used for device linking.
     *
     * @param operationData raw operation data to be wrapped.
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createRawPacketWithRetry(WiSeMeshDevice device, byte[] operationData, int retryCount) {

        // Same plus-one convention as the other WithRetry wrappers before building the raw packet.
        this.retryCount = retryCount +1;

        return createRawPacket(device,operationData);

    }


    /**
     * Creates a advertising packet for raw operation data to be sent to mesh. This method is used for device linking.
     *
     * @param operationData raw operation data to be wrapped.
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createRawPacket(WiSeMeshDevice device, byte[] operationData) {

        // The given device is the target as is, with no switch to a parent.
        this.device = device;

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        // createWrappedData prefixes 0x01 and keeps only the first seven bytes of the raw data.
        byte[] operationData1 = createWrappedData(operationData);
        for (byte b : operationData1) {
            crcPayload[byteCount++] = b;
        }

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        byte[] packet = createDevicePacket(this.device, appPacket, this.retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }

    /**
     * To create a sensor linking packet to send to mesh
     *
     * @param linkingDevice     Mesh device which is linking to the sensor device
     * @param sensorDevice      Sensor device
     * @param operationData     operation data to be performed on sensor device linking
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createLinkedOperationPacket(WiSeMeshDevice linkingDevice, WiSeMeshDevice sensorDevice, WiSeOperationData operationData) {

        // The packet goes to the sensor device, or to its parent if it has one, not to the device
        // being linked to it.
        if (sensorDevice.getParentDevice() != null) {
            this.device = sensorDevice.getParentDevice();
        } else {
            this.device = sensorDevice;
        }

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        // Argument order flips here: createLinkedOperationData takes the sensor first and the
        // linking device second.
        byte[] operationData1 = createLinkedOperationData(sensorDevice, linkingDevice,operationData);
        for (byte b : operationData1) {
            crcPayload[byteCount++] = b;
        }

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        // Also reads the retryCount field, so the count comes from
        // createLinkedOperationPacketWithRetry or from the last call that set it.
        byte[] packet = createDevicePacket(device, appPacket, this.retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }


    /**
     * To create a 8 byte sensor data used to link a sensor to any device
     *
     * @param sensorDevice  Sensor device
     * @param linkingDevice Mesh device which is linking to the sensor device
     * @return a 8 byte array having all required data for sensor linking with mesh.
     */
    private byte[] createDeviceV2Data(WiSeMeshDevice sensorDevice, WiSeMeshDevice linkingDevice, WiSeOperationData operationData) {

        // Only a WiSeMeshDeviceV2 sensor gets a payload; any other device makes this method return
        // null.
        if (sensorDevice instanceof WiSeMeshDeviceV2) {

            WiSeMeshDeviceV2 sensorDeviceV2 = (WiSeMeshDeviceV2) sensorDevice;

            byte[] data = new byte[8];

            int byteCount = 0;

            // First byte is 0x39 for a device without a parent and 0x43 for a child device.
            if (sensorDevice.getParentDevice() == null) {

                data[byteCount++] = 0x39;

            } else {
                data[byteCount++] = 0x43;

            }

            // Route byte from the inherited getRouteByte; its lowest bit is then set for operation
            // type 521 as the new-link marker.
            int lastByte = ((BasePacketCreator) this).getRouteByte(sensorDevice);

            // Indicates whether it is a new link
            if (operationData.getOperationType() == 521) {

                lastByte = lastByte | 0x01;

            }

            data[byteCount++] = (byte) lastByte;

            // The sensor element is split in two: the first byte keeps only its low nibble and
            // shares a byte with the trigger priority, and the second byte goes in whole.
            byte[] sensorElemBytes = ByteUtility.convertLongToByteArray(sensorDeviceV2.getSensorElement(), 2);

            // Priority fills the high nibble; the shift and byte cast keep only its low four bits,
            // so priority 18 encodes like 2. Example: priority 3 with a first element byte of 0x01
            // gives 0x31.
            data[byteCount++] = (byte) (((sensorDeviceV2.getSensorTriggerPriority() & 0xFF) << 4) | (sensorElemBytes[0] & 0x0F));
            data[byteCount++] = sensorElemBytes[1];

            // Control element in the low three bits, associating type shifted above it, then 0x08
            // if a group is attached or else 0x10 if a scene is. Example: control element 5,
            // associating type 2 and a scene give 5 | 0x10 | 0x10 = 0x15.
            int controlElement = 0;
            controlElement = controlElement | (sensorDeviceV2.getControlElement() & 0x07);
            controlElement = controlElement | ((operationData.getSensorAssociatingType() << 3) & 0xF8);

            if (operationData.getMeshGroup() != null) {
                controlElement = controlElement | 0x08;
            } else if (operationData.getScene() != null) {
                controlElement = controlElement | 0x10;
            }

            data[byteCount++] = (byte) controlElement;

            // The linked object id is the group id for associating type 1, the scene mesh id for
            // type 2, and 0 for any other type or when the matching group or scene is missing.
            int linkedObjectID=0;
            switch(operationData.getSensorAssociatingType())
            {
                case 1:
                {
                    if(null != operationData && null != operationData.getMeshGroup())
                        linkedObjectID = operationData.getMeshGroup().getGroupId();
                }
                break;
                case 2:
                {
                    if(null != operationData && null != operationData.getScene())
                        linkedObjectID = operationData.getScene().getSceneMeshId();
                }
                break;
            }
            // The object id's second byte goes whole into byte 5; its first byte's low nibble
            // becomes the high nibble of byte 6, next to the linking device id's low nibble.
            // Example: object first byte 0x02 and device first byte 0x01 give 0x21.
            byte[] linkedObjId = ByteUtility.convertLongToByteArray(linkedObjectID, 2);
            data[byteCount++] = linkedObjId[1];

            byte[] linkingDeviceBytes = ByteUtility.convertLongToByteArray(linkingDevice.getDeviceId(), 2);
            data[byteCount++] = (byte) (((linkedObjId[0] & 0x0F) << 4) | (byte) (linkingDeviceBytes[0] & 0x0F));
            data[byteCount++] = linkingDeviceBytes[1];

            return data;
        }
        return null;
    }

    /**
     * To create a 8 byte sensor data used to link a sensor to any device
     *
     * @param sensorDevice  Sensor device
     * @param linkingDevice Mesh device which is linking to the sensor device
     * @return a 8 byte array having all required data for sensor linking with mesh.
     */
    private byte[] createLinkedOperationData(WiSeMeshDevice sensorDevice, WiSeMeshDevice linkingDevice,WiSeOperationData data) {

        int operationType = data.getOperationType();

        // Operation types 520, 521 and 573 use the V2 layout; every other type uses the fixed 0x14
        // layout below.
        if (operationType == 520
                || operationType == 521
                || operationType == 573) {
            return createDeviceV2Data(sensorDevice, linkingDevice, data);
        } else {

            // Layout: 0x14, slot mask or 0, 0, linking type, two zeros, then both bytes of the
            // linking device id in the order returned.
            byte[] data1 = new byte[8];
            int byteCount = 0;

            data1[byteCount++] = (byte) 0x14;

            // A slot mask is built only for operation type 46 on a shutter; slot numbers 1 to 5
            // set bits 0x01 to 0x10, so slots [1, 3] give 0x05, repeats change nothing and numbers
            // outside 1 to 5 are ignored.
            if(operationType == 46 && sensorDevice instanceof WiSeMeshShutter)
            {
                int slotValue = 0;

                ArrayList<Integer> slots = ((WiSeMeshShutter) sensorDevice).getSlots();

                if(null != slots && slots.size() > 0)
                {
                    for(int count = 0; count < slots.size();count++)
                    {
                        int slotNo = slots.get(count);

                        switch (slotNo) {
                            case 1:
                                slotValue = slotValue | 0x01;
                                break;
                            case 2:
                                slotValue = slotValue | 0x02;
                                break;
                            case 3:
                                slotValue = slotValue | 0x04;
                                break;
                            case 4:
                                slotValue = slotValue | 0x08;
                                break;
                            case 5:
                                slotValue = slotValue | 0x10;
                                break;
                        }

                        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator","SLOTS LINKED ||SLOTS LINKED ||SLOTS LINKED ||" + slotNo + ":" + slotValue);
                    }
                }
                else
                {
                    Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator","SHUTTER REMOTE LINK MAY FAIL || NO SLOTS AVAILABLE TO LINK|| NO SLOTS AVAILABLE TO LINK||");
                }


                // An empty or null slot list still sends a zero mask, after the warning log.
                data1[byteCount++] = (byte) slotValue;

            } else {
                data1[byteCount++] = (byte) 0x00;
            }

            data1[byteCount++] = 0x00;

            // Operation types 28 and 47 send linking type 2; every other type sends 1.
            int linkingType = 0x01;
            if (operationType == 28 || operationType == 47) {

                linkingType = 0x02;
            }
            //Linking type: 1= Device link , 2= Scene link
            data1[byteCount++] = (byte) linkingType;

            data1[byteCount++] = 0x00;
            data1[byteCount++] = 0x00;

            byte[] deviceIdBytes = ByteUtility.convertLongToByteArray(linkingDevice.getDeviceId(), 2);
            data1[byteCount++] = deviceIdBytes[0];
            data1[byteCount++] = deviceIdBytes[1];
            return data1;
        }
    }

    public byte[] createLinkedOperationPacketWithRetry(WiSeMeshDevice linkingDevice, WiSeMeshDevice sensorDevice, WiSeOperationData operationData, int retryCount) {

        // Stores the count plus one, which createLinkedOperationPacket reads through the field.
        this.retryCount = retryCount +1;

        return createLinkedOperationPacket(linkingDevice,sensorDevice,operationData);

    }

    /**
     * To create a config packet to send to mesh
     *
     * @param operationData operation data including operation type and
     *                      mesh device to which it is to be sent.
     * @param retryCount suitable retry count to perform % of operation
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createOperationPacketForType(WiSeOperationData operationData, int packetType, int retryCount) {
        // The explicit packetType, not the operation's own type, selects the config encoding.
        this.retryCount = retryCount +1;
        return createTypedOperationPacket(operationData, packetType);
    }

    /**
     * To create a config packet to send to mesh
     *
     * @param operationData operation data including operation type and
     *                      mesh device to which it is to be sent.
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createOperationPacketByType(WiSeOperationData operationData, int retryCount) {
        // Uses the operation's own type as the config type.
        this.retryCount = retryCount +1;
        return createTypedOperationPacket(operationData, operationData.getOperationType());
    }

    /**
     * To create a config packet to send to mesh
     *
     * @param operationData operation data including operation type and
     *                      mesh device to which it is to be sent.
     * @param type          represent respective config type like Feedback time, DIM curve etc.
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createTypedOperationPacket(WiSeOperationData operationData, int type) {

        // As in createOperationPacket, a child is reached through its parent, while
        // createConfigPacket still sees the child device in operationData.
        WiSeMeshDevice device = operationData.getDevice();

        if (device.getParentDevice() == null) {
            this.device = device;
        } else {
            this.device = device.getParentDevice();
        }

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        // createConfigPacket dispatches on the type to the 8-byte config layouts further down.
        byte[] operationData1 = createConfigPacket(operationData, type);
        for (byte b : operationData1) {
            crcPayload[byteCount++] = b;
        }

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        byte[] packet = createDevicePacket(this.device, appPacket, this.retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }

    /**
     * To create a device info packet to send to mesh
     * @param retryCount suitable retry count to perform % of operation
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createDeviceInfoPacketWithRetry(WiSeMeshDevice device,  int retryCount) {

        this.retryCount = retryCount +1;

        return createDeviceInfoPacket(device);

    }

    /**
     * To create a device info packet to send to mesh
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createDeviceInfoPacket(WiSeMeshDevice device) {

        // The given device is the target as is, with no switch to a parent.
        this.device = device ;

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        //If bridge value is 0x02 else if any other devices its value is 0x0B
        byte opCode ;
        if(WiSeDeviceType.isBridge(device.getDeviceType()))
            opCode = (byte) 0x02;
        else
            opCode = (byte) 0x0B;

        crcPayload[byteCount++] = opCode;

        // The three bytes after the code byte also depend on the bridge check: 0x00 0x78 0x03 for
        // a bridge and 0x01 0x00 0x00 otherwise; the four zero bytes after them complete the
        // 8-byte command.
        if(WiSeDeviceType.isBridge(device.getDeviceType())) {

            crcPayload[byteCount++] = (byte) 0x00;
            crcPayload[byteCount++] = (byte) 0x78;
            crcPayload[byteCount++] = (byte) 0x03;
        }
        else {
            crcPayload[byteCount++] = (byte) 0x01;
            crcPayload[byteCount++] = (byte) 0x00;
            crcPayload[byteCount++] = (byte) 0x00;

        }
        crcPayload[byteCount++] = (byte) 0x00;
        crcPayload[byteCount++] = (byte) 0x00;
        crcPayload[byteCount++] = (byte) 0x00;
        crcPayload[byteCount++] = (byte) 0x00;

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        byte[] packet = createDevicePacket(this.device, appPacket, this.retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }

    /**
     * To create a group config packet to send to mesh
     * @param linkingDevice Mesh device which is linking to the sensor device
     * @param groupType     group operation type, 3 unlinks a sub group from the parent group
     * @param parentGrp Parent group for group linking
     * @param targetGroups list of group to be linked to the parent group.
     * @param retryCount  suitable retry count to perform % of operation
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createGroupPacketWithRetry(WiSeMeshDevice linkingDevice, WiSeMeshGroup parentGrp, List<WiSeMeshGroup> targetGroups,int groupType, int retryCount,int maxGroupsLinked) {

        // The argument order differs from createGroupPacket: groupType is fourth here and second
        // there, and this wrapper reorders the arguments when delegating.
        this.retryCount = retryCount +1;

        return createGroupPacket(linkingDevice, groupType,parentGrp,targetGroups,maxGroupsLinked);

    }

    /**
     * To create a group config packet to send to mesh
     * @param linkingDevice Mesh device which is linking to the sensor device
     * @param groupType     group operation type, 3 unlinks a sub group from the parent group
     * @param parentGrp Parent group for group linking
     * @param targetGroups list of group to be linked to the parent group.
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createGroupPacket(WiSeMeshDevice linkingDevice, int groupType, WiSeMeshGroup parentGrp, List<WiSeMeshGroup> targetGroups,int maxGroupsLinked) {

        // The linking device itself is the target, with no switch to a parent.
        this.device = linkingDevice;

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        // Group type 3 writes 0x11 0x00 0x00 0x01, then the parent group id and the first target
        // group's id, two bytes each; the list must hold at least one group or get(0) throws.
        if(groupType == 3)
        {
            crcPayload[byteCount++] = (byte) 0x11;
            crcPayload[byteCount++] = (byte) 0x00;
            crcPayload[byteCount++] = (byte) 0x00;
            crcPayload[byteCount++] = (byte) 0x01;

            int parentGrpId = parentGrp.getGroupId();

            // Non-positive parent group ids are sent as 0.
            if(parentGrpId <= 0)
                parentGrpId = 0;

            byte[] parentGrpBytes = ByteUtility.convertLongToByteArray(parentGrpId, 2);
            byte[] subGrpBytes = ByteUtility.convertLongToByteArray(targetGroups.get(0).getGroupId(), 2);

            crcPayload[byteCount++] = (byte) parentGrpBytes[0];
            crcPayload[byteCount++] = (byte) parentGrpBytes[1];

            crcPayload[byteCount++] = (byte) subGrpBytes[0];
            crcPayload[byteCount++] = (byte) subGrpBytes[1];

        }
        else
        {
            // Every other group type sends the multi-group layout from createGroupLinkData,
            // copying exactly its 8 bytes.
            if (targetGroups.size() >= 0)
            {
                byte[] data1 = createGroupLinkData(targetGroups,maxGroupsLinked);
                for (int count = 0; count < 8; count++) {
                    crcPayload[byteCount++] = (byte) data1[count];
                }

            }
        }


        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        byte[] appPacket = null;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
        }

        byte[] packet = createDevicePacket(device, appPacket, this.retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }

    /**
     * To create a 8 byte app data to link multiple groups
     * @param targetGroups list of group to be linked to the parent group.
     * @return a 8 byte array having all required data to link multiple groups.
     */
    private byte[] createGroupLinkData(List<WiSeMeshGroup> targetGroups,int maxGroupsLinked) {


        // Layout: 0x24, a byte with the group mask in the high nibble and maxGroupsLinked's low
        // nibble below it, then up to four 12-bit group ids packed from the end of the array
        // backward.
        byte[] data1 = new byte[8];

        Arrays.fill(data1, (byte) 0x00);
        int byteCount = 0;

        int groupValue = 0;


        // At most four groups fit in the packet
        for (int groupCount = 0; groupCount < 4 && targetGroups.size() > 0 && groupCount < targetGroups.size(); groupCount++) {

            byte[] bytes = new byte[2];
            byte[] bytes2 = new byte[2];

            switch (groupCount) {

                case 0:

                    groupValue = groupValue | 0x01;

                    bytes = ByteUtility.convertLongToByteArray(targetGroups.get(groupCount).getGroupId(), 2);

                    data1[7] = (byte) (bytes[1]);
                    data1[6] = (byte) (bytes[0] & 0x0F);

                    break;
                case 1:

                    groupValue = groupValue | 0x02;

                    bytes = ByteUtility.convertLongToByteArray(targetGroups.get(groupCount).getGroupId(), 2);

                    data1[5] = (byte) (bytes[1]);
                    bytes2[0] = (byte) (bytes[0]);
                    // Shifting bytes[0] left by four and casting to byte keeps only its low
                    // nibble, now in the high half, so group 0's nibble already in byte 6 survives
                    // the OR; the same holds for byte 3.
                    data1[6] = (byte) (data1[6] | (bytes[0] << 4));
                    break;

                case 2:

                    groupValue = groupValue | 0x04;

                    bytes = ByteUtility.convertLongToByteArray(targetGroups.get(groupCount).getGroupId(), 2);

                    data1[4] = (byte) (bytes[1]);
                    data1[3] = (byte) (bytes[0] & 0x0F);
                    break;
                case 3:

                    groupValue = groupValue | 0x08;

                    bytes = ByteUtility.convertLongToByteArray(targetGroups.get(groupCount).getGroupId(), 2);

                    data1[2] = (byte) (bytes[1]);
                    data1[3] = (byte) (data1[3] | (bytes[0] << 4));
                    break;
            }
        }

        // Bytes 0 and 1 are written after the loop, and no group slot uses them. Example: two
        // groups with maxGroupsLinked 3 give a mask of 0x03, so byte 1 is 0x33.
        data1[byteCount++] = (byte) 0x24;

        //Operation Code
        data1[byteCount++] = (byte) ((groupValue << 4) | (byte) (maxGroupsLinked & 0x0F));

        return data1;
    }

    /**
     * To create a group link packet to send to mesh
     * @param linkingDevice Mesh device which is linking to the sensor device
     * @param grpToLink    Group to be linked to
     * @param retryCount  suitable retry count to perform % of operation
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createGroupLinkPacket(WiSeMeshDevice linkingDevice, WiSeMeshGroup grpToLink,int retryCount) {
        // Link and unlink share one builder and differ only in the mode value written to byte 3 of
        // the app data: 1 here and 2 for unlink.
        return createGroupLinkPacketWithMode(linkingDevice,grpToLink,retryCount,1);
    }

    /**
     * To create a group unlink packet to send to mesh
     * @param linkingDevice Mesh device which is linking to the sensor device
     * @param grpToUnlink    Group to be unlinked from
     * @param retryCount  suitable retry count to perform % of operation
     * @return the advertising packet having all required data to send to mesh.
     */
    public byte[] createGroupUnlinkPacket(WiSeMeshDevice linkingDevice, WiSeMeshGroup grpToUnlink,int retryCount) {
        return createGroupLinkPacketWithMode(linkingDevice,grpToUnlink,retryCount,2);
    }

    private byte[] createGroupLinkPacketWithMode(WiSeMeshDevice linkingDevice, WiSeMeshGroup groupToLink,int retryCount, int modeType) {

        // The packet goes to the parent when there is one, while the child's own id is placed in
        // the app data below.
        if (linkingDevice.getParentDevice() == null) {
            this.device = linkingDevice;
        } else {
            this.device = linkingDevice.getParentDevice();
        }
        // Stored as given, without the +1 added by the WithRetry wrappers.
        this.retryCount = retryCount;

        byte[] crcPayload = new byte[14];

        int byteCount = 0;
        byte[] headerBytes = createHeader();
        for (byte b : headerBytes) {
            crcPayload[byteCount++] = b;
        }

        // For a standalone device the entity id stays -1, which makes createLinkAppData use the
        // 0x11 0x00 form; a child device sends its own device id.
        int devId = -1;
        if(null != linkingDevice.getParentDevice())
        {
            devId = linkingDevice.getDeviceId();
        }

        int ctrlElem =0;

        // Only V2 devices provide a control element, kept to its low three bits; other devices
        // send 0.
        if(linkingDevice instanceof WiSeMeshDeviceV2) {
            ctrlElem = ((WiSeMeshDeviceV2)linkingDevice).getControlElement() & 0x07;
        }
        // The parent group is always 0 here and the group being linked or unlinked goes in the
        // child slot.
        byte[] operationData1 = createLinkAppData(0, groupToLink.getGroupId(),devId, ctrlElem, modeType);
        for (byte b : operationData1) {
            crcPayload[byteCount++] = b;
        }

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "CRC COUNTER>>" + byteCount);
        byte[] crc = CrcGenerator.calculateCrc(crcPayload);

        byte[] data = new byte[16];
        data[0] = crc[0];
        data[1] = crc[1];

        for (int i = 0; i < crcPayload.length; i++) {
            data[i + 2] = crcPayload[i];
        }

        Debugger.debugOperationPacket(data);

        // Here a failure in buildPacket returns null instead of passing a null app packet on.
        byte[] appPacket;
        try {
            appPacket = buildPacket(data);
        } catch (Exception e) {
            return null;
        }

        byte[] packet = createDevicePacket(this.device, appPacket, this.retryCount);

        Debugger.debugPacketAdvertising(packet);

        return packet;
    }

    /**
     * Group Link data creation. The type of Device Link or unlink is decided based on md
     * @param parentGroupId Parent Group Id to be updated in the app data
     * @param childGroupId Child Group Id to be updated in the app data
     * @param entityId Entity ID to be updated in the app data
     * @param mdle Model element to be updated in the app data
     * @param md The operation type identifier to differentiate between Group link and unlink
     * @return 8 byte data related to Grouplink.
     */
    public byte[] createLinkAppData(int parentGroupId,int childGroupId,int entityId,int mdle,int md) {
        // Layout: two entity bytes, the model element, the md mode, then the parent and child
        // group ids, two bytes each, 8 in all.
        byte[] data = new byte[8];

        int count = 0;
        // A negative entity id selects 0x11 0x00; otherwise 0x41 is followed by the id's low six
        // bits shifted left by one. Example: entity 70 keeps 70 & 0x3F = 6 and is sent as 0x0C, so
        // ids 64 apart encode alike.
        if(entityId < 0) {
            data[count++] = (byte) 0x11;
            data[count++] = (byte) 0x00;
        }else{
            byte entityByte = (byte) ((entityId & 0x3F) << 1);
            data[count++] = (byte) 0x41;
            data[count++] = entityByte;
        }

        // A negative model element is sent as 0; otherwise only its low three bits are kept, so 9
        // is sent as 1.
        if(mdle >= 0)
            data[count++] = (byte) (mdle & 0x07);
        else
            data[count++] = (byte) 0x00;

        data[count++] = (byte) md;

        // Non-positive parent group ids are sent as 0.
        if(parentGroupId <= 0)
            parentGroupId = 0;


        byte[] parentGrpBytes = ByteUtility.convertLongToByteArray(parentGroupId, 2);
        byte[] subGrpBytes = ByteUtility.convertLongToByteArray(childGroupId, 2);

        data[count++] = (byte) parentGrpBytes[0];
        data[count++] = (byte) parentGrpBytes[1];
        data[count++] = (byte) subGrpBytes[0];
        data[count++] = (byte) subGrpBytes[1];
        // Builds a hex dump of the 8 bytes, two digits each, for the verbose log.
        String logger = "App data for group link : ";

        for (int mcount = 0; mcount < data.length; mcount++) {
            logger = logger + " | " + String.format("%02X", (data[mcount] & 0xFF));
        }

        Logger.v("WiSe SDK : WiSeDeviceOperationPacketCreator", logger);


        return data;
    }

    /**
     * Creates the 8 byte operation data for legacy and versioned operation packets.
     * @param operationData The operation data corresponding to the received operation like on, off etc.
     * @return 8 byte operation data.
     */
    private byte[] createOperationPayload(WiSeOperationData operationData) {

        // Any version code other than legacy goes to createVersionedPayload, which returns null
        // for codes it does not know.
        if (operationData.getOperationPacketVersionCode() != WiSeOperationCommandVersions.COMMAND_LEGACY) {
            return createVersionedPayload(operationData);
        }

        byte[] data = new byte[8];
        int byteCount = 0;

        // The code byte is chosen by successive overrides, the last match winning: 0x01, or 0x03
        // with ack; 0x06 for types 16 and 93 whatever the ack; 0x15 for mixer or cooler types;
        // 0x1D for shutter types.
        int opCode = 0x01;
        if (operationData.isWithAck()) {
            opCode = 0x03;
        }

        if (operationData.getOperationType() == 16) {
            opCode = 0x06;
            if (operationData.isWithAck()) {
                opCode = 0x06;
            }
        }

        if (operationData.getOperationType() == 93) {
            opCode = 0x06;
            if (operationData.isWithAck()) {
                opCode = 0x06;
            }
        }

        boolean mixerOperation = WiSeDeviceOperationTypes.isMixerOperation(operationData.getOperationType());
        boolean shutterOperation = WiSeDeviceOperationTypes.isShutterOperation(operationData.getOperationType());
        boolean coolerOperation = WiSeDeviceOperationTypes.isCoolerOperation(operationData.getOperationType());

        if (mixerOperation || coolerOperation) {
            opCode = 0x15;
        }

        if (shutterOperation) {
            opCode = 0x1D;
        }

        // Three header bytes (code, 0, 0) plus the 5-byte operation body make the 8 bytes.
        data[byteCount++] = (byte) opCode;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        byte[] operationBytes = null;

        // Each builder serves a pair of type codes, such as 0 and 500 for off or 1 and 501 for on;
        // type 93 is handled alone.
        switch (operationData.getOperationType()) {
            case 0:
            case 500:
                operationBytes = createOffData(operationData);
                break;
            case 1:
            case 501:
                operationBytes = createOnData(operationData);
                break;
            case 14:
            case 503:
                operationBytes = createT5TubeData(operationData.getDevice());
                break;
            case 16:
            case 504:
                operationBytes = createWarmCoolData(operationData.getDevice());
                break;
            case 19:
            case 507:
                operationBytes = createRgbData(operationData.getDevice());
                break;
            case 93:
                operationBytes = createIntensityData(operationData);
                break;
            // Types without a case fall to the category checks; if a type belongs to more than one
            // category the later assignment wins, cooler over shutter over mixer, and a type in
            // none leaves the body null.
            default:
                if (mixerOperation) {
                    operationBytes = createMixerData(operationData);
                }
                if (shutterOperation) {
                    operationBytes = createShutterData(operationData);
                }
                if (coolerOperation) {
                    operationBytes = createCoolerData(operationData);
                }
                break;
        }

        // A null body leaves the last five bytes as zeros, so the payload is just the code byte
        // and zeros.
        if (operationBytes != null) {
            for (byte b : operationBytes) {
                data[byteCount++] = b;
            }
        }

        return data;
    }

    private byte[] createVersionedPayload(WiSeOperationData operationData) {
        // One version code is handled; any other returns null.
        switch (operationData.getOperationPacketVersionCode()) {
            case 20140417:
                return createVersion2Payload(operationData);
            default:
                return null;
        }
    }

    private byte[] createVersion2Payload(WiSeOperationData operationData) {
        // The listed scene types use the scene layout; every other type under this version uses
        // the generic operation header.
        switch (operationData.getOperationType()) {
            case 510:
            case 511:
            case 512:
            case 513:
            case 514:
            case 515:
            case 516:
            case 517:
            case 518:
            case 525:
            case 526:
                return createScenePayload(operationData);
            default:
                return createOperationHeaderPayload(operationData);
        }
    }

    private byte[] createScenePayload(WiSeOperationData operationData) {
        byte[] data = new byte[8];
        int byteCount = 0;

        // 0x36 for a standalone device, 0x42 for a child device.
        int opCode = 0x36;
        if (operationData.getDevice().getParentDevice() != null) {
            opCode = 0x42;
        }

        // Type 518 sets flag 0x40 in the standalone layout and bit 0 of the route byte in the
        // child layout.
        int sceneFlags = 0;
        if (operationData.getOperationType() == 518) {
            sceneFlags = sceneFlags | 0x40;
        }

        byte[] sceneIdBytes = ByteUtility.convertLongToByteArray(operationData.getScene().getSceneMeshId(), 2);
        // Only the low nibble of the scene id's first byte joins the flag, giving a 12-bit id
        // together with the second byte.
        int sceneValue = sceneFlags | sceneIdBytes[0] & 0x0F;

        data[byteCount++] = (byte) opCode;

        if (operationData.getDevice().getParentDevice() == null) {
            data[byteCount++] = (byte) sceneValue;
            data[byteCount++] = sceneIdBytes[1];
            data[byteCount++] = (byte) 0x00;
        } else {
            byte routeByte = getRouteByte(operationData.getDevice());
            if (operationData.getOperationType() == 518) {
                routeByte |= 0x01;
            }
            // The child layout repacks the scene id's first byte: bits 1 to 3 move to bits 5 to 7
            // and bit 0 moves to bit 3. Example: 0x05 gives 0x40 | 0x08 = 0x48.
            int sceneHighBits = sceneIdBytes[0] << 4 & 0xE0;
            int sceneLowBit = sceneIdBytes[0] << 3 & 0x08;
            data[byteCount++] = routeByte;
            data[byteCount++] = sceneIdBytes[1];
            data[byteCount++] = (byte) (sceneHighBits | sceneLowBit);
        }

        // Only four bytes are filled; the 8-byte array goes to the inherited two-argument
        // createOperationPacket and its result is what this method returns.
        return createOperationPacket(operationData, data);
    }

    private byte[] createOperationHeaderPayload(WiSeOperationData operationData) {
        byte[] data = new byte[8];
        int byteCount = 0;

        // Standalone layout: 0x30, or 0x31 with ack, then 0, the delay and 0. Child layout: 0x40,
        // the child id, the delay and 0, with the ack flag not used.
        int opCode = 0x30;

        if (operationData.getDevice().getParentDevice() == null) {
            if (operationData.isWithAck()) {
                opCode = 0x31;
            }

            // The delay is clamped to 0 to 255: -5 becomes 0 and 300 becomes 255.
            int delay = 0;
            if (operationData.getOperationDelay() > 0) {
                delay = operationData.getOperationDelay();
            }
            if (operationData.getOperationDelay() > 255) {
                delay = 255;
            }

            data[byteCount++] = (byte) opCode;
            data[byteCount++] = (byte) 0x00;
            data[byteCount++] = (byte) delay;
            data[byteCount++] = (byte) 0x00;
        } else {
            int childOpCode = 0x40;

            int delay = 0;
            if (operationData.getOperationDelay() > 0) {
                delay = operationData.getOperationDelay();
            }
            if (operationData.getOperationDelay() > 255) {
                delay = 255;
            }

            // The child id keeps its low six bits shifted up by one: device id 5 gives 0x0A.
            byte childId = (byte) ((operationData.getDevice().getDeviceId() & 0x3F) << 1);

            data[byteCount++] = (byte) childOpCode;
            data[byteCount++] = childId;
            data[byteCount++] = (byte) delay;
            data[byteCount++] = (byte) 0x00;
        }

        return createOperationPacket(operationData, data);
    }

    private byte[] createStatusRequestData() {
        byte[] data = new byte[8];
        int byteCount = 0;

        data[byteCount++] = (byte) 0x02;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        return data;
    }

    /**
     * Body: 0x18, rounded intensity, two zeros, warm-cool intensity; the byte casts keep only the
     * low 8 bits, so values 0 to 255 fit.
     */
    private byte[] createIntensityData(WiSeOperationData operationData) {
        byte[] data = new byte[5];
        int byteCount = 0;

        Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator",
                "Operation DATA in intensity command creation ==== > :" + operationData.getIntensity());

        data[byteCount++] = (byte) 0x18;
        data[byteCount++] = (byte) Math.round(operationData.getIntensity());
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) operationData.getWarmCoolIntensity();

        return data;
    }

    /**
     * Prefixes 0x01 and copies the first seven input bytes; a shorter input throws
     * ArrayIndexOutOfBoundsException and extra bytes are ignored.
     */
    private byte[] createWrappedData(byte[] operationData) {
        int byteCount = 0;
        byte[] data = new byte[8];

        data[byteCount++] = (byte) 0x01;
        data[byteCount++] = operationData[0];
        data[byteCount++] = operationData[1];
        data[byteCount++] = operationData[2];
        data[byteCount++] = operationData[3];
        data[byteCount++] = operationData[4];
        data[byteCount++] = operationData[5];
        data[byteCount++] = operationData[6];

        return data;
    }

    /**
     * The type checks read this.device, which createOperationPacket set to the parent when there
     * is one, while the values come from the operation's own device; for a child, the parent's
     * class picks the encoding.
     */
    private byte[] createOnData(WiSeOperationData operationData) {
        byte[] data = new byte[5];
        int byteCount = 0;

        if (this.device instanceof WiSeMeshT5Tube) {
            return createT5TubeData(operationData.getDevice());
        }

        if (this.device instanceof WiseMeshTwoToneBulb) {
            return createWarmCoolData(operationData.getDevice());
        }

        // Osram lights send 0x18, intensity, two zeros and warm-cool, the same shape as
        // createIntensityData.
        if (this.device instanceof WiSeMeshOsramLight) {
            data[byteCount++] = (byte) 0x18;

            byte intensity = (byte) operationData.getIntensity();
            byte warmCool = (byte) operationData.getWarmCoolIntensity();

            Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator", "ON COMMAND>>>>" + intensity);

            data[byteCount++] = (byte) Math.round(intensity);
            data[byteCount++] = (byte) 0x00;
            data[byteCount++] = (byte) 0x00;
            data[byteCount++] = (byte) Math.round(warmCool);
        } else if (this.device instanceof WiSeGenericPWMDevice) {
            // PWM devices use createPwmData, which returns null when the operation's own device is
            // not a PWM device; createOperationPayload then sends a zero body.
            data = createPwmData(operationData.getDevice());
        } else {
            // Any other device gets a plain on: 0x10 and four zeros.
            data[byteCount++] = (byte) 0x10;
            data[byteCount++] = (byte) 0x00;
            data[byteCount++] = (byte) 0x00;
            data[byteCount++] = (byte) 0x00;
            data[byteCount++] = (byte) 0x00;
        }

        return data;
    }

    private byte[] createPwmData(WiSeMeshDevice device) {
        if (device != null && device != null && device instanceof WiSeGenericPWMDevice) {
            byte[] data = new byte[5];
            int byteCount = 0;

            WiSeGenericPWMDevice pwmDevice = (WiSeGenericPWMDevice) device;

            // The code byte 0x10 gets one bit per channel that has a value of 0 or more: 0x08 for
            // channel 1 down to 0x01 for channel 4. A negative channel is sent as 0 with its bit
            // clear. Example: pwm1 50, pwm3 20, others -1 give 0x1A, 50, 0, 20, 0.
            int opCode = 0x10;
            int pwm1 = 0;
            int pwm2 = 0;
            int pwm3 = 0;
            int pwm4 = 0;

            if (pwmDevice.getPwm1() >= 0) {
                pwm1 = pwmDevice.getPwm1();
                opCode = opCode | 0x08;
            }

            if (pwmDevice.getPwm2() >= 0) {
                pwm2 = pwmDevice.getPwm2();
                opCode = opCode | 0x04;
            }

            if (pwmDevice.getPwm3() >= 0) {
                pwm3 = pwmDevice.getPwm3();
                opCode = opCode | 0x02;
            }

            if (pwmDevice.getPwm4() >= 0) {
                pwm4 = pwmDevice.getPwm4();
                opCode = opCode | 0x01;
            }

            Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator",
                    "WiSeGenericPWMDevice ON pwm1>>>>" + pwm1 + " pwm2>>>>>" + pwm2 + " pwm3>>>>" + pwm3 + " pwm4>>>>>" + pwm4);

            data[byteCount++] = (byte) opCode;
            data[byteCount++] = (byte) Math.round(pwm1);
            data[byteCount++] = (byte) Math.round(pwm2);
            data[byteCount++] = (byte) Math.round(pwm3);
            data[byteCount++] = (byte) Math.round(pwm4);

            return data;
        }
        return null;
    }

    private byte[] createOffData(WiSeOperationData operationData) {
        // Off sends five zero bytes, so the legacy payload is just the code byte and zeros.
        byte[] data = new byte[5];
        int byteCount = 0;

        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        return data;
    }

    protected byte[] createT5TubeData(WiSeMeshDevice device) {
        // Returns null for a null or non-T5 device, which createOperationPayload treats as a zero
        // body.
        if (device != null && device instanceof WiSeMeshT5Tube) {
            byte[] data = new byte[5];
            int byteCount = 0;

            Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator",
                    "Operation DATA in intensity command creation ==== > :" + ((WiSeMeshT5Tube) device).getIntensity());

            data[byteCount++] = (byte) 0x18;
            data[byteCount++] = (byte) Math.round(((WiSeMeshT5Tube) device).getIntensity());
            data[byteCount++] = (byte) 0x00;
            data[byteCount++] = (byte) 0x00;
            data[byteCount++] = (byte) 0x00;

            return data;
        }
        return null;
    }

    protected byte[] createWarmCoolData(WiSeMeshDevice device) {
        byte[] data = new byte[5];
        int byteCount = 0;

        // PWM devices defer to createPwmData; two-tone bulbs and RGBW LEDs get 0x16, 0, cool,
        // warm, 0; any other device gets five zeros.
        if (device instanceof WiSeGenericPWMDevice) {
            data = createPwmData(device);
        } else if (device != null && device instanceof WiseMeshTwoToneBulb || device instanceof WiSeMeshRGBWLed) {
            data[byteCount++] = (byte) 0x16;
            data[byteCount++] = (byte) 0x00;

            int warmCool = 0;
            if (device instanceof WiseMeshTwoToneBulb) {
                warmCool = ((WiseMeshTwoToneBulb) device).getWarmCoolIntensity();
            } else if (device instanceof WiSeMeshRGBWLed) {
                warmCool = ((WiSeMeshRGBWLed) device).getWarmCool();
            }

            // Warm and cool split 255 between them and both scale by intensity taken as a percent.
            // Example: warmCool 200 and intensity 50 give warm 100 and cool 55 × 0.5 = 27 after
            // truncation; cool is written before warm.
            int coolWarm = 255 - warmCool;

            int intensity = 0;
            if (device instanceof WiseMeshTwoToneBulb) {
                intensity = ((WiseMeshTwoToneBulb) device).getIntensity();
            } else if (device instanceof WiSeMeshRGBWLed) {
                intensity = ((WiSeMeshRGBWLed) device).getIntensity();
            }

            float intensityFactor = intensity / 100.0F;
            int warmValue = (int) (warmCool * intensityFactor);
            int coolValue = (int) (coolWarm * intensityFactor);

            Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator",
                    "Warm Cool>>>" + warmCool + ":" + coolWarm + ":" + intensity + ":" + intensityFactor + ":" + warmValue + ":" + coolValue);

            data[byteCount++] = (byte) Math.round(coolValue);
            data[byteCount++] = (byte) Math.round(warmValue);
            data[byteCount++] = (byte) 0x00;
        }

        return data;
    }

    protected byte[] createRgbData(WiSeMeshDevice device) {
        byte[] data = new byte[5];
        int byteCount = 0;

        data[byteCount++] = (byte) 0x17;
        data[byteCount++] = (byte) 0x00;

        // Non-RGB devices still get 0x17 0x00 followed by three zero colour bytes.
        if (device instanceof WiSeMeshRGB) {
            WiSeMeshRGB rgb = (WiSeMeshRGB) device;

            Logger.i("WiSe SDK : WiSeDeviceOperationPacketCreator",
                    "RGB>>> BLUE:" + rgb.getBlue() + " :GREEN>>>:" + rgb.getGreen() + " :RED>>>:" + rgb.getRed());

            data[byteCount++] = (byte) Math.round(rgb.getRed());
            data[byteCount++] = (byte) Math.round(rgb.getGreen());
            data[byteCount++] = (byte) Math.round(rgb.getBlue());
        }

        return data;
    }

    protected byte[] createMixerData(WiSeOperationData operationData) {
        byte[] data = new byte[5];
        int byteCount = 0;

        // Four zeros, then a code: types 48 to 52 map to 0x11 to 0x15 in order, and any other type
        // keeps 0x11.
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        int operationType = operationData.getOperationType();
        int mixerCode = 0x11;

        switch (operationType) {
            case 48:
                mixerCode = 0x11;
                break;
            case 49:
                mixerCode = 0x12;
                break;
            case 50:
                mixerCode = 0x13;
                break;
            case 51:
                mixerCode = 0x14;
                break;
            case 52:
                mixerCode = 0x15;
                break;
        }

        data[byteCount++] = (byte) mixerCode;

        return data;
    }

    protected byte[] createCoolerData(WiSeOperationData operationData) {
        byte[] data = new byte[5];
        int byteCount = 0;

        // Four zeros, then a code from the table below; unlisted types keep 0x11. The mapping is
        // not in type order, for example 54 gives 0x14 and 56 gives 0x12.
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        int operationType = operationData.getOperationType();
        int coolerCode = 0x11;

        switch (operationType) {
            case 53:
                coolerCode = 0x11;
                break;
            case 54:
                coolerCode = 0x14;
                break;
            case 55:
                coolerCode = 0x13;
                break;
            case 56:
                coolerCode = 0x12;
                break;
            case 57:
                coolerCode = 0x16;
                break;
            case 58:
                coolerCode = 0x18;
                break;
            case 59:
                coolerCode = 0x17;
                break;
            case 60:
                coolerCode = 0x15;
                break;
        }

        data[byteCount++] = (byte) coolerCode;

        return data;
    }

    private byte[] createShutterData(WiSeOperationData operationData) {
        byte[] data = new byte[5];
        int byteCount = 0;

        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        int operationType = operationData.getOperationType();
        // Unlisted types send code 0.
        int shutterCode = 0;

        switch (operationType) {
            case 38:
                shutterCode = 3;
                break;
            case 39:
                shutterCode = 4;
                break;
            case 40:
                shutterCode = 5;
                break;
            case 41:
                shutterCode = 1;
                break;
            case 42:
                shutterCode = 2;
                break;
            case 43:
                shutterCode = 6;
                break;
            case 44:
                shutterCode = 7;
                break;
            case 45:
                shutterCode = 8;
                break;
        }

        data[byteCount++] = (byte) shutterCode;

        return data;
    }

    /**
     * Generic operation data creation.
     * @param operationData The operation data corresponding to the received operation like online off etc.
     * @param type The type of the operation for which the data has to be constructed.
     * @return 8 byte config data.
     */
    public byte[] createConfigPacket(WiSeOperationData operationData, int type) {

        WiSeMeshDevice device = operationData.getDevice();
        int config_code;

        // Picks the config code byte: 0x16 for types 6 and 77, 0x0B for 111, 113, 121, 547 and
        // 571, 0x45 for 553 and 556, 0xFF for 613, and 0x15 for the rest. Only the branches below
        // that read config_code use it.
        switch (type) {
            case 6:
            case 77: {
                config_code = 0x16;
            }
            break;

            case 111:
            case 113:
            case 121:
            case 547:
            case 571: {
                config_code = 0x0B;
            }
            break;

            case 553:
            case 556: {
                config_code = 0x45;
            }
            break;

            case 613: {
                config_code = 0xFF;
            }
            break;

            default:
                config_code = 0x15;
                break;
        }

        int byteCount = 0;

        // Starts as 8 zero bytes, so any branch that writes nothing sends zeros.
        byte[] operationData1 = new byte[8];

        switch (type) {
            case 522:
                // A child device gets the 0x44 child layout; a standalone device goes through
                // fillOperationData with 0x15 fixed as its code byte.
                if (device.getParentDevice() != null) {
                    operationData1 = createChildConfigData(device, 522);
                    break;
                }
                fillOperationData(operationData, operationData1, 0x15, byteCount, type);
                break;

            case 530: {
                // The device supplies both the current and the new security code.
                byte[] securityBytes = createSecurityCodeData(device.getCurrentSecurityCode(), device.getNewSecurityCode());
                for (int count = 0; count < securityBytes.length; count++) {
                    operationData1[byteCount++] = securityBytes[count];
                }
            }
            break;

            case 532: {
                byte[] sensorBytes = createSensorConfigData(device.getConfigurationSettings());
                for (int count = 0; count < sensorBytes.length; count++) {
                    operationData1[byteCount++] = sensorBytes[count];
                }
            }
            break;

            case 535: {
                // Three outcomes: a child whose parent has settings gets the child PIR trigger
                // layout; a child whose parent has none gets eight zeros; a standalone device gets
                // createPirTriggerData when it has settings and zeros otherwise.
                byte[] pirBytes = new byte[8];
                if (device.getParentDevice() != null) {
                    if (device.getParentDevice().getConfigurationSettings() != null) {
                        operationData1 = createChildConfigData(device, 535);
                        break;
                    }
                    for (int count = 0; count < pirBytes.length; count++) {
                        operationData1[byteCount++] = pirBytes[count];
                    }
                    break;
                }
                if (device != null && device.getConfigurationSettings() != null) {
                    pirBytes = createPirTriggerData(device.getConfigurationSettings());
                }
                for (int count = 0; count < pirBytes.length; count++) {
                    operationData1[byteCount++] = pirBytes[count];
                }
            }
            break;

            case 536: {
                // Same decision tree as type 535, with the PIR level layouts instead.
                byte[] pirBytes = new byte[8];
                if (device.getParentDevice() != null) {
                    if (device.getParentDevice().getConfigurationSettings() != null) {
                        operationData1 = createChildConfigData(device, 536);
                        break;
                    }
                    for (int count = 0; count < pirBytes.length; count++) {
                        operationData1[byteCount++] = pirBytes[count];
                    }
                    break;
                }
                if (device != null && device.getConfigurationSettings() != null) {
                    pirBytes = createPirLevelData(device.getConfigurationSettings().getPirTriggerSettings());
                }
                for (int count = 0; count < pirBytes.length; count++) {
                    operationData1[byteCount++] = pirBytes[count];
                }
            }
            break;

            // These types always use the child layout; 542 and 543 end up as the 0x0B child index
            // command.
            case 542:
            case 543:
            case 551:
            case 552:
                operationData1 = createChildConfigData(device, type);
                break;

            case 548:
                // A standalone V2 device with settings gets the lock time layout; any other
                // standalone device gets eight zeros; a child gets the child lock time layout.
                if (device.getParentDevice() == null) {
                    if (device instanceof WiSeMeshDeviceV2 && device.getConfigurationSettings() != null) {
                        return createLockTimeData(device.getConfigurationSettings());
                    }
                    return operationData1;
                }
                operationData1 = createChildConfigData(device, 548);
                break;

            case 549:
            case 550:
                // Layout: the config code (0x15 here), a flag byte, four zeros, the ambient
                // intensity or 0, then 0x2D. Type 550 sets flag 0x40; type 549 sets 0x10 only when
                // the ambient intensity is 0 or more. Both read the device's settings without a
                // null check, so they must be present.
                operationData1[byteCount++] = (byte) config_code;
                if (type == 550) {
                    operationData1[byteCount++] = (byte) 0x40;
                } else {
                    int ambientFlag = 0;
                    if (device.getConfigurationSettings().getAmbientIntensity() >= 0) {
                        ambientFlag = 0x10;
                    }
                    operationData1[byteCount++] = (byte) ambientFlag;
                }
                operationData1[byteCount++] = (byte) 0x00;
                operationData1[byteCount++] = (byte) 0x00;
                operationData1[byteCount++] = (byte) 0x00;
                operationData1[byteCount++] = (byte) 0x00;
                if (device.getConfigurationSettings().getAmbientIntensity() >= 0) {
                    operationData1[byteCount++] = (byte) device.getConfigurationSettings().getAmbientIntensity();
                } else {
                    operationData1[byteCount++] = (byte) 0x00;
                }
                operationData1[byteCount++] = (byte) 0x2D;
                break;

            case 553:
            case 556: {
                // 0x45, the route byte, 0x02, then 0x80 for type 556 or 0 for 553, padded with
                // zeros.
                operationData1[byteCount++] = (byte) config_code;
                operationData1[byteCount++] = getRouteByte(device);
                operationData1[byteCount++] = (byte) 0x02;
                int mode = 0;
                if (type == 556) {
                    mode = 0x80;
                }
                operationData1[byteCount++] = (byte) mode;
                operationData1[byteCount++] = (byte) 0x00;
                operationData1[byteCount++] = (byte) 0x00;
                operationData1[byteCount++] = (byte) 0x00;
                operationData1[byteCount++] = (byte) 0x00;
            }
            break;

            case 554:
            case 555:
                if (device.getConfigurationSettings() != null) {
                    // Writes the config type back into operationData, so the caller's object
                    // carries 554 or 555 as its operation type after this call.
                    operationData.setOperationType(type);
                    operationData1 = createDeviceOperationData(operationData, type);
                }
                break;

            case 559:
                // Without behaviour settings, createBehaviourData(null) returns eight zeros.
                if (operationData != null && operationData.getDevice() != null && operationData.getDevice().getConfigurationSettings() != null
                        && operationData.getDevice().getConfigurationSettings().getBehaviourSettings() != null) {
                    return createBehaviourData(operationData.getDevice().getConfigurationSettings().getBehaviourSettings());
                }
                return createBehaviourData(null);

            case 570: {
                byte[] uwbBytes = createUwbModeData(device.getConfigurationSettings());
                for (int count = 0; count < uwbBytes.length; count++) {
                    operationData1[byteCount++] = uwbBytes[count];
                }
            }
            break;

            case 571: {
                // config_code is 0x0B for type 571, so this sends 0x0B, 0x06, five zeros and 0x01.
                byte[] switchBytes = createSwitchCommandData(config_code, type);
                for (int count = 0; count < switchBytes.length; count++) {
                    operationData1[byteCount++] = switchBytes[count];
                }
            }
            break;

            case 573:
                // Returns straight away, bypassing the operationData1 buffer.
                return createSensorGroupLinkData(operationData);

            case 575:
                return createDayLightData(device, type);

            case 576:
            case 578: {
                byte[] fadeBytes = new byte[8];
                if (device != null && device.getConfigurationSettings() != null) {
                    fadeBytes = createFadeData(device.getConfigurationSettings(), type);
                }
                for (int count = 0; count < fadeBytes.length; count++) {
                    operationData1[byteCount++] = fadeBytes[count];
                }
            }
            break;

            default:
                // Every other type goes through the generic fill, which ends with an opcode from
                // getOpcode.
                fillOperationData(operationData, operationData1, config_code, byteCount, type);
                break;
        }

        return operationData1;

    }

    private byte[] createSwitchCommandData(int configCode, int type) {
        // The last byte is 0x01 for type 571 and 0 for any other type.
        return new byte[]{(byte) configCode,
                (byte) 0x06,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) (type == 571 ? 0x01 : 0x00)};
    }

    private byte[] createDayLightData(WiSeMeshDevice device, int type) {
        // Layout: 0x15, a flag, three zeros, minimum, maximum, 0x2E. The flag is 0x40 when a
        // minimum is set (above -1), else 0x20 when only a maximum is set, else 0; both values are
        // written either way, so -1 goes out as 0xFF. Null device or settings give eight zeros.
        byte[] data = new byte[8];

        if (device != null && device.getConfigurationSettings() != null) {
            int count = 0;

            data[count++] = (byte) 0x15;

            if (device.getConfigurationSettings().getDayLightMin() > -1) {
                data[count++] = (byte) 0x40; //Min
            } else if (device.getConfigurationSettings().getDayLightMax() > -1) {
                data[count++] = (byte) 0x20; //Max
            } else {
                data[count++] = (byte) 0x00;
            }

            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) device.getConfigurationSettings().getDayLightMin();
            data[count++] = (byte) device.getConfigurationSettings().getDayLightMax();
            data[count++] = (byte) 0x2E;

            return data;
        }

        return data;
    }

    private byte[] createSensorGroupLinkData(WiSeOperationData operationData) {
        // Needs a V2 device, a sensor and a group, else eight zeros. Layout: 0x15, flag plus
        // sensor-element nibble, the element's second byte, the group's sensor disable time, the
        // group id's second byte, a byte pairing the group id's and sensor id's nibbles, the
        // sensor id's second byte, 0x3E.
        byte[] data = new byte[8];

        if (operationData == null) {
            return data;
        }

        WiSeMeshDevice device = operationData.getDevice();
        WiSeMeshGroup meshGroup = operationData.getMeshGroup();
        WiSeMeshSensor sensor = operationData.getSensor();

        if (device instanceof WiSeMeshDeviceV2 && sensor != null && meshGroup != null && device != null) {
            WiSeMeshDeviceV2 deviceV2 = (WiSeMeshDeviceV2) device;

            int count = 0;

            data[count++] = (byte) 0x15;

            int sensorLinkEnableStatus = meshGroup.getSensorLinkEnableStatus();
            int linkFlag = 0;
            // Flag 0x10 marks the group's sensor link as disabled; any other status leaves it
            // clear.
            if (sensorLinkEnableStatus == WiSeMeshGroup.SENSOR_LINK_STATUS_DISABLED) {
                linkFlag = 0x10;
            }

            byte[] sensorElemBytes = ByteUtility.convertLongToByteArray(deviceV2.getSensorElement(), 2);
            byte linkValue = (byte) (linkFlag | sensorElemBytes[0] & 0x0F);

            data[count++] = (byte) linkValue;
            data[count++] = sensorElemBytes[1];
            data[count++] = (byte) meshGroup.getSensorDisableTime();

            byte[] groupIdBytes = ByteUtility.convertLongToByteArray(meshGroup.getGroupId(), 2);
            byte[] sensorIdBytes = ByteUtility.convertLongToByteArray(sensor.getDeviceId(), 2);

            data[count++] = groupIdBytes[1];
            // High nibble from the group id's first byte, low nibble from the sensor id's first
            // byte: 0x01 and 0x02 give 0x12.
            data[count++] = (byte) ((groupIdBytes[0] & 0x0F) << 4 | sensorIdBytes[0] & 0x0F);
            data[count++] = sensorIdBytes[1];
            data[count++] = (byte) 0x3E;

            return data;
        }

        return data;
    }

    private byte[] createChildConfigData(WiSeMeshDevice device, int type) {
        // Child layout: 0x44 and the route byte, then a six-byte body from the matching fill
        // helper written from byte 2. Types 542 and 543 replace all of it with the child index
        // command, and unlisted types keep the two-byte prefix followed by zeros.
        byte[] data = new byte[8];
        int byteCount = 0;

        data[byteCount++] = (byte) 0x44;
        data[byteCount++] = getRouteByte(device);

        switch (type) {
            case 522:
                data = fillChildDimData(device, data, byteCount);
                break;
            case 535:
                data = fillChildPirTriggerData(device, data, byteCount);
                break;
            case 536:
                data = fillChildPirLevelData(device, data, byteCount);
                break;
            case 542:
            case 543:
                return createChildIndexData(device, type);
            case 548:
                data = fillChildLockTimeData(device, data, byteCount);
                break;
            case 551:
            case 552:
                data = fillChildModeData(type, data, byteCount);
                break;
        }

        return data;
    }

    private byte[] createChildIndexData(WiSeMeshDevice device, int type) {
        // Layout: 0x0B, then 0x0C for 542 or 0x0D for 543, the child address index's low six bits,
        // and five zeros. Missing settings send index 0, and index 70 would go out as 6.
        byte[] data = new byte[8];
        int byteCount = 0;

        data[byteCount++] = (byte) 0x0B;

        int command = 0;
        switch (type) {
            case 542:
                command = 0x0C;
                break;
            case 543:
                command = 0x0D;
                break;
        }

        data[byteCount++] = (byte) command;

        WiSeDeviceConfigurationSettings configurationSettings = device.getConfigurationSettings();
        int childIndex = configurationSettings != null ? configurationSettings.getChildDeviceAddressIndex() : 0;

        Logger.d("WiSe SDK : WiSeDeviceOperationPacketCreator", "SDK CHILD INDEX :" + childIndex);

        data[byteCount++] = (byte) (childIndex & 0x3F);
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        return data;
    }

    private byte[] fillChildModeData(int type, byte[] data, int byteCount) {
        int flags = 0;
        int value = 0;

        // Body: 0x02, then flags 0x08 and value 1 for type 552, or 0 and 0 for 551, then three
        // zeros.
        data[byteCount++] = (byte) 0x02;

        if (type == 552) {
            flags = flags | 0x08;
            value = 1;
        }

        data[byteCount++] = (byte) flags;
        data[byteCount++] = (byte) value;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        return data;
    }

    private byte[] fillChildPirLevelData(WiSeMeshDevice device, byte[] data, int byteCount) {
        // Body: 0x05, 0, the trigger level, three zeros; a non-V2 device sends level 0.
        data[byteCount++] = (byte) 0x05;

        int pirTriggerLevel = 0;
        if (device instanceof WiSeMeshDeviceV2) {
            pirTriggerLevel = ((WiSeMeshDeviceV2) device).getConfigurationSettings().getPirTriggerSettings().getPirTriggerLevel();
        }

        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) pirTriggerLevel;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        return data;
    }

    private byte[] fillChildPirTriggerData(WiSeMeshDevice device, byte[] data, int byteCount) {
        // Body: 0x03, flags, on intensity, trigger level, off intensity, turn-off time. Flags:
        // 0x08 on intensity 0 to 100, 0x04 level 0 or more, 0x02 off intensity 0 to 100, 0x01
        // turn-off time 1 to 254; these bit positions differ from createPirTriggerData's. A non-V2
        // device leaves every value 0, which gives flags 0x0E.
        int feedbackType = 0;

        data[byteCount++] = (byte) 0x03;

        int pirOnIntensity = 0;
        int pirTriggerLevel = 0;
        int pirOffIntensity = 0;
        int pirTurnOffTime = 0;

        if (device instanceof WiSeMeshDeviceV2) {
            WiSeMeshDeviceV2 deviceV2 = (WiSeMeshDeviceV2) device;
            pirOnIntensity = deviceV2.getConfigurationSettings().getPirTriggerOnIntensity();
            pirTriggerLevel = deviceV2.getConfigurationSettings().getPirTriggerSettings().getPirTriggerLevel();
            pirOffIntensity = deviceV2.getConfigurationSettings().getPirTriggerSettings().getPirOffIntensity();
            pirTurnOffTime = deviceV2.getConfigurationSettings().getPirTriggerSettings().getPirTurnOffTime();
        }

        if (pirOnIntensity >= 0 && pirOnIntensity <= 100) {
            feedbackType = feedbackType | 0x08;
        }

        if (pirTriggerLevel >= 0) {
            feedbackType = feedbackType | 0x04;
        }

        if (pirOffIntensity >= 0 && pirOffIntensity <= 100) {
            feedbackType = feedbackType | 0x02;
        }

        if (pirTurnOffTime > 0 && pirTurnOffTime <= 254) {
            feedbackType = feedbackType | 0x01;
        }

        data[byteCount++] = (byte) feedbackType;
        data[byteCount++] = (byte) pirOnIntensity;
        data[byteCount++] = (byte) pirTriggerLevel;
        data[byteCount++] = (byte) pirOffIntensity;
        data[byteCount++] = (byte) pirTurnOffTime;

        return data;
    }

    private byte[] fillChildLockTimeData(WiSeMeshDevice device, byte[] data, int byteCount) {
        // Body: 0x04, flags, LDR lock time, PIR lock time, two zeros. Flags 0x08 and 0x04 mark LDR
        // and PIR times of 0 or more; a non-V2 device sends both as 0 with flags 0x0C.
        int lockValue = 0;

        data[byteCount++] = (byte) 0x04;

        int ldrLockTime = 0;
        int pirLockTime = 0;

        if (device instanceof WiSeMeshDeviceV2) {
            WiSeMeshDeviceV2 deviceV2 = (WiSeMeshDeviceV2) device;
            ldrLockTime = deviceV2.getConfigurationSettings().getLdrLockTime();
            pirLockTime = deviceV2.getConfigurationSettings().getPirLockTime();
        }

        if (ldrLockTime >= 0) {
            lockValue = lockValue | 0x08;
        }

        if (pirLockTime >= 0) {
            lockValue = lockValue | 0x04;
        }

        data[byteCount++] = (byte) lockValue;
        data[byteCount++] = (byte) ldrLockTime;
        data[byteCount++] = (byte) pirLockTime;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        return data;
    }

    private byte[] fillChildDimData(WiSeMeshDevice device, byte[] data, int byteCount) {
        // Body: 0x01, flags, min, max, packed fade byte, dim curve. Flags: 0x08 min above 0, 0x04
        // max above 0, 0x02 fade time or rate 0 or more, 0x01 curve 0 or more; a non-V2 device
        // sends all zeros with flags 0x03.
        int feedbackType = 0;

        data[byteCount++] = (byte) 0x01;

        int maxIntensity = 0;
        int minIntensity = 0;
        int dimCurve = 0;
        int fadeTime = 0;
        int fadeRate = 0;

        if (device instanceof WiSeMeshDeviceV2) {
            WiSeMeshDeviceV2 deviceV2 = (WiSeMeshDeviceV2) device;
            maxIntensity = deviceV2.getMaxIntensity();
            minIntensity = deviceV2.getMinIntensity();
            fadeTime = deviceV2.getFadeTime();
            fadeRate = deviceV2.getFadeRate();
            dimCurve = deviceV2.getConfigurationSettings().getDimCurve();
        }

        if (minIntensity > 0) {
            feedbackType = feedbackType | 0x08;
        }

        if (maxIntensity > 0) {
            feedbackType = feedbackType | 0x04;
        }

        if (fadeTime >= 0 || fadeRate >= 0) {
            feedbackType = feedbackType | 0x02;
        }

        if (dimCurve >= 0) {
            feedbackType = feedbackType | 0x01;
        }

        data[byteCount++] = (byte) feedbackType;
        data[byteCount++] = (byte) minIntensity;
        data[byteCount++] = (byte) maxIntensity;
        // Fade time fills the high nibble and fade rate the low one, each cut to four bits: time 3
        // and rate 7 give 0x37, and time 18 encodes like 2.
        data[byteCount++] = (byte) ((fadeTime & 0x0F) << 4 | (byte) (fadeRate & 0x0F));
        data[byteCount++] = (byte) dimCurve;

        return data;
    }

    /**
     * Filling the data bytes for respective configurations.
     * @param operationData The operation data corresponding to the received operation like online off etc.
     * @param operationData1 real byte dataset to be entered.
     * @param config_code config code written in the first byte.
     * @param byteCount byte position for which the respective filling is done.
     * @param confType configuration type .
     */
    private void fillOperationData(WiSeOperationData operationData, byte[] operationData1,
                                   int config_code, int byteCount, int confType) {

        // Fills all 8 bytes from byteCount, which every caller shown passes as 0: code byte, a
        // sub-command byte, a parameter byte, four value bytes, then the opcode from getOpcode in
        // byte 7.
        WiSeMeshDevice device = operationData.getDevice();

        // Type 574 replaces the given config code with 0x0B.
        if (confType == 574)
            operationData1[byteCount++] = (byte) (0x0B);
        else
            operationData1[byteCount++] = (byte) (config_code);

        // Sub-command byte per type; type 111 sends 0x01 for a standalone device and 0x0E for a
        // child or a null device.
        switch (confType) {
            case 95:
                operationData1[byteCount++] = (byte) 0x22;
                break;
            case 96:
                operationData1[byteCount++] = (byte) 0x23;
                break;
            case 111:
                if (null != device && null == device.getParentDevice()) {
                    operationData1[byteCount++] = (byte) 0x01;
                    break;
                }
                operationData1[byteCount++] = (byte) 0x0E;
                break;
            case 113:
                operationData1[byteCount++] = (byte) 0x0F;
                break;
            case 121:
                operationData1[byteCount++] = (byte) 0x02;
                break;
            case 547:
                operationData1[byteCount++] = (byte) 0x03;
                break;
            case 565:
                operationData1[byteCount++] = (byte) 0x07;
                break;
            case 574:
                operationData1[byteCount++] = (byte) 0x12;
                break;
            default:
                operationData1[byteCount++] = (byte) 0x00;
                break;
        }

        // Parameter byte: the error-check sequence number for 547 when present, else 0; 0x03 for
        // 574; 0 for every other type. Only the low 8 bits of the sequence number are kept.
        switch (confType) {
            case 547: {
                WiSeOperationData.WiSePacketErrorCheckParams packetErrorCheckParams = operationData.getPacketErrorCheckParams();
                if (packetErrorCheckParams != null) {
                    operationData1[byteCount++] = (byte) packetErrorCheckParams.sequenceNo;
                    break;
                }
                operationData1[byteCount++] = (byte) 0x00;
            }
            break;
            case 574:
                operationData1[byteCount++] = (byte) 0x03;
                break;
            default:
                operationData1[byteCount++] = (byte) 0x00;
                break;
        }

        // A wind sensor, judged by its device type, sends its intensity as four bytes in place of
        // every per-type value; the device object must then be a WiSeMeshWindSensor for the cast
        // to succeed.
        if (device != null && WiSeDeviceType.isWindSensorDevice(device.getDeviceType())) {

            byte[] intensityBytes = ByteUtility.convertLongToByteArray(((WiSeMeshWindSensor) device).getIntensity(), 4);
            operationData1[byteCount++] = (byte) intensityBytes[0];
            operationData1[byteCount++] = (byte) intensityBytes[1];
            operationData1[byteCount++] = (byte) intensityBytes[2];
            operationData1[byteCount++] = (byte) intensityBytes[3];
        } else {
            switch (confType) {
                case 546:
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x01);
                    operationData1[byteCount++] = (byte) (0x01);
                    break;
                case 547:
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    break;
                case 557:
                case 558:
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (confType == 558 ? 0x00 : 0x01);
                    break;
                case 560:
                case 561:
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (confType == 560 ? 0x00 : 0x01);
                    break;
                case 574:
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    operationData1[byteCount++] = (byte) (0x00);
                    break;
                default:
                    // Type 120 on an operatable device sends three zeros and the PIR off time.
                    if (device instanceof WiSeMeshOperatableDevice && confType == 120) {

                        WiSeMeshOperatableDevice operatableDevice = (WiSeMeshOperatableDevice) device;

                        operationData1[byteCount++] = (byte) (0x00);
                        operationData1[byteCount++] = (byte) (0x00);
                        operationData1[byteCount++] = (byte) (0x00);
                        operationData1[byteCount++] = (byte) (operatableDevice.getPirOffTime());
                        break;
                    }

                    // V2 devices send a zero first, then three bytes chosen by type.
                    if (device instanceof WiSeMeshDeviceV2) {

                        WiSeMeshDeviceV2 v2Device = (WiSeMeshDeviceV2) device;

                        int maxIntensity = v2Device.getMaxIntensity();
                        int minIntensity = v2Device.getMinIntensity();
                        int fadeTime = v2Device.getFadeTime();

                        operationData1[byteCount++] = (byte) (0x00);

                        switch (confType) {
                            case 304:
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (device.getFeedBackTime());
                                break;
                            // Starts with three zeros, then sets each of fade time, max and min
                            // intensity that is above 0 into its slot with bit 7 set and its low
                            // seven bits kept. Example: fade 5 gives 0x85, max 100 gives 0xE4, and
                            // min 0 leaves 0.
                            case 522:
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                if (fadeTime > 0) {
                                    operationData1[byteCount - 3] = (byte) ((fadeTime & 0x7F) | 0x80);
                                }

                                if (maxIntensity > 0) {
                                    operationData1[byteCount - 2] = (byte) ((maxIntensity & 0x7F) | 0x80);
                                }

                                if (minIntensity > 0) {
                                    operationData1[byteCount - 1] = (byte) ((minIntensity & 0x7F) | 0x80);
                                }
                                break;
                            case 565:
                                if (device instanceof WiSeMicroSensor) {
                                    WiSeMicroSensor sensor = (WiSeMicroSensor) device;
                                    operationData1[byteCount++] = (byte) sensor.getPirAdvInterval();
                                    operationData1[byteCount++] = (byte) sensor.getLdrAdvInterval();
                                    operationData1[byteCount++] = (byte) sensor.getTempAdvInterval();
                                    break;
                                }
                                // For a V2 device that is not a micro sensor, the sub-command byte
                                // (0x07 from the first switch) is reset to 0 and the three values
                                // are zeros.
                                operationData1[1] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                break;
                            case 566:
                                if (device instanceof WiSeMeshMultiSensor) {
                                    WiSeMeshMultiSensor sensor = (WiSeMeshMultiSensor) device;
                                    // Each advertising interval above -1 is sent with bit 7 set
                                    // and -1 sends 0; interval 10 gives 0x8A.
                                    operationData1[byteCount++] = (sensor.getPirAdvInterval() > -1 ?
                                            (byte) (0x80 | sensor.getPirAdvInterval()) : (byte) (0x00));
                                    operationData1[byteCount++] = sensor.getLdrAdvInterval() > -1 ?
                                            (byte) (0x80 | sensor.getLdrAdvInterval()) : (byte) (0x00);

                                    // A mode of 0 or more starts from 0x80 and ORs in 1 to 4 for
                                    // modes 30, 31, 331 and 332, so mode 31 gives 0x82 and an
                                    // unlisted mode sends 0x80. A negative mode is sent as its own
                                    // low byte, so -1 becomes 0xFF.
                                    int modeVal = sensor.getCurrentMode();
                                    if (modeVal > -1) {
                                        modeVal = 0x80;
                                    }

                                    switch (sensor.getCurrentMode()) {
                                        case 30:
                                            modeVal = modeVal | 0x01;
                                            break;
                                        case 31:
                                            modeVal = modeVal | 0x02;
                                            break;
                                        case 331:
                                            modeVal = modeVal | 0x03;
                                            break;
                                        case 332:
                                            modeVal = modeVal | 0x04;
                                            break;
                                    }

                                    operationData1[byteCount++] = (byte) modeVal;
                                    break;
                                }
                                operationData1[1] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                break;
                            // These three types set just one of fade time, min or max, always with
                            // bit 7 set even when the value is 0 or negative; -1 masked with 0x7F
                            // and flagged becomes 0xFF.
                            case 6523:
                                operationData1[byteCount++] = (byte) ((fadeTime & 0x7F) | 0x80);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                break;
                            case 6524:
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) ((minIntensity & 0x7F) | 0x80);
                                break;
                            case 6525:
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) ((maxIntensity & 0x7F) | 0x80);
                                operationData1[byteCount++] = (byte) (0x00);
                                break;
                            default:
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                operationData1[byteCount++] = (byte) (0x00);
                                break;
                        }
                        break;
                    }

                    // Other devices send three zeros and then the feedback time, or 0 when there
                    // is no device.
                    operationData1[byteCount++] = (byte) 0x00;
                    operationData1[byteCount++] = (byte) 0x00;
                    operationData1[byteCount++] = (byte) 0x00;

                    if (device != null) {
                        operationData1[byteCount++] = (byte) (device.getFeedBackTime());
                        break;
                    }
                    operationData1[byteCount++] = (byte) (0x00);
                    break;
            }
        }
        // getOpcode may also patch byte 6 (types 533 and 534) before its result lands in byte 7.
        int opCode = getOpcode(confType, operationData1, byteCount);

        operationData1[byteCount++] = (byte) (opCode);
    }

    private int getOpcode(int type, byte[] operationData1, int byteCount) {

        // Unlisted types keep 0x01.
        int opCode = 0x01;

        switch (type) {
            case 4:
                opCode = 0x01;
                break;
            case 5:
                opCode = 0x02;
                break;
            case 6:
                opCode = 0x01;
                break;
            case 29:
                opCode = 0x03;
                break;
            case 30:
                opCode = 0x01;
                break;
            case 31:
                opCode = 0x02;
                break;
            case 32:
                opCode = 0x04;
                break;
            case 33:
                opCode = 0x05;
                break;
            case 35:
                opCode = 0x04;
                break;
            case 36:
                opCode = 0x05;
                break;
            case 45:
                opCode = 0x05;
                break;
            case 77:
                opCode = 0x02;
                break;
            case 82:
                opCode = 0x21;
                break;
            case 95:
                opCode = 0x22;
                break;
            case 96:
                opCode = 0x23;
                break;
            case 111:
            case 113:
                opCode = 0x00;
                break;
            case 120:
                opCode = 0x27;
                break;
            case 304:
                opCode = 0x29;
                break;
            case 522:
            case 6523:
            case 6524:
            case 6525:
                opCode = 0x32;
                break;
            case 530:
                opCode = 0x36;
                break;
            case 533:
                // Type 533 sets byte 6 to 0x02 and 534 to 0x01, replacing what fillOperationData
                // wrote there; both return 0x2A.
                operationData1[6] = 0x02;
                opCode = 0x2A;
                break;
            case 534:
                operationData1[6] = 0x01;
                opCode = 0x2A;
                break;
            case 546:
                opCode = 0x31;
                break;
            case 547:
                operationData1[byteCount++] = (byte) (0x00);
                break;
            case 557:
            case 558:
                opCode = 0x3C;
                break;
            case 560:
            case 561:
                opCode = 0x0B;
                break;
            case 565:
                opCode = 0x3A;
                break;
            case 566:
                opCode = 0x38;
                break;
            case 574:
                opCode = 0x00;
                break;
            default:
                break;
        }
        return opCode;
    }

    public byte[] createPirTriggerData(WiSeDeviceConfigurationSettings operationData) {

        // Layout: 0x15, flags, 0, on intensity, trigger level, off intensity, turn-off time, 0x27.
        // Flags: 0x01 off intensity 0 to 100, 0x02 turn-off time 1 to 254, 0x04 on intensity 0 to
        // 100; values outside those ranges still go out as their low byte. Example: on 80, off 10
        // and time 0 give flags 0x05. The settings must hold PIR trigger settings.
        PIRTriggerSettings pirTriggerSettings = operationData.getPirTriggerSettings();

        int feedbackType = 0;

        if (pirTriggerSettings.getPirOffIntensity() >= 0 && pirTriggerSettings.getPirOffIntensity() <= 100) {
            feedbackType = feedbackType | 0x01; //Intensity
        }

        if (pirTriggerSettings.getPirTurnOffTime() > 0 && pirTriggerSettings.getPirTurnOffTime() <= 254) {
            feedbackType = feedbackType | 0x02; //Turn off time
        }

        if (operationData.getPirTriggerOnIntensity() >= 0 && operationData.getPirTriggerOnIntensity() <= 100) {
            feedbackType = feedbackType | 0x04; //Turn on intensity
        }

        byte[] data = new byte[]{
                (byte) 0x15,
                (byte) feedbackType,
                0x00,
                (byte) operationData.getPirTriggerOnIntensity(),
                (byte) pirTriggerSettings.getPirTriggerLevel(),
                (byte) pirTriggerSettings.getPirOffIntensity(),
                (byte) pirTriggerSettings.getPirTurnOffTime(),
                (byte) 0x27};

        return data;
    }

    public byte[] createFadeData(WiSeDeviceConfigurationSettings operationData, int operationType) {

        // Type 576 encodes the turn-on side and any other type the turn-off side, in one 8-byte
        // layout that starts with 0x15 and ends with 0x27.
        int feedbackType = 0;
        int pirOnTime = 0;
        int unit = 0;
        int pirOnIntensity = 0;
        int pirTriggerLevel = 0;
        int pirOffIntensity = 0;
        int pirTurnOffTime = 0;
        int pirTurnOffTimeHigh = 0;
        int pirFadeOffTime = 0;

        if (operationType == 576) {

            // Turn-on flags: 0x04 when on intensity is 0 to 100, and 0x08 with unit 3 when the
            // fade-on time is 0 to 120; bytes 2 to 4 carry fade-on time, on intensity and unit,
            // while bytes 5 and 6 stay 0.
            if (operationData.getPirTriggerOnIntensity() >= 0 && operationData.getPirTriggerOnIntensity() <= 100) {
                feedbackType = feedbackType | 0x04; //Turn on intensity
            }

            if (operationData.getFadeOnTime() >= 0 && operationData.getFadeOnTime() <= 120) {
                if (operationData.getFadeOnTime() >= 0 && operationData.getFadeOnTime() <= 120) {
                    feedbackType = feedbackType | 0x08;
                }
                pirOnTime = operationData.getFadeOnTime();
                unit = 3;
            }

            pirOnIntensity = operationData.getPirTriggerOnIntensity();

        } else {
            // Turn-off flags: 0x01 off intensity 0 to 100, 0x02 turn-off time 1 to 254, 0x08
            // fade-off time 0 to 120. The turn-off time is split: its low byte goes to byte 6 and
            // the rest shifts into bits 5 and up of byte 4, above the trigger level.
            PIRTriggerSettings pirTriggerSettings = operationData.getPirTriggerSettings();
            if (pirTriggerSettings.getPirOffIntensity() >= 0 && pirTriggerSettings.getPirOffIntensity() <= 100) {
                feedbackType = feedbackType | 0x01; //Intensity
            }

            if (pirTriggerSettings.getPirTurnOffTime() > 0 && pirTriggerSettings.getPirTurnOffTime() <= 254) {
                feedbackType = feedbackType | 0x02; //Turn off time
            }

            if (pirTriggerSettings.getFadeOffTime() >= 0 && pirTriggerSettings.getFadeOffTime() <= 120) {
                feedbackType = feedbackType | 0x08; //Pir Turn off Fade time
            }

            pirTriggerLevel = pirTriggerSettings.getPirTriggerLevel();
            pirOffIntensity = pirTriggerSettings.getPirOffIntensity();
            pirTurnOffTime = pirTriggerSettings.getPirTurnOffTime() & 255;
            // Example: turn-off time 300 with level 2 gives byte 6 = 300 & 255 = 44 and byte 4 =
            // (1 << 5) | 2 = 0x22, while flag 0x02 stays clear because 300 exceeds 254.
            pirTurnOffTimeHigh = pirTriggerSettings.getPirTurnOffTime() >> 8;
            pirFadeOffTime = pirTriggerSettings.getFadeOffTime();

            // Time unit 1 sets bit 7 of the fade-off byte, so fade-off 10 becomes 0x8A.
            if (pirTriggerSettings.getTurnOffTimeUnit() == 1) {
                pirFadeOffTime = pirFadeOffTime | 0x80;
            }

        }


        byte[] data = new byte[]{
                (byte) 0x15,
                (byte) feedbackType,
                (byte) (operationType == 576 ? pirOnTime : pirFadeOffTime),
                (byte) pirOnIntensity,
                (byte) (operationType == 576 ? unit : ((pirTurnOffTimeHigh << 5) | pirTriggerLevel)),
                (byte) pirOffIntensity,
                (byte) pirTurnOffTime,
                (byte) 0x27};

        return data;
    }

    public byte[] createLockTimeData(WiSeDeviceConfigurationSettings deviceConfigSettings) {

        // Layout: 0x15, flags, three zeros, LDR lock time, PIR lock time, 0x2C. Flags 0x02 and
        // 0x01 mark LDR and PIR times above -1, and an unset time sends 0.
        byte[] data = new byte[8];

        int count = 0;

        data[count++] = (byte) 0x15;

        if (null != deviceConfigSettings) {

            int ldrLockTime = deviceConfigSettings.getLdrLockTime();
            int pirLockTime = deviceConfigSettings.getPirLockTime();

            int lockValue = 0;

            if (ldrLockTime > -1)
                lockValue = lockValue | 0x02;

            if (pirLockTime > -1)
                lockValue = lockValue | 0x01;

            data[count++] = (byte) (lockValue);

            data[count++] = (byte) (0x00);
            data[count++] = (byte) (0x00);
            data[count++] = (byte) (0x00);

            if (ldrLockTime > -1) {
                data[count++] = (byte) (ldrLockTime);
            } else {
                data[count++] = (byte) (0x00);
            }

            if (pirLockTime > -1) {
                data[count++] = (byte) (pirLockTime);
            } else {
                data[count++] = (byte) (0x00);
            }
        }


        // With null settings count is still 1, so 0x2C lands in byte 1 and the other bytes stay 0.
        data[count] = (byte) 0x2C;

        return data;
    }


    public byte[] createPirLevelData(PIRTriggerSettings settings) {

        // Trigger level in byte 6 and 0x2B in byte 7; the settings must not be null.
        return new byte[]{(byte) 0x15,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) settings.getPirTriggerLevel(),
                (byte) 0x2B};
    }


    public byte[] createAuxCommandData(WiSeAuxCommandData data)
    {
        // The aux command and sub-command each keep their low 8 bits, followed by six zeros.
        return  new byte[]{
                (byte) data.getAuxCommand(),
                (byte) data.getAuxSubCommand(),
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00};
    }

    public static byte[] createSecurityCodeData(int oldPassword, int newPassword) {
        // Layout: 0x15, 0, 0, the new code's two bytes, the old code's two bytes, 0x36. Each
        // code's bytes are written in the reverse of the order convertLongToByteArray returns
        // them, and only two bytes of each code are kept.
        byte[] data = new byte[8];

        int byteCount = 0;

        data[byteCount++] = (byte) 0x15;
        data[byteCount++] = (byte) 0x00;
        data[byteCount++] = (byte) 0x00;

        byte[] newCodeBytes = ByteUtility.convertLongToByteArray(newPassword, 2);

        data[byteCount++] = (byte) newCodeBytes[1];
        data[byteCount++] = (byte) newCodeBytes[0];

        byte[] oldCodeBytes = ByteUtility.convertLongToByteArray(oldPassword, 2);

        data[byteCount++] = (byte) oldCodeBytes[1];
        data[byteCount++] = (byte) oldCodeBytes[0];

        data[byteCount] = (byte) 0x36;

        String logger = "Security code app data:";

        for (int mcount = 0; mcount < data.length; mcount++) {
            logger = logger + " | " + String.format("%02X", (data[mcount] & 0xFF));
        }

        Logger.v("WiSe SDK : WiSeDeviceOperationPacketCreator", logger);

        return data;
    }

    public static byte[] createSensorConfigData(WiSeDeviceConfigurationSettings operationData) {

        // A negative output interval is sent as 0; its two bytes are written in reverse of the
        // returned order.
        long outPutTime = operationData.getOutputTimeInterval();

        if(outPutTime < 0)
            outPutTime = 0;

        byte[] timeInMin = ByteUtility.convertLongToByteArray(outPutTime, 2);

        // Flags: 0x01 sensitivity above 0, 0x02 distance range above 0, 0x04 output interval above
        // 0, and 0x08 always. Example: sensitivity 3, range 0 and interval 10 give 0x0D.
        int configMask = 0;

        if(operationData.getSensitivity() > 0)
        {
            configMask = configMask | 0x01;
        }

        if(operationData.getDistanceRange() > 0)
        {
            configMask = configMask | 0x02;
        }

        if(operationData.getOutputTimeInterval() > 0)
        {
            configMask = configMask | 0x04;
        }

        configMask = configMask | 0x08;


        return new byte[]{(byte) 0x15,
                (byte) (configMask),
                (byte) operationData.getUWBOperationMode(),
                timeInMin[1],
                timeInMin[0],
                (byte) operationData.getDistanceRange(),
                (byte) operationData.getSensitivity(),
                (byte) 0x33};
    }

    public static byte[] createUwbModeData(WiSeDeviceConfigurationSettings operationData) {

        // Null settings send mode 0; the framing matches createSensorConfigData, 0x15 first and
        // 0x33 last, with only the mode byte filled.
        int uwbMode = 0;

        if(null != operationData)
            uwbMode = operationData.getUWBOperationMode();

        return new byte[]{(byte) 0x15,
                (byte) uwbMode,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x33};
    }

    public byte[] createDaliData(BehaviourSettings operationData)
    {
        // DALI configuration in byte 6 and 0x3D in byte 7; the settings must not be null.
        return new byte[]{
                (byte) 0x15,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) operationData.getDaliConfiguration(),
                (byte) 0x3D};
    }

    public byte[] createBehaviourData(BehaviourSettings behaviourSettings) {

        // Null settings give eight zeros after an error log. Otherwise the layout is 0x15, 0,
        // index, a packed behaviour byte, three zeros, 0x3B.
        byte[] data = new byte[8];

        if(null == behaviourSettings)
        {
            Logger.e("WiSe SDK : WiSeDeviceOperationPacketCreator","Behaviour Setting is null>>>>>>>>>>>>>>>" +
                    " Behaviour Setting is null>>>>>>>>>>>>>>>" +
                    " Behaviour Setting is null>>>>>>>>>>>>>>>");

            return data;
        }

        int count = 0;

        data[count++] = (byte) 0x15;

        data[count++] = (byte) 0x00;

        data[count++] = (byte) behaviourSettings.getIndex();

        int behaviourValue = 0;

        if(null != behaviourSettings) {

            // Behaviour bits, each masked to its width: independent channels bit 6, channel count
            // bits 4 and 5, mixing bit 3, relay present bit 2, relay linked to intensity bit 1,
            // override of zero intensity for on bit 0. Example: 1, 2, 0, 1, 0, 1 give 0x40 | 0x20
            // | 0x04 | 0x01 = 0x65.
            behaviourValue = behaviourValue | ((behaviourSettings.getIndependentChannels() & 1) <<6);
            behaviourValue = behaviourValue | ((behaviourSettings.getNumberOfChannels() & 3) << 4);
            behaviourValue = behaviourValue | ((behaviourSettings.getMixing() &1) << 3);
            behaviourValue = behaviourValue | ((behaviourSettings.getRelayPresent() &1) << 2);
            behaviourValue = behaviourValue | ((behaviourSettings.getRelayLinkToIntensity() &1) << 1);
            behaviourValue = behaviourValue | (behaviourSettings.getOverrideZeroIntensityForOn() &1);
        }

        data[count++] = (byte) behaviourValue;

        data[count++] = (byte) 0x00;
        data[count++] = (byte) 0x00;
        data[count++] = (byte) 0x00;

        data[count++] = (byte) 0x3B;

        return data;
    }

    public byte[] createPmdCalibData(PMDSettings pmdSettings) {

        // With settings: 0x82, 0x04, 0x01, four zeros, then amplitude calibration in bit 1 and
        // power offset calibration in bit 0 of the last byte. Null settings leave only 0x82
        // followed by seven zeros.
        byte[] data = new byte[8];

        int count = 0;

        data[count++] = (byte) 0x82;

        if(null != pmdSettings)
        {
            data[count++] = (byte) 0x04;

            data[count++] = (byte) 0x01;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;

            int value = 0;

            value = value | ((pmdSettings.getAmplitudeCalib() & 1) << 1);
            value = value | ((pmdSettings.getPowerOffsetCalib() & 1));

            data[count++] = (byte) value;
        }


        return data;
    }

    public byte[] createMasterPmdData(PMDSettings pmdSettings) {

        // Same 0x82 0x04 prefix as createPmdCalibData but with 0 in byte 2; the last byte is 1 for
        // a master PMD and 0 otherwise.
        byte[] data = new byte[8];

        int count = 0;

        data[count++] = (byte) 0x82;

        if(null != pmdSettings)
        {
            data[count++] = (byte) 0x04;

            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;

            data[count++] = (byte) (pmdSettings.isMasterPMD() ? 0x01 : 0x00);
        }


        return data;
    }

    public byte[] createKeepAliveData(KeepAliveSettings deviceSettings) {
        // Layout: 0x82, 0x03, feature mask, three zeros, frequency, threshold. Mask 0x01 marks a
        // threshold of 0 or more and 0x02 a frequency of 0 or more; negative values are still
        // written as their low byte. Null settings leave 0x82 and zeros.
        byte[] data = new byte[8];

        int count = 0;

        data[count++] = (byte) 0x82;

        if (null != deviceSettings) {

            int featureMask = 0;

            if (deviceSettings.getKeepAliveTimeoutThreshold() >= 0) {
                featureMask = featureMask | 0x01;
            }

            if (deviceSettings.getKeepAliveFreq() >= 0) {
                featureMask = featureMask | 0x02;
            }

            data[count++] = (byte) 0x03;

            data[count++] = (byte) featureMask;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;
            data[count++] = (byte) 0x00;

            data[count++] = (byte) (deviceSettings.getKeepAliveFreq());//Auxillary Data 2nd Byte = Keep Alive Param
            data[count++] = (byte) (deviceSettings.getKeepAliveTimeoutThreshold());//Auxillary Data 3rd Byte = Keep Alive Threshold
        }


        return data;
    }

    public byte[] createDataRateData(DataRateSettings deviceSettings, int operationCode) {
        // Layout: 0x82, 0x02, then for operation code 569: 0x02, 0, data type, motion report
        // frequency and the data rate's two bytes in reverse of the returned order; for any other
        // code: 0x01, 1 for a bridge else 0, and zeros. Null settings leave 0x82 and zeros.
        byte[] data = new byte[8];

        int count = 0;

        data[count++] = (byte) 0x82;

        if (null != deviceSettings) {

            data[count++] = (byte) 0x02;

            if (operationCode == 569) {
                data[count++] = (byte) 0x02; //Device Type
                data[count++] = (byte) 0x00;
                data[count++] = (byte) deviceSettings.getDataType();
                data[count++] = (byte) deviceSettings.getMotionReportFreq();
                byte[] switchMetEve = ByteUtility.convertLongToByteArray(deviceSettings.getDataRate(), 2);
                data[count++] = (byte) switchMetEve[1];  //Keydata[1]
                data[count++] = (byte) switchMetEve[0];  //Keydata[0]
            } else {
                data[count++] = (byte) 0x01; //Device Type
                data[count++] = (byte) (deviceSettings.isBridge() ? 0x01 : 0x00); //Keydata[1]
                data[count++] = (byte) 0x00; //Keydata[0]
                data[count++] = (byte) 0x00; //Auxillary Data 1st Byte
                data[count++] = (byte) 0x00; //Auxillary Data 2nd Byte
                data[count++] = (byte) 0x00; //Auxillary Data 3rd Byte

            }
        }


        return data;
    }

    public byte[] createDeviceOperationData(WiSeOperationData data1, int operationCode) {

        // Starts with 0x15 0x00. Code 555 adds five zeros and 0x07; codes other than 554 and 555
        // leave six zeros.
        byte[] crcPayload = new byte[8];
        int count = 0;

        crcPayload[count++] = (byte) (0x15);
        crcPayload[count++] = (byte) (0x00);

        if(operationCode == 555) {
            crcPayload[count++] = (byte) 0x00;
            crcPayload[count++] = (byte) 0x00;
            crcPayload[count++] = (byte) 0x00;
            crcPayload[count++] = (byte) 0x00;
            crcPayload[count++] = (byte) 0x00;
            crcPayload[count++] = (byte) 0x07; //Parameter to be fetched on schedule status.
        }
        else if(operationCode == 554) {

            // Byte 2 is 1 when the last device operation was 19 or 507, and 0 otherwise.
            if (data1.getLastDeviceOperation() == 19 || data1.getLastDeviceOperation() == 507) {
                crcPayload[count++] = (byte) 0x01;
            } else {
                crcPayload[count++] = (byte) 0x00;
            }

            byte[] payload = new byte[8];
            // The bytes from getOperationBytes follow from byte 3, and 0x08 goes right after them,
            // landing in byte 7 only when there are exactly four; more than four throw
            // ArrayIndexOutOfBoundsException, and null skips straight to 0x08 in byte 3.
            payload = getOperationBytes(data1, payload);

            if (null != payload) {
                for (byte b : payload) {
                    crcPayload[count++] = b;
                }
            }

            crcPayload[count++] = (byte) 0x08;
        }



        return crcPayload;
    }
}
