/*
 * Extends the sensor with a locally tracked operating mode that decides which sensor mode requests
 * reach the base class. Each changeMode call checks the requested mode against currentMode.
 * Intensity and PIR-timer requests that do not fit the current mode are rejected with code 111.
 * Other requests go through super.changeMode, wrapped in a listener that records the new mode on
 * success and relays results to the caller. While currentMode is MODE_PIR, changePirTriggerTime
 * sends its own PIR timer request with a wider accepted range; in any other mode it defers to the
 * base class. currentMode travels through Parcel after the base fields.
 */
package com.evrabex.wiseconnect.sensors;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshValidator;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

public class WiSeMeshMultiSensor extends WiSeMeshSensor implements Parcelable {

	/**
	 * Starts as MODE_PIR and changes only through setCurrentMode, unparceling, or a successful
	 * mode change other than a PIR-timer or intensity request.
	 */
	int currentMode = WiSeMeshSensor.MODE_PIR;
	String logTag18 = "WiSe SDK : WiseMeshMultiSensor";
	/**
	 * Neither interval is written to the Parcel, so a sensor rebuilt from one has 6 and 5 again.
	 */
	private int ldrAdvInterval=6;
	private int pirAdvInterval=5;

	public int getPirAdvInterval() {
		return pirAdvInterval;
	}

	public void setPirAdvInterval(int pirAdvInterval) {
		this.pirAdvInterval = pirAdvInterval;
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
	}

	public int getLdrAdvInterval() {
		return ldrAdvInterval;
	}

	public void setLdrAdvInterval(int ldrAdvInterval) {
		this.ldrAdvInterval = ldrAdvInterval;
	}

	@Deprecated
	@Override
	public int changeMode(Context context,final int mode,final WiSeDeviceOperationCallBack callback) {

		// This listener is declared before the local currentMode below, so currentMode inside it
		// refers to the field, not the local copy.
		WiSeOperationListener operationListener = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeDevice, int handlerCode,
								  long operationId) {
				WiSeMeshMultiSensor wiseSensor = (WiSeMeshMultiSensor) wiSeDevice;
				// PIR-timer and intensity requests adjust a setting within the present mode, so
				// they leave the recorded mode as it was.
				if(mode != MODE_SET_PIR_TIMER && mode != MODE_MAX_INTENSITY && mode != MODE_MIN_INTENSITY)
					currentMode = mode;
				callback.onSuccess(wiSeDevice, operationId);
				
			}
			@Override
			public void onSuccess(WiSeMeshDevice wiSeDevice,
								  Object successObject, int handlerCode, long operationId) {
				
			}
			@Override
			public void onFailure(WiSeMeshDevice wiSeDevice, WiSeMeshError error,
								  int handlerCode) {
				
				// A failed request leaves currentMode at the mode the sensor is still in.
				callback.onFailure(wiSeDevice, error.getErrorCode());
				
			}
			@Override
			public void onSuccess(WiSeMeshDevice wiseMeshDevice, long operationId) {
				
			}
			@Override
			public void onFailure(WiSeMeshDevice wiSeDevice,
								  int handlerCode) {
				
			}
			
			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice device,
											 long operationId, int handlerCode) {
				
				return callback.gotDeviceToConnect(device, operationId, handlerCode);
			}
		};
		
		// Example: with currentMode MODE_LDR, MODE_MIN_INTENSITY takes the first branch to the
		// base class. With currentMode MODE_PIR it falls to the third branch and returns 111
		// without any device call.
		int currentMode = getCurrentMode();
		if((mode == MODE_MAX_INTENSITY || mode==MODE_MIN_INTENSITY )  &&
				(currentMode == MODE_LDR  || currentMode ==  MODE_MAX_INTENSITY || currentMode ==  MODE_MIN_INTENSITY)
				){
			return super.changeMode(context, mode, operationListener).getStatusCode();
		}
		else if(mode == MODE_SET_PIR_TIMER && getCurrentMode() == MODE_PIR){
			return super.changeMode(context, mode, operationListener).getStatusCode();
		}
		else if((mode==MODE_SET_PIR_TIMER || mode == MODE_MAX_INTENSITY || mode==MODE_MIN_INTENSITY)){
			Logger.e(logTag18,"MODE Mismatch Operation Not Supported");
			return 111;
		}
		else
		return  super.changeMode(context, mode, operationListener).getStatusCode();

	}
	/**
	 * Applies the same gating as the deprecated overload, but returns a WiSeMeshStatus and reports
	 * through a WiSeOperationListener.
	 */
	@Override
	public WiSeMeshStatus changeMode(Context context,final int mode,final WiSeOperationListener listener) {

		WiSeOperationListener operationListener = new WiSeOperationListener() {
			@Override
			public void onSuccess(WiSeMeshDevice wiSeDevice, int handlerCode,
								  long operationId) {
				WiSeMeshMultiSensor wiseSensor = (WiSeMeshMultiSensor) wiSeDevice;
				if(mode != MODE_SET_PIR_TIMER && mode != MODE_MAX_INTENSITY && mode != MODE_MIN_INTENSITY)
					currentMode = mode;
				// This check fails only when listener is null. The field currentMode, already
				// updated for a mode switch, is passed as the handler code.
				if(listener instanceof  WiSeOperationListener)
					listener.onSuccess(wiSeDevice, currentMode,operationId);

			}
			@Override
			public void onSuccess(WiSeMeshDevice wiSeDevice,
								  Object successObject, int handlerCode, long operationId) {

			}
			@Override
			public void onFailure(WiSeMeshDevice wiSeDevice, WiSeMeshError error,
								  int handlerCode) {

				 // A failed request leaves currentMode unchanged. It is passed as the handler code,
				 // as on the success path.
				 listener.onFailure(wiSeDevice, error,currentMode);

			}
			@Override
			public void onSuccess(WiSeMeshDevice wiseMeshDevice, long operationId) {

			}
			@Override
			public void onFailure(WiSeMeshDevice wiSeDevice,
								  int handlerCode) {

			}

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice device,
											 long operationId, int handlerCode) {

				return listener.gotDeviceToConnect(device, operationId, handlerCode);
			}
		};

		int currentMode = getCurrentMode();
		if((mode == MODE_MAX_INTENSITY || mode==MODE_MIN_INTENSITY )  &&
				(currentMode == MODE_LDR  || currentMode ==  MODE_MAX_INTENSITY || currentMode ==  MODE_MIN_INTENSITY)
				){
			return super.changeMode(context, mode, operationListener);
		}
		else if(mode == MODE_SET_PIR_TIMER && getCurrentMode() == MODE_PIR){
			return super.changeMode(context, mode, operationListener);
		}
		else if((mode==MODE_SET_PIR_TIMER || mode == MODE_MAX_INTENSITY || mode==MODE_MIN_INTENSITY)){
			WiSeMeshStatus status = new WiSeMeshStatus();
			status.setStatusMessage("MODE Mismatch Operation Not Supported");
			status.setStatusCode(111);
			Logger.e(logTag18,"MODE Mismatch Operation Not Supported");
			return  status;
		}
		else
			return  super.changeMode(context, mode, operationListener);

	}
	@Deprecated
	@Override	
	public int changePirTriggerTime(Context context,int timeInSeconds,final WiSeDeviceOperationCallBack callback) {
	
		// Example: in MODE_PIR, 100 seconds is accepted here and sent, while the base class
		// returns 105 for anything outside 3 to 47. Outside MODE_PIR the base class decides, and
		// it accepts only PIR sensor device types.
		if(getCurrentMode() == MODE_PIR){
			if(callback == null)
				throw new IllegalArgumentException("WiSeDeviceConfigurationCallback Should not be null");
			int validateDevice = MeshValidator.validateWiSeDevice(this);
			if(validateDevice == 0){
				// The value is stored before the range check, so an out-of-range time stays in
				// pirTriggerTime even when 105 is returned. Accepted values run from 1 to 254.
				this.pirTriggerTime = timeInSeconds;
				if(pirTriggerTime > 0 && pirTriggerTime < 255){
					WiSeDeviceOperator deviceOperator = new WiSeDeviceOperator(context, getNetworkInfo());
					return deviceOperator.doAuxiliaryDeviceOperations(this, this, MODE_SET_PIR_TIMER, callback).getStatusCode();	
				}
				else{
					Logger.e(logTag18, "Invalid time..time should be greater than 0x00 and less than 0xFF .....");
					return 105;
				}
			}
			else
				return validateDevice;
			
		}
		else
			return super.changePirTriggerTime(context, timeInSeconds, callback);

	}

	/**
	 * Follows the same flow as the deprecated overload, except that a failed device validation
	 * yields status 3004 instead of the validator's own code.
	 */
	@Override
	public WiSeMeshStatus changePirTriggerTime(Context context,int timeInSeconds,final WiSeOperationListener listener) {

		if(getCurrentMode() == MODE_PIR){
			if(listener == null)
				throw new IllegalArgumentException("WiSeDeviceConfigurationCallback Should not be null");
			WiSeMeshStatus status = new WiSeMeshStatus();
			int validateDevice = MeshValidator.validateWiSeDevice(this);
			if(validateDevice == 0){
				this.pirTriggerTime = timeInSeconds;
				if(pirTriggerTime > 0 && pirTriggerTime < 255){
					WiSeDeviceOperator deviceOperator = new WiSeDeviceOperator(context, getNetworkInfo());
					return deviceOperator.doAuxiliaryDeviceOperations(this, this, MODE_SET_PIR_TIMER, listener)	;
				}
				else{
					status.setStatusCode(105);
					status.setStatusMessage("Invalid time..time should be greater than 0x00 and less than 0xFF .....");
					return status;
				}
			}
			else{
				status.setStatusCode(3004);
				status.setStatusMessage("Invalid WiSe Device...Invalid WiSe Device...");
				return status;
			}

		}
		else
			return super.changePirTriggerTime(context, timeInSeconds, listener);

	}


	public WiSeMeshMultiSensor() {
		super();
	}
	/**
	 * Reads fields in the order writeToParcel writes them: the base class's fields first, then
	 * currentMode. Changing one side without the other misreads every later value.
	 */
	protected WiSeMeshMultiSensor(Parcel in) {
		super(in);
		currentMode=in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest,flags);
		dest.writeInt(currentMode);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Android uses this to rebuild the sensor, including its currentMode, from a Parcel.
	 */
	public static final Creator<WiSeMeshMultiSensor> CREATOR = new Creator<WiSeMeshMultiSensor>() {
		@Override
		public WiSeMeshMultiSensor createFromParcel(Parcel in) {
			return new WiSeMeshMultiSensor(in);
		}

		@Override
		public WiSeMeshMultiSensor[] newArray(int size) {
			return new WiSeMeshMultiSensor[size];
		}
	};
}
