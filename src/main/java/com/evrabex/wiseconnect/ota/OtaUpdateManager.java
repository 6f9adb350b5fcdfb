/*
 * Starts and stops firmware updates over Bluetooth LE for one mesh device. Every startOtaUpdate
 * overload ends in the File-and-mode variant: a path becomes a File and a missing mode becomes 0.
 * That variant checks the callback, the file, the device and the Bluetooth state, then hands the
 * work either to the shared WiSeBleOtaUpdater or to the inherited startOtaUpdate2. otaInProgress
 * records which of the two was chosen, so stopOtaUpdate stops the matching one.
 */
package com.evrabex.wiseconnect.ota;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.BleOtaUpdater;
import com.evrabex.wiseconnect.ble.OtaUpdateHandler;
import com.evrabex.wiseconnect.ble.WiSeBleOtaUpdater;
import com.evrabex.wiseconnect.ble.WiSeMeshBluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.MeshValidator;

import java.io.File;

public class OtaUpdateManager extends BleOtaUpdater implements WiSeOtaUpdateInterface
{
	final String logTag17 = "WiSeOtaUpdateManager";
	/**
	 * Created once in the constructor and reused for every update, so the mode set on it stays
	 * until the next updater start.
	 */
	WiSeBleOtaUpdater updater;
	/**
	 * True only after the updater path was chosen; cleared by stopOtaUpdate or when the inherited
	 * path starts.
	 */
	public boolean otaInProgress = false;
	
	public OtaUpdateManager(Context context) {
		super(context);
		updater = new WiSeBleOtaUpdater(context);
	}

	@Override
	public int startOtaUpdate(WiSeMeshDevice targetDevice, String filePath, WiSeDeviceOtaUpdateCallback callback) throws IllegalArgumentException
	{
		return startOtaUpdate(targetDevice, new File(filePath), callback);
	}
	
	@Override
	public int startOtaUpdate(WiSeMeshDevice targetDevice, File otaFile, WiSeDeviceOtaUpdateCallback callback) throws IllegalArgumentException
	{
		return startOtaUpdate(targetDevice, otaFile, 0, callback);
	}
	
	@Override
	public int startOtaUpdate(WiSeMeshDevice targetDevice, String filePath, int characteristicMode, WiSeDeviceOtaUpdateCallback callback) throws IllegalArgumentException {
		
		return startOtaUpdate(targetDevice, new File(filePath), characteristicMode, callback);
	}

	@Override
	public int startOtaUpdate(WiSeMeshDevice targetDevice, File otaFile, int characteristicMode, WiSeDeviceOtaUpdateCallback callback) throws IllegalArgumentException
	{
		// A null callback throws before the file is checked, even when the file is missing.
		if (callback == null)
		{
			throw new IllegalArgumentException("Invalid WiSeDeviceOtaUpdateCallback.Please implement interface and pass that instance.");
		}
		if (otaFile.exists())
		{
			// A non-zero validation status goes straight back to the caller, with no callback.
			int status = MeshValidator.validateWiSeDevice(targetDevice);
			if(status != 0)
			{
				return status;
			}
			
			WiSeMeshBluetoothAdvertisementUtility utility = new WiSeMeshBluetoothAdvertisementUtility(context);
			if(!utility.isBluetoothEnabled())
			{
				if(callback != null)
				{
					// With Bluetooth off the failure (1000) is reported only through the callback,
					// while the method returns 0.
					callback.onFailure(1000, "Please enable Bluetooth, and retry performed operation.");
				}
				
				return 0;
			}
			// Tlink and DALI hardware are updated through the dedicated updater
			if(MeshBaseValidator.isTlinkHardmWare(targetDevice.getDeviceHardwareVersion()) || 
					MeshBaseValidator.isDaliHardWare(targetDevice.getDeviceHardwareVersion()))
			{
				otaInProgress = true;
				// Stores the caller's mode on the shared updater before starting; the overloads
				// without a mode pass 0.
				updater.setCharacteristicMode(characteristicMode);
				return updater.startOta(otaFile, targetDevice, callback);
			}else{
				// Clearing the flag sends a later stopOtaUpdate to the inherited disconnect path.
				otaInProgress = false;
				return startOtaUpdate2(otaFile,targetDevice,callback);
			}

		}else{
			Logger.e(logTag17,"Please pass an existing file");
			// A missing file returns 2222 and only logs; the callback is not called.
			return 2222;
		}
	}

	@Override
	public int stopOtaUpdate(WiSeDeviceOtaUpdateCallback callback) {
		if(otaInProgress)
		{
			// The flag is cleared and onOtaStopped fires before forceStopOta2 runs, and its result
			// is returned.
			otaInProgress = false;
			callback.onOtaStopped();
			return updater.forceStopOta2();
		}else{
			// With no update flagged, the inherited startOtaUpdate2 path is stopped (its GATT
			// disconnect reports onOtaStopped), then a fresh OtaUpdateHandler disconnect runs.
			disconnect();
			return new OtaUpdateHandler(context).handleDisconnect();
		}
	}

	@Override
	public int pauseOtaUpdate(WiSeDeviceOtaUpdateCallback callback) {
		// Returns 0 without acting, as do getOtaUpdateStatus, startInitialOtaRouteFind and
		// resumeOtaUpdate.
		return 0;
	}

	@Override
	public int getOtaUpdateStatus(WiSeMeshDevice targetDevice, WiSeDeviceOtaUpdateCallback callback) {
		return 0;
	}

	@Override
	public int startInitialOtaRouteFind(WiSeMeshDevice targetDevice, WiSeDeviceOtaUpdateCallback callback) {
		return 0;
	}

	@Override
	public int resumeOtaUpdate(WiSeDeviceOtaUpdateCallback callback) {
		return 0;
	}
}
