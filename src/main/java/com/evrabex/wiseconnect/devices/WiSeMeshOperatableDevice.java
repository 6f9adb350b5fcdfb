package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * Base for devices that accept operations. It also carries the PIR off time and its read/set
 * operations.
 */
public class WiSeMeshOperatableDevice extends WiSeMeshDevice implements Parcelable {

	private String logTag = "WiSe SDK : WiSeMeshOperatableDevice";
	int pirOffTime = 1;

	public int getPirOffTime() {
		return pirOffTime;
	}

	public void setPirOffTime(int pirOffTime) {
		this.pirOffTime = pirOffTime;
	}

	public WiSeMeshOperatableDevice() {
		super();
	}

	/**
	 * Order after the parent's fields is logTag, then pirOffTime. It must match writeToParcel.
	 */
	protected WiSeMeshOperatableDevice(Parcel in) {
		super(in);
		logTag = in.readString();
		pirOffTime = in.readInt();
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
	}

	@Deprecated
	@Override
	protected int operateDevice(WiSeOperationData deviceOperationData,
			WiSeDeviceOperationCallBack deviceOperationCallback)
			throws IllegalArgumentException {
		return super.operateDevice(deviceOperationData,
				deviceOperationCallback);
	}

	@Override
	protected WiSeMeshStatus operateDevice(
			WiSeOperationData deviceOperationData,
			WiSeOperationListener mWiSeOperationListener)
			throws IllegalArgumentException {
		return super.operateDevice(deviceOperationData, mWiSeOperationListener);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(logTag);
		dest.writeInt(pirOffTime);
	}

	public static final Creator<WiSeMeshOperatableDevice> CREATOR = new Creator<WiSeMeshOperatableDevice>() {
		@Override
		public WiSeMeshOperatableDevice createFromParcel(Parcel in) {
			return new WiSeMeshOperatableDevice(in);
		}

		@Override
		public WiSeMeshOperatableDevice[] newArray(int size) {
			return new WiSeMeshOperatableDevice[size];
		}
	};

	// Compares the device software version with 1.3.81; PIR off time needs a newer version.
	private int checkNetworkInfo() {
		int compareNetworkInfoResult = MeshValidator.versionCompare(	this.getDeviceSoftwareVersion(),
				"1.3.81");
		return compareNetworkInfoResult;
	}

	/**
	 * <p>
	 * set Pir offTime value for device
	 * </p>
	 * 
	 * @param mContext
	 *            Context of the calling activity / Service
	 * @param mTime
	 *            Pir offTime val (1 to 254)
	 * @param mSetPirOffTimeListener
	 *            To get set time listener.
	 * @return an integer Response :
	 *         <ul>
	 *         <li>-1 Device software version does not support this operation</li>
	 *         <li>1000 Bluetooth turned off, please enable Bluetooth</li>
	 *         <li>a non-zero validation status code if validation failed</li>
	 *         <li>otherwise the result of the device operation</li>
	 *         </ul>
	 * @throws IllegalArgumentException
	 *
	 *             </p>
	 */

	public int setPirOffTime(Context mContext, int mTime,
                             WiSeAdvancedOperationCallback mSetPirOffTimeListener)
			throws IllegalArgumentException {

		// The accepted range is 1 to 254 inclusive. 0 or 255 throws before any version or
		// Bluetooth check.
		if (mTime >= 1 && mTime <= 254) {
				int compareNetworkInfoResult = checkNetworkInfo();
			if (compareNetworkInfoResult > 0) {
				if (mSetPirOffTimeListener != null && mContext != null) {
						// The context is stored on the device before validation, because the
						// operator below is built from this.mContext.
						this.mContext = mContext;
				WiSeMeshStatus status = this.validate();
				int contextCheck = status.getStatusCode();
				WiSeMeshBluetoothAdvertisementUtility mUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
				// Only status code 0 proceeds. Any other validation code is returned unchanged.
				if (contextCheck == 0) {
						boolean isBLEEnabled = mUtility.isBluetoothEnabled();
							if (isBLEEnabled) {
								// The new time is written to this object before the request is
								// sent, so it stays updated even if the send later fails.
								setPirOffTime(mTime);
								WiSeDeviceOperator<WiSeMeshDevice> operator = new WiSeDeviceOperator<>(this.mContext, getNetworkInfo());
							// Operation code 120 is the set request; readPirOffTime uses 121.
							return operator.doAuxiliaryDeviceOperations(this, 120, mSetPirOffTimeListener);
						} else {
								Logger.i( logTag, "Please enable Bluetooth, and retry performed operation.");
							return 1000;
						}
					} else {
						return contextCheck;
					}
				} else {
					// When both the context and the listener are null, the context message is the
					// one thrown.
					if (mContext == null) {
						throw new NullPointerException("Context null... Context null");
					}
					throw new NullPointerException("Please pass a valid WiSeAdvancedStatusScanCallback ");
				}
			} else {
				return -1;
			}
		} else {
			throw new IllegalArgumentException("Invalid time. Time should be greater than 1 and less than 35");
		}
	}

	/**
	 * <p>
	 * To read the Pir offTime val for Device
	 * </p>
	 * 
	 * @param mContext
	 *            Context of the calling activity / Service
	 * @param mReadPirOffTimeListener
	 *            To get the read Pir offTime val
	 * @return an int response:
	 *         <ul>
	 *         <li>-1 Device software version does not support this operation</li>
	 *         <li>1000 Bluetooth turned off, please enable Bluetooth</li>
	 *         <li>a non-zero validation status code if validation failed</li>
	 *         <li>otherwise the result of the device operation</li>
	 *         </ul>
	 * 
	 *             </p>
	 * @throws IllegalArgumentException
	 */

	public int readPirOffTime(Context mContext,
                              WiSeAdvancedOperationCallback mReadPirOffTimeListener)
			throws IllegalArgumentException {

			// Same version gate as setPirOffTime: a result of 0 or below returns -1 before any
			// argument checks.
			int compareNetworkInfoResult = checkNetworkInfo();
		if (compareNetworkInfoResult > 0) {
				if (mReadPirOffTimeListener != null && mContext != null) {
					this.mContext = mContext;
					WiSeMeshStatus status = this.validate();
					int contextCheck = status.getStatusCode();
					WiSeMeshBluetoothAdvertisementUtility mUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
					if (contextCheck == 0) {
						boolean isBLEEnabled = mUtility.isBluetoothEnabled();
						if (isBLEEnabled) {

							WiSeDeviceOperator<WiSeMeshDevice> operator = new WiSeDeviceOperator<>(this.mContext, getNetworkInfo());
							// Code 121 reads the value. Unlike the set path, no local field is
							// changed here.
							return operator.doAuxiliaryDeviceOperations(this, 121, mReadPirOffTimeListener);
						} else {
							Logger.i(logTag, "Please enable Bluetooth, and retry performed operation.");
							return 1000;
						}
					} else {
							return contextCheck;
						}
				} else {
					if (mContext == null) {
						throw new NullPointerException("Context null... Context null");
					}
					throw new NullPointerException("Please pass a valid WiSeAdvancedStatusScanCallback ");
				}
		} else {
			return -1;
		}
	}

	/**
	 * Callback contract for PIR off-time results: a read value, a confirmed set, or a failure with
	 * a code and message.
	 */
	public interface WiSePirOffTimeSyncListener {

		/**
		 * <p>
		 * This function gets called whenever user read the device pirOffTime
		 * val .
		 * </p>
		 * 
		 * @param mReadDevice
		 *            The read device retrieve from object.
		 * @param mTime
		 *            pir offntime val.
		 */
		void onReadTime(WiSeMeshDevice mReadDevice, int mTime);

		/**
		 * <p>
		 * This function gets called whenever user set device pir offTime val
		 * successfully.
		 * </p>
		 * 
		 * @param mSetDevice
		 *            The set device retrieve from object.
		 */
		void onTimeSynced(WiSeMeshDevice mSetDevice);

		/**
		 * <p>
		 * To know whats went wrong, if any operation / action failed.
		 * </p>
		 * 
		 * @param mFailedDevice
		 *            Device object that is being attempted to operate.
		 * @param mErrorCode
		 *            Failure Error code .....
		 * @param mFailureMsg
		 *            Error message in human readable format .....
		 */
		void onFailure(WiSeMeshDevice mFailedDevice, int mErrorCode,
                       String mFailureMsg);

	}

}
