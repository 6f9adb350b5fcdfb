package com.evrabex.wiseconnect.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 *
 * <p>
 * A <b>WiseMesh Cooler</b> is a WiSe Mesh Device. Cooler operations are sent
 * directly to the device, all other operations are handled by the parent class.
 * </p>
 *
 */
@SuppressLint("ParcelCreator")
public class WiSeMeshCooler extends WiSeMeshOperatableDevice implements
		Parcelable {

	String logTag = "WiSe SDK: WiSeMeshCooler";

	/**
	 * Rebuilds a cooler from a parcel using the parcel constructor, which reads only the parent's
	 * fields.
	 */
	public static final Creator<WiSeMeshCooler> CREATOR = new Creator<WiSeMeshCooler>() {
		@Override
		public WiSeMeshCooler createFromParcel(Parcel in) {
			return new WiSeMeshCooler(in);
		}

		@Override
		public WiSeMeshCooler[] newArray(int size) {
			return new WiSeMeshCooler[size];
		}
	};

	/**
	 * <p>
	 * Do an operation on the mesh cooler, without acknowledgement.
	 *
	 * @param mContext
	 *            Context of the calling activity / Service.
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
		// The context is stored before delegating, so it is set even when the delegate exits early
		// on missing network info.
		setContext(mContext);
		return doOperation(mContext, operationType, false, mListener);
	}

	/**
	 * <p>
	 * Do an operation on the mesh cooler, without acknowledgement.
	 *
	 * @param mContext
	 *            Context of the calling activity / Service.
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
		setContext(mContext);
		// Without network info nothing is sent. Status 100 tells the caller to initialise the SDK
		// first.
		if (getNetworkInfo() != null) {

			// Cooler operation types go straight to a fresh device operator. Every other type is
			// handled by the parent class.
			if (WiSeDeviceOperationTypes.isCoolerOperation(operationType)) {

				WiSeDeviceOperator<WiSeOperationListener> deviceOperator = new WiSeDeviceOperator<>(mContext, getNetworkInfo());

				WiSeOperationData operationData = new WiSeOperationData();
				// The operation carries this device, the requested type and the acknowledgement
				// flag. The operator needs all three to build the request.
				operationData.setDevice(this);
				operationData.setOperationType(operationType);
				operationData.setIsWithAck(isWithAck);

				return deviceOperator.operateDevice(operationData, mListener);

			} else {
				Logger.i(logTag, "Operation called on parent class WiSeMeshCooler... >" + operationType);
				// Non-cooler types keep the parent's behaviour, including its own checks and
				// status codes.
				return super.doOperation(mContext, operationType, isWithAck, mListener);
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
	 * Do an operation on the mesh cooler.
	 *
	 * @param mContext
	 *            Context of the calling activity / Service.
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
		setContext(mContext);
		if (getNetworkInfo() != null) {
			if (WiSeDeviceOperationTypes.isCoolerOperation(operationType)) {

				WiSeDeviceOperator<WiSeDeviceOperationCallBack> deviceOperator = new WiSeDeviceOperator<>(mContext, getNetworkInfo());

				WiSeOperationData operationData = new WiSeOperationData();
				operationData.setDevice(this);
				operationData.setOperationType(operationType);
				operationData.setIsWithAck(isWithAcknowledgement);

				// Same flow as the listener variant, but only the numeric status code is returned
				// to the caller.
				return deviceOperator.operateDevice(operationData, mCallBack).getStatusCode();

			} else {
				Logger.i(logTag, "Operation called on parent class WiSeMeshCooler... >" + operationType);
				return super.doOperation(mContext, operationType,
						isWithAcknowledgement, mCallBack);
			}
		} else {
			Logger.e(logTag,
					"IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			// Same code 100 as the listener variant, so both overloads report a missing
			// initialisation the same way.
			return 100;
		}
	}

	public WiSeMeshCooler() {
		super();
	}

	/**
	 * This class adds no parcel fields of its own. Reading and writing are left entirely to the
	 * parent, whose order must match.
	 */
	protected WiSeMeshCooler(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the parcel constructor above: parent fields only.
		super.writeToParcel(dest, flags);
	}

	
}
