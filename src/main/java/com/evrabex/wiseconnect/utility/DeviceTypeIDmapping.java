package com.evrabex.wiseconnect.utility;

/**
 * Reads the device type of an unpaired WiSe advertisement and names it. The type is the
 * big-endian number in bytes 29 and 30 of the scan record, after the manufacturer id (5-6), the
 * state (7), the UUID (9-24) and the security key halves (25-28).
 */
public class DeviceTypeIDmapping {

    public static final int DEVICE_TYPE_INDEX = 29;

    /**
     * Returns -1 for a record that is too short or is not a WiSe advertisement.
     */
    public static int getDeviceTypeIDForMesh(byte[] scanRecord) {
        // Index 30 must exist, so the record needs at least 31 bytes.
        if (scanRecord == null || scanRecord.length <= DEVICE_TYPE_INDEX + 1
                || !MeshValidator.isManufactureSpecificData(scanRecord)) {
            return -1;
        }
        // Bytes 0x03 and 0xFD, for example, give type 1021.
        return ByteUtility.byteToInt(new byte[]{scanRecord[DEVICE_TYPE_INDEX], scanRecord[DEVICE_TYPE_INDEX + 1]}, 2);
    }

    /**
     * The name of the device class that the SDK creates for the type.
     */
    public static String getDeviceName(int deviceType) {
        // Type 2018 is checked first, so it is named by the product name and not by a device
        // class.
        if (deviceType == 2018) {
            return StaticValues.ENOCEAN_PRODUCT_NAME;
        }
        // Both the -1 from getDeviceTypeIDForMesh and 0 give UNKNOWN_DEVICE.
        if (deviceType <= 0) {
            return StaticValues.UNKNOWN_DEVICE;
        }
        return WiSeDeviceType.getWiSeDevice(deviceType).getClass().getSimpleName();
    }
}
