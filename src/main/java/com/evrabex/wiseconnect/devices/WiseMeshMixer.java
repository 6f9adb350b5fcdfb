/*
 * Routes a mixer's operations either to a device operator built per call or to the general
 * operatable device handling. Each form stores the context first, then requires network info and
 * otherwise returns status 100. Codes accepted by WiSeDeviceOperationTypes.isMixerOperation are
 * packed into a new WiSeOperationData with this device, the code and the acknowledgement flag,
 * then sent through a new WiSeDeviceOperator. All other codes go to the parent, and the
 * two-argument forms turn acknowledgement off.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * The class representing a Mixer 
 */
public class WiseMeshMixer extends WiSeMeshOperatableDevice implements Parcelable {

	String logTag = "WiSe SDK: WiseMeshMixer";


	@Override
	public WiSeMeshStatus doOperation(Context ctx, int operation,
									  WiSeOperationListener callBack) {

		setContext(ctx);
		return doOperation(ctx,operation, false, callBack);
	}


	@Override
	public int doOperation(Context ctx, final int operation,
						   WiSeDeviceOperationCallBack operationCallBack) {
		setContext(ctx);
		return doOperation(ctx, operation, false, operationCallBack);
	}

	@Override
	public WiSeMeshStatus doOperation(Context ctx, int operation,
									  boolean withAck, WiSeOperationListener callBack) {
		setContext(ctx);
		if(getNetworkInfo()!=null)
		{
			// Mixer codes bypass the parent entirely. The operator is rebuilt on each call from
			// the context and the current network info, so no operator is kept between calls.
			if(WiSeDeviceOperationTypes.isMixerOperation(operation)){

				WiSeDeviceOperator deviceOperator=new WiSeDeviceOperator(ctx,getNetworkInfo());

				// Only the device, operation type and ack flag are filled in. Intensity, warm and
				// warm/cool intensity keep their default of -1, and delay and epoch time stay 0.
				WiSeOperationData operationData=new WiSeOperationData();
				operationData.setDevice(this);
				operationData.setOperationType(operation);
				operationData.setIsWithAck(withAck);

				return deviceOperator.operateDevice(operationData, callBack);

			}else{

				// Non-mixer codes, for example an ordinary on/off code, fall through to the
				// parent's handling with the same withAck and listener.
				Logger.i(logTag, "Operation called on parent class WiSeMeshMixer... >"+operation);
				return super.doOperation(ctx, operation, withAck, callBack);
			}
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
		setContext(ctx);
		if(getNetworkInfo()!=null)
		{
			if(WiSeDeviceOperationTypes.isMixerOperation(operation)){

				WiSeDeviceOperator deviceOperator=new WiSeDeviceOperator(ctx,getNetworkInfo());

				WiSeOperationData operationData=new WiSeOperationData();
				operationData.setDevice(this);
				operationData.setOperationType(operation);
				operationData.setIsWithAck(withAck);

				WiSeMeshStatus status=deviceOperator.operateDevice(operationData, callBack);

				// The operator's status object is reduced to its code for this int form, so
				// callers lose the status message.
				return status.getStatusCode();

			}else{
				Logger.i(logTag, "Operation called on parent class WiSeMeshMixer... >"+operation);
				return super.doOperation(ctx, operation, withAck, callBack);
			}
		}
		else
		{
			// Logs instead of building a status and returns the same 100 as the listener form.
			Logger.e(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return 100;
		}
	}
	
	public WiseMeshMixer() {
		super();
	}
	
	/**
	 * Public, unlike the protected parcel constructors of the fan and dimmer. Reading defers fully
	 * to the parent, to match writeToParcel.
	 */
	public WiseMeshMixer(Parcel in) {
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

	public static final Creator<WiseMeshMixer> CREATOR = new Creator<WiseMeshMixer>() {
		@Override
		public WiseMeshMixer createFromParcel(Parcel in) {
			return new WiseMeshMixer(in);
		}

		@Override
		public WiseMeshMixer[] newArray(int size) {
			return new WiseMeshMixer[size];
		}
	};

}
