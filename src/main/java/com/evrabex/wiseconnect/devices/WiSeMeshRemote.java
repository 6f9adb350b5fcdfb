/*
 * Models a mesh remote as a WiSeMeshSensor whose doOperation overloads store the context and pass
 * work to the parent. The listener overloads first check network info and return a status with
 * code 100 if it is missing. The deprecated callback overloads skip that check and delegate
 * directly. Parcelling appends the log tag string after the parent's fields.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 *
 * This <code>WiSeMeshRemote</code> class holds the properties of Mesh Remote
 * and provide functionality of calling various Device operations from outside application owner.
 *
 */

public class WiSeMeshRemote extends WiSeMeshSensor implements Parcelable {

	String logTag13 = "WiSe SDK: WiSeMeshShutterRemote";
	

	/** Constructor*/
	public WiSeMeshRemote() {

	}

	@Override
	@Deprecated
	public int doOperation(Context context, int operation, WiSeDeviceOperationCallBack cb) {

		setContext(context);

		// Goes to this class's four-argument callback overload with acknowledgement off, which
		// does no network check of its own.
		return doOperation(context, operation, false, cb);
	}

	@Override
	public WiSeMeshStatus doOperation(Context context, int operation, WiSeOperationListener wiSeOperationListener) {

		// The context is set only after network info is confirmed, so an uninitialised call leaves
		// the stored context unchanged.
		if (getNetworkInfo() != null)
		{
			setContext(context);

			return super.doOperation(context, operation,false, wiSeOperationListener);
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
	@Deprecated
	public int doOperation(Context context, int operation, boolean iswithResp, WiSeDeviceOperationCallBack cb) {

		setContext(context);

		// No network check happens here, so whatever check the parent does decides the result.
		return super.doOperation(context, operation, iswithResp, cb);
	}

	@Override
	public WiSeMeshStatus doOperation(Context context, int operation, boolean iswithResp, WiSeOperationListener wiSeOperationListener)
	{
		if (getNetworkInfo() != null)
		{

			setContext(context);

			return super.doOperation(context, operation, iswithResp, wiSeOperationListener);

		}
		else
		{
        	WiSeMeshStatus meshStatus=new WiSeMeshStatus();
        	meshStatus.setStatusCode(100);
        	meshStatus.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        	
			return meshStatus;
		}

	}

	/**
	 * <code>WiSeMeshRemote</code> Creator Constructor.
	 */
	protected WiSeMeshRemote(Parcel in) {
		// The log tag is read back after the parent fields, so its value after unparcelling is the
		// string that was written.
		super(in);
		logTag13 = in.readString();
	}

	@Override
	public int describeContents(){
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flag){
		super.writeToParcel(dest,flag);
		// Must remain the last write so that it matches the read order in the Parcel constructor.
		dest.writeString(logTag13);
	}

	/**public Creator */
	public static final Parcelable.Creator<WiSeMeshRemote> CREATOR
	= new Parcelable.Creator<WiSeMeshRemote>() {
		public WiSeMeshRemote createFromParcel(Parcel in) {
			return new WiSeMeshRemote(in);
		}

		public WiSeMeshRemote[] newArray(int size) {
			return new WiSeMeshRemote[size];
		}
	};
}
