/*
 * Holds one schedule record (id, operation code, start and expiry times, recurrence and an epoch
 * time) and passes it between Android components as a Parcelable. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them, and CREATOR links the two.
 */
package com.evrabex.wiseconnect.schedule;

import android.os.Parcel;
import android.os.Parcelable;

public class WiseSchedulerData implements Parcelable
{

    private int scheduleId;
    private int operationCode;
    private long scheduleStartTime;
    private long scheduleExprTime;
    private int recurrence;
    private long epochTime;

    /**
     * Leaves every field at zero until the setters fill it.
     */
    public WiseSchedulerData()
    {

    }

    /**
     * Rebuilds a record from a Parcel. The reads must match writeToParcel in type and order (int,
     * int, long, long, int, long), or later values come from the wrong offsets.
     */
    protected WiseSchedulerData(Parcel in)
    {
        scheduleId = in.readInt();
        operationCode = in.readInt();
        scheduleStartTime = in.readLong();
        scheduleExprTime = in.readLong();
        recurrence = in.readInt();
        epochTime = in.readLong();
    }

    public long getEpochTime()
    {
        return epochTime;
    }

    public void setEpochTime(long epochTime)
    {
        this.epochTime = epochTime;
    }

    public int getScheduleId()
    {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId)
    {
        this.scheduleId = scheduleId;
    }

    public int getOperationCode()
    {
        return operationCode;
    }

    public void setOperationCode(int operationCode)
    {
        this.operationCode = operationCode;
    }

    public long getScheduleStartTime()
    {
        return scheduleStartTime;
    }

    public void setScheduleStartTime(long scheduleStartTime)
    {
        this.scheduleStartTime = scheduleStartTime;
    }

    public long getScheduleExprTime()
    {
        return scheduleExprTime;
    }

    public void setScheduleExprTime(long scheduleExprTime)
    {
        this.scheduleExprTime = scheduleExprTime;
    }

    public int getRecurrence()
    {
        return recurrence;
    }

    public void setRecurrence(int recurrence)
    {
        this.recurrence = recurrence;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(scheduleId);
        dest.writeInt(operationCode);
        dest.writeLong(scheduleStartTime);
        dest.writeLong(scheduleExprTime);
        dest.writeInt(recurrence);
        // epochTime is written last, so a new field must be added after it here and read at the
        // same position in the Parcel constructor.
        dest.writeLong(epochTime);
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel and to create typed
     * arrays.
     */
    public static final Creator<WiseSchedulerData> CREATOR = new Creator<WiseSchedulerData>()
    {
        @Override
        public WiseSchedulerData createFromParcel(Parcel in)
        {
            return new WiseSchedulerData(in);
        }

        @Override
        public WiseSchedulerData[] newArray(int size)
        {
            return new WiseSchedulerData[size];
        }
    };
}
