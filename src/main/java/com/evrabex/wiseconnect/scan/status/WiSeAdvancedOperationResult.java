package com.evrabex.wiseconnect.scan.status;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.utility.WiSeCalenderUtils;

import java.util.ArrayList;

/**
 * This class will give advanced operation value and other
 * support information.
 */
public class WiSeAdvancedOperationResult implements Parcelable {
    private WiSeMeshDevice meshDevice;
    /**
     * pirOffTime starts at 1 unless set or read from a parcel.
     */
    private int pirOffTime = 1,performedOperation;
    private String softwareVersion;
    private ArrayList<WiSeMeshGroup> groupList;
    private byte[] scanRecord,decryptedApplicationData,decryptedData;
    WiSeVendorDevice  vendorDevice;
    Context context;

    public WiSeVendorDevice getVendorDevice() {
        return vendorDevice;
    }

    public void setVendorDevice(WiSeVendorDevice vendorDevice) {
        this.vendorDevice = vendorDevice;
    }

    /**
     * get list of  all group mapped with current device.
     *
     * @return list of groups
     */
    public ArrayList<WiSeMeshGroup> getGroupList() {
        return groupList;
    }

    /**
     * set list of groups to the current mesh device
     *
     * @param groupList list of groups
     */
    public void setGroupList(ArrayList<WiSeMeshGroup> groupList) {
        this.groupList = groupList;
    }

    public static final Parcelable.Creator<WiSeAdvancedOperationResult> CREATOR = new Parcelable.Creator<WiSeAdvancedOperationResult>() {
        @Override
        public WiSeAdvancedOperationResult createFromParcel(Parcel in) {
            return new WiSeAdvancedOperationResult(in);
        }

        @Override
        public WiSeAdvancedOperationResult[] newArray(int size) {
            return new WiSeAdvancedOperationResult[size];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel writes them; vendorDevice, groupList
     * and context are not parcelled and come back null.
     */
    protected WiSeAdvancedOperationResult(Parcel in) {
        meshDevice = in.readParcelable(WiSeMeshDevice.class.getClassLoader());
        performedOperation = in.readInt();
        scanRecord = in.createByteArray();
        decryptedData = in.createByteArray();
        decryptedApplicationData = in.createByteArray();
        pirOffTime = in.readInt();
        softwareVersion = in.readString();
    }

    /**
     * get pir off timer value
     *
     * @return off time
     */
    public int getPirOffTime() {
        return pirOffTime;
    }

    /**
     * set pir off timer value
     *
     * @param pirOffTime off time
     */
    public void setPirOffTime(int pirOffTime) {
        this.pirOffTime = pirOffTime;
    }

    /**
     * get advanced operation performed to current mesh device
     *
     * @return performed advanced operation id
     */
    public int getPerformedOperation() {
        return performedOperation;
    }

    /**
     * set advanced operation performed to current mesh device
     *
     * @param advancedOperationId performed advanced operation id
     */
    public void setPerformedOperation(int advancedOperationId) {
        this.performedOperation = advancedOperationId;
    }

    /**
     * Software version of the current mesh device.
     *
     * @return SoftwareVersion
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Set software version for current device
     *
     * @param softwareVersion software version
     */
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * get scanned advertised data
     *
     * @return advertised byte data
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    /**
     * set scanned advertised data
     *
     * @param advertisingData byte data to be set
     */
    public void setScanRecord(byte[] advertisingData) {
        // Setting the scan record also re-derives the decrypted fields, so callers need not call
        // setDecryptedData afterwards.
        this.scanRecord = advertisingData;
        decryptPayload();
    }

    /**
     * @return decrypted application payload (bytes 8 to 15 of the decrypted data)
     */
    public byte[] getDecryptedApplicationData() {
        return decryptedApplicationData;
    }

    /**
     * @return decrypted network payload of the scan record
     */
    public byte[] getDecryptedData() {
        return decryptedData;
    }

    public void setDecryptedData(byte[] decryptedData) {
      this.decryptedData=decryptedData;
    }

    public WiSeAdvancedOperationResult(Context context, WiSeMeshDevice device) {
        this.context=context;
        meshDevice = device;
    }

    public WiSeAdvancedOperationResult(Context context,WiSeMeshDevice device, byte[] scanRecord) {
        this.context=context;
        this.meshDevice = device;
        this.scanRecord = scanRecord;
        decryptPayload();
    }

    /**
     * Runs on every new scan record, so decryptedData always follows the latest record;
     * decryptedApplicationData is only replaced when the new payload is longer than 15 bytes,
     * otherwise the earlier copy stays.
     */
    private void decryptPayload() {
        decryptedData = new StatusHandler(meshDevice).parseType20Packet(scanRecord);
        // Bytes 8 to 15 inclusive make up the 8-byte application payload, so at least 16 bytes are
        // needed; a shorter or null result leaves the application payload untouched.
        if (decryptedData != null && decryptedData.length > 15) {
            decryptedApplicationData = new byte[8];
            for (int i = 8; i <= 15; i++) {
                decryptedApplicationData[i - 8] = decryptedData[i];
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this write order must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(meshDevice, flags);
        out.writeInt(performedOperation);
        out.writeByteArray(scanRecord);
        out.writeByteArray(decryptedData);
        out.writeByteArray(decryptedApplicationData);
        out.writeInt(pirOffTime);
        out.writeString(softwareVersion);
    }

    /**
     * Device current time decoded from bytes 5 to 7 of the application payload.
     * */
    public long getDeviceCurrentTime() {
        // Three bytes, most significant first: for bytes 0x01, 0x02, 0x03 the value is 0x010203 =
        // 66051, which is then converted to milliseconds. Throws a NullPointerException if no
        // application payload has been decoded yet.
        int currentTimeToWorkOn = getDecryptedApplicationData()[5] & 0xFF;
        currentTimeToWorkOn = (currentTimeToWorkOn << 8) | (getDecryptedApplicationData()[6] & 0xFF);
        currentTimeToWorkOn = (currentTimeToWorkOn << 8) | (getDecryptedApplicationData()[7] & 0xFF);
        return WiSeCalenderUtils.getTimeInMillisFromWiSeEpochTime(currentTimeToWorkOn);
    }
}
