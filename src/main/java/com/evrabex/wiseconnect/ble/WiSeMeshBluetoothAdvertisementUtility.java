/*
 * Wraps the Android BLE advertiser so a caller can broadcast a byte payload as manufacturer data.
 * The constructor resolves the adapter, and on API 21 and later also the advertiser and the
 * service lists. advertise builds settings from WiSeConnect's BLE configuration, wraps the
 * payload, and starts advertising with the start callback set beforehand. A boolean flag blocks
 * any further start until stopAdvertise clears it, which happens only if a stop callback was set
 * first. Callers set the start callback before advertise and the stop callback before
 * stopAdvertise.
 */
package com.evrabex.wiseconnect.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;

import com.evrabex.wiseconnect.WiSeConnect;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WiSeMeshBluetoothAdvertisementUtility {
	static String tag = "WiSe SDK : WiSeMeshBluetoothAdvertisementUtility";
	private AdvertiseCallback advertiseCallback;
	private BluetoothLeAdvertiser advertiser;

	private BluetoothGattServer gattServer;
	private BluetoothManager bluetoothManager;

	private BluetoothAdapter bluetoothAdapter;
	Context context;
	private ArrayList<BluetoothGattService> services;
	private List<ParcelUuid> serviceUuids;
	private boolean advertising = false;
	private BluetoothGattServerCallback gattServerCallback;
	private AdvertiseCallback stopAdvertiseCallback;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@SuppressLint("NewApi")
	public WiSeMeshBluetoothAdvertisementUtility(Context paramContext) {
		this.context = paramContext;
		bluetoothManager = (BluetoothManager) this.context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// Below API 21 the advertiser and both lists stay null; advertise retries fetching the
		// advertiser only on API 21 and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
			services = new ArrayList<>();
			serviceUuids = new ArrayList<>();
		}

	}

	@SuppressLint("NewApi")
	private static AdvertiseData createAdvertiseData(
			byte[] advDataBytesPayload, int manufactureId) {
		try {
			AdvertiseData.Builder advDataBuilder = new AdvertiseData.Builder();

			byte[] data = advDataBytesPayload;

			Logger.i(tag, "START ADVERTISE...3/createAdvData/:"
					+ advDataBytesPayload.length);

			advDataBuilder.setIncludeTxPowerLevel(false);
			advDataBuilder.setIncludeDeviceName(false);

			Logger.d(
					tag,"Manufacture ID : "+ String.format("%04X", manufactureId & 0xFFFF)
					);

			advDataBuilder.addManufacturerData(manufactureId, data);

			return advDataBuilder.build();

		} catch (Exception e) {
			// On any exception null is returned, and advertise passes that null straight to
			// startAdvertising.
			return null;
		}

	}

	private void requestEnableBluetooth() {
		try {
			if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {

				// This only works when the context is an Activity; otherwise the cast fails and
				// the catch below silently skips the request. Request code 1 is what the
				// Activity's result handler receives.
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				((Activity) this.context).startActivityForResult(enableBtIntent,
						1);
			}

		} catch (Exception e) {

		}
	}

	public boolean isBluetoothEnabled() {

		try {
			if (this.bluetoothAdapter == null) {

				return false;
			}

			// When Bluetooth is disabled, the system enable prompt is launched but false is still
			// returned, so the caller must check again later.
			if (bluetoothAdapter.isEnabled())
				return true;
			else {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				context.startActivity(enableBtIntent);
				return false;
			}

		} catch (Exception e) {
		}

		return false;
	}

	public boolean getAdvertising() {
		return advertising;
	}

	public void setAdvertiseCallback(AdvertiseCallback callback) {
		this.advertiseCallback = callback;
	}
	public void setStopAdvertiseCallback(AdvertiseCallback callback) {
		this.stopAdvertiseCallback = callback;
	}

	public void setGattServerCallback(BluetoothGattServerCallback callback) {
		this.gattServerCallback = callback;
	}

	@SuppressLint("NewApi")
	public void startAdvertise(byte[] paramArrayOfByte) {
		advertise(paramArrayOfByte, WiSeConnect.getAdvertisingManufactureId());
	}

	@SuppressLint("NewApi")
	protected void advertise(byte[] paramArrayOfByte, int manufactureId) {

		try {

			// The flag is set as soon as startAdvertising returns, before the callback reports the
			// outcome. A failed start therefore keeps blocking new starts until stopAdvertise
			// resets the flag.
			if (getAdvertising()) {
				return;
			}
			requestEnableBluetooth();

			AdvertiseData.Builder advDataBuilder = new AdvertiseData.Builder();
			AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();

			advDataBuilder.setIncludeTxPowerLevel(false);
			settingsBuilder
					.setAdvertiseMode(WiSeConnect.getBleConfigurations()
							.getAdvertiseMode());
			settingsBuilder.setTxPowerLevel(WiSeConnect
					.getBleConfigurations().getTxPowerLevel());
			settingsBuilder.setConnectable(WiSeConnect.getBleConfigurations().isConnectable());

			// A timeout of 0 means advertising has no time limit and runs until stopAdvertising is
			// called.
			settingsBuilder.setTimeout(0);

			// PREPARE ADVERTISE DATA
			AdvertiseData mAdvertiseData = createAdvertiseData(
					paramArrayOfByte, manufactureId);

			// START ADVERTISE
			if (this.advertiser == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				this.advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
			}
			this.advertiser.startAdvertising(settingsBuilder.build(),
					mAdvertiseData, advertiseCallback);
			this.advertising = true;
			Logger.i(tag, "START ADVERTISE.......:" + advertising);
		} catch (Exception e) {
			Logger.e(tag, "START ADVERTISE...:"+e);
		}
	}

	@TargetApi(18)
	public void stopAdvertise() {

		// When not advertising but a stop callback exists, the advertiser is still told to stop,
		// without touching the flag or the service list.
		if(!getAdvertising() && (stopAdvertiseCallback != null)) {
			this.advertiser.stopAdvertising(stopAdvertiseCallback);
			return;
		} else {
			try {
				// Without a stop callback nothing is stopped and the flag stays true, so later
				// advertise calls keep returning early.
				if(stopAdvertiseCallback != null) {

					this.advertiser.stopAdvertising(stopAdvertiseCallback);
					this.services.clear();
					this.advertising = false;
					Logger.e(tag, "ADVERTISEMENT  STOPPED || " + "ADVERTISEMENT " + " STOPPED" + " || " + "ADVERTISEMENT " + " STOPPED" + " @:" + System.currentTimeMillis());
				}
			} catch (Exception error) {
				Logger.e(tag, "ADVERTISEMENT STOP ERROR ||"+ error.toString());

			}
		}
	}

	public BluetoothGattServer getGattServer() {
		return this.gattServer;
	}

	/**
	 * Exceptions, including those from the null lists below API 21, are swallowed, so a failed add
	 * leaves no trace.
	 */
	public void addService(BluetoothGattService paramService) {
		try {
			this.services.add(paramService);
			this.serviceUuids.add(new ParcelUuid(paramService.getUuid()));
		} catch (Exception error) {

		}
	}
}
