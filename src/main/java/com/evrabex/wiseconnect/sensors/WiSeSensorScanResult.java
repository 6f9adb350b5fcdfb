package com.evrabex.wiseconnect.sensors;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.Arrays;

/**
 * This class represents a Bluetooth LE scan result.
 * <p>
 * This class provides the sensor scan result obtained from the sensor(s)
 * <p>
 * This further contains scan records, the RSSI value scan timestamp, addresses of bluetooth etc...
 */
public class WiSeSensorScanResult implements Parcelable {

    final String TAG = "WiSe SDK : WiSeSensorScanResult";

    /**
     * Remote Bluetooth device found.
     */
    private BluetoothDevice mDevice;
    /**
     * Received RSSI, in dBm.
     */
    private int mRssi;
    /**
     * Scan record including both advertising data and scan response data.
     */
    private byte[] mScanRecord;

    /**
     * Decrypted data received from the advertising packet
     */
    private byte[] decryptedData;

    /**
     * Scan data taken from the last 8 bytes of the decrypted data
     */
    private byte[] scanData;

    /**
     * Sequence number received from the advertisement packet
     */
    long sequenceNumber;

    /**
     * Timestamp of scan result.
     */
    private long mTimestampNanos;

    /**
     * Sensor subscribed to corresponding to the scan result
     */
    private WiSeMeshDevice mSensor;

    /**
     * Network Id of the device
     */
    long networkId;


    /**
     * Leaves every field null or zero.
     */
    public WiSeSensorScanResult() {
    }

    /**
     * Constructor of scan result.
     *
     * @param mSensor          Sensor to subscribe
     * @param device           Remote Bluetooth device found.
     * @param scanRecord       Scan record received from the advertising packet of sensor
     * @param decryptedData    Decrypted data received from advertising packet of sensor
     * @param rssi             Received RSSI.
     * @param timestampNanos   Timestamp of scan result
     */
    public WiSeSensorScanResult(WiSeMeshDevice mSensor,BluetoothDevice device, byte[] scanRecord, byte[] decryptedData,
                                int rssi, long timestampNanos) {

        mDevice = device;
        mScanRecord = scanRecord;
        this.decryptedData = decryptedData;
        mRssi = rssi;
        mTimestampNanos = timestampNanos;
        this.mSensor = mSensor;

        // Only 16-byte decrypted blocks are parsed. Otherwise scanData stays null and
        // sequenceNumber stays 0.
        if(decryptedData!=null && decryptedData.length==16){
            byte[] scanData = new byte[8];     // 8 bytes to copy is the scan data
            // For 16 bytes this copies indices 8 to 15.
            scanData = Arrays.copyOfRange(decryptedData,decryptedData.length-8,decryptedData.length);
            setScanData(scanData);      // Scan data is the last 8 bytes of the decrypted data

            byte SequenceNumber[] = new byte[2];
            SequenceNumber = Arrays.copyOfRange(decryptedData,6,8);       //  Sequence number is at index 6 and 7 of the decrypted data
            // Bytes 6 and 7 are combined into the sequence number by ByteUtility.bytesToLong.
            sequenceNumber = ByteUtility.bytesToLong(SequenceNumber);
            setSequenceNumber(sequenceNumber);      //  Sequence number Received from advertisement packet
        }

        // Get the Network Id from the Subscribed Sensor
        if(mSensor != null && mSensor.getNetworkInfo()!=null){
            // Stays 0 when the sensor or its network info is missing.
            networkId = mSensor.getNetworkInfo().getNetworkId();
        }

    }


    /**
     * Creates device from incoming parcel.
     */
    public static final Creator<WiSeSensorScanResult> CREATOR = new Creator<WiSeSensorScanResult>() {

        /**
         * Implementation of {@link Creator#createFromParcel(Parcel)}.
         */
        @Override
        public WiSeSensorScanResult createFromParcel(Parcel in) {
            return new WiSeSensorScanResult(in);
        }

        /**
         * Implementation of {@link Creator#newArray(int)}.
         */
        @Override
        public WiSeSensorScanResult[] newArray(int size) {
            return new WiSeSensorScanResult[size];
        }
    };


    /**
     * Implementation of {@link Parcelable#describeContents()}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Scan data received from sensor
     *
     * @return  Get the scan data taken from the last 8 bytes of the decrypted data
     * */

    public byte[] getScanData() {
        return scanData;
    }

    /**
     * Set the scan data
     *
     * @param scanData  Scan Data received from sensor advertisement packet
     *
     * */

    public void setScanData(byte[] scanData) {
        this.scanData = scanData;
    }

    /**
     * Returns the sequence number received from the sensor
     *
     * @return  Returns the sequence number from advertisement packet
     * */

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Sets the sequence number received from the sensor
     *
     * @param sequenceNumber  Sequence number from advertising packet
     * */

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Returns Sensor subscribed to this its result
     *
     * @return Returns the Sensor's object to which the scan request was made
     * */

    public WiSeMeshDevice getSensor() {
        return mSensor;
    }

    /**
     * Returns bluetooth device found.
     *
     * @return Returns the {@link BluetoothDevice} object of the scanned device
     * */

    public BluetoothDevice getBleDevice() {
        return mDevice;
    }

    /**
     * Returns scan record which includes both advertising data and scan response data.
     *
     * @return Returns scan record byte array
     * */

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    /**
     * Returns Decrypted data received from advertising packet of sensor
     *
     * @return Returns decrypted data received from advertising packet of sensor
     * */

   private byte[] getDecryptedData() {
        return decryptedData;
    }

    /**
     * Returns received signal strength in dBm.
     *
     * @return Returns integer value of the RSSI or signal strength of the scanned device
     * */

    public int getRssi() {
        return mRssi;
    }

    /**
     * Returns device timestamp when the scan result was observed.
     *
     * @return Returns timestamp when the scan result was observed
     * */

    public long getTimeStamp() {
        return mTimestampNanos;
    }

    /**
     * Implementation of {@link Parcelable#writeToParcel(Parcel, int)}.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the parcel constructor exactly. Adding or
        // moving a field here requires the same change there.
        out.writeValue(mDevice);
        if (mScanRecord != null) {
            // The length comes first so the reader can decide whether an array follows.
            out.writeInt(mScanRecord.length);
            out.writeByteArray(mScanRecord);
        } else {
            out.writeInt(0);
        }

        if(decryptedData!=null){
            out.writeInt(decryptedData.length);
            out.writeByteArray(decryptedData);
        }else {
            out.writeInt(0);
        }

        if(scanData!=null){
            out.writeInt(scanData.length);
            out.writeByteArray(scanData);
        }
        else {
            out.writeInt(0);
        }

        out.writeInt(mRssi);
        out.writeLong(mTimestampNanos);
        // writeValue throws for types that Parcel cannot write, so the sensor object must be
        // parcelable or serializable.
        out.writeValue(mSensor);
        out.writeLong(networkId);
        out.writeLong(sequenceNumber);

    }

    public void setTimestampNanos(long timestampNanos) {
        mTimestampNanos = timestampNanos;
    }

    public void setSensor(WiSeMeshDevice sensor) {
        mSensor = sensor;
    }

    /**
     * Constructor for reading from the parcel.
     *
     * @param in Input parcel object which will contain the scan data
     */
    protected WiSeSensorScanResult(Parcel in) {

        // readValue needs a class loader that can resolve the type written by writeValue.
        mDevice = (BluetoothDevice) in.readValue(BluetoothDevice.class.getClassLoader());
        int scanRecordLength = in.readInt();
        Logger.i(TAG,"Scan Record length >>"+scanRecordLength+":"+mScanRecord);
        // A zero length leaves the field null, as it was before being written.
        if (scanRecordLength > 0) {
            mScanRecord = new byte[scanRecordLength];
            in.readByteArray(mScanRecord);
        }

        int dataLength = in.readInt();
        Logger.i(TAG,"Scan Record length >>"+dataLength+":"+decryptedData);
        if (dataLength > 0) {
            decryptedData = new byte[dataLength];
            in.readByteArray(decryptedData);
        }

        int scanDataLength = in.readInt();
        Logger.i(TAG,"Scan Record length >>"+scanDataLength+":"+scanData);

        if(scanDataLength > 0)
        {
            scanData = new byte[scanDataLength];
            in.readByteArray(scanData);
        }


        mRssi =in.readInt();
        mTimestampNanos = in.readLong();

        mSensor = (WiSeMeshDevice) in.readValue(WiSeMeshDevice.class.getClassLoader());
        networkId = in.readLong();
        // Read last, matching the last write in writeToParcel.
        sequenceNumber = in.readLong();

    }

    /**
     * Returns network id
     *
     * @return  Returns the network id which is connected to the subscribed Sensor
     * */
    public long getNetworkId() {
        return networkId;
    }


}
