package com.evrabex.wiseconnect.devices;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.ble.WiSeDeviceOperator;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;

/**
 * This <code>WiSeMeshShutter</code> class holds the properties of Mesh Shutter
 * and provide functionality of calling various Device operations from outside application owner.
 *
 */

public class WiSeMeshShutter extends WiSeMeshOperatableDevice implements Parcelable {


	String logTag = "WiSe SDK: WiSeMeshShutter";


	/**
	 * Channel slots added to this shutter; addRemoteChannelSlots keeps them unique and within 1 to
	 * 5.
	 */
	ArrayList<Integer> slots = new ArrayList<Integer>();

	/** Constructor*/
	public WiSeMeshShutter(){


	}

	@Override
	public WiSeMeshStatus doOperation(Context context, int operation, WiSeOperationListener wiSeOperationListener) {
		return doOperation(context, operation, false, wiSeOperationListener);
	}

	@Override
	public int doOperation(Context context, int operation, WiSeDeviceOperationCallBack cb) {
		return doOperation(context, operation, false, cb);
	}

	/**
	 * Shutter operations go to a fresh WiSeDeviceOperator built from the current network info;
	 * other operations go to the parent class.
	 */
	@Override
	public WiSeMeshStatus doOperation(Context context, int operation, boolean iswithResp, WiSeOperationListener wiSeOperationListener)
	{
		setContext(context);
		// Without network info, status code 100 is returned and nothing is sent.
		if (getNetworkInfo() != null)
		{
			
			if (WiSeDeviceOperationTypes.isShutterOperation(operation)) {
				WiSeDeviceOperator<WiSeOperationListener> deviceOperator = new WiSeDeviceOperator<WiSeOperationListener>(
						context, getNetworkInfo());

				WiSeOperationData wiSeOperationData = new WiSeOperationData();
				wiSeOperationData.setDevice(this);
				wiSeOperationData.setOperationType(operation);
				wiSeOperationData.setIsWithAck(iswithResp);
				return deviceOperator.operateDevice(wiSeOperationData,wiSeOperationListener);

			} else {

				Logger.i(logTag, "Operation called on parent class WiSeMeshMixer... >" + operation);
				return super.doOperation(context, operation, iswithResp,wiSeOperationListener);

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

	/**
	 * Callback twin of the listener overload; it returns the operator's status code as an int.
	 */
	@Override
	public int doOperation(Context context, int operation, boolean iswithResp, WiSeDeviceOperationCallBack cb) {
		setContext(context);

		if (getNetworkInfo() != null)
		{
			
			if (WiSeDeviceOperationTypes.isShutterOperation(operation)) {
				WiSeDeviceOperator<WiSeDeviceOperationCallBack> deviceOperator = new WiSeDeviceOperator<WiSeDeviceOperationCallBack>(
						context, getNetworkInfo());

				WiSeOperationData wiSeOperationData = new WiSeOperationData();
				wiSeOperationData.setDevice(this);
				wiSeOperationData.setOperationType(operation);
				wiSeOperationData.setIsWithAck(iswithResp);
				return deviceOperator.operateDevice(wiSeOperationData,cb).getStatusCode();

			} else {

				Logger.i(logTag, "Operation called on parent class WiSeMeshMixer... >" + operation);

				return super.doOperation(context, operation, iswithResp, cb);

			}

		}
		else
		{
			Logger.e(logTag, "IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
			return 100;
		}
	}

	/**Method to get the Slot List added to Shutter
	 *  @return {@link ArrayList}.
	 */
	public ArrayList<Integer> getSlots() {
		// Returns the live list, so changes made by the caller affect this shutter, and it can be
		// null after unparcelling.
		return slots;
	}

	/** Method to add Slot to Shutter
	 * @param slot  Slot Number (1-5).
	 * @return 0 on success, -1 if the slot is out of range
	 */
	public int addRemoteChannelSlots(int slot){

		// Only slots 1 to 5 are accepted; a slot already present is ignored and still returns 0.
		if(slot>0&&slot<6){
			if(!slots.contains(slot))
				slots.add(slot);
		}
		else{
			Logger.e(logTag, "Slot add failed . Slot should be in between 1-5 ");
			return -1;
		}


		return 0;
	}

	/** Method to clear all slots which are added to Shutter
	 */
	public void clearAllChannels(){
		// The null check covers a shutter unparcelled without a slot list.
		if(slots!=null)
			slots.clear();
	}

	/** Method to remove Slot to Shutter based on the slot number
	 * @param slot  Slot Number.
	 * @return 0 on success, -1 if the slot was not added
	 */

	public int removeRemoveChannelSlot(int slot){

		// The cast to Object makes this remove by value; remove(int) would remove by index.
		if(slots.contains(slot))
			slots.remove((Object)slot);
		else{
			Logger.e(logTag, "Slot number "+slot+" is not added to remove");
			return -1;
		}

		return 0;
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list change this shutter's slots;
	 * null is accepted.
	 */
	public int setChannelSlots(ArrayList<Integer> channelSlot){
		slots = channelSlot;
		return 0;
	}

	/** Method to Link  Shutter
	 * @param context   Application context.
	 * @param remote Remote Input .
	 * @param cb WiSeDeviceOperationCallBack
	 * @return {@link Integer}
	 */

	@SuppressWarnings("unchecked")
	public int linkRemote(Context context,WiSeMeshRemote remote,WiSeDeviceOperationCallBack cb){
		setContext(context);

		// Auxiliary operation 46 links the remote to this shutter.
		return new WiSeDeviceOperator<WiSeDeviceOperationCallBack>(context,this.getNetworkInfo()).doAuxiliaryDeviceOperations(remote,this,46,cb).getStatusCode();

	}

	@SuppressWarnings("unchecked")
	public WiSeMeshStatus linkRemote(Context context,WiSeMeshRemote remote,WiSeOperationListener listen){
		setContext(context);

		return new WiSeDeviceOperator<WiSeOperationListener>(context,this.getNetworkInfo()).doAuxiliaryDeviceOperations(remote,this,46,listen);

	}

	/** Method to deLink the shutter to remote link
	 * @param context   Application context.
	 * @param remote Remote Input .
	 * @param cb WiSeDeviceOperationCallBack
	 * @return {@link Integer}
	 */
	public int deLinkRemote(Context context,WiSeMeshRemote remote,WiSeDeviceOperationCallBack cb){
		setContext(context);

		// Auxiliary operation 47 removes the link between the remote and this shutter.
		return new WiSeDeviceOperator<WiSeDeviceOperationCallBack>(context,this.getNetworkInfo()).doAuxiliaryDeviceOperations(remote,this,47,cb).getStatusCode();

	}

	public WiSeMeshStatus deLinkRemote(Context context,WiSeMeshRemote remote,WiSeOperationListener listen){
		setContext(context);

		return new WiSeDeviceOperator<WiSeOperationListener>(context,this.getNetworkInfo()).doAuxiliaryDeviceOperations(remote,this,47,listen);

	}
	protected WiSeMeshShutter(Parcel in) {
		super(in);
		// A leading flag byte of 1 means a slot list follows; 0 means the list was null.
		if (in.readByte() == 0x01) {
			slots = new ArrayList<Integer>();
			in.readList(slots, Integer.class.getClassLoader());
		} else {
			slots = null;
		}
		logTag = in.readString();
	}

	@Override
	public int describeContents(){
		return super.describeContents();
	}

	/**
	 * Field order here must match the Parcel constructor: superclass fields, null flag, optional
	 * list, log tag.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag){
		super.writeToParcel(dest,flag);
		if (slots == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(slots);
		}
		dest.writeString(logTag);
	}

	public static final Parcelable.Creator<WiSeMeshShutter> CREATOR
	= new Parcelable.Creator<WiSeMeshShutter>() {
		public WiSeMeshShutter createFromParcel(Parcel in) {
			return new WiSeMeshShutter(in);
		}

		public WiSeMeshShutter[] newArray(int size) {
			return new WiSeMeshShutter[size];
		}
	};
}
