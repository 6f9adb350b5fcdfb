package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Extends the older callback type, so implementers must also supply its onSuccess, onFailure and
 * gotDeviceToConnect.
 */
public interface WiSeOperationListener extends WiSeDeviceOperationCallBack{
	
	/**
	 * The success form that also delivers data values alongside the event code.
	 */
	void onSuccess(WiSeMeshDevice device, Object dataValues, int event, long timeStamp);
	/**
	 * This callback will be invoked on success
	 * @param device - This is the WiSeMeshDevice on which the operation is being performed.
	 */
	void onSuccess(WiSeMeshDevice device,int event,long timeStamp);

	/**
	 * This callback will be invoked on failure of the the operation being performed
	 * @param device - This is the WiSeMeshDevice on which the operation is being performed.
	 */
	void onFailure(WiSeMeshDevice device,WiSeMeshError event ,int operationType);

	
}
