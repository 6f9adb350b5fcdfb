package com.evrabex.wiseconnect.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * Class utilised for filling out the scheduling fields and sending it to devices.
 *
 */
public class WiSeScheduleData implements Parcelable {


    /**
     * These values are meant for recurrenceType; setRecurrenceType stores any int without checking
     * it against them.
     */
    public static final int RECCURENCE_TYPE_ONCE = 0x00;
    public static final int RECCURENCE_TYPE_HOURLY = 0x01;
    public static final int RECCURENCE_TYPE_DIALY = 0x02;
    public static final int RECCURENCE_TYPE_WEEKLY = 0x03;

    WiSeMeshDevice meshDevice;
    int weekDayRecurrence;
    int scheduleId;
    int deviceOperation;
    long epochScheduleTime;
    long epochScheduleExpiryTime;
    int recurrenceType;
    /**
     * New schedules start enabled and with acknowledgement on, unless a caller overrides these
     * values.
     */
    int enable = 1;
    boolean withAck = true;
    int sequenceNumber;
    long currentEpochTime;

    int scheduleIndex;

    /**
     * returns current epoch time
     * @return long value of epoch
     */
    public long getCurrentEpochTime() {
        return currentEpochTime;
    }

    /**
     * lets users set current epoch time
     * @param currentEpochTime set the epoch time value
     */
    public void setCurrentEpochTime(long currentEpochTime) {
        this.currentEpochTime = currentEpochTime;
    }

    /**
     * returns scheduling index
     * @return value of scheduling index
     */
    public int getScheduleIndex() {
        return scheduleIndex;
    }

    /**
     * sets the scheduling index
     * @param scheduleIndex set the schedule index value
     */
    public void setScheduleIndex(int scheduleIndex) {
        this.scheduleIndex = scheduleIndex;
    }

    /**
     * returns a connected WiSe mesh device instance
     * @return connected WiSe mesh device instance
     */
    public WiSeMeshDevice getWiSeMeshDevice() {
        return meshDevice;
    }

    /**
     * lets users set the WiSe mesh device instance as connected to network
     * @param meshDevice set the WiSe mesh device instance
     */
    public void setWiSeMeshDevice(WiSeMeshDevice meshDevice) {
        this.meshDevice = meshDevice;
    }

    /**
     * creates a copy of the given scheduling record
     * @param wiSeScheduleData scheduling record to copy
     */
    protected WiSeScheduleData(WiSeScheduleData wiSeScheduleData) {
        // Copies field by field through the setters; the mesh device is shared by reference, so
        // both records point at the same device.
        setEpochScheduleExpiryTime(wiSeScheduleData.getEpochScheduleExpiryTime());
        setEpochScheduleTime(wiSeScheduleData.getEpochScheduleTime());
        setCurrentEpochTime(wiSeScheduleData.getCurrentEpochTime());
        setDeviceOperation(wiSeScheduleData.getDeviceOperation());
        setEnable(wiSeScheduleData.getEnable());
        setIsWithAck(wiSeScheduleData.isWithAck());
        setRecurrenceType(wiSeScheduleData.getRecurrenceType());
        setScheduleId(wiSeScheduleData.getScheduleId());
        setScheduleIndex(wiSeScheduleData.getScheduleIndex());
        setSequenceNumber(wiSeScheduleData.getSequenceNumber());
        setWiSeMeshDevice(wiSeScheduleData.getWiSeMeshDevice());
        setWeekDayRecurrence(wiSeScheduleData.getWeekDayRecurrence());
    }

    /**
     * returns a week day recurrence
     * @return store value of week day recurrence
     */
    public int getWeekDayRecurrence() {
        return weekDayRecurrence;
    }

    /**
     * sets the value of week day recurrence
     * @param weekDayRecurrence set the value of week day recurrence
     */
    public void setWeekDayRecurrence(int weekDayRecurrence) {
        this.weekDayRecurrence = weekDayRecurrence;
    }

    /**
     * Leaves every numeric field at zero except enable, which is 1, and withAck, which is true.
     */
    public WiSeScheduleData() {
    }

    /**
     * returns the ID of the schedule provided during schedule generation
     * @return ID of the schedule
     */
    public int getScheduleId() {
        return scheduleId;
    }

    /**
     * Sets the ID of the schedule
     * @param scheduleId Schedule ID to be set
     */
    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * returns the operation type
     * @return operation type of the scheduling event
     */
    public int getDeviceOperation() {
        return deviceOperation;
    }

    /**
     * Method to set the operation type for the schedule
     * @param deviceOperation value of the operation
     */
    public void setDeviceOperation(int deviceOperation) {
        this.deviceOperation = deviceOperation;
    }

    /**
     * Method to retrieve the epoch start time of the schedule
     * @return Epoch start time of the schedule
     */
    public long getEpochScheduleTime() {
        return epochScheduleTime;
    }

    /**
     * Method to set the epoch schedule start time fo the schedule
     * @param epochScheduleTime Epoch start time of the schedule
     */
    public void setEpochScheduleTime(long epochScheduleTime) {
        this.epochScheduleTime = epochScheduleTime;
    }

    /**
     * Method to fet the Epoch expiry time of the schedule
     * @return Epoch schedule expiry time of the schedule
     */
    public long getEpochScheduleExpiryTime() {
        return epochScheduleExpiryTime;
    }

    /**
     * Method to set the epoch schedule expiry time of the schedule
     * @param epochScheduleExpiryTime Epoch schedule expiry time of the schedule
     */
    public void setEpochScheduleExpiryTime(long epochScheduleExpiryTime) {
        this.epochScheduleExpiryTime = epochScheduleExpiryTime;
    }

    /**
     * This method returns the reccurence type o f the schedule
     * @return Reccurence type of the schedule
     */
    public int getRecurrenceType() {
        return recurrenceType;
    }

    /**
     * Method to set the reccurence type
     * @param recurrenceType Recurrence type to be set
     */
    public void setRecurrenceType(int recurrenceType) {
        this.recurrenceType = recurrenceType;
    }

    /**
     * Method to get the enable value
     * @return value of the enable flag
     */
    public int getEnable() {
        return enable;
    }

    /**
     * Method to set the enable flag of the scheduling event
     * @param enable value of the flag
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Method to get the ack flag for the set schedule
     * @return boolean for ack flag
     */
    public boolean getIsWithAck() {
        // Returns the same flag as isWithAck; setIsWithAck and setWithAck also write the same
        // field.
        return withAck;
    }

    /**
     * This method is used to set the ack flag to the sechdule operation
     * @param withAck boolean value to be stored for the ack flag
     */
    public void setIsWithAck(boolean withAck) {
        this.withAck = withAck;
    }

    /**
     * Method to get the ack flag value
     * @return boolean value form the ack flag
     */
    public boolean isWithAck() {
        return withAck;
    }

    /**
     * Method to set the with ack flag value
     * @param withAck boolean value to be stored for the ack flag
     */
    public void setWithAck(boolean withAck) {
        this.withAck = withAck;
    }

    /**
     * This method is used to get the value of the sequence number
     * @return Integer value for the sequence number
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Method to set the sequence number for the schedule
     * @param sequenceNumber Integer value for the sequence number to be set
     */
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }


    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering, adding or
     * removing a field on only one side shifts every later value.
     */
    protected WiSeScheduleData(Parcel in) {
        // readValue pairs with writeValue, so a null device survives the round trip as null.
        meshDevice = (WiSeMeshDevice) in.readValue(WiSeMeshDevice.class.getClassLoader());
        weekDayRecurrence = in.readInt();
        scheduleId = in.readInt();
        deviceOperation = in.readInt();
        epochScheduleTime = in.readLong();
        epochScheduleExpiryTime = in.readLong();
        recurrenceType = in.readInt();
        enable = in.readInt();
        // The ack flag travels as one byte; any nonzero byte reads back as true.
        withAck = in.readByte() != 0x00;
        sequenceNumber = in.readInt();
        currentEpochTime = in.readLong();
        scheduleIndex = in.readInt();
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The device is written with writeValue, so it must be a type Parcel can write as a value,
        // or writing fails at run time.
        dest.writeValue(meshDevice);
        dest.writeInt(weekDayRecurrence);
        dest.writeInt(scheduleId);
        dest.writeInt(deviceOperation);
        dest.writeLong(epochScheduleTime);
        dest.writeLong(epochScheduleExpiryTime);
        dest.writeInt(recurrenceType);
        dest.writeInt(enable);
        // Booleans are written as 0x01 or 0x00 so that the byte read at the matching point decodes
        // them.
        dest.writeByte((byte) (withAck ? 0x01 : 0x00));
        dest.writeInt(sequenceNumber);
        dest.writeLong(currentEpochTime);
        dest.writeInt(scheduleIndex);
    }

    /**
     * Android uses this creator to rebuild records from a parcel and to allocate typed arrays.
     */
    public static final Creator<WiSeScheduleData> CREATOR = new Creator<WiSeScheduleData>() {
        @Override
        public WiSeScheduleData createFromParcel(Parcel in) {
            return new WiSeScheduleData(in);
        }

        @Override
        public WiSeScheduleData[] newArray(int size) {
            return new WiSeScheduleData[size];
        }
    };
}
