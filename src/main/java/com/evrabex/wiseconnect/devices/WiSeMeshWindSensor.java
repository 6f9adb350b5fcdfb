package com.evrabex.wiseconnect.devices;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * 
 * This class represents the functions, properties of Wind sensor. 
 * @see {@link #setMaxIntensity(Context, WiSeDeviceOperationCallBack)}
 * 	
 */
@SuppressLint("ParcelCreator")
public class WiSeMeshWindSensor extends WiSeMeshSensor implements Parcelable{

	/**
	 * The log tag is written to and read back from the parcel, so it travels with the object
	 * rather than staying a constant.
	 */
	String logTag = "WiSe SDK : WiSeMeshWindSensor";
	
	long intensity = 0;
	
	public long getIntensity() {
		return intensity;
	}

	public void setIntensity(long intensity) {
		this.intensity = intensity;
	}

	public WiSeMeshWindSensor() {
		super();
	}
	
	/**
	 * Method used to change the Wind Sensor's mode to maximum intensity.
	 * @param context
	 * @param callBack
	 * @return single int status code.
	 */
	@Deprecated
	public int setMaxIntensity(Context context, final WiSeDeviceOperationCallBack callBack)
	{
		// Mode 82 is passed unchanged to the parent's changeMode; both overloads of
		// setMaxIntensity send the same value.
		return super.changeMode(context, 82,new WiSeDeviceOperationCallBack() {
			
			@Override
			public void onSuccess(WiSeMeshDevice device, long intensity) {
				// The success and failure results are passed straight to the caller's callback, so
				// callBack must not be null.
				callBack.onSuccess(device, intensity);
			}
			
			@Override
			public void onFailure(WiSeMeshDevice device, int error) {
				callBack.onFailure(device, error);
			}
			
			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice device, long mesh,int meshType) {
				return callBack.gotDeviceToConnect(device, mesh, meshType);
			}
		});
	}
	
	/**
	 * Method used to change the Wind Sensor's mode to maximum intensity.
	 * @param context
	 * @param callBack
	 * @return WiSeMeshStatus of the request.
	 * @see WiSeMeshStatus#getStatusCode() to check the list of error codes.
	 * @see WiSeMeshStatus#getStatusMessage() to check the description of error.
	 */
	public WiSeMeshStatus setMaxIntensity(Context context, final WiSeOperationListener callBack)
	{
		// Only the event-based onSuccess and the error-object onFailure reach the caller; the
		// other callbacks are dropped here.
		return super.changeMode(context, 82,new WiSeOperationListener() {
			
			@Override
			public void onSuccess(WiSeMeshDevice device, long timeStamp) {
			}
			
			@Override
			public void onFailure(WiSeMeshDevice device, WiSeMeshError error,
					int operationType) {
				callBack.onFailure(device, error, operationType);
			}
			
			@Override
			public void onSuccess(WiSeMeshDevice device, Object dataValues, int event,
					long timeStamp) {	
			}
			
			@Override
			public void onSuccess(WiSeMeshDevice device, int event, long timeStamp) {
				callBack.onSuccess(device, event, timeStamp);
			}
			
			@Override
			public void onFailure(WiSeMeshDevice device, int error) {
			}
			
			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice device, long mesh, int meshType) {
				// Connection lookups are always delegated, so the caller's callback decides which
				// bytes are returned to the parent.
				return callBack.gotDeviceToConnect(device, mesh, meshType);
			}
		});
	}
	
	
	/**
	 * Fields are read in the order writeToParcel writes them, the log tag first and then the
	 * intensity; both methods must change together.
	 */
	protected WiSeMeshWindSensor(Parcel in) {
		logTag = in.readString();
		intensity = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(logTag);
		dest.writeLong(intensity);
	}

	public static final Creator<WiSeMeshWindSensor> CREATOR = new Creator<WiSeMeshWindSensor>() {
		@Override
		public WiSeMeshWindSensor createFromParcel(Parcel in) {
			return new WiSeMeshWindSensor(in);
		}

		@Override
		public WiSeMeshWindSensor[] newArray(int size) {
			return new WiSeMeshWindSensor[size];
		}
	};

}
