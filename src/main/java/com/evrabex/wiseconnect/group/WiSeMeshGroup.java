package com.evrabex.wiseconnect.group;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.WiSeGroupOperationHandler;
import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.ColorUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.WiSeCalenderUtils;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;

/**
 * Parcelable model of one mesh group. Its fields and their order are written and read as one
 * sequence, so any field added must be added to writeToParcel and the Parcel constructor at the
 * same position.
 */
public class WiSeMeshGroup implements Parcelable {

    /**
     * TAG for {@link WiSeMeshGroup}
     */
    private final String TAG = "WiSeMeshGroup";

    /**
     * Stores the short group ID of the {@link WiSeMeshGroup}.
     */
    private int groupId;

    /**
     * Stores the name of {@link WiSeMeshGroup}.
     */
    private String groupName;

    /**
     * Stores the sequence number of the {@link WiSeMeshGroup}.
     */
    private long sequenceNumber;

    /**
     * Stores the network information to which group belongs.
     */
    private WiseNetworkInfo networkInfo;

    private int red = 0x00;
    private int green = 0x00;
    private int blue = 0x00;
    /**
     * Intensity and warm/cool start at -1, while the colour components start at 0.
     */
    private int intensity = -1;
    private int warmCool = -1;
    public static int SENSOR_LINK_STATUS_ENABLED = 0;
    public static int SENSOR_LINK_STATUS_DISABLED = 1;


    /**
     * Stores the status of the Group (i.e,"ON","OFF")
     */
    private int status;
    private int pwm1;
    private int pwm2;
    private int pwm3;
    private int pwm4;
    private int fanDirection;
    private int fanSpeed;
    private long timeInMilli;
    /**
     * A new group starts with sensor linking disabled (value 1).
     */
    private int sensorLinkEnableStatus = WiSeMeshGroup.SENSOR_LINK_STATUS_DISABLED;
    private int sensorDisableTime = 0;


    public long getTimeInMilli() {
        return timeInMilli;
    }

    protected Context mContext;


    public WiSeMeshGroup() {

    }

    /**
     * The stored value is seconds on the WiSe epoch, not milliseconds, despite the field name. A
     * time before that epoch gives a negative count, which is stored as 0.
     */
    public void setTimeInMilli(long milliSeconds) {
        long timeSeconds = WiSeCalenderUtils.getWiSeEpochTimeInSeconds(milliSeconds);
        if (timeSeconds < 0)
            timeSeconds = 0;
        this.timeInMilli = timeSeconds;
    }

    public WiSeMeshGroup(int groupId, String groupName, long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        this.groupId = groupId;
        this.groupName = groupName;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. A mismatch would shift every
     * later value.
     */
    private WiSeMeshGroup(Parcel in) {
        groupId = in.readInt();
        groupName = in.readString();
        sequenceNumber = in.readLong();
        // Reads back null when writeToParcel wrote a null network info.
        networkInfo = (WiseNetworkInfo) in.readParcelable(WiseNetworkInfo.class.getClassLoader());
        red = in.readInt();
        green = in.readInt();
        blue = in.readInt();
        warmCool = in.readInt();
        intensity = in.readInt();
        status = in.readInt();
        pwm1 = in.readInt();
        pwm2 = in.readInt();
        pwm3 = in.readInt();
        pwm4 = in.readInt();
        fanDirection = in.readInt();
        fanSpeed = in.readInt();
        timeInMilli = in.readLong();
        sensorLinkEnableStatus = in.readInt();
        sensorDisableTime = in.readInt();


    }

    public int getPwm4() {
        return pwm4;
    }

    /**
     * Only pwm4 checks both bounds here, so -1 and 256 are both rejected.
     */
    public void setPwm4(int pwm4) throws WiSeIllegalArgumentException {

        // A valid value should be in the range 0-255
        if (pwm4 >= 0 && pwm4 <= 255) {
            this.pwm4 = pwm4;
        } else {
            throw new WiSeIllegalArgumentException("should be an integer value in between 0-255");
        }

    }

    public int getPwm3() {
        return pwm3;
    }

    public void setPwm3(int pwm3) throws WiSeIllegalArgumentException {

        // Only the upper bound is checked, so negative values are stored.
        if (pwm3 > 255) {
            throw new WiSeIllegalArgumentException("should be an integer value in between 0-255");
        } else {
            this.pwm3 = pwm3;
        }
    }

    public int getPwm2() {
        return pwm2;
    }

    public void setPwm2(int pwm2) throws WiSeIllegalArgumentException {
        if (pwm2 > 255) {
            throw new WiSeIllegalArgumentException("should be an integer value in between 0-255");
        } else {
            this.pwm2 = pwm2;
        }

    }

    public int getPwm1() {
        return pwm1;
    }

    public void setPwm1(int pwm1) throws WiSeIllegalArgumentException {

        if (pwm1 > 255) {
            throw new WiSeIllegalArgumentException("should be an integer value in between 0-255");
        } else {
            this.pwm1 = pwm1;
        }
    }


    /**
     * Returns the red component value of this {@link WiSeMeshGroup}
     *
     * @return int red component in between 0-255
     * @see #setRed(int)
     */
    public int getRed() {
        return red;
    }

    /**
     * Sets the red component of this {@link WiSeMeshGroup}
     *
     * @param red component in  between 0-255
     * @throws WiSeIllegalArgumentException if red component is greater than 255.
     * @see #getRed()
     */
    public void setRed(int red) throws WiSeIllegalArgumentException {

        // Only the upper bound is checked, so a negative red is stored as given.
        if (red > 255) {
            Logger.e(TAG, "Invalid hex color input ....");
            throw new WiSeIllegalArgumentException("Invalid red color  value.");
        } else {
            this.red = red;
        }

    }


    /**
     * Sets the color value of this {@link WiSeMeshGroup} from the specified integer in ,rgb format,passed value must
     * be in between 0-255, If  you have defined color in Hexadecimal format use setColor(int color) method instead.
     */
    public int setRGB(int red, int green, int blue) {

        setRed(red);
        setBlue(blue);
        setGreen(green);
        int color = Color.rgb(red, green, blue);
        return color;
    }

    /**
     * Returns the green component value of this {@link WiSeMeshGroup}
     *
     * @return int green component
     * @see #setGreen(int)
     */
    public int getGreen() {
        return green;
    }

    /**
     * Sets the green component of this {@link WiSeMeshGroup}
     *
     * @param green component in  between 0-255
     * @throws WiSeIllegalArgumentException if green component is greater than 255.
     * @see #getGreen()
     */
    public void setGreen(int green) throws WiSeIllegalArgumentException {

        if (green > 255) {
            Logger.e(TAG, "Invalid hex color input ....");
            throw new WiSeIllegalArgumentException("Invalid green color  value.");
        } else {
            this.green = green;
        }

    }

    /**
     * Returns the blue component value of this {@link WiSeMeshGroup}
     *
     * @return int blue component value
     * @see #setBlue(int)
     */
    public int getBlue() {
        return blue;
    }

    /**
     * Sets the blue component of this {@link WiSeMeshGroup}
     *
     * @param blue blue component in between 0-255
     * @throws WiSeIllegalArgumentException if blue component is greater than 255
     */
    public void setBlue(int blue) throws WiSeIllegalArgumentException {

        if (blue > 255) {
            Logger.e(TAG, "Invalid hex color input ....");
            throw new WiSeIllegalArgumentException("Invalid blue color  value.");
        } else {
            this.blue = blue;
        }

    }


    /**
     * Returns the color value of this {@link WiSeMeshGroup}
     *
     * @return int color value
     */
    public int getColor() {
        int color = Color.rgb(red, green, blue);
        return color;
    }

    /**
     * Sets the color value of this {@link WiSeMeshGroup} from the specified integer
     */
    public int setColor(int color) throws WiSeIllegalArgumentException {
        // Color.red/green/blue always extract 0-255, so this path never trips the range checks.
        return setRGB(Color.red(color), Color.green(color), Color.blue(color));
    }


    /**
     * sets the context of operation.
     *
     * @param context context of operation
     */
    protected void setContext(Context context) {
        this.mContext = context;
    }


    /**
     * Returns the warm cool value of this {@link WiSeMeshGroup}
     *
     * @return int warm cool value
     * @see #setWarmCool(int)
     */
    public int getWarmCool() {
        return warmCool;
    }

    /**
     * Sets the warm cool value of this {@link WiSeMeshGroup}
     *
     * @param warmCool warm cool value
     * @throws WiSeIllegalArgumentException if warm cool value is greater than 255
     * @see #getWarmCool()
     */
    public void setWarmCool(int warmCool) throws WiSeIllegalArgumentException {
        // Only the upper bound is checked; the initial -1 or any negative value passes.
        if (warmCool > 255) {
            throw new WiSeIllegalArgumentException("should be an integer value in between 0-255");
        } else {
            this.warmCool = warmCool;
        }

    }

    /**
     * Returns hue value of this {@link WiSeMeshGroup}
     *
     * @return float hue value
     */
    public float getHue() {
        int color = getColor();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        float[] hsl = ColorUtility.colorToHsl(color);

        // The HSL hue is a fraction scaled to degrees. For example, 0.5 becomes 180.
        float h = hsl[0] * 360;
        Color.RGBToHSV(red, green, blue, new float[3]);


        return h;
    }

    /**
     * Returns saturation value of this {@link WiSeMeshGroup}
     *
     * @return float saturation value
     */
    public float getSaturation() {
        float[] hsl = new float[3];
        float[] temp1 = new float[hsl.length];
        int color = getColor();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        Color.RGBToHSV(red, green, blue, temp1);

        hsl = ColorUtility.colorToHsl(color);

        // The HSL saturation fraction is scaled to a percentage. For example, 0.25 becomes 25.
        float h = hsl[1] * 100;
        return h;
    }


    /**
     * Returns the fan direction of the {@link WiSeMeshGroup}
     *
     * @return int fan direction
     * @see #setFanDirection(int)
     */
    public int getFanDirection() {
        return fanDirection;
    }

    /**
     * Sets the fan direction of the {@link WiSeMeshGroup}, values of 1 or above are stored as 1.
     *
     * @param fanDirection fan direction
     * @see #getFanDirection()
     */
    public void setFanDirection(int fanDirection) {
        // Anything 1 or above collapses to 1; zero and negative values are stored unchanged. For
        // example, 5 becomes 1 and -2 stays -2.
        if (fanDirection >= 1) {
            fanDirection = 1;
        }
        this.fanDirection = fanDirection;
    }

    /**
     * Returns fan speed of this {@link WiSeMeshGroup} in percentage.
     *
     * @return int fan speed in percentage
     */
    public int getFanSpeed() {
        return fanSpeed;
    }

    /**
     * Sets fan speed of the {@link WiSeMeshGroup}. A negative value is stored as 35,
     * a value above 100 as 100.
     *
     * @param fanSpeedPercentage fan speed in percentage
     * @see #getFanSpeed()
     */
    public void setFanSpeed(int fanSpeedPercentage) {
        // Negative input falls back to 35, not 0. Then anything above 100 is capped, so -5 becomes
        // 35 and 150 becomes 100.
        if (fanSpeedPercentage < 0) {
            fanSpeedPercentage = 35;
        }

        if (fanSpeedPercentage > 100) {
            fanSpeedPercentage = 100;
        }
        this.fanSpeed = fanSpeedPercentage;
    }


    /**
     * Sets the Network information of the {@link WiSeMeshGroup}.
     *
     * @param wiSeNetworkInfo network information of the WiSe mesh network
     * @return status of the operation; the network info is kept only if it is valid.
     * @throws WiSeIllegalArgumentException if WiseNetworkInfo is null.
     */
    public WiSeMeshStatus setNetworkInfo(WiseNetworkInfo wiSeNetworkInfo) {
        WiSeMeshStatus status = new WiSeMeshStatus();
        // Null throws; an invalid info instead returns code 107 and leaves the previous network
        // info in place.
        if (wiSeNetworkInfo == null) {
            throw new WiSeIllegalArgumentException(
                    "WiseNetworkInfo should not be null. Check log for more information.");
        } else {

            boolean isSdkInitFailed = true;
            // Success returns code 0 immediately, so the code after this block runs only for
            // invalid info.
            if (MeshBaseValidator.isValidNetworkInfo(wiSeNetworkInfo)) {
                this.networkInfo = wiSeNetworkInfo;
                isSdkInitFailed = false;

                status.setStatusCode(0);
                status.setStatusMessage("WiseNetworkInfo initialized.");
                return status;
            }

            if (isSdkInitFailed) {
                status.setStatusCode(107);
                status.setStatusMessage("IMPORTANT : WiSe SDK Initialization failed because of  invalid wise network info or network id, network id should be a long value in between 1-65025(Max 2 byte), network key should not be null and must be a 16 byte [] ");
                return status;
            }
            return status;
        }
    }

    /**
     * Returns the network information of the operation.
     *
     * @return wiSeNetworkInfo.
     * @see #setNetworkInfo(WiseNetworkInfo)
     */
    public WiseNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    /**
     * Returns Group Status i.e ON/OFF
     *
     * @return int status of the group.
     * @see #setStatus(int status)
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Use sets the status of Group (ON/OFF).
     *
     * @param status ON or OFF status of the node.
     * @see #getStatus()
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns intensity of the {@link WiSeMeshGroup}
     */
    public int getIntensity() {
        return intensity;
    }

    /**
     * Sets the intensity level of  {@link WiSeMeshGroup}.
     *
     * @param intensity should an integer value in between 0-255
     * @throws WiSeIllegalArgumentException if intensity value is greater than 255
     */
    public void setIntensity(int intensity) throws WiSeIllegalArgumentException {
        if (intensity > 255) {
            throw new WiSeIllegalArgumentException("should be an integer value in between 0-255");
        } else {
            this.intensity = intensity;
        }
    }

    /**
     * Returns Short ID of this {@link WiSeMeshGroup}
     *
     * @return int shortID
     * @see #setGroupShortId(int)
     */
    @Deprecated
    public int getGroupShortId() {
        return groupId;
    }

    /**
     * Use to Specify the group ID.
     *
     * @param groupId group ID.
     * @throws WiSeIllegalArgumentException if group ID is not valid
     * @see #getGroupShortId()
     */
    @Deprecated
    public void setGroupShortId(int groupId) throws WiSeIllegalArgumentException {

        // The validator decides the allowed range; the two setters share it even though their
        // messages quote different ranges.
        if (!MeshBaseValidator.isValidGroupId(groupId)) {
            throw new WiSeIllegalArgumentException("should be an integer value in between 0-255");
        } else {
            this.groupId = groupId;
        }
    }

    /**
     * Returns ID of this {@link WiSeMeshGroup}
     *
     * @return int groupId
     * @see #setGroupId(int)
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * Use to Specify the group ID.
     *
     * @param groupId group ID.
     * @throws WiSeIllegalArgumentException if group ID is not valid
     * @see #getGroupId()
     */
    public void setGroupId(int groupId) throws WiSeIllegalArgumentException {

        if (!MeshBaseValidator.isValidGroupId(groupId)) {
            throw new WiSeIllegalArgumentException("should be an integer value in between 1-" +
                    "4096");
        } else {
            this.groupId = groupId;
        }
    }

    /**
     * Returns Groups name.
     *
     * @return name.
     * @see #setGroupName(String name)
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Sets the Group name
     *
     * @see #getGroupName()
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the sequence number of this {@link WiSeMeshGroup}.
     *
     * @return long sequence number .
     * @see #setSequenceNumber(long)
     */
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Sets the sequence number of this {@link WiSeMeshGroup}; a value above 65535 wraps to 1.
     *
     * @throws WiSeIllegalArgumentException if sequence number is less than 1
     */
    public void setSequenceNumber(long sequenceNumber) throws WiSeIllegalArgumentException {
        // Values up to 0 throw. Anything past the 2-byte limit restarts at 1, not 0, so 65535 is
        // kept and 65536 becomes 1.
        if (sequenceNumber < 1) {
            throw new WiSeIllegalArgumentException("Sequence number should be grater than 0");
        } else if (sequenceNumber > 65535L) {
            this.sequenceNumber = 1;
        } else {
            this.sequenceNumber = sequenceNumber;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor field for field.
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeLong(sequenceNumber);
        // Flags come from the network info itself; 0 is used when it is null, and writeParcelable
        // then writes a null marker.
        int wiseNetInfo = 0;
        if (networkInfo != null) {
            wiseNetInfo = networkInfo.describeContents();
        }
        dest.writeParcelable(networkInfo, wiseNetInfo);
        dest.writeInt(red);
        dest.writeInt(green);
        dest.writeInt(blue);
        dest.writeInt(warmCool);
        dest.writeInt(intensity);
        dest.writeInt(status);
        dest.writeInt(pwm1);
        dest.writeInt(pwm2);
        dest.writeInt(pwm3);
        dest.writeInt(pwm4);
        dest.writeInt(fanDirection);
        dest.writeInt(fanSpeed);
        dest.writeLong(timeInMilli);
        dest.writeInt(sensorLinkEnableStatus);
        dest.writeInt(sensorDisableTime);
    }


    public static final Creator<WiSeMeshGroup> CREATOR = new Creator<WiSeMeshGroup>() {
        @Override
        public WiSeMeshGroup createFromParcel(Parcel in) {
            return new WiSeMeshGroup(in);
        }

        @Override
        public WiSeMeshGroup[] newArray(int size) {
            return new WiSeMeshGroup[size];
        }
    };

    public int getSensorDisableTime() {
        return sensorDisableTime;
    }

    public void setSensorDisableTime(int sensorDisableTime) {
        this.sensorDisableTime = sensorDisableTime;
    }

    public int getSensorLinkEnableStatus() {
        return sensorLinkEnableStatus;
    }

    public void setSensorLinkEnableStatus(int sensorLinkEnableStatus) {
        this.sensorLinkEnableStatus = sensorLinkEnableStatus;
    }

    /**
     * Operates specified operation on this {@link WiSeMeshGroup}; the network info should be set
     * by calling {@link #setNetworkInfo(WiseNetworkInfo)}.
     *
     * @param context         Calling context for this operation.
     * @param operationType   Type of operation to be performed.
     * @param wiSeCallBackLis The listener to notify the status of the operation.
     * @return Status code of the operation.
     * @see #operateGroup(Context, int, int, WiSeGroupOperationListener)
     * @deprecated
     */
    @Deprecated
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public int operateGroup(Context context, int operationType,
                            WiSeGroupOperationCallBack wiSeCallBackLis)
            throws WiSeIllegalArgumentException {

        // The deprecated path always runs without delay. Only the integer code is returned, and
        // the callback receives integer codes rather than error objects.
        return dispatchOperation(context, operationType, 0, wiSeCallBackLis).getStatusCode();

    }

    /**
     * This method shall be used to trigger the operation, once triggered the operation progress
     * will e notified using {@link WiSeGroupOperationListener}, if there is not an on going operation.
     *
     * @param context         Calling context for this operation.
     * @param operationType   Type of operation to be performed.
     * @param wiSeCallBackLis The listener to notify the status of the operation.
     * @return Status of the operation.
     * @see #operateGroup(Context, int, int, WiSeGroupOperationListener)
     */

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION})
    public WiSeMeshStatus operateGroup(Context context, int operationType,
                                       WiSeGroupOperationListener wiSeCallBackLis) {

        // Delay 0 is used, so the range check of the delay overload is bypassed.
        return dispatchOperation(context, operationType, 0, wiSeCallBackLis);
    }

    /**
     * Operates specified operation on this {@link WiSeMeshGroup} with an operation delay; the network
     * info should be set by calling {@link #setNetworkInfo(WiseNetworkInfo)}.
     *
     * @param context               Calling context for this operation.
     * @param operationType         Type of operation to be performed.
     * @param groupOperationTimeOut Operation delay, in between 0-255.
     * @param groupOperationLis     The listener to notify the status of the operation.
     * @return Status of the operation.
     * @throws IllegalArgumentException if operation delay is not in the range of 0-255.
     * @see #operateGroup(Context, int, WiSeGroupOperationListener)
     */
    public WiSeMeshStatus operateGroup(Context context, int operationType,
                                       int groupOperationTimeOut, WiSeGroupOperationListener groupOperationLis) {

        setContext(context);

        // Both bounds are inclusive, so 0 and 255 are accepted.
        if (groupOperationTimeOut < 0 || groupOperationTimeOut > 255) {
            throw new IllegalArgumentException(
                    "Operation delay time should be in between 1-255");
        }

        return dispatchOperation(context, operationType, groupOperationTimeOut, groupOperationLis);

    }


    /**
     * The callback is generic so both listener styles share one path. Failures are reported only
     * to a WiSeGroupOperationListener or WiSeGroupOperationCallBack; any other type, or null, gets
     * only the returned status.
     */
    private <T> WiSeMeshStatus dispatchOperation(Context context, int operationType,
                                                 int groupOperationTimeOut, T wiSeCallBackLis) throws WiSeIllegalArgumentException {


        setContext(context);

        // Only the listed operation types reach the handler; every other type fails with code 105
        // before any Bluetooth check.
        switch (operationType) {

            // Operation types supported on a group.
            case 10:
            case 11:
            case 75:
            case 114:
            case 115:
            case 116:
            case 119:
            case 120:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 500:
            case 501:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 523:
            case 524:

                WiSeGroupOperationData groupOperationData = new WiSeGroupOperationData();
                groupOperationData.setWiSeGroup(this);
                groupOperationData.setOperationType(operationType);
                groupOperationData.setOperationDelay(groupOperationTimeOut);

                setContext(context);

                // mContext must already be set here, because the Bluetooth checks below read it
                // rather than the argument.
                WiSeMeshStatus status = operateWiSeGroup(groupOperationData, wiSeCallBackLis);
                return status;
            default:
                WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();

                wiSeMeshStatus.setStatusMessage("Operation not supported.");
                wiSeMeshStatus.setStatusCode(105);
                if (wiSeCallBackLis instanceof WiSeGroupOperationListener) {
                    ((WiSeGroupOperationListener) wiSeCallBackLis).onFailure(this, wiSeMeshStatus.getError(), operationType);
                } else if (wiSeCallBackLis instanceof WiSeGroupOperationCallBack) {
                    ((WiSeGroupOperationCallBack) wiSeCallBackLis).onFailure(this, 105);
                }
                return wiSeMeshStatus;
        }


    }

    /**
     * Validates the operation data and performs the group operation.
     *
     * @param groupOperationData The data model related to group operation.
     */
    protected <T> WiSeMeshStatus operateWiSeGroup(WiSeGroupOperationData groupOperationData,
                                                  T callBack) throws WiSeIllegalArgumentException {

        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();


        if (groupOperationData == null) {
            throw new WiSeIllegalArgumentException("WiSeOperationData Should not be null");
        } else {

            // Checks run in a fixed order: operation data, BLE capability, Bluetooth enabled, busy
            // state. The first failure decides the returned code.
            int statusCode = MeshValidator.validateOperationData(groupOperationData);

            /**
             * Validating if all the operation parameters passed are valid.
             */
            if (statusCode == 0) {
                Logger.i(TAG, "SEQUENCE NUMBER INPUT>>>" + groupOperationData.getWiSeGroup().getSequenceNumber());

                // Checking whether BLE is supported on phone.
                if (BleUtilis.checkBluetoothCapability(mContext) == 0) {
                    // Checking whether Bluetooth is enabled.
                    WiSeMeshBluetoothAdvertisementUtility wiSeMeshBluetoothAdvertisementUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);

                    // Code 1000 means Bluetooth is off and the callback is notified. This is
                    // distinct from 105, which means BLE is unsupported or the data is invalid.
                    if (!wiSeMeshBluetoothAdvertisementUtility.isBluetoothEnabled()) {
                        wiSeMeshStatus.setStatusMessage("Please enable Bluetooth, and retry performed operation.");
                        wiSeMeshStatus.setStatusCode(1000);

                        if (callBack instanceof WiSeGroupOperationListener) {
                            ((WiSeGroupOperationListener) callBack).onFailure(groupOperationData.getWiSeGroup(), wiSeMeshStatus.getError(), groupOperationData.getOperationType());
                        } else if (callBack instanceof WiSeGroupOperationCallBack) {
                            ((WiSeGroupOperationCallBack) callBack).onFailure(groupOperationData.getWiSeGroup(), 1000);
                        }

                        return wiSeMeshStatus;
                    }

                    // Another operation is in progress.
                    if (MyStateHandler.checkCurrentState() != 0 && callBack != null) {
                        wiSeMeshStatus.setStatusMessage("Operating  some device(s). Please wait some time.");
                        wiSeMeshStatus.setStatusCode(1003);
                        return wiSeMeshStatus;
                    }

                    // A new handler is built per call with the current network info, so
                    // setNetworkInfo must come first.
                    WiSeGroupOperationHandler<T> groupOperationHandler = new WiSeGroupOperationHandler<T>(mContext, getNetworkInfo());
                    wiSeMeshStatus = groupOperationHandler.operateGroup(groupOperationData, callBack);

                    return wiSeMeshStatus;

                } else {
                    wiSeMeshStatus.setStatusMessage("Ble status check failed.");
                    wiSeMeshStatus.setStatusCode(105);

                    if (callBack instanceof WiSeGroupOperationListener) {
                        ((WiSeGroupOperationListener) callBack).onFailure(groupOperationData.getWiSeGroup(), wiSeMeshStatus.getError(), groupOperationData.getOperationType());
                    } else if (callBack instanceof WiSeGroupOperationCallBack) {
                        ((WiSeGroupOperationCallBack) callBack).onFailure(groupOperationData.getWiSeGroup(), 105);
                    }

                    return wiSeMeshStatus;
                }
            } else {
                wiSeMeshStatus.setStatusMessage("Invalid group operation data.");
                wiSeMeshStatus.setStatusCode(105);

                if (callBack instanceof WiSeGroupOperationListener) {
                    ((WiSeGroupOperationListener) callBack).onFailure(groupOperationData.getWiSeGroup(), wiSeMeshStatus.getError(), groupOperationData.getOperationType());
                } else if (callBack instanceof WiSeGroupOperationCallBack) {
                    ((WiSeGroupOperationCallBack) callBack).onFailure(groupOperationData.getWiSeGroup(), 105);
                }

                return wiSeMeshStatus;
            }
        }
    }


    /**
     * Use to validate all the {@link WiSeMeshGroup} parameters.
     *
     * @return {@link WiSeMeshStatus}
     */
    public WiSeMeshStatus validate() {
        return MeshValidator.validateWiSeMeshGroup(this);
    }


    /**
     * The linking result code comes from the operation manager built with this group's network
     * info.
     */
    public int linkSensorToWiSeGroup(Context context, WiSeMeshSensor wiSeMeshSensor, ArrayList<WiSeMeshDevice> wiSeMeshDevicesList, WiSeMultipleSensorLinkingCallback simpleMultipleSensorLinkingCallback) throws IllegalArgumentException {
        WiSeGroupOperationManger wiSeGroupOperationManger = new WiSeGroupOperationManger(context, getNetworkInfo());
        return wiSeGroupOperationManger.linkSensorToWiSeGroup(wiSeMeshSensor, this, wiSeMeshDevicesList, simpleMultipleSensorLinkingCallback);
    }

    /**
     * The wiSeMeshGroup argument is not passed on; the manager always receives this group.
     */
    public int deLinkSensorFromWiSeGroup(Context context, WiSeMeshSensor wiSeMeshSensor, WiSeMeshGroup wiSeMeshGroup, ArrayList<WiSeMeshDevice> wiSeMeshDeviceList, WiSeMultipleSensorLinkingCallback simpleMultipleSensorLinkingCallback) throws IllegalArgumentException {
        WiSeGroupOperationManger wiSeGroupOperationManger = new WiSeGroupOperationManger(context, getNetworkInfo());
        return wiSeGroupOperationManger.deLinkSensorFromWiSeGroup(wiSeMeshSensor, this, wiSeMeshDeviceList, simpleMultipleSensorLinkingCallback);
    }
}
