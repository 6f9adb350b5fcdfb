/*
 * A fan modelled as a T5 tube subtype whose only extra behaviour is a guard. When network info is
 * absent the call returns status 100 instead of reaching the parent. The two-argument forms set
 * the context and forward with acknowledgement off, and the four-argument forms pass everything to
 * the parent's doOperation. The Parcel methods add no state.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * This class represents the functions, properties of fan.
 * <br>Please refer to the documentation of {@link WiSeMeshT5Tube} for more details.
 */
public class WiseMeshFan extends WiSeMeshT5Tube implements Parcelable{

	String logTag = "WiSe SDK: WiseMeshFan";

	/**
	 * setContext runs before delegating, and the four-argument form sets it again when network
	 * info exists. So the context is stored even when the call then fails with 100.
	 */
	@Override
	public int doOperation(Context ctx, final int operation,
						   WiSeDeviceOperationCallBack operationCallBack) {
		setContext(ctx);
		return doOperation(ctx, operation, false, operationCallBack);
	}

	@Override
	public WiSeMeshStatus doOperation(Context ctx, int operation, WiSeOperationListener operationListener) {
		setContext(ctx);
		return doOperation(ctx, operation, false, operationListener);
	}

	@Override
	public WiSeMeshStatus doOperation(Context ctx, int operation, boolean withAck,
									  WiSeOperationListener callBack) {
		// Before initialisation network info is null, so the result is a status with code 100 and
		// the guidance message, and the listener is not called here.
		if(getNetworkInfo()!=null)
		{
			setContext(ctx);
			Logger.i(logTag, "Operation called on parent class WiSe Mesh Fan... >"+operation);
			return super.doOperation(ctx, operation, withAck, callBack);
		}
		else
		{
			WiSeMeshStatus meshStatus=new WiSeMeshStatus();
			meshStatus.setStatusCode(100);
			meshStatus.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return meshStatus;
		}
	}

	@Override
	public int doOperation(Context ctx, int operation, boolean withAck,
						   WiSeDeviceOperationCallBack callBack) {
		if(getNetworkInfo()!=null)
		{
			setContext(ctx);
			Logger.i(logTag, "Operation called on parent class WiSe Mesh Fan... >"+operation);
			return super.doOperation(ctx, operation, withAck, callBack);
		}
		else
		{
			// The int form only logs the message, so callers see just the code 100.
			Logger.e(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return 100;
		}
	}
	
	public WiseMeshFan() {
		super();
	}

	/**
	 * Delegates wholly to the parent; any field added later must be read here in the same order
	 * writeToParcel writes it.
	 */
	protected WiseMeshFan(Parcel in) {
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

	public static final Creator<WiseMeshFan> CREATOR = new Creator<WiseMeshFan>() {
		@Override
		public WiseMeshFan createFromParcel(Parcel in) {
			return new WiseMeshFan(in);
		}

		@Override
		public WiseMeshFan[] newArray(int size) {
			return new WiseMeshFan[size];
		}
	};

}
