/*
 * A T5 tube subtype whose operations first check that network info is set. Without it they return
 * status code 100 and never reach the parent. Otherwise they store the context and forward to the
 * parent's doOperation. The two-argument forms turn acknowledgement off, and Parcel support adds
 * no fields of its own.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * The class representing a Dimmer Switch
 */
public class WiseDimmerSwitch extends WiSeMeshT5Tube implements Parcelable {

	String logTag = "WiSe SDK: WiseDimmerSwitch";

	/**
	 * This older int-returning path passes withAck false, so the network check in the
	 * four-argument form still applies.
	 */
	@Deprecated
	@Override
	public int doOperation(Context ctx, final int operation,
						   WiSeDeviceOperationCallBack operationCallBack) {
		return doOperation(ctx, operation, false, operationCallBack);
	}

	/**
	 * This is the listener form of the call above; the result comes back as a WiSeMeshStatus
	 * instead of a bare int.
	 */
	@Override
	public WiSeMeshStatus doOperation(Context ctx, int operation, WiSeOperationListener operationListener) {
		return doOperation(ctx, operation, false, operationListener);
	}

	@Deprecated
	@Override
	public int doOperation(Context ctx, int operation, boolean withAck,
						   WiSeDeviceOperationCallBack operationCallBack) {
		// setContext runs only on the success path, so a call made before initialisation leaves
		// the stored context unchanged and returns 100.
		if(getNetworkInfo()!=null)
		{
			setContext(ctx);
			Logger.i(logTag, "Operation called on parent class WiSe Mesh Fan... >"+operation);
			return super.doOperation(ctx, operation, withAck, operationCallBack);
		}
		else
		{
			Logger.e(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return 100;
		}
	}

	@Override
	public WiSeMeshStatus doOperation(Context ctx, int operation, boolean withAck,
									  WiSeOperationListener callBack) {
		if(getNetworkInfo()!=null)
		{
			setContext(ctx);
			Logger.i(logTag, "Operation called on parent class WiSe Mesh Fan... >"+operation);
			return super.doOperation(ctx, operation, withAck, callBack);
		}
		else
		{
			// Builds the failure status here instead of logging, so callers of this form get the
			// code 100 together with the guidance text.
			WiSeMeshStatus meshStatus=new WiSeMeshStatus();
			meshStatus.setStatusCode(100);
			meshStatus.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return meshStatus;
		}
	}
	
	public WiseDimmerSwitch() {
		super();
	}

	/**
	 * There are no extra fields, so reading is entirely the parent's and stays in step with
	 * writeToParcel.
	 */
	protected WiseDimmerSwitch(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static final Creator<WiseDimmerSwitch> CREATOR = new Creator<WiseDimmerSwitch>() {
		@Override
		public WiseDimmerSwitch createFromParcel(Parcel in) {
			return new WiseDimmerSwitch(in);
		}

		@Override
		public WiseDimmerSwitch[] newArray(int size) {
			return new WiseDimmerSwitch[size];
		}
	};
}
