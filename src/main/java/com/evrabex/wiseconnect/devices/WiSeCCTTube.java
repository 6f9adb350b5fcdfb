/*
 * Holds a CCT tube's intensity and warm level on top of the two-tone bulb it extends. Each value
 * defaults to 50 and is kept in 0 to 100 by its setter. Both values are written to the parcel
 * after the parent's fields and read back in the same order.
 */
package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

public class WiSeCCTTube extends WiseMeshTwoToneBulb implements Parcelable {
    final String className2 = this.getClass().getSimpleName();
    int intensity = 50,warm = 50;

    @Override
    public int getIntensity() {
        return intensity;
    }
    @Override
    public void setIntensity(int intensity) {
        // Out-of-range input is clamped, not rejected: 130 stores 100 and -5 stores 0; setWarm
        // follows the same rule.
        if (intensity > 100){
            intensity = 100;
        }
        if (intensity < 0){
            intensity = 0;
        }
        this.intensity = intensity;
    }
    public int getWarm() {
        return warm;
    }
    public void setWarm(int warm) {
        if (warm > 100){
            warm = 100;
        }
        if (warm < 0){
            warm = 0;
        }
        this.warm = warm;
    }

    public WiSeCCTTube(){

    }
    /**
     *
     * @param in Parcel class object
     */
    protected WiSeCCTTube(Parcel in) {
        // Parent fields come first, then intensity and then warm, mirroring writeToParcel;
        // changing either order corrupts the restored values.
        super(in);
        intensity = in.readInt();
        warm = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,final int flags) {
        super.writeToParcel(dest,flags);
        dest.writeInt(intensity);
        dest.writeInt(warm);
    }

    public static final Creator<WiSeCCTTube> CREATOR = new Creator<WiSeCCTTube>() {
        /**
         *
         * @param in object
         * @return returns the created Parcel class object
         */
        @Override
        public WiSeCCTTube createFromParcel(Parcel in) {
            return new WiSeCCTTube(in);
        }

        @Override
        public WiSeCCTTube[] newArray(int size) {
            return new WiSeCCTTube[size];
        }
    };

}
