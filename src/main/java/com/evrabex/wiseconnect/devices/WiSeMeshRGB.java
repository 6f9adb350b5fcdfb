package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * <p>
 * A <b>WiseMesh RGB</b> device is a WiSe Mesh Device with a settable color
 * and intensity.
 * </p>
 * 
 * 
 */
public class WiSeMeshRGB extends WiSeMeshDeviceV2 implements Parcelable {

	String logTag = "WiSe SDK: WiSeMeshRGB";
	int red = 0;
	int green = 0;
	int blue = 0;
	/**
	 * rgb is stored separately from red, green and blue. getColor builds its value only from the
	 * three components, so by default it returns black while rgb holds white.
	 */
	public int rgb = Color.rgb(0xFF, 0xFF, 0xFF);
	/**
	 * The intensity defaults to 50. No range is enforced by the setter.
	 */
	int intensity = 50;

	public static final Creator<WiSeMeshRGB> CREATOR = new Creator<WiSeMeshRGB>() {
		@Override
		public WiSeMeshRGB createFromParcel(Parcel in) {
			return new WiSeMeshRGB(in);
		}

		@Override
		public WiSeMeshRGB[] newArray(int size) {
			return new WiSeMeshRGB[size];
		}
	};

	public int getIntensity() {
		return intensity;
	}

	public void setIntensity(int mIntensity) {
		this.intensity = mIntensity;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public void setRed(int mRed) {
		this.red = mRed;
	}

	public void setGreen(int mGreen) {
		this.green = mGreen;
	}

	public void setBlue(int mBlue) {
		this.blue = mBlue;
	}

	public int getColor() {
		// Alpha is always full. Each component is used as currently stored.
		return Color.rgb(red, green, blue);
	}

	public int setColor(int mColor) {
		// rgb takes the new value before the component check. It is updated even when 333 is
		// returned.
		rgb = mColor;
		int r = Color.red(mColor);
		int g = Color.green(mColor);
		int b = Color.blue(mColor);

		if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
			Logger.e(logTag, "Invalid hex color input ....");
			return 333;
		} else {
			red = r;
			green = g;
			blue = b;
			return 0;
		}
	}

    /**
     * <p>
     * Get the RGB value in Hex (#FFFFFF)
     * </p>
     *
     * @return hex value of the RGB color
     *
     *         </p>
     *
     */
	public String getRGBHex() {
		// Masking drops the alpha byte. For example, red 255, green 128, blue 0 gives "#FF8000".
		return String.format("#%06X", (0xFFFFFF & getColor()));
	}

	/**
	 * <p>
	 * Set the RGB value of Mesh Bulb by passing the value in HEX (#FFFFFF)
	 * </p>
	 * 
	 * @return int variable that defines success or a failure Response :
	 *         0 means success, Error code means
	 *         failure
	 *
	 *         </p>
	 *
	 */

	public int setRGBHex(String hex) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
		// callers get an exception rather than 333.
		int color = Color.parseColor(hex);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
			Logger.e(logTag, "Invalid hex color input ....");
			return 333;
		} else {
			// Unlike setColor, this leaves the rgb field untouched.
			red = r;
			green = g;
			blue = b;
		}

		return 0;
	}

	/**
	 * <p>
	 * Set the RGB value of Mesh Bulb
	 * </p>
	 * 
	 * @return int variable that defines success or a failure Response :
	 *         0 means success, Error code means
	 *         failure
	 *
	 *         </p>
	 *
	 */
	public int setRGB(int red, int green, int blue) {
		// Each channel must be 0 to 255 inclusive. On any failure nothing is changed and 333 is
		// returned.
		if (red < 0 || red > 255) {
			Logger.e(logTag,
					"Invalid RED input .... should be a vlue in between 1-255....");
			return 333;
		} else if (green < 0 || green > 255) {
			Logger.e(logTag,
					"Invalid GREEN input .... should be a vlue in between 1-255....");
			return 333;
		} else if (blue < 0 || blue > 255) {
			Logger.e(logTag,
					"Invalid BLUE input .... should be a vlue in between 1-255....");
			return 333;
		} else {
			this.red = red;
			this.green = green;
			this.blue = blue;
			return 0;
		}
	}

	/**
	 * <p>
	 * Do an operation on the mesh RGB device, without acknowledgement.
	 * 
	 * @param mContext
	 *            Context of the calling activity / Service
	 * @param operationType
	 *            Operation type of the current operation, Type of operation
	 *            pretty much depends on the Device type, please refer to the
	 *            <b>WiSeDeviceOperationTypes</b> for the exhaustive list
	 * @param mListener
	 *            A callback to receive the status of the current operation.
	 * @return status of the requested operation.
	 * 
	 *         </p>
	 * 
	 * 
	 */
	@Override
	public WiSeMeshStatus doOperation(Context mContext, int operationType,
                                      WiSeOperationListener mListener) {
		setContext(mContext);
		return doOperation(mContext, operationType, false, mListener);
	}

	/**
	 * <p>
	 * Do an operation on the mesh RGB device, without acknowledgement.
	 * 
	 * @param mContext
	 *            Context of the calling activity / Service
	 * @param operationType
	 *            Operation type of the current operation, Type of operation
	 *            pretty much depends on the Device type, please refer to the
	 *            <b>WiSeDeviceOperationTypes</b> for the exhaustive list
	 * @param mCallBack
	 *            A callback to receive the status of the current operation.
	 * @return status code of the requested operation.
	 * 
	 *         </p>
	 * 
	 * 
	 */
	@Deprecated
	@Override
	public int doOperation(Context mContext, int operationType,
			WiSeDeviceOperationCallBack mCallBack) {
		setContext(mContext);
		return doOperation(mContext, operationType, false, mCallBack);
	}

	@Override
	public WiSeMeshStatus doOperation(Context mContext, int operationType,
                                      boolean isWithAck, WiSeOperationListener mListener) {
		setContext(mContext);
		if (getNetworkInfo() != null) {

			Logger.i(logTag,
					"Operation called on parent class WiSeMeshRGB... >"
							+ operationType);

			// Operation type 19 sets the color; everything else goes to the parent class.
			if (operationType == 19) {
				// Operation type 19 is built locally from this device's stored color state and
				// sent through operateDevice.
				return doColorOperation(isWithAck, mListener);
			} else {
				return super.doOperation(mContext, operationType, isWithAck,
						mListener);
			}
		} else {
			WiSeMeshStatus status = new WiSeMeshStatus();
			status.setStatusCode(100);
			status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return status;
		}
	}

	/**
	 * <p>
	 * Do an operation on the mesh RGB device.
	 * 
	 * @param mContext
	 *            Context of the calling activity / Service
	 * @param operationType
	 *            Operation type of the current operation, Type of operation
	 *            pretty much depends on the Device type, please refer to the
	 *            <b>WiSeDeviceOperationTypes</b> for the exhaustive list
	 * @param isWithAcknowledgement
	 *            A boolean value, to check if operation should be with
	 *            acknowledgement or not.
	 * @param mCallBack
	 *            A callback to receive the status of the current operation.
	 * @return status code of the requested operation.
	 * 
	 *         </p>
	 * 
	 * 
	 */
	@Deprecated
	@Override
	public int doOperation(Context mContext, int operationType,
			boolean isWithAcknowledgement, WiSeDeviceOperationCallBack mCallBack) {
		// The context is set before the network check, so it is stored even when 100 is returned.
		setContext(mContext);
		if (getNetworkInfo() != null) {
			Logger.i(logTag,
					"Operation called on parent class WiSeMeshRGB... >"
							+ operationType);

			if (operationType == 19) {
				return doColorOperation(isWithAcknowledgement, mCallBack);
			} else {
				return super.doOperation(mContext, operationType,
						isWithAcknowledgement, mCallBack);
			}
		} else {
			Logger.e(logTag,
					"IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return 100;
		}
	}

	/**
	 * Always sends operation type 19 for this device, honouring the caller's acknowledgement flag.
	 */
	private int doColorOperation(boolean isWithAck,
			WiSeDeviceOperationCallBack mCallBack) {
		WiSeOperationData operationData = new WiSeOperationData();
		operationData.setDevice(this);
		operationData.setOperationType(19);
		operationData.setIsWithAck(isWithAck);
		return operateDevice(operationData, mCallBack);
	}

	/**
	 * Listener counterpart of the callback version above. It builds the same type-19 operation
	 * data.
	 */
	private WiSeMeshStatus doColorOperation(boolean isWithAck,
			WiSeOperationListener mListener) {
		WiSeOperationData operationData = new WiSeOperationData();
		operationData.setDevice(this);
		operationData.setOperationType(19);
		operationData.setIsWithAck(isWithAck);
		return operateDevice(operationData, mListener);
	}

	public WiSeMeshRGB() {
		super();
	}

	/**
	 * After the parent's fields, the order is red, green, blue, rgb, intensity. It must match
	 * writeToParcel.
	 */
	protected WiSeMeshRGB(Parcel in) {

		super(in);

		red = in.readInt();
		green = in.readInt();
		blue = in.readInt();
		rgb = in.readInt();
		intensity = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// This order must stay identical to the parcel constructor. Appending new fields on both
		// sides keeps it aligned.
		dest.writeInt(red);
		dest.writeInt(green);
		dest.writeInt(blue);
		dest.writeInt(rgb);
		dest.writeInt(intensity);
	}
}
