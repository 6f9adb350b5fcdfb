/*
 * Represents a color-capable mesh light that turns a small set of operation codes into 7-byte
 * command payloads and sends them through the custom advertisement service obtained from
 * WiSeConnect. Color is staged first: setColor validates and stores hue, saturation and value, and
 * changeColor later sends them as operation 6. Each doOperation overload comes in two styles: a
 * WiSeOperationListener style that reports through WiSeMeshStatus, and a
 * WiSeDeviceOperationCallBack style that returns bare int codes. Both styles use the same codes:
 * 333 for invalid color, 100 when no network info is set, and 801 for an unknown operation. The
 * color fields and intensity travel with the object through Parcel.
 */
package com.evrabex.wiseconnect.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

@SuppressLint("ParcelCreator")
public class WiSeLEDBloom extends WiSeMeshOperatableDevice implements Parcelable {

    String logTag = "WiSe SDK: WiSeLEDBloom";
    /**
     * Kept only for callers and carried through the parcel; no payload built in this class reads
     * it.
     */
    int intensity = 0;

    /**
     * Ranges enforced by setColor are hue 0–255 and saturation and value 0–100. A -1 marks the
     * component the last setColor rejected, and it makes both changeColor overloads refuse to
     * send.
     */
    int hue = 0, saturation = 0, value = 0;

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Fields are assigned only when all three components are in range, and 0 is then returned.
     * Otherwise the first failing check sets just that field to -1 and returns 333, leaving the
     * others unchanged. Example: setColor(10, 50, 150) passes hue and saturation but fails value,
     * so value becomes -1 and hue and saturation keep their previous values. setColor(300, 50, 50)
     * stops at the hue check and sets hue to -1.
     */
    public int setColor(int hue, int saturation, int value) {
        if (hue >= 0 && hue <= 255) {
            if (saturation >= 0 && saturation <= 100) {
                if (value >= 0 && value <= 100) {
                    this.hue = hue;
                    this.saturation = saturation;
                    this.value = value;
                    return 0;
                } else {
                    Logger.e(logTag, "Invalid intensity input ....");
                    this.value = -1;
                    return 333;
                }
            } else {
                Logger.e(logTag, "Invalid saturation input ....");
                this.saturation = -1;
                return 333;
            }
        } else {
            Logger.e(logTag, "Invalid hue input ....");
            this.hue = -1;
            return 333;
        }
    }

    /**
     * Re-checks the stored color before sending, so a failed setColor (a -1 field) or values set
     * through the plain setters outside range yield 333 here. Otherwise it sends operation 6
     * without acknowledgement and returns the int result of doOperation.
     */
    public int changeColor(Context mContext, WiSeDeviceOperationCallBack mCallbak) {
        this.setContext(mContext);

        if (hue < 0 || hue > 255 || saturation < 0 || saturation > 100 || value < 0 || value > 100) {
            Logger.e(logTag, "Invalid Colors to process please call setColor(hue, saturation, value) ....");
            return 333;
        }

        return doOperation(mContext, 6, false, mCallbak);
    }

    /**
     * <h>changeColor</h>
     * <p/>
     * <p>Sending color change command programmatically</p>
     *
     * @return <p>333 - Invalid input</p>
     * <p>100 - NetworkInfo not initialized</p>
     * <p><at>See: <i>com.evrabex.wiseconnect.WiseConnect : initialise(Context, NetworkInfo)</i></at></p>
     */
    public WiSeMeshStatus changeColor(Context context, WiSeOperationListener mCallback) {
        // Same range check as the int overload. A failure comes back as a WiSeMeshStatus carrying
        // code 333 rather than as a bare int.
        this.setContext(context);

        if (hue < 0 || hue > 255 || saturation < 0 || saturation > 100 || value < 0 || value > 100) {
            Logger.e(logTag, "Invalid Colors to process please call setColor(hue, saturation, value) ....");

            WiSeMeshStatus status = new WiSeMeshStatus();
            status.setStatusCode(333);
            status.setStatusMessage("Invalid Colors to process please call setColor(hue, saturation, value) ....)");
            return status;
        }


        return doOperation(context, 6, false, mCallback);
    }

    /**
     * Both three-argument overloads delegate to their four-argument forms with isWithAck set to
     * false.
     */
    @Override
    public WiSeMeshStatus doOperation(Context mContext, int mOperation, WiSeOperationListener mCallbak) {
        return doOperation(mContext, mOperation, false, mCallbak);
    }

    @Override
    public int doOperation(Context mContext, int mOperation, WiSeDeviceOperationCallBack mCallbak) {
        return doOperation(mContext, mOperation, false, mCallbak);
    }

    /**
     * Needs network info set first; without it the status carries code 100 and nothing is sent.
     * Codes 1 and 0 produce payloads that differ only in their second byte, and code 6 packs the
     * stored color. Any other code leaves the payload null, which produces status 801.
     */
    @Override
    public WiSeMeshStatus doOperation(Context mContext, int mOperation, boolean isWithAck, WiSeOperationListener mCallbak) {
        WiSeMeshStatus status = new WiSeMeshStatus();

        if (getNetworkInfo() != null) {
            this.setContext(mContext);
            Logger.i(logTag, "Operation called on parent class WiSeLEDBloom... >" + mOperation);

            byte[] deviceOperation = null;
            if (mOperation == 1) {
                deviceOperation = new byte[]{29, 1, 1, 1, 1, 1, 1};
            }
            else if (mOperation == 0) {
                deviceOperation = new byte[]{29, 0, 1, 1, 1, 1, 1};
            }
            else if (mOperation == 6) {
                // Hue is split into two bytes by ByteUtility, and element 1 is placed before
                // element 0. Saturation and value are cast to single bytes, followed by two zero
                // bytes. Values up to 100 fit a signed byte unchanged, so saturation 40 and value
                // 75 become bytes 40 and 75.
                byte byteArray[] = ByteUtility.convertLongToByteArray(hue, 2);
                deviceOperation = new byte[]{20, byteArray[1], byteArray[0], (byte) saturation, (byte) value, 0, 0};
            }

            if (deviceOperation != null && deviceOperation.length > 0) {
                return sendOperation(deviceOperation, mContext, isWithAck, mCallbak);
            }
            else {
                status.setStatusCode(801);
                status.setStatusMessage("Invalid operation data");
                return status;
            }
        } else {
            status.setStatusCode(100);
            status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return status;
    }

    /**
     * Mirrors the listener overload but returns its outcomes as ints: 100 without network info,
     * 801 for an unknown code, or the send result.
     */
    @Override
    public int doOperation(Context mContext, int mOperation, boolean isWithAck, WiSeDeviceOperationCallBack mCallbak) {
        if (getNetworkInfo() != null) {
            this.setContext(mContext);
            Logger.i(logTag, "Operation called on parent class WiSeLEDBloom... >" + mOperation);


            byte[] deviceOperation = null;
            if (mOperation == 1) {
                deviceOperation = new byte[]{29, 1, 1, 1, 1, 1, 1};
            }
            else if (mOperation == 0) {
                deviceOperation = new byte[]{29, 0, 1, 1, 1, 1, 1};
            }
            else if (mOperation == 6) {
                byte byteArray[] = ByteUtility.convertLongToByteArray(hue, 2);
                deviceOperation = new byte[]{20, byteArray[1], byteArray[0], (byte) saturation, (byte) value, 0, 0};
            }

            if (deviceOperation != null && deviceOperation.length > 0) {
                return sendOperationWithCallback(deviceOperation, mContext, isWithAck, mCallbak);
            }
            else {
                return 801;
            }
        } else {
            Logger.e(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
            return 100;
        }
    }

    /**
     * Both send helpers hand this device and the payload to WiSeConnect's custom advertisement
     * service for the given context. They differ only in callback type and in result type.
     */
    private int sendOperationWithCallback(byte[] deviceData, Context mContext, boolean isWithAck, WiSeDeviceOperationCallBack mCallbak) {
        return WiSeConnect.getCustomAdvertisementService(mContext).sendOperationData(this, deviceData, isWithAck, mCallbak);
    }

    private WiSeMeshStatus sendOperation(byte[] deviceData, Context mContext, boolean isWithAck, WiSeOperationListener mCallback) {
        return WiSeConnect.getCustomAdvertisementService(mContext).sendOperationData(this, deviceData, isWithAck, mCallback);
    }

    public WiSeLEDBloom() {
    }

    /**
     * Rebuilds instances through the protected Parcel constructor so the parent state and the
     * color fields are restored together.
     */
    public static final Parcelable.Creator<WiSeLEDBloom> CREATOR = new Parcelable.Creator<WiSeLEDBloom>() {
        @Override
        public WiSeLEDBloom createFromParcel(Parcel source) {
            return new WiSeLEDBloom(source);
        }

        @Override
        public WiSeLEDBloom[] newArray(int size) {
            return new WiSeLEDBloom[size];
        }


    };

    /**
     * Reads must follow the same order as writeToParcel: parent fields first, then intensity, hue,
     * saturation and value. Reordering either side would shift every value.
     */
    protected WiSeLEDBloom(Parcel in) {
        super(in);
        intensity = in.readInt();
        hue = in.readInt();
        saturation = in.readInt();
        value = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(intensity);
        dest.writeInt(hue);
        dest.writeInt(saturation);
        dest.writeInt(value);
    }
}
