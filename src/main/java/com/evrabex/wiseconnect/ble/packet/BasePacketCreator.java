/*
 * Builds the byte packets sent to mesh devices: six-byte headers, 24-byte address packets that
 * carry operation bytes, and four operation bytes taken from device, group, scene or schedule
 * data. The operation methods fill a caller's operationPacket in place, with flags in byte 3 and
 * values in bytes 4 to 7. Finished 16-byte blocks are AES-encrypted with the 16-byte network key
 * and then masked, with retry bits placed in the first byte. The fields networkInfo, device, hope
 * and retryCount are shared state. Encryption reads networkInfo, so a header or packet method that
 * stores it, or a direct assignment, must run before buildPacket or encryptAndPad.
 */
package com.evrabex.wiseconnect.ble.packet;

import android.util.Log;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.devices.WiSeRGBCCTLamp;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.group.WiSeGroupOperationData;
import com.evrabex.wiseconnect.scene.WiSeScene;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteMasking;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeDeviceType;
import com.evrabex.wiseconnect.utility.WiSeUtility;

/**
 * Keeps per-packet state in instance fields rather than parameters, so interleaving builds for
 * different devices on one instance mixes their network info and hope values.
 */
class BasePacketCreator {


    /**
     * Log tag passed to the Logger calls.
     */
    final String tag = "BasePacketCreator";

    /**Network Info associated with the devices*/
    public WiseNetworkInfo networkInfo ;

    /**Instance of device whose information need to be updated **/
    public WiSeMeshDevice device;

    /**
     * Only maskPacket reads this field, writing its low two bits into bits 5-6 of the first masked
     * byte; the packet-building methods use their own retryCount parameter instead.
     */
    protected int retryCount = 0;
    /**
     * Hope value handed to ByteMasking before each mask; it starts at 5 and buildPacket resets it
     * to 5.
     */
    int hope = 5;

    /**
     * Set the value for hope counter
     *
     * @param hope hope counter
     **/
    public void setHope(int hope) {
        // Only stores the value, which takes effect at the next maskPacket call; buildPacket
        // overwrites it with 5, so a custom value applies only through encryptAndPad or maskPacket
        // called directly.
        this.hope = hope;

    }

    /**
     * The header is common for Device packet
     *
     * @return header
     */
    protected byte[] createHeader() {
        // Uses the strict form, so a device that fails MeshValidator gets a null header.
        return createDeviceHeader(false);
    }


    /**
     * Creates the header
     *
     * @param ignoreIsMachineConnected if true, the header will be created even when the device validation fails
     * */
    protected byte[] createDeviceHeader(boolean ignoreIsMachineConnected) {
        byte[] header;
        header = new byte[6];
        int index = 0;

        // A null device returns null without touching networkInfo.
        if(null != device) {
            // The device's network info is stored in the shared field before validation, so it
            // stays set even when this method then returns null.
            networkInfo = device.getNetworkInfo();
            int statusCode = MeshValidator.validateWiSeMeshDevice(device).getStatusCode();

            // A non-zero validation status is accepted only when ignoreIsMachineConnected is true;
            // a null network info yields null either way.
            if ((statusCode == 0||ignoreIsMachineConnected) && networkInfo != null) {



                // Device target
                header[index++] = 1;


                byte[] networkID = ByteUtility.convertLongToByteArray(networkInfo.getSourceId(), 2);
                byte[] deviceId = ByteUtility.convertLongToByteArray(device.getDeviceId(), 2);
                // The low nibble of networkID[0] becomes the high half and the low nibble of
                // deviceId[0] the low half; e.g. 0x03 and 0x01 give 0x31. The upper nibbles of
                // both bytes are dropped.
                byte routeByte = (byte) ((networkID[0]<<4)&0xf0|(deviceId[0]&0x0f));

                // Header layout: target byte 1, networkID[1], route byte, deviceId[1], then the
                // two sequence-number bytes.
                header[index++] = networkID[1];
                header[index++] = routeByte;
                header[index++] = deviceId[1];
                byte[] sequenceNum = ByteUtility.convertLongToByteArray(device.getSequenceNumber(), 2);
                header[index++] = sequenceNum[0];
                header[index++] = sequenceNum[1];

            } else {
                return null;
            }
        } else {
            return null;
        }


        return header;

    }


    /**
     * Builds the same six-byte layout as createDeviceHeader, addressed to device ID 127 and with
     * no device validation, so it never returns null; networkInfo must already be set, since it is
     * read directly.
     */
    protected byte[] createBroadcastHeader(int broadcastID) {
        byte[] header;
        header = new byte[6];
        int index = 0;



        // Device target
        header[index++] = 1;


        byte[] networkID = ByteUtility.convertLongToByteArray(networkInfo.getSourceId(), 2);
        byte[] deviceId = ByteUtility.convertLongToByteArray(127, 2);// 0x7F for broadcast


        byte routeByte = (byte) ((networkID[0]<<4)&0xf0|(deviceId[0]&0x0f));

        header[index++] = networkID[1];
        header[index++] = routeByte;
        header[index++] = deviceId[1];
        // broadcastID is written where a device header carries the device's sequence number.
        byte[] sequenceNum = ByteUtility.convertLongToByteArray(broadcastID, 2);
        header[index++] = sequenceNum[0];
        header[index++] = sequenceNum[1];



        return header;


    }

    /**
     * Sets the default hope counter and gets the encrypted, masked packet
     *
     * @param data group command
     * @return data with retry bits and add hope counter
     */
    protected byte[] buildPacket(byte[] data) {

        // Resets hope to 5 on every call, discarding any earlier setHope value.
        setHope(5);
        byte[] bytes = encryptAndPad(data);

        return bytes;
    }

    /**
     * add hope and encrypt data with ASE-128
     *
     * @param data input data to encrypt with hope
     * @return encrypted data  or null
     */
    protected byte[] encryptAndPad(byte[] data) {
        byte[] returnMeshData = null;
        // The key and the data must each be exactly 16 bytes, one AES block; wrong-sized data logs
        // an error and returns null without throwing.
        if (networkInfo != null && networkInfo.getNetworkKey() !=null && networkInfo.getNetworkKey().length==16) {

            try {
                // Encryption runs before masking, so the retry bits that maskPacket writes into
                // byte 0 are applied to the ciphertext, not the plain data.
                if (data != null && data.length == 16)
                    returnMeshData = maskPacket(encryptPacket(data));
                else
                    Logger.e(tag, "Invalid data @getEncryptedPacketWithPadding() ....");
            } catch (Exception e) {
                // Any exception from encryptPacket or maskPacket yields null.
                Logger.e(tag, "Something went wrong in AES encryption..." + e);
                return null;
            }
        } else {
            Logger.e(tag, "Context or network info is null....");
            return null;
        }


        return returnMeshData;
    }

    /**
     * encrypt the data with ASE-128
     *
     * @param data input data to encrypt with hope
     * @return encrypted data  or null
     */
    protected byte[] encryptPacket(byte[] data) {
        byte[] returnMeshData = null;
        // Repeats the checks from encryptAndPad so this method can also be called on its own.
        if (networkInfo != null && networkInfo.getNetworkKey()!=null && networkInfo.getNetworkKey().length==16) {

            try {
                if (data != null && data.length == 16) {
                    //encrypted data
                    AesUtility aesObject = new AesUtility(networkInfo.getNetworkKey());
                    returnMeshData = aesObject.encrypt(data);
                } else
                    Logger.e(tag, "Invalid data @getEncryptedPacket() ....");


            } catch (Exception e) {
                Logger.e(tag, "Something went wrong in AES encryption..." + e);
                return null;
            }
        } else {
            Logger.e(tag, "Context or network info is null....");
            return null;
        }
        return returnMeshData;
    }


    /**
     * responsible to add hope to data and mask it
     *
     * @param data input data of mask
     * @return mask data or null
     */
    protected byte[] maskPacket(byte[] data) {

        byte[] returnMeshData = null;

        // Input must be 16 bytes; any other length logs an error and returns null.
        if (data != null && data.length == 16) {
            try {
                // ByteMasking.setHope is called on the class itself, so the hope value is set
                // right before mask runs.
                ByteMasking.setHope(hope);
                returnMeshData = ByteMasking.mask(data);

                //Add bytes to get retry bit
                if (returnMeshData != null) {
                    // AND with 31 keeps bits 0-4 and clears bits 5-7; the next line ORs the low
                    // two bits of retryCount into bits 5-6, so bit 7 stays 0. E.g. a masked byte
                    // 0xFF with retryCount 3 gives 0x1F | 0x60 = 0x7F, and a retryCount of 5 is
                    // written as 1.
                    returnMeshData[0] = (byte) (returnMeshData[0] & 31);
                    returnMeshData[0] = (byte) (returnMeshData[0] | ((retryCount & 0x03) << 5));


                }
                Logger.d(tag, "RETRY COUNT....RETRY COUNT....RETRY COUNT....RETRY COUNT.... >>>" + retryCount);


            } catch (Exception e) {
                Logger.e(tag, "Something went wrong in bytes padding..." + e);
                return null;
            }
        } else
            Logger.e(tag, "Invalid data @ getPacketAfterPadding() ....");


        return returnMeshData;

    }




    /**
     * Builds the device packet based on the operation type
     *
     * @param device          - Target device
     * @param operationPacket - Operation bytes.
     * @param retryCount      - Retry packet operation.
     * @return Address based bytes for the operation type.
     */
    public byte[] createDevicePacket(WiSeMeshDevice device, byte[] operationPacket, int retryCount) {

        int index = 0;
        // An invalid device yields null and leaves the device and networkInfo fields unchanged.
        if (MeshValidator.validateWiSeMeshDevice(device).getStatusCode() == 0) {

            // 24 bytes: five address bytes, then the operation bytes. operationPacket may hold at
            // most 19 bytes or the copy loop throws ArrayIndexOutOfBoundsException; shorter input
            // leaves the tail zero.
            byte[] packet = new byte[24];


            // Storing the device and its network info here lets a later buildPacket or
            // encryptAndPad use this device's network key.
            this.device = device;
            this.networkInfo = device.getNetworkInfo();

            int packetSize;
            // Bridges whose software version compares at or above 2.2.2 get first byte 0x24; all
            // other devices get 0x13.
            if(WiSeDeviceType.isBridge(device.getDeviceType())&& WiSeUtility.versionCompare(device.getDeviceSoftwareVersion(),"2.2.2")>=0){
                 packetSize = 0x024 ;
            }else {
                packetSize = 0x013 ;
            }
            packet[index++] = (byte) packetSize;

            byte[] bytes;
            Logger.v(tag, "Network Id :" + networkInfo.getNetworkId());

            bytes = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);
            Logger.v(tag, "Network Id :" + bytes[0] + ":" + bytes[1]+"retry"+retryCount);

            // The retry count is shifted left by 5 into the first network-id byte, e.g. a count
            // of 2 ORs in 0x40.
            packet[index++] = (byte) (bytes[0] |((byte) (retryCount << 5)));

            packet[index++] = (bytes[1]);

            // Source and device IDs are cut to their low seven bits; e.g. a device ID of 130 is
            // sent as 2.
            packet[index++] = (byte) (networkInfo.getSourceId() & 0x7F);

            packet[index++] = (byte) (this.device.getDeviceId() & 0x7F);


            for (byte byteValue : operationPacket) {
                packet[index++] = byteValue;
            }
            return packet;


        } else
            return null;

    }

    /**
     * Like createDevicePacket, but with a fixed first byte of 0x13, the caller's networkType in
     * the device-ID slot and no validation; networkInfo must already be set, since it is read
     * directly.
     */
    public byte[] createPacket(byte networkType, byte[] operationPacket, int retryCount) {
        int index = 0;
        byte[] packet = new byte[24];
        packet[index++] = (byte) 0x13;
        byte[] bytes;
        Logger.v(tag, "Network Id :" + networkInfo.getNetworkId());
        bytes = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);
        Logger.v(tag, "Network Id :" + bytes[0] + ":" + bytes[1]+"retry"+retryCount);
        // The shift has no two-bit mask, so counts 0-3 land in bits 5-6 while larger counts also
        // reach bit 7; e.g. 4 ORs in 0x80.
        packet[index++] = (byte) (bytes[0] |((byte) (retryCount << 5)));
        packet[index++] = (bytes[1]);
        packet[index++] = (byte) (networkInfo.getSourceId() & 0x7F);
        packet[index++] = networkType;
        // operationPacket has the same 19-byte limit as in createDevicePacket.
        for (byte byteValue : operationPacket) {
            packet[index++] = byteValue;
        }
        return packet;
    }

    /**
     * Variant of createDevicePacket that validates with validateWiSeDevice, compared against 0,
     * and writes the caller's packetType as the first byte instead of choosing 0x24 or 0x13.
     */
    public byte[] createTypedDevicePacket(WiSeMeshDevice device, byte[] operationPacket, int retryCount, int packetType) {
        int index = 0;
        if (MeshValidator.validateWiSeDevice(device) == 0) {

            byte[] packet = new byte[24];


            this.device = device;
            this.networkInfo = device.getNetworkInfo();

            packet[index++] = (byte) packetType;

            byte[] bytes;
            Logger.v(tag, "Network Id :" + networkInfo.getNetworkId());

            bytes = ByteUtility.convertLongToByteArray(networkInfo.getNetworkId(), 2);
            Logger.v(tag, "Network Id :" + bytes[0] + ":" + bytes[1]+"retry"+retryCount);

            packet[index++] = (byte) (bytes[0] |((byte) (retryCount << 5)));

            packet[index++] = (bytes[1]);

            packet[index++] = (byte) (networkInfo.getSourceId() & 0x7F);

            packet[index++] = (byte) (device.getDeviceId() & 0x7F);


            for (byte byteValue : operationPacket) {
                packet[index++] = byteValue;
            }
            return packet;


        } else
            return null;

    }

    /**
     * Appends the device operation bytes to the operation packet.
     *
     * @param operationObj    - T represents  (WiSeOperationData|WiSeGroupOperationData|SceneScheduleData).
     * @param operationPacket - Operation bytes.
     * @return Operation based bytes for the operation type.
     */
    public <T> byte[] createOperationPacket(T operationObj, byte[] operationPacket) {

        // Returns scene operation bytes.
        byte[] sceneBytes = getSceneOperationBytes(operationObj, operationPacket);
        // A non-null result already holds the four scene bytes at indexes 4-7, so it is returned
        // as is.
        if (sceneBytes != null)
            return sceneBytes;

        // operationPacket must hold at least 8 bytes: index 3 carries the control attribute flags,
        // and indexes 4-7 receive the hue, saturation, intensity and warm bytes in that order.
        int index = 4;
        // When getSceneOperationBytes returned null after setting 0x10 in operationPacket[3]
        // (operation data with an unmatched type of 500 or more), this call ORs the same flag
        // again, which changes nothing.
        byte[] bytes = getOperationBytes(operationObj, operationPacket);

        // bytes is null only for a null operationObj, in which case operationPacket is returned
        // without operation bytes.
        if (null != bytes) {
            for (int i = 0; i <= 3; i++) {
                operationPacket[index++] = bytes[i];
            }
        }
        return operationPacket;
    }


    /**
     * Returns 0 for a null device or one without a parent device. Otherwise the low six bits of
     * the device ID are shifted into bits 1-6; e.g. ID 5 gives 0x0A and ID 64 gives 0.
     */
    public byte getRouteByte(WiSeMeshDevice device) {
        byte data = 0;

        if(null != device && null != device.getParentDevice()){
            data = (byte)((device.getDeviceId()<<1)&0x7E);

        }

        return  data;
    }



    /**
     * Returns the operation bytes by the operation type.
     *
     * @param operationObj    - T represents  (WiSeGroupOperationData|WiSeOperationData|SceneScheduleData) object.
     * @param operationPacket - Operation bytes.
     * @return The operation bytes.
     */
    public <T> byte[] getOperationBytes(T operationObj, byte[] operationPacket) {


        WiSeGroupOperationData groupOperationData = null;
        WiSeMeshDevice device = null;
        // Stays -1 for objects of any other type; such input still gets the 0x10 flag and returns
        // four zero bytes.
        int operationType = -1;


        if (operationObj instanceof WiSeGroupOperationData) {
            groupOperationData = (WiSeGroupOperationData) operationObj;
            operationType = groupOperationData.getOperationType();
        } else if (operationObj instanceof WiSeOperationData) {
            operationType = ((WiSeOperationData) operationObj).getOperationType();

            // Use the device's last operation for this operation type
            if (operationType == 554)
                operationType = ((WiSeOperationData) operationObj).getLastDeviceOperation();
            device = ((WiSeOperationData) operationObj).getDevice();
        } else if (operationObj instanceof SceneScheduleData) {
            operationType = ((SceneScheduleData) operationObj).getDeviceOperation();
            device = ((SceneScheduleData) operationObj).getWiSeMeshDevice();
        }


        // A null operationObj fails every instanceof test above, so it reaches this point with
        // type -1 and returns before operationPacket is read.
        if (operationObj == null)
            return null;


        // Byte 3 is read as a signed int; ORing in 0x10 and casting back to byte keeps its other
        // bits.
        int controlAttrType = operationPacket[3];
        // Operations outside this list get the 0x10 control attribute flag.
        if (operationType != 500
                && operationType != 523
                && operationType != 511
                && operationType != 517
                && operationType != 526
                && operationType != 515) {
            controlAttrType |= 0x10;
        }
        operationPacket[3] = (byte) controlAttrType;


        // Output order is hue, saturation, intensity, warm. Each value byte that is set carries
        // 0x80 as a marker plus a seven-bit value; e.g. intensity 100 becomes 0x80 | 0x64 = 0xE4.
        byte[] bytes = new byte[4];
        int hue = 0, satur = 0;
        byte hueByte = 0;
        int sat = 0, intensity = 0, warm = 0;

        switch (operationType) {
            // Intensity and warm/cool
            case 16:
            case 504:
                // Bit 7 is set before either branch runs, so data matching neither branch sends
                // intensity 0x80 with a zero warm byte.
                intensity = intensity | 0x80;

                if (groupOperationData != null && groupOperationData.getWiSeGroup() != null) {

                    // & binds tighter than |, so only the group intensity is masked to seven bits.
                    intensity = intensity | groupOperationData.getWiSeGroup().getIntensity() & 0x7f;

                    warm = (warm | 0x80);
                    warm = (warm | (groupOperationData.getWiSeGroup().getWarmCool()&0x7f));




                }else if(null != device &&( device instanceof WiSeRGBCCTLamp
                        || device instanceof WiseMeshTwoToneBulb) || device instanceof WiSeCeilingFan){

                    intensity = intensity | 0x80;

                    int intense = 0, warmCool = 0;
                    if (device instanceof WiSeRGBCCTLamp) {
                        WiSeRGBCCTLamp deviceObj = (WiSeRGBCCTLamp) device;
                        intense = deviceObj.getIntensity();
                        warmCool = deviceObj.getWarmCool();
                    }
                    else if (device instanceof WiSeCCTTube) {
                        WiSeCCTTube deviceObj = (WiSeCCTTube) device;
                        intense = deviceObj.getIntensity();
                        warmCool = deviceObj.getWarm();
                    }
                    else if (device instanceof WiseMeshTwoToneBulb) {
                        WiseMeshTwoToneBulb deviceObj = (WiseMeshTwoToneBulb) device;
                        intense = deviceObj.getIntensity();
                        warmCool = deviceObj.getWarmCoolIntensity();


                    }

                    else if (device instanceof WiSeCeilingFan) {
                        WiSeCeilingFan deviceObj = (WiSeCeilingFan) device;
                        intense = deviceObj.getLightIntensity();
                        warmCool = deviceObj.getWarmCool();
                    }
                    // The device's intensity and warm/cool are cut to seven bits; e.g. a warm/cool
                    // of 200 becomes 72.
                    intensity = intensity | intense & 0x7f;
                    warm = (warm | 0x80);
                    warm = warm | (warmCool&0x7f);

                }


                break;

            // Hue, saturation and brightness
            case 19:
            case 507:
                // Group hue, saturation and intensity take precedence over device values, and bit
                // 0 of operationPacket[3] marks the RGB data.
                if (groupOperationData != null && groupOperationData.getWiSeGroup() != null) {

                    intensity = intensity | 0x80;
                    intensity = intensity | (groupOperationData.getWiSeGroup().getIntensity() & 0x7f);
                    operationPacket[3] |= 0x01;
                    hue = (int) groupOperationData.getWiSeGroup().getHue();
                    byte[] bytes1 = ByteUtility.convertLongToByteArray(hue, 2);
                    hueByte = bytes1[1];
                    // Only the lowest bit of bytes1[0] survives the shift, landing in bit 7 above
                    // the seven-bit saturation; e.g. bytes1[0] = 0x01 with saturation 50 gives
                    // 0x80 | 0x32 = 0xB2, while bytes1[1] goes whole into the hue byte.
                    bytes1[0] = (byte) (((byte) (bytes1[0]<<7))&0xff);

                    sat = (int) groupOperationData.getWiSeGroup().getSaturation() & 0x7f;
                    satur = (bytes1[0]&0xff)|sat ;

                    Logger.d(tag, "RGB operation values: " + hue + ":" + sat);
                    Logger.v(tag, "RGB operation values: " + hueByte + ":" + satur);
                } else {
                    // Without group data, only WiSeMeshRGBWLed devices produce color bytes; any
                    // other device leaves all four bytes zero in this case.
                    if (device != null && device instanceof WiSeMeshRGBWLed) {

                        intensity = intensity | 0x80;

                        operationPacket[3] |= 0x01;

                        hue = (int) ((WiSeMeshRGBWLed) device).getHue();
                        byte[] bytes1 = ByteUtility.convertLongToByteArray(hue, 2);
                        hueByte = bytes1[1];
                        bytes1[0] = (byte) (((byte) (bytes1[0]<<7))&0xff);
                        sat = (int) ((WiSeMeshRGBWLed) device).getSaturation() & 0x7f;
                        satur = (bytes1[0]&0xff)|sat ;
                        Logger.d(tag, "RGB operation values: " + hue + ":" + sat);
                        Logger.v(tag, "RGB operation values: " + hueByte + ":" + satur);
                        intensity = intensity | 0x80;

                        // A negative brightness is sent as 100 before it is masked to seven bits.
                        int bright = (int) ((WiSeMeshRGBWLed) device).getBrigtness();
                        if (bright < 0)
                            bright = 100;

                        bright = bright & 0x7f; //0b 0111, 1111  (7F)
                        intensity = intensity | bright;


                        Log.e("HSV"," H "+hue+" S "+sat+" B "+bright);


                    }

                }


                break;
            // Intensity
            case 503:
                intensity |= 0x80;
                // Group intensity is used when present; otherwise the listed device types supply
                // their own intensity.
                if (groupOperationData != null && groupOperationData.getWiSeGroup() != null) {

                    intensity = intensity | (groupOperationData.getWiSeGroup().getIntensity() & 0x7f);
                } else {
                    if (device != null && (device instanceof WiSeRGBCCTLamp
                            || device instanceof WiSeCeilingFan
                            || device instanceof WiseMeshTwoToneBulb
                            || device instanceof WiSeCCTTube
                            || device instanceof WiSeMeshT5Tube)) {

                        intensity = intensity | 0x80;

                        int intense = 0, warmCool = 0;

                        if (device instanceof WiSeCeilingFan) {
                            intense = ((WiSeCeilingFan) device).getLightIntensity();
                            warmCool = ((WiSeCeilingFan) device).getWarmCool();
                            intense = intense | 0x80;
                            intense = intense | (intense & 0x7f);
                        }

                        else if (device instanceof WiSeRGBCCTLamp) {
                            intense = ((WiSeRGBCCTLamp) device).getIntensity();
                            warmCool = ((WiSeRGBCCTLamp) device).getWarmCool();
                        }else if (device instanceof WiSeCCTTube) {
                            intense = ((WiSeCCTTube) device).getIntensity();
                            warmCool = ((WiSeCCTTube) device).getWarm();
                        }

                        else if (device instanceof WiseMeshTwoToneBulb) {
                            WiseMeshTwoToneBulb deviceObj = (WiseMeshTwoToneBulb) device;
                            intense = deviceObj.getIntensity();
                            warmCool = deviceObj.getWarmCoolIntensity();
                        } else if (device instanceof WiSeMeshT5Tube) {
                            WiSeMeshT5Tube deviceObj = (WiSeMeshT5Tube) device;
                            // WiSeMeshT5Tube supplies no warm/cool, so its schedule warm byte is
                            // 0x80 with a value of 0.
                            intense = deviceObj.getIntensity();
                        }

                        // The intensity is masked to seven bits here, so the 0x80 ORed into the
                        // fan value above does not reach the low bits.
                        intensity = intensity | intense & 0x7f;
                        // Schedules also carry the warm/cool value
                        if (operationObj instanceof SceneScheduleData) {
                            warm = (warm | 0x80);
                            warm = (warm | warmCool & 0x7f);
                        }

                    }

                }


                break;

            // Fan direction and speed
            case 505:
            case 506:
                // Bit 1 of operationPacket[3] is set for fan operations. The direction goes
                // unmasked into the intensity byte, and the speed, cut to seven bits, goes into
                // the warm byte.
                operationPacket[3] |= 0x02;
                intensity = intensity | 0x80;
                // Group fan direction and speed take precedence over device values.
                if (groupOperationData != null) {
                    int fanDirection = groupOperationData.getWiSeGroup().getFanDirection();
                    intensity = intensity | fanDirection;


                    warm = (warm | 0x80);
                    int speed = groupOperationData.getWiSeGroup().getFanSpeed();
                    Logger.d(tag, "Fan operation values: " + speed + ":" + fanDirection);
                    warm = (warm | speed&0x7f);
                    Logger.v(tag, "Fan operation values: " + intensity + ":" + warm);
                } else {
                    if (device != null && device instanceof WiSeCeilingFan) {

                        operationPacket[3] |= 0x02;
                        intensity = intensity | 0x80;
                        intensity = intensity | (((WiSeCeilingFan) device).getFanDirection());

                        warm = warm | 0x80;
                        warm = warm | (((WiSeCeilingFan) device).getFanSpeed()&0x7f);
                    }
                }


                break;

            // Fan on/off
            case 523:
            // 523 and 524 only set bit 1 of operationPacket[3], and their four output bytes stay
            // zero; 523 is also exempt from the 0x10 flag.
            case 524:
                operationPacket[3] |= 0x02;

                break;
        }


        int index2 = 0;

        bytes[index2++] = (byte) hueByte;
        bytes[index2++] = (byte) satur;
        bytes[index2++] = (byte) intensity;
        bytes[index2++] = (byte) warm;
        return bytes;
    }

    /**
     * Returns scene operation bytes, or null if the operation is not a scene operation.
     *
     * @param <T>
     */
    protected <T> byte[] getSceneOperationBytes(T operationObj, byte[] operationPacket) {
        int operationType = -1;
        WiSeOperationData sceneOperationData = null;

        // The control byte is read before any check but written back only for types of 500 or
        // more.
        int controlAttrType = operationPacket[3];
        if (operationObj instanceof WiSeOperationData) {
            sceneOperationData = (WiSeOperationData) operationObj;
            if (sceneOperationData != null) {
                operationType = sceneOperationData.getOperationType();
            }
        }

        // Null input, or operation data without a device, returns null and leaves operationPacket
        // unchanged.
        if (operationObj == null || (sceneOperationData != null && sceneOperationData.getDevice() == null))
            return null;


        // Objects other than WiSeOperationData keep type -1, and like any type below 500 they are
        // left to getOperationBytes.
        if (operationType < 500) {
            return null;
        }

        // Operations outside this list get the 0x10 control attribute flag.
        if (operationType != 500
                && operationType != 523
                && operationType != 511
                && operationType != 517
                && operationType != 526
                && operationType != 515) {
            controlAttrType |= 0x10;
        }
        operationPacket[3] = (byte) controlAttrType;


        byte[] bytes = new byte[4];
        int index = 0;
        int satur = 0;
        byte hueByte = 0;
        int intensity = 0, warm = 0;


        // Types of 500 or more without a case here return null through default, after the 0x10
        // flag has already been written to operationPacket[3].
        switch (operationType) {
            case 510:
                WiSeScene colorScene = sceneOperationData.getScene();
                if (colorScene != null) {
                    intensity = intensity | 0x80;
                    int sceneIntensity = colorScene.getIntensity();
                    int sceneWarmCool = colorScene.getWarmCool();
                    // A warm/cool of 0 or more goes into the warm byte; in both branches the scene
                    // intensity then fills the intensity byte.
                    if (sceneWarmCool >= 0) {
                        warm = warm | 0x80;
                        warm = warm | (sceneWarmCool & 0x7f);
                    } else {
                        // Without a warm/cool value the scene's hue and saturation are sent
                        operationPacket[3] |= 0x01;
                        byte[] colorBytes = ByteUtility.convertLongToByteArray((long) colorScene.getHue(), 2);
                        hueByte = colorBytes[1];
                        colorBytes[0] = (byte) (((byte) (colorBytes[0]<<7))&0xff);
                        satur = (colorBytes[0]&0xff)|((int) colorScene.getSaturation() & 0x7F);
                    }
                    intensity = intensity | (sceneIntensity & 0x7f);
                }
                break;

            case 512:
                WiSeScene deviceOnOffScene = sceneOperationData.getScene();
                if (deviceOnOffScene != null) {
                    int changingLevel = 0;
                    // Scenes with control type 1 set bit 1 of operationPacket[3]; other control
                    // types add nothing there.
                    if (deviceOnOffScene.getControlType() == 1) {
                        changingLevel = 2;
                    }
                    operationPacket[3] |= changingLevel;
                    intensity = intensity | 0x80;
                    intensity = intensity | (deviceOnOffScene.getIntensity() &0x7f);
                }
                break;

            case 513:
                /* Scene CCT control data. */
                WiSeScene mWiSeCCTScene = sceneOperationData.getScene();
                if (mWiSeCCTScene != null) {
                    int cctIntensity = mWiSeCCTScene.getIntensity();
                    int cctWarmCool = mWiSeCCTScene.getWarmCool();
                    intensity = intensity | 0x80;
                    intensity = intensity | (cctIntensity&0x7f);

                    warm = warm | 0x80;
                    warm = warm | (cctWarmCool&0x7f);
                }
                break;

            /* Fan */
            case 514:
                WiSeScene wiSeFanScene = sceneOperationData.getScene();
                if (wiSeFanScene != null) {
                    operationPacket[3] |= 0x02;
                    // Direction goes in the intensity byte, speed in the warm byte.
                    intensity = intensity | 0x80;
                    // The fan direction is ORed in unmasked, while the speed is cut to seven bits.
                    intensity = intensity | (wiSeFanScene.getFanDirection());
                    warm = warm | 0x80;
                    warm = warm | (wiSeFanScene.getFanSpeed()&0x7f);
                }
                break;

            case 515:
                WiSeScene fanDirectionScene = sceneOperationData.getScene();
                if (fanDirectionScene != null) {
                    operationPacket[3] |= 0x02;
                    intensity = intensity | 0x80;
                    // 515 sends only the direction, so the warm byte stays 0; 515 is also exempt
                    // from the 0x10 flag.
                    intensity = intensity | (fanDirectionScene.getFanDirection());
                }
                break;

            case 516:
            case 517:
                WiSeScene wiSeRGBScene = sceneOperationData.getScene();
                if (wiSeRGBScene != null) {
                    // RGB data operationType.
                    operationPacket[3] |= 0x01;
                    byte[] bytes1 = ByteUtility.convertLongToByteArray((long) wiSeRGBScene.getHue(), 2);
                    hueByte = bytes1[1];
                    bytes1[0] = (byte) (((byte) (bytes1[0]<<7))&0xff);
                    satur = (bytes1[0]&0xff)|((int) wiSeRGBScene.getSaturation() & 0x7F);

                    // The intensity and the 0x80 marker are combined in one step; e.g. 30 gives
                    // 0x9E.
                    intensity = intensity | (wiSeRGBScene.getIntensity() &0x7f) | 0x80;
                }
                break;

            case 525:
            case 526:
                WiSeScene fanScene = sceneOperationData.getScene();
                if (fanScene != null) {
                    // 525 and 526 set only bit 1, and only when a scene is attached; the four
                    // bytes stay zero.
                    operationPacket[3] |= 0x02;
                }
                break;

            default:
                return null;
        }


        // index restarts at 0 for bytes and ends at 4, so the loop below writes operationPacket[4]
        // through [7], which requires a packet of at least 8 bytes.
        index = 0;

        bytes[index++] = (byte) hueByte;
        bytes[index++] = (byte) satur;
        bytes[index++] = (byte) intensity;
        bytes[index++] = (byte) warm;



        for (int i = 0; i < 4; i++)
            operationPacket[index++] = bytes[i];


        return operationPacket;

    }


}
