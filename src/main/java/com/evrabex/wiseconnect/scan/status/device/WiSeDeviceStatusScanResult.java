/*
 * Decodes one encrypted status packet from a mesh device into a device id and eight bytes of
 * application data. The constructor calls parseStatusPacket, which relies on decryptStatusPacket.
 * That method filters the packet by length, packet type, network id and source id, decrypts it
 * with the network key, and keeps the result only when verifyCrc and the scan's sequence number
 * both agree. Any failed check leaves the result empty. The nested Utility reads the same
 * decrypted bytes as light state and copies that state onto a matching device object. Parceling
 * carries only the id, the scan data and the two timestamps.
 */
package com.evrabex.wiseconnect.scan.status.device;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.utility.AesUtility;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.CrcGenerator;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeSdkFileWritter;

import java.util.Arrays;

/**
 * <h1>Device Status Scan Result</h1>
 * <p>
 */
public class WiSeDeviceStatusScanResult implements Parcelable {
    /**
     * Return codes of verifyCrc; decryptStatusPacket goes on to check the sequence number only
     * after OPERATION_SUCCESS.
     */
    public static final int OPERATION_SUCCESS = 0;
    public static final int OPERATION_FAILED_DIFF_CRC = 8;

    /**
     * The packet as passed to the constructor; it is not written to a Parcel.
     */
    protected byte[] rawPacket;
    /**
     * Stays 0 unless a packet passes every check in decryptStatusPacket.
     */
    protected int deviceMeshId;
    /**
     * When set, at least sixteen bytes: CRC in bytes 0-1, device id in bytes 3-4, sequence number
     * in bytes 6-7 and application data in bytes 8-15.
     */
    protected byte[] decryptedData;
    /**
     * Copy of bytes 8 to 15 of decryptedData; null when parsing did not succeed.
     */
    protected byte[] decryptedApplicationData;

    /**
     * Supplies the network info and the expected sequence number used during parsing.
     */
    WiSeDeviceStatusScanData scanData;
    /**
     * startTime and endTime are set by callers only; they take no part in parsing but are carried
     * through a Parcel.
     */
    private long startTime;
    private long endTime;

    /**
     * Parsing runs at once; with a null scanData or rawPacket the object keeps device id 0 and
     * null decrypted arrays.
     */
    public WiSeDeviceStatusScanResult(WiSeDeviceStatusScanData scanData, byte[] rawPacket) {
        this.scanData = scanData;
        this.rawPacket = rawPacket;
        if (scanData != null && rawPacket != null) {
            parseStatusPacket();
        }

    }

    /**
     * Constructor for use by {@link #CREATOR}
     *
     * @param in {@link Parcel}
     */
    protected WiSeDeviceStatusScanResult(Parcel in) {
        // Reads fields in the order writeToParcel writes them. rawPacket and the decrypted arrays
        // are not restored, so an unparceled result returns null data and -1 from the PWM getters.
        deviceMeshId = in.readInt();
        scanData = (WiSeDeviceStatusScanData) in.readValue(WiSeDeviceStatusScanData.class.getClassLoader());
        startTime = in.readLong();
        endTime = in.readLong();
    }

    /**
     * <p>
     * Creates Empty WiSe status Scan Result
     * </p>
     */
    public WiSeDeviceStatusScanResult() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public byte[] getDecryptedData() {
        return decryptedData;
    }

    public byte[] getDecryptedApplicationData() {
        return decryptedApplicationData;
    }

    public int getPwm0() {
        byte[] data = getDecryptedApplicationData();
        // PWM values are read from the end of the application data backwards: PWM0 is byte 7 and
        // PWM3 is byte 4. The byte is sign-extended, giving -128 to 127, and -1 is returned when
        // there is no data.
        return data != null && data.length > 7 ? data[7] : -1;
    }

    public int getPwm1() {
        byte[] data = getDecryptedApplicationData();
        return data != null && data.length > 7 ? data[6] : -1;
    }

    public int getPwm2() {
        byte[] data = getDecryptedApplicationData();
        return data != null && data.length > 7 ? data[5] : -1;
    }

    public int getPwm3() {
        byte[] data = getDecryptedApplicationData();
        return data != null && data.length > 7 ? data[4] : -1;
    }

    /**
     * @return the deviceMeshId
     */
    public int getDeviceMeshId() {
        return deviceMeshId;
    }

    private void parseStatusPacket() {
        // Stores whatever decryptStatusPacket returns, so decryptedData becomes null for any
        // rejected packet.
        decryptedData = decryptStatusPacket(rawPacket, scanData);
        // The length guard keeps the fixed reads up to index 15 in range.
        if (decryptedData != null && decryptedData.length > 15) {
            // The first element is the upper four bits of byte 4 shifted down, and the second is
            // byte 3; ByteUtility.bytesToLong joins them.
            deviceMeshId = (int) (ByteUtility
                    .bytesToLong(new byte[]{
                            (byte) (((decryptedData[4] >> 4) & 0x0F)),
                            decryptedData[3]}));

            // Bytes 8 to 15 become the application data read by the PWM getters.
            byte[] appData = new byte[8];
            System.arraycopy(decryptedData, 8, appData, 0, 8);
            decryptedApplicationData = appData;
        }
    }

    /**
     * Method which is used to decrypt the payload of status packets.
     *
     */
    private byte[] decryptStatusPacket(byte[] statusPacket, WiSeDeviceStatusScanData scanData) {
        byte[] decryptedData = null;

        byte[] encryptedData = null;
        byte[] sequenceReceived = null;
        byte[] sequenceExpected = null;

        // At least 32 bytes are required, because the encrypted block read below runs from index
        // 13 to 28.
        if (statusPacket.length < 32)
            return null;

        // Any value other than 0x14 in byte 7 rejects the packet.
        if (statusPacket[7] != (byte) 0x14)
            return null;

        Logger.i("WiSeDeviceStatusScanResult", "GOT STATUS ||GOT STATUS ||GOT STATUS ||");

        // Bytes 8-9 carry the network id.
        byte[] byt_nwid = new byte[2];
        System.arraycopy(statusPacket, 8, byt_nwid, 0,
                2);

        // Only the low five bits of the first byte and the low seven bits of the second are
        // compared. The scanner's id is masked the same way, so extra bits on either side are
        // ignored.
        byt_nwid[0] = (byte) (byt_nwid[0] & (byte) 0x1F);
        byt_nwid[1] = (byte) (byt_nwid[1] & (byte) 0x7F);

        // scanData must hold network info; a null value fails on the next line.
        WiseNetworkInfo wiseNetworkInfo = scanData.getWiseNetworkInfo();
        byte[] byt_scannerNwID = ByteUtility.convertLongToByteArray(wiseNetworkInfo.getNetworkId(), 2);

        byt_scannerNwID[0] = (byte) (byt_scannerNwID[0] & (byte) 0x1F);
        byt_scannerNwID[1] = (byte) (byt_scannerNwID[1] & (byte) 0x7F);
        // Check that the packet belongs to the scanner's network
        if (!Arrays.equals(byt_nwid, byt_scannerNwID))
        {
            Logger.e("WiSeDeviceStatusScanResult", "Ignoring packet because of invalid network id...");
            return null;
        }

        // Writes byte 12 of the packet to a file as its counter, for every in-network packet and
        // before the source id check.
        WiSeSdkFileWritter.writeToFile("Operations.txt","GOT STATUS PACKET With in Network packet counter>>>>" + statusPacket[12] + ">>>>>>>>>>>>>" + System.currentTimeMillis());
        // Only the low seven bits of the network info's source id and of packet byte 11 are
        // compared.
        int sData = wiseNetworkInfo.getSourceId() & 0x7F;
        int sp = statusPacket[11] & 0x7F;
        Logger.i("WiSeDeviceStatusScanResult", "SOURCE ID ||SOURCE ID ||SOURCE ID||sourceID>>" + sData + "" + "receivedSourceID >>" + sp);
        /**
         * check if source ID of the packet is same as that obtained from network info or not
         */
        if (sData == sp) {
            // Bytes 13 to 28 form the single 16-byte block given to AES.
            encryptedData = new byte[16];
            System.arraycopy(statusPacket, 13, encryptedData, 0,
                    16);

            AesUtility alg_aes = null;
            byte[] encKey = null;
            // Any exception from the key lookup or the decryption is printed and swallowed, which
            // leaves decryptedData null so the packet is dropped below.
            try {
                encKey = wiseNetworkInfo.getNetworkKey();
                alg_aes = new AesUtility(encKey);
                decryptedData = alg_aes.decrypt(encryptedData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (decryptedData == null) {
                return null;
            }

            // This second id, built from the low nibble of byte 4 and from byte 5, is used only in
            // the log line that follows.
            byte[] deviceIdtemp = new byte[2];

            deviceIdtemp[0] = (byte) ((decryptedData[4] << 4) & 0xF0);
            deviceIdtemp[1] = decryptedData[5];

            long actualdeviceId = (long) ByteUtility
                    .bytesToLong(deviceIdtemp);

            Logger.i("WiSeDeviceStatusScanResult", "SOURCE ID DECRYPTED  sourceID>>" + scanData.getWiseNetworkInfo().getSourceId()
                    + "receivedSourceID >>" + actualdeviceId);

            // check crc of the packet on decrypted data
            Integer returnCode = verifyCrc(decryptedData);
            // The CRC must pass before the sequence number is read.
            if (returnCode == OPERATION_SUCCESS) {
                // Bytes 6-7 hold the sequence number; sequenceExpected is built only for the error
                // message.
                sequenceReceived = new byte[2];
                sequenceReceived[0] = decryptedData[6];
                sequenceReceived[1] = decryptedData[7];
                sequenceExpected = ByteUtility.convertLongToByteArray(scanData.getSequenceNumber(), 2);

                long SequencePacket = ByteUtility.bytesToLong(sequenceReceived);
                Logger.i("WiSeDeviceStatusScanResult", "RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||RECEIVED STATUS||:" + SequencePacket);

                // A packet is accepted only if its sequence number equals the scan's. For example,
                // a scan left at its default of 1 accepts only packets that carry 1.
                if (SequencePacket == scanData.getSequenceNumber()) {
                    Logger.i("WiSeDeviceStatusScanResult", "OPERATION SUCCESS ||OPERATION SUCCESS ||OPERATION SUCCESS ||");
                    return decryptedData;
                } else {
                    Logger.e("WiSeDeviceStatusScanResult", "INVALID SEQ NUM :: Packet discarded because of invalid sequence number. Received Sequence No=="
                            + ">" + sequenceReceived[0] + "&" + sequenceReceived[1]
                            + " where as sequence number of the wise device==>" + sequenceExpected[0] + "&" + sequenceExpected[1] + "||...." + decryptedData[6] + ":"
                            + decryptedData[7] + ":" + SequencePacket + ":" + scanData.getSequenceNumber());
                    return null;
                }
            } else {
                return null;
            }

        } else {
            Logger.e("WiSeDeviceStatusScanResult", "Ignoring packet because of invalid source id...");
            return null;
        }

    }

    /**
     * Computes CrcGenerator.calculateCrc over bytes 2 to 15 (14 bytes) and compares the two
     * returned bytes, in order, with bytes 0 and 1; the input needs at least 16 bytes.
     */
    protected int verifyCrc(byte[] decryptedData) {
        final byte[] payload = new byte[14];
        int k = 0;
        for (int i = 2; i <= 15; i++) {
            payload[k++] = decryptedData[i];
        }
        final byte[] crcGot = new byte[2];
        crcGot[0] = decryptedData[0];
        crcGot[1] = decryptedData[1];

        byte[] crcCalculated = CrcGenerator.calculateCrc(payload);
        if (Arrays.equals(crcCalculated, crcGot)) {
            return OPERATION_SUCCESS;
        } else {
            Logger.e("WiSeDeviceStatusScanResult", "Crc check failed, Received  CRC==> " + crcGot[0] + "&" + crcGot[1] + " where as Calculated CRC==> " + crcCalculated[0] + "&" + crcCalculated[1]);
            return OPERATION_FAILED_DIFF_CRC;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeInt(deviceMeshId);
        dest.writeValue(scanData);

        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    /**
     * Utility Class for retrieving the values
     */
    public static class Utility {

        /**
         * rawData is the decrypted status block and statusBytes is its bytes 8 to 15. Both stay
         * null when the constructor gets null, and every getter then fails on statusBytes.
         */
        byte[] rawData = null;
        byte[] statusBytes = null;

        int deviceId, deviceStatus;

        /**
         * Constructor
         *
         * @param rawData decrypted status data
         */
        public Utility(byte[] rawData) {
            if (rawData != null) {
                this.rawData = rawData;
                byte[] deviceIdTemp = new byte[2];

                // Uses the same id extraction as parseStatusPacket, so deviceId matches
                // getDeviceMeshId for the same bytes.
                deviceIdTemp[0] = (byte) (((rawData[4] >> 4) & 0x0F));
                deviceIdTemp[1] = rawData[3];

                deviceId = (int) (ByteUtility
                        .bytesToLong(deviceIdTemp));

                // Expects at least 16 bytes. statusBytes equals decryptedApplicationData, so
                // getIntensity reads the same byte as getPwm3.
                byte[] statusBytes = new byte[8];
                for (int i = 8; i <= 15; i++) {
                    statusBytes[i - 8] = rawData[i];
                }
                this.statusBytes = statusBytes;
            }
        }

        /**
         * Returns byte 6 as a percentage of the combined warm/cool intensity; a combined intensity
         * of 0 is replaced by 1 to avoid dividing by zero. Example: byte 6 = 51 and byte 5 = 0
         * give an intensity of 20 and a warm value of 5100 / 20 = 255.
         */
        public int getWarm() {
            int warmCoolIntensity = getWarmCoolIntensity() == 0 ? 1 : getWarmCoolIntensity();
            return ((statusBytes[6] & 0xFF) * 100) / (warmCoolIntensity);
        }

        /**
         * Same as getWarm but for byte 5; in the example above, cool is 0.
         */
        public int getCool() {
            int warmCoolIntensity = getWarmCoolIntensity() == 0 ? 1 : getWarmCoolIntensity();
            return ((statusBytes[5] & 0xFF) * 100) / warmCoolIntensity;
        }

        public int getWarmCoolIntensity() {
            // The sum of bytes 5 and 6 is scaled to 0-200 by integer division: both at 255 give
            // 51000 / 255 = 200.
            return (((statusBytes[6] & 0xFF) + (statusBytes[5] & 0xFF)) * 100) / 255;
        }

        public int getIntensity() {
            // The colour and intensity getters mask with 0xFF, so they return 0 to 255, unlike the
            // signed PWM getters.
            int intensity = (0xFF & statusBytes[4]);
            return intensity;
        }

        public int getRed() {
            int red = (0xFF & statusBytes[5]);
            return red;
        }

        public int getGreen() {
            int green = (0xFF & statusBytes[6]);
            return green;
        }

        public int getBlue() {
            int blue = (0xFF & statusBytes[7]);
            return blue;
        }

        public int getRgb() {
            // Color.rgb packs the three channels into one int with full alpha.
            int rgb = Color.rgb(getRed(), getGreen(), getBlue());
            return rgb;
        }

        public int getDeviceStatus() {
            // Bit 4 of status byte 3 gives 0 or 1; the value is also cached in the deviceStatus
            // field.
            deviceStatus = (byte) ((statusBytes[3] >> 4) & 0x1);
            return deviceStatus;
        }

        /**
         * Changes and returns the same object, and only when its id equals the decoded id; a null
         * or non-matching device comes back unchanged. Any matching type gets its status set.
         * Two-tone bulbs take cool as intensity and warm as the warm/cool value, T5 tubes take
         * cool, and RGB devices take the three colour bytes.
         */
        public WiSeMeshDevice getUpdatedWiseMeshDevice(WiSeMeshDevice wiseMeshDevice) {
            if (wiseMeshDevice != null) {
                if (wiseMeshDevice.getDeviceId() == deviceId) {
                    wiseMeshDevice.setStatus(getDeviceStatus());
                    if (wiseMeshDevice instanceof WiseMeshTwoToneBulb) {
                        ((WiseMeshTwoToneBulb) wiseMeshDevice).setIntensity(getCool());
                        ((WiseMeshTwoToneBulb) wiseMeshDevice).setWarmCoolIntensity(getWarm());
                    } else if (wiseMeshDevice instanceof WiSeMeshT5Tube) {
                        ((WiSeMeshT5Tube) wiseMeshDevice).setIntensity(getCool());
                    } else if (wiseMeshDevice instanceof WiSeMeshRGB) {
                        ((WiSeMeshRGB) wiseMeshDevice).setRed(getRed());
                        ((WiSeMeshRGB) wiseMeshDevice).setGreen(getGreen());
                        ((WiSeMeshRGB) wiseMeshDevice).setBlue(getBlue());
                    }
                }
            }
            return wiseMeshDevice;
        }
    }

    /**
     * used for parcelable of {@link WiSeDeviceStatusScanResult}
     */
    public static final Creator<WiSeDeviceStatusScanResult> CREATOR = new Creator<WiSeDeviceStatusScanResult>() {
        @Override
        public WiSeDeviceStatusScanResult createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the restored result has no decrypted data.
            return new WiSeDeviceStatusScanResult(in);
        }

        @Override
        public WiSeDeviceStatusScanResult[] newArray(int size) {
            return new WiSeDeviceStatusScanResult[size];
        }
    };
}
