package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * <p>
 * A <b>WiseMesh Plug</b> is a WiSe Mesh Device whose operations are handled
 * by the parent class.
 * </p>
 * 
 * 
 */
public class WiSeMeshPlug extends WiSeMeshOperatableDevice implements Parcelable {

	String logTag = "WiSe SDK: WiSeMeshPlug";

	public static final Creator<WiSeMeshPlug> CREATOR = new Creator<WiSeMeshPlug>() {
		@Override
		public WiSeMeshPlug createFromParcel(Parcel in) {
			return new WiSeMeshPlug(in);
		}

		@Override
		public WiSeMeshPlug[] newArray(int size) {
			return new WiSeMeshPlug[size];
		}
	};

	/**
	 * <p>
	 * Do an operation on the mesh plug, by calling the parent class function.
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
	 * </p>
	 *
	 *
	 */
	@Override
	public WiSeMeshStatus doOperation(Context mContext, int operationType,
                                      WiSeOperationListener mListener) {
		// The context is set here and again in the four-argument overload, but there only when
		// network info exists.
		setContext(mContext);
		return doOperation(mContext, operationType, false, mListener);
	}

	/**
	 * <p>
	 * Do an operation on the mesh plug, by calling the parent class function.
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
	 * </p>
	 *
	 *
	 */
	@Override
	public int doOperation(Context mContext, int operationType,
			WiSeDeviceOperationCallBack mCallBack) {
		setContext(mContext);
		return doOperation(mContext, operationType, false, mCallBack);
	}

	@Override
	public WiSeMeshStatus doOperation(Context mContext, int operationType,
                                      boolean isWithAck, WiSeOperationListener mListener) {
		// Every operation type is forwarded to the parent. The plug filters only on
		// initialisation.
		if (getNetworkInfo() != null) {
			setContext(mContext);
			Logger.i(logTag,"Operation called on parent class WiSeMeshPlug... >"+ operationType);
			return super.doOperation(mContext, operationType, isWithAck,mListener);
		} else {
			WiSeMeshStatus status = new WiSeMeshStatus();
			// Status 100 signals that initialise(Context, NetworkInfo) has not been called.
			status.setStatusCode(100);
			status.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return status;
		}
	}

	/**
	 * <p>
	 * Do an operation on the mesh plug, by calling the parent class function.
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
	 * </p>
	 *
	 *
	 */
	@Override
	public int doOperation(Context mContext, int operationType,
			boolean isWithAcknowledgement, WiSeDeviceOperationCallBack mCallBack) {
		if (getNetworkInfo() != null) {
			setContext(mContext);
			Logger.i(logTag,
					"Operation called on parent class WiSeMeshPlug... >"
							+ operationType);
			// There is no plug-specific handling; the parent decides support and the status code.
			return super.doOperation(mContext, operationType,
					isWithAcknowledgement, mCallBack);
		} else {
			Logger.e(logTag,
					"IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return 100;
		}
	}

	public WiSeMeshPlug() {
		super();
	}

	/**
	 * After the parent's fields, the plug reads its own logTag. This must match writeToParcel.
	 */
	protected WiSeMeshPlug(Parcel in) {
		super(in);
        logTag = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        // Written after the parent's data, mirroring the read order in the parcel constructor.
        dest.writeString(logTag);
	}

}
