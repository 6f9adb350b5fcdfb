/*
 * Models a ceiling fan with a light on a V2 mesh device. It holds light intensity, fan direction,
 * fan speed and a warm/cool level, which default to 50, clockwise, 75 and 50. Light intensity is
 * clamped to 0..100, and direction is limited at the top end. All four values are written to the
 * parcel after the parent's data.
 */
package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

public class WiSeCeilingFan extends WiSeMeshDeviceV2 implements Parcelable {

    public static final int DIRECTION_ANTI_CLOCK_WISE = 1;
    public static final int DIRECTION_CLOCK_WISE = 0;
    /**
     * Speed presets as ints; the default fanSpeed of 75 equals SPEED_MEDIUM.
     */
    public static final int SPEED_LOW = 35;
    public static final int SPEED_MEDIUM = 75;
    public static final int SPEED_HIGH = 100;

    final String className3 = this.getClass().getSimpleName();
    int lightIntensity = 50, fanDirection = 0, fanSpeed = 75,warmCool = 50;

    public int getWarmCool() {
        return warmCool;
    }
    public void setWarmCool(int warmCool) {
        this.warmCool = warmCool;
    }
    public int getLightIntensity() {
        return lightIntensity;
    }
    public void setLightIntensity(int lightIntensity) {
        // Clamped like the tube's intensity: 120 stores 100 and -3 stores 0.
        if (lightIntensity > 100){
            lightIntensity = 100;
        }
        if (lightIntensity < 0){
            lightIntensity = 0;
        }
        this.lightIntensity = lightIntensity;
    }

    public int getFanDirection() {
        return fanDirection;
    }
    public void setFanDirection(int fanDirection) {
        // Any value of 1 or more becomes DIRECTION_ANTI_CLOCK_WISE; for example 5 stores 1, while
        // 0 stays clockwise.
        if (fanDirection >= 1){
            fanDirection = 1;
        }
        this.fanDirection = fanDirection;
    }
    public int getFanSpeed() {
        return fanSpeed;
    }
    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public WiSeCeilingFan(){
    }

    /**
     *
     * @param in Parcel class object
     */
    protected WiSeCeilingFan(Parcel in) {
        super(in);
        // lightIntensity, direction, speed and warmCool are restored from the parcel.
        lightIntensity = in.readInt();
        fanDirection = in.readInt();
        fanSpeed = in.readInt();
        warmCool = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,final int flags) {
        // Writes the four fields in the same order the parcel constructor reads them.
        super.writeToParcel(dest,flags);
        dest.writeInt(lightIntensity);
        dest.writeInt(fanDirection);
        dest.writeInt(fanSpeed);
        dest.writeInt(warmCool);
    }

    /**
     * Creates fans through the parcel constructor, which reads the four ints in the order
     * writeToParcel wrote them.
     */
    public static final Creator<WiSeCeilingFan> CREATOR = new Creator<WiSeCeilingFan>() {
        /**
         *
         * @param in Parcel class object sent from externally
         * @return the created parcel class object
         */
        @Override
        public WiSeCeilingFan createFromParcel(Parcel in) {
            return new WiSeCeilingFan(in);
        }

        @Override
        public WiSeCeilingFan[] newArray(int size) {
            return new WiSeCeilingFan[size];
        }
    };
}
