/*
 * Models an RGBW mesh light that adds a warm/cool white level and its own 0–100 intensity on top
 * of the WiSeMeshRGB colour state, and turns both into colour packets. Each doOperation overload
 * stores the context, then sends operations 16 and 504 through doColorOperation, which always
 * builds an operation of type 16 carrying getWarmCool() and getIntensity(). Other operations go
 * either straight to operateDevice as V2 operation data or to the parent's doOperation. If network
 * info is missing, the listener paths return a WiSeMeshStatus with code 100 and the callback paths
 * return 100. Parcelling appends warmCool and then intensity2 after the parent's fields.
 */
package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.ColorUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * This <code>WiSeMeshRGBWLed</code> class holds the properties of Mesh RGBW Light
 * and provide functionality of calling various Device operations from outside application owner.
 *
 */

public class WiSeMeshRGBWLed extends WiSeMeshRGB implements Parcelable {

	String logTag12 = "WiSe SDK: WiSeMeshRGBWLed";
	/**
	 * Warm/cool level written into the warm field of the colour packet; it starts at 50 and
	 * setWarmCool keeps it within 0–255.
	 */
	int warmCool = 50;
	/**
	 * Intensity used by getIntensity/setIntensity in place of the parent's value and sent as the
	 * warm/cool intensity; it starts at 50 and is kept within 0–100.
	 */
	int intensity2 = 50;


	/**
	 * Returns intensity from white and temp white.
	 * When <code>doOperation(int operation,WiSeDeviceOperationCallBack cb)<code> called with
	 * <code>WiSeOperations.SET_RGB_LED_COLOR<code>.
	 */
	@Override
	public int getIntensity() { return this.intensity2; }

	/**
	 * Set intensity property.
	 *
	 * @param intensity the value between 0 to 100.
	 */
	@Override
	public void setIntensity(int intensity) {
		
		// Out-of-range input is clamped rather than rejected, e.g. 150 is stored as 100.
		if (intensity > 100)
			intensity = 100;
		
		// e.g. -5 is stored as 0.
		if (intensity < 0)
			intensity = 0;
		
		this.intensity2 = intensity;
	}
	/**
	 * Returns warmCool property which affects warm and cool component of W.
	 */
	public int getWarmCool() { return this.warmCool; }

	/**
	 * Set warmCool property.
	 *
	 * @param warmCool the value between 0 to 255.
	 */
	public void setWarmCool(int warmCool) {
		
		// e.g. 300 is stored as 255, and -1 as 0.
		if (warmCool > 255)
			warmCool  = 255;
		
		if (warmCool < 0)
			warmCool = 0;
		
		this.warmCool = warmCool;
	}




	@Override
	public int doOperation(Context context, int operation, WiSeDeviceOperationCallBack cb) {
		// Delegates to the four-argument callback overload with acknowledgement off.
		this.setContext(context);
		return this.doOperation(context, operation, false, cb);
	}

	@Override
	public WiSeMeshStatus doOperation(Context context, int operation, WiSeOperationListener wiSeOperationListener) {

		this.setContext(context);

		// V2-capable devices build the operation data here and go straight to operateDevice; calls
		// without network info and other devices take the withAck path with false.
		if(isV2CommandSupports() && getNetworkInfo() != null){
			WiSeOperationData wiSeOperationData=new WiSeOperationData();
			// packet version code used for V2 commands
			wiSeOperationData.setOperationPacketVersionCode(20140417);
			wiSeOperationData.setDevice(this);
			wiSeOperationData.setOperationType(operation);
			// This branch sends any operation unchanged, including 16 and 504, without the
			// warm/cool fields that doColorOperation adds.
			wiSeOperationData.setIsWithAck(false);
			return super.operateDevice(wiSeOperationData,wiSeOperationListener);
		}
		else {
			
			// The four-argument listener overload returns status 100 itself when network info is
			// null.
			return this.doOperation(context, operation, false, wiSeOperationListener);

		}
	}


	@Override
	public WiSeMeshStatus doOperation(final Context context, final int operation,final boolean withAck,final WiSeOperationListener wiSeOperationListener)
	{

		this.setContext(context);

		if (getNetworkInfo() != null)
		{

			Logger.i(logTag12, "Operation called on parent class WiSeMeshRGB... >" + operation);

			// operation types 16 and 504 both send the colour packet with the warm/cool values
			if(operation == 16 || operation == 504)

			{
				return doColorOperation(withAck,wiSeOperationListener);

			}
			else {

				// V2 devices send the operation directly with the caller's acknowledgement flag;
				// other devices leave it to the parent.
				if(isV2CommandSupports()){
					WiSeOperationData wiSeOperationData=new WiSeOperationData();
					wiSeOperationData.setOperationPacketVersionCode(20140417);
					wiSeOperationData.setDevice(this);
					wiSeOperationData.setOperationType(operation);
					wiSeOperationData.setIsWithAck(withAck);
					return super.operateDevice(wiSeOperationData,wiSeOperationListener);
				}
				else {
					return super.doOperation(context, operation, withAck,wiSeOperationListener);
				}

			}



		}
		else
		{
        	// Code 100 tells the caller that network info has not been set up by initialise.
        	WiSeMeshStatus meshStatus=new WiSeMeshStatus();
        	meshStatus.setStatusCode(100);
        	meshStatus.setStatusMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        	
			return meshStatus;
		}
	}


	@Override
	public int doOperation(final Context context, final int operation, final boolean withAck, WiSeDeviceOperationCallBack cb)
	{
		this.setContext(context);

		if (getNetworkInfo() != null)
		{

			Logger.i(logTag12, "Operation called on parent class WiSeMeshRGB... >" + operation);

			// Unlike the listener overload, this callback path has no V2 branch: every non-colour
			// operation goes to the parent.
			if(operation == 16 || operation == 504)

			{
				return doColorOperation(withAck, cb);
			}
			else {

				return super.doOperation(context, operation, withAck, cb);

			}

		}
		else
		{
			Logger.e(logTag12, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			// The callback API reports the uninitialised case as the plain int 100 instead of a
			// status object.
			return 100;
		}


	}



	@SuppressWarnings("unchecked")
	private int doColorOperation(boolean iswithResp, WiSeDeviceOperationCallBack cb) {
		// Whether the caller asked for 16 or 504, the packet type is set to 16, and the V2 version
		// code is added only when the device supports V2 commands.
		WiSeOperationData wiSeOperationData = new WiSeOperationData();
		wiSeOperationData.setDevice(this);
		
		if(isV2CommandSupports())
			wiSeOperationData.setOperationPacketVersionCode(20140417);
		
		wiSeOperationData.setOperationType(16);
		wiSeOperationData.setIsWithAck(iswithResp);
		wiSeOperationData.setWarm(getWarmCool());
		wiSeOperationData.setWarmCoolIntensity(getIntensity());
		return this.operateDevice(wiSeOperationData, cb);
	}
	
	@SuppressWarnings("unchecked")
	private WiSeMeshStatus doColorOperation(boolean iswithResp, WiSeOperationListener listener) {
		WiSeOperationData wiSeOperationData = new WiSeOperationData();
		
		if(isV2CommandSupports())
			wiSeOperationData.setOperationPacketVersionCode(20140417);
		
		wiSeOperationData.setDevice(this);
		wiSeOperationData.setOperationType(16);
		wiSeOperationData.setIsWithAck(iswithResp);
		wiSeOperationData.setWarm(getWarmCool());
		wiSeOperationData.setWarmCoolIntensity(getIntensity());
		// Returns whatever status operateDevice gives for the type-16 packet carrying warm and
		// intensity.
		return this.operateDevice(wiSeOperationData, listener);
	}

	public WiSeMeshRGBWLed() {

	}

	/**
	 * Reads must follow the order used by writeToParcel: parent fields, then warmCool, then
	 * intensity2.
	 */
	public WiSeMeshRGBWLed(Parcel in) {

		super(in);
		warmCool = in.readInt();
		intensity2 = in.readInt();

	}


	@Override
	public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag){
		// Parent fields are written first so that the Parcel constructor can read them back
		// through super(in).
		super.writeToParcel(dest,flag);
		dest.writeInt(warmCool);
		dest.writeInt(intensity2);

	}

	public static final Parcelable.Creator<WiSeMeshRGBWLed> CREATOR
	= new Parcelable.Creator<WiSeMeshRGBWLed>() {
		public WiSeMeshRGBWLed createFromParcel(Parcel in) {
			return new WiSeMeshRGBWLed(in);
		}

		public WiSeMeshRGBWLed[] newArray(int size) {
			return new WiSeMeshRGBWLed[size];
		}
	};

	/**
	 * Returns the first component from ColorUtility.colorToHsl multiplied by 360, e.g. 0.5 gives
	 * 180.
	 */
	public float getHue() {
		int color = getRgb();
		float[] hsv =  ColorUtility.colorToHsl(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		float[] hsv2 = new float[3];
		Color.RGBToHSV(red, green, blue, hsv2);
		hsv[0] = hsv[0]*360;

		return hsv[0];
	}
	/**
	 * Returns the second colorToHsl component multiplied by 100, e.g. 0.25 gives 25.
	 */
	public float getSaturation() {
		int color = getRgb();
		float[] hsv =  ColorUtility.colorToHsl(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		float[] hsv2 = new float[3];
		Color.RGBToHSV(red, green, blue, hsv2);
		hsv[1] = hsv[1]*100;
		return hsv[1];

	}
	/**
	 * Returns getIntensity() when it is zero or above; the HSL path runs only for a negative
	 * intensity.
	 */
	public float getBrigtness() {
		if(getIntensity()<0) {
			int color = getRgb();
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			float[] hsv =  ColorUtility.colorToHsl(color);
			float[] hsv2 = new float[3];
			Color.RGBToHSV(red, green, blue, hsv2);
			hsv[2] = hsv[2]*100;
			return hsv[2];
		}
		else
			return getIntensity();
	}
	/**
	 * getRgb and setRgb are aliases for the parent's getColor and setColor.
	 */
	public int getRgb() {
		return getColor();

	}

	public void setRgb(int color) {
		setColor(color);

	}

}
