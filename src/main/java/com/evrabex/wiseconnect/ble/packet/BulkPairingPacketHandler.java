package com.evrabex.wiseconnect.ble.packet;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteMasking;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;

/**
 * Builds the two encrypted 24-byte bulk pairing packets; each is a 5-byte clear header followed by
 * 19 bytes of the masked AES block.
 */
public class BulkPairingPacketHandler {

    /**
     * 0x7F is both the second header byte and the closing header byte.
     */
    final byte endByte = 0x7F;
    final byte [] headerBytes = {(byte) 0x1F, endByte};

    WiseNetworkInfo networkInfo;
    Context context;

    String tag = "WiSe SDK : WiSeBulkPairingPacketHandler";

    /**
     * Constructor that creates a Packet Handler.
     *
     * @param networkInfo
     */
    public BulkPairingPacketHandler(Context context, WiseNetworkInfo networkInfo) {

        this.context = context;
        this.networkInfo = networkInfo;
    }

    //MARK: Pairing Packet Creation functions.
    /**
     * Public function that can be used from outside by applcation to create
     * packet 1 for network pairing.
     *
     * @param device  - object that holds the information about the device.
     * @param maxHop  - Maximum number of hops.
     * @return - 24 byte packet, or null if the payload could not be built.
     */
    public byte[] createFirstPacket(WiSeMeshDevice device, int maxHop) {
        // Returns null when the QR data is shorter than 16 bytes.
        return encryptFirstPacket(device, maxHop);
    }

    /**
     * Public function that can be used from outside by applcation to create
     * packet 2 for network pairing.
     *
     * @param device  - object that holds the information about the device.
     * @param maxHop  - Maximum number of hops.
     * @return - 24 byte packet, or null if the payload could not be built.
     */
    public byte[] createSecondPacket(WiSeMeshDevice device, int maxHop) {
        return encryptSecondPacket(device, maxHop);
    }

    /**
     * Private function that prepares the packet II and returns an encrypted
     * packet as byte array of length 24.
     *
     * @param device  - object that holds the information about the device.
     * @param maxHop  - Maximum number of hops.
     * @return - 24 byte packet, or null if the payload could not be built.
     */
    private byte[] encryptSecondPacket(WiSeMeshDevice device, int maxHop) {

        byte[] header = buildHeader(maxHop);
        byte[] buildPayload = buildSecondPacketPayload(device);
        byte[] payloadToEncrypt;

        byte[] finalPacketToPrepare = new byte[24];

        if (buildPayload != null) {
            byte[] crc = CrcGenerator.calculateCrc(buildPayload);
            // Two CRC bytes plus the 14-byte payload fill one 16-byte AES block.
            payloadToEncrypt = new byte[16]; // limitation by encryption block
            // cipher -
            // 128 bits

            payloadToEncrypt[0] = crc[0];
            payloadToEncrypt[1] = crc[1];

            for (int i = 0; i < buildPayload.length; i++) {
                payloadToEncrypt[i + 2] = buildPayload[i];
            }

            // Assumes getGuid2 is at least 25 characters; a shorter string throws
            // StringIndexOutOfBoundsException.
            Logger.i(tag,"SECOND PACKET TO ENCRYPT >>>> "+device.getGuid2().substring(25)+":"+maxHop);


        }
        else
        {
            // return null as payload could not be built
            return null;
        }

        byte[] encryptedPayload = null;

        try {
            // Null comes back on any failure, including a network key that is missing or not 16
            // bytes, and then null is returned instead of a packet.
            encryptedPayload = encryptPaddedPacket(payloadToEncrypt,	device.getPairingKey());
        } catch (Exception e) {
        }

        if (encryptedPayload == null) {
            return null;
        }

        // As encrypted payload doesn't has a header, packet header must be
        // attached to the payload.
        for (int i = 0; i < 5; i++) {
            finalPacketToPrepare[i] = header[i];
        }

        // Only the first 19 bytes of the masked output are sent; the masked result must be at
        // least that long.
        for (int i = 5; i < 24; i++) {
            finalPacketToPrepare[i] = encryptedPayload[i - 5];
        }
        return finalPacketToPrepare;
    }

    /**
     * Private function that prepares the packet I and returns an encrypted
     * packet as byte array of length 24.
     *
     * @param device  - object that holds the information about the device.
     * @param maxHop  - Maximum number of hops.
     * @return - 24 byte packet, or null if the payload could not be built.
     */
    private byte[] encryptFirstPacket(WiSeMeshDevice device, int maxHop) {

        byte[] finalPacketToPrepare = new byte[24];
        byte[] header = buildHeader(maxHop);

        byte[] payloadToEncrypt;
        byte[] buildPayload = buildFirstPacketPayload(device);

        if (buildPayload != null)
        {


            byte[] crc = CrcGenerator.calculateCrc(buildPayload);
            payloadToEncrypt = new byte[16]; // limitation by encryption block
            // cipher -
            // 128 bits

            payloadToEncrypt[0] = crc[0];
            payloadToEncrypt[1] = crc[1];

            for (int i = 0; i < buildPayload.length; i++) {
                payloadToEncrypt[i + 2] = buildPayload[i];
            }

            Logger.v(tag,"FIRST PACKET TO ENCRYPT >>>> "+device.getGuid2().substring(25)+":"+maxHop);



        } else {
            // return null as payload could not be built
            return null;
        }

        byte[] encryptedPayload = null;

        try {
            encryptedPayload = encryptPaddedPacket(payloadToEncrypt,device.getPairingKey());
        } catch (Exception e) {
        }

        if (encryptedPayload == null) {
            return null;
        }

        for (int i = 0; i < 5; i++) {
            finalPacketToPrepare[i] = header[i];
        }

        for (int i = 5; i < 24; i++) {
            finalPacketToPrepare[i] = encryptedPayload[i - 5];
        }
        return finalPacketToPrepare;
    }

    //MARK: Encryption functions

    /**
     * Encrypts the payload and applies the padding.
     *  @param finalPayload - Data payload of length 16.
     *  @param paringKey - Key used for the encryption.
     * @return - padded AES-128 bit encrypted packet.
     */
    public byte[] encryptPaddedPacket(byte[] finalPayload, byte[] paringKey) {

        // The network key is checked even though encryption uses the pairing key, so a wrong
        // network key blocks encryption.
        if (context == null || networkInfo == null || networkInfo.getNetworkKey() == null || networkInfo.getNetworkKey().length != 16) {
            Logger.e(tag, "Context or network info is null....");
            return null;
        } else {
            // all objects are fine. Proceed further

            byte[] encryptedPacket = null;

            try {
                if (finalPayload == null || finalPayload.length != 16) {
                    Logger.e(tag, "Invalid data @getEncryptedPacketWithPadding() ....");
                } else {
                    // Encrypt first, then mask; applyPadding rejects anything but 16 bytes, so a
                    // null encryption result gives null here.
                    encryptedPacket = applyPadding(encryptPacket(finalPayload, paringKey));
                }
            } catch (Exception e) {
                Logger.e(tag, "Something went wrong in AES encryption..." + e);
                return null;
            }

            return encryptedPacket;
        }
    }

    /**
     * Masks the encrypted packet.
     *
     * @param encryptedPacket - AES-128 bit encrypted packet.
     * @return - padded packet, or null on invalid input.
     */
    public byte[] applyPadding(byte[] encryptedPacket) {

        byte[] paddedPacket = null;

        try {
            if (encryptedPacket == null || encryptedPacket.length != 16) {
                Logger.e(tag, "Invalid data @ getPacketAfterPadding() ....");
            } else {
                paddedPacket = ByteMasking.mask(encryptedPacket);
            }
        } catch (Exception e) {
            Logger.e(tag, "Something went wrong in bytes padding..." + e);
        }

        return paddedPacket;
    }

    /**
     * Encrypts the payload with the given key.
     *  @param finalPayload - Data payload of length 16.
     *  @param paringKey - Key used for the encryption.
     * @return - AES-128 bit encrypted packet.
     */
    public byte[] encryptPacket(byte[] finalPayload, byte[] paringKey) {

        if (context == null || networkInfo == null || networkInfo.getNetworkKey() == null || networkInfo.getNetworkKey().length != 16) {
            Logger.e(tag, "Context or network info is null....");
            return null;
        } else {
            // all objects are fine. Proceed further

            byte[] encryptedPacket = null;

            try {
                if (finalPayload == null || finalPayload.length != 16) {
                    Logger.e(tag, "Invalid data @getEncryptedPacket() ....");
                } else {
                    AesUtility manager = new AesUtility(paringKey);
                    encryptedPacket = manager.encrypt(finalPayload);
                }
            } catch (Exception e) {
                Logger.e(tag, "Something went wrong in AES encryption..." + e);
            }

            return encryptedPacket;
        }
    }

    /**
     * Private function that returns a byte array for packet II that
     * requires encryption.
     *
     * @param device  - object that holds the information about the device.
     * @return - 14 byte payload, or null if the scanned QR code data is invalid.
     */
    private byte[] buildSecondPacketPayload(WiSeMeshDevice device) {

        byte[] packetPayload = new byte[14];
        int offset = 0;

        //Sequence number
        packetPayload[offset++] = (byte) device.getSequenceNumber();
        Logger.v(tag, "SEQUENCE NUMBER FOR SECOND PACKET>>>"+device.getGuid2().substring(Math.min(25, device.getGuid2().length())) + ":" + packetPayload[0]);

        byte[] idBytes = ByteUtility.convertLongToByteArray(device.getDeviceId(), 2);

        Logger.v(tag, "4k device ID"+ device.getDeviceId());

        // Low five bits of the device id high byte form the type byte, with bit 7 set for
        // connectible devices.
        byte deviceType = (byte)(idBytes[0] & 0x1F);

        if(device.isConnectible()) {
            deviceType = (byte) (deviceType | 0x80);
        }

        Logger.v(tag, "4k device ID" + deviceType);
        packetPayload[offset++] = (byte)deviceType;

        byte[] scannedQRCodeBytes = ByteUtility
                .hexStringToByteArray(device.getGuid2());

        Logger.i(tag,"FULL SCANNED QR CODE DATA LENGTH IN BYTES:"+scannedQRCodeBytes.length);

        // The QR bytes are only length-checked here; the payload takes network key bytes 4..15, so
        // a key shorter than 16 throws.
        if(scannedQRCodeBytes.length >= 16)
        {
            // 2 + 12 bytes fills the 14-byte payload exactly.
            for (int i = 4; i < 16; i++)
            {
                packetPayload[offset++] = ((byte) (networkInfo.getNetworkKey()[i]));
            }
        }
        else
        {
            Logger.e(tag, "INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||");

            packetPayload = null;
        }

        return packetPayload;
    }

    /**
     * Private function that returns a byte array for packet I that
     * requires encryption.
     *
     * @param device  - object that holds the information about the device.
     * @return - 14 byte payload, or null if the scanned QR code data is invalid.
     */
    private byte[] buildFirstPacketPayload(WiSeMeshDevice device) {

        byte[] packetPayload = new byte[14];
        int offset = 0;

        //Sequence number
        packetPayload[offset++] = (byte) (device.getSequenceNumber());
        Logger.d(tag, "SEQUENCE NUMBER FOR FIRST PACKET>>>" + device.getGuid2().substring(Math.min(25, device.getGuid2().length())) + ":" + packetPayload[0]);

        //Device ID
        byte [] dID = ByteUtility.convertLongToByteArray(device.getDeviceId(), 2);
        // Only the low device id byte goes into packet I; packet II carries the high byte's low
        // five bits.
        packetPayload[offset++] = (byte) (dID[1]);

        //Network ID
        byte[] nId = ByteUtility.convertLongToByteArray(
                networkInfo.getNetworkId(), 2);

        packetPayload[offset++] = (byte) (nId[0]);
        packetPayload[offset++] = (byte) (nId[1]);

        byte[] scannedQRCodeBytes = ByteUtility
                .hexStringToByteArray(device.getGuid2());

        Logger.i(tag,"FULL SCANNED QR CODE DATA LENGTH IN BYTES:"+scannedQRCodeBytes.length);

        if(scannedQRCodeBytes.length >= 16)
        {
            // QR bytes 10..15 and network key bytes 0..3 complete the 14 bytes: 1 + 1 + 2 + 6 + 4.
            for (int i = 10; i <= 15; i++) {
                packetPayload[offset++] = ((byte) (scannedQRCodeBytes[i]));
            }

            for (int i = 0; i < 4; i++) {
                packetPayload[offset++] = (networkInfo.getNetworkKey()[i]);
            }
        }
        else
        {
            Logger.e(tag, "INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||INVALID SCANNED QR CODE DATA||");

            packetPayload = null;
        }


        return packetPayload;
    }

    /**
     * This function is a private finction which creates a header for the packet
     * based on the max number of hops that is provided to the application.
     *
     * @param hops Identifies the number of hops required to hop the packet to reach
     *             the
     *             intended recipient.
     * @return a byte[] object describing the header information.
     */
    private byte[] buildHeader(int hops) {

        byte[] headerArr = new byte[5];

        int index = 0;
        headerArr[index++] = ((byte) 19);
        // Hops go into the top three bits over 0x1F, so only 0..7 fits; e.g. 3 gives 0x7F.
        headerArr[index++] = ((byte) (headerBytes[0] | (byte) (hops << 5)));
        headerArr[index++] = ((byte) (headerBytes[1]));
        headerArr[index++] = ((byte) (networkInfo.getSourceId() & 0x7F));
        headerArr[index++] = ((byte) (endByte));

        return headerArr;
    }
}
