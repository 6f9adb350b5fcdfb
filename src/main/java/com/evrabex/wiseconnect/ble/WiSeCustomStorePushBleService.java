package com.evrabex.wiseconnect.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.evrabex.wiseconnect.ota.DeviceWriteCallback;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.WiSeSdkFileWritter;

import java.util.Arrays;
import java.util.UUID;

/**
 * Bound service that connects to one device, writes a byte array to it in 16-byte chunks over
 * GATT, then writes a single marker byte to a second characteristic and disconnects.
 */
public class WiSeCustomStorePushBleService extends Service {

	public class LocalBinder extends Binder {

	}

	/*
	 * Variables declaration
	 */
	Context context;
	/**
	 * Index of the next byte to send; it grows by 16 per chunk, so for a 40-byte array it goes 0,
	 * 16, 32, 48 and never equals the length.
	 */
	int dataOffset = 0;

	public BluetoothAdapter bluetoothAdapter;

	private static String macAddress;

	private UUID dataCharacteristicUuid = UUID
			.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");
	private UUID lastCharacteristicUuid = UUID
			.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");
	private UUID serviceUuid = UUID
			.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");
	public int connectionState = -1;
	boolean connected = false;
	byte[] pendingData = null;
	/**
	 * Static and replaced by each start command, so a second start while a transfer runs changes
	 * the data the callbacks are reading.
	 */
	public static byte dataArray[] = null;
	/**
	 * Chooses the marker byte written after the data: 0x01 when set, 0x05 otherwise.
	 */
	public static boolean lastChunkWrite = false;
	static DeviceWriteCallback writeCallback;
	String tag = "CustomBLEService:";

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		/**
		 * Callback indicating when GATT client has connected/disconnected
		 * to/from a remote GATT server.
		 *
		 * @param gatt The GATT database object
		 * @param status Status of the connect or disconnect operation.
		 *               {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
		 * @param newState Returns the new connection state. Can be one of {@link BluetoothGatt#STATE_DISCONNECTED}
		 *                 or {@link BluetoothGatt#STATE_CONNECTED}
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				gatt.discoverServices();
				Log.i(tag, "onConnectionStateChange :" + newState + ":"+status+":"+BluetoothGatt.STATE_CONNECTED);
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				String lastConnectedDeviceForHandling = gatt.getDevice()
						.getAddress();

				gatt.close();
				gatt = null;
				// Success is judged by the offset reaching or passing the array length; a null
				// array throws here.
				if(dataOffset < dataArray.length) {
					writeCallback.writeFailed();
				} else {
					writeCallback.writeSuccess(dataArray);
				}
				// The service ends after every disconnect, whether the transfer finished or not.
				stopSelf();

				Log.e(tag,
						"onConnectionStateChange :DEVICE STATE DISCONNECTED FOR THE DEVICE:"
								+ lastConnectedDeviceForHandling + ":"
								+ newState + ":"+status+":"+BluetoothGatt.STATE_DISCONNECTED);

			}
		}

		/**
		 * Callback invoked when the list of remote services, characteristics and descriptors
		 * for the remote device have been updated, ie new services have been discovered.
		 *
		 * @param gatt The GATT database object
		 * @param status Status of the connect or disconnect operation.
		 *               {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.v(tag, "onServicesDiscovered:"+gatt.getDevice().getAddress()+":"+BluetoothGatt.GATT_SUCCESS+":"+status);

			// On any status other than success nothing is written, the connection is closed and
			// the failure is reported.
			if (status == BluetoothGatt.GATT_SUCCESS) {

				try {

					if (dataArray != null) {

						writeDataChunk(gatt, dataArray);

					}
				} catch (Exception e) {
					Log.e(tag, "onServicesDiscovered 140:exception:"+e.toString());
					e.printStackTrace();

				}
			} else {
				gatt.close();
				writeCallback.writeFailed();
				stopSelf();
			}

		}

		/**
		 * Callback reporting the result of a characteristic read operation.
		 *
		 * @param gatt The GATT database object
		 * @param characteristic Characteristic that was read from the associated remote device.
		 * @param status {@link BluetoothGatt#GATT_SUCCESS} if the read operation was completed successfully.
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if(characteristic.getUuid().equals(dataCharacteristicUuid)) {
				Log.d(tag, "onCharacteristicWrite/BLE_CHARACTERISTIC:" + gatt.getDevice().getAddress() + dataCharacteristicUuid.toString());
				byte[] data = characteristic.getValue();
				String hex = "";

				for (byte aData : data) {
					int value = aData & 255;
					StringBuilder hexString = (new StringBuilder()).append(
							Integer.toHexString(value));

					while (hexString.length() < 2) {
						hexString.insert(0, '0');
					}

					String hexStringFull = hexString.toString();
					hex = hex + "" + hexStringFull;
				}

				Log.i(tag, "LAST WRITTEN BYTE :::>>>::" + hex);
				// Reports success from a read of the data characteristic; nothing shown here
				// issues that read.
				writeCallback.writeLastSuccess(gatt);
			} else if(characteristic.getUuid().equals(lastCharacteristicUuid)) {
				Log.e(tag, "DISCONNECTING WRITTEN LAST CHARECTER:"+ gatt.getDevice().getAddress()+lastCharacteristicUuid.toString());
			}
		}


		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
		}

		/**
		 * Callback reporting the result of a characteristic write operation.
		 *
		 * <p>If this callback is invoked while a reliable write transaction is
		 * in progress, the value of the characteristic represents the value
		 * reported by the remote device. An application should compare this
		 * value to the desired value to be written. If the values don't match,
		 * the application must abort the reliable write transaction.
		 *
		 * @param gatt GATT client invoked {@link BluetoothGatt#writeCharacteristic}
		 * @param characteristic Characteristic that was written to the associated remote device.
		 * @param status The result of the write operation
		 *               {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (characteristic.getUuid().equals(dataCharacteristicUuid)) {
				Log.d(tag,
						"onCharacteristicWrite/BLE_CHARACTERISTIC:"
								+ gatt.getDevice().getAddress()
								+ dataCharacteristicUuid.toString());
				// Once the offset reaches or passes the length, all data has been sent.
				if(dataOffset >= dataArray.length) {
					if(!lastChunkWrite) {
						writeLastCharacteristic(gatt, new byte[]{0x05});
					} else {
						writeLastCharacteristic(gatt, new byte[]{0x01});
					}
				} else {
					writeDataChunk(gatt, dataArray);
				}
			} else if(characteristic.getUuid().equals(lastCharacteristicUuid)) {
				Log.e(tag, "DISCONNECTING WRITTEN LAST CHARECTER:"+ gatt.getDevice().getAddress()+lastCharacteristicUuid.toString());
				// Writing the marker ends the exchange; the result is reported from the disconnect
				// callback.
				gatt.disconnect();
			}

		}
	};

	/**
	 * Writes one marker byte to the last characteristic; a missing service throws inside the try
	 * and is only printed.
	 */
	@SuppressLint("NewApi")
	protected void writeLastCharacteristic(BluetoothGatt gatt, byte[] bytes) {

		try {

			BluetoothGattCharacteristic bleCharacter = null;
			bleCharacter = gatt.getService(serviceUuid).getCharacteristic(
					lastCharacteristicUuid);

			if (bleCharacter == null) {
				// With the characteristic missing, nothing is written and no callback follows, so
				// the transfer stalls without a result.
				return;
			}
			bleCharacter.setValue(bytes);
			boolean success = gatt.writeCharacteristic(bleCharacter);

			Log.d(tag, " WRITTEN LAST CHARECTER:"
					+ gatt.getDevice().getAddress() + ":"
					+ bleCharacter.getUuid().toString() + ":" + bytes[0]);

			if (!success) {
				gatt.getDevice().getAddress();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	protected void writeDataChunk(BluetoothGatt gatt, byte[] dataArray) {
		try {
			BluetoothGattCharacteristic bleCharacter = null;
			bleCharacter = gatt.getService(serviceUuid).getCharacteristic(
					dataCharacteristicUuid);

			if (bleCharacter == null) {
				return;
			}

			// Next 16-byte chunk, zero-padded past the end of the data
			byte data[] = Arrays.copyOfRange(dataArray, dataOffset,
					(dataOffset + 16));
			bleCharacter.setValue(data);
			String hex = "";
			for (int i = 0; i < data.length; ++i) {
				hex = hex + ' ' + String.format("%02X", data[i]);
			}

			WiSeSdkFileWritter.writeToFile("Store N push OTA Write.txt", "DATA >>>>> : "+data.length+">>>"+hex);

			// The offset moves before the write is queued, so the write callback can already
			// compare it to the array length.
			dataOffset += 16;
			// Its result is ignored; a rejected write gets no callback and the chunk sequence
			// stops.
			gatt.writeCharacteristic(bleCharacter);

		} catch (Exception e) {
			// Called for any exception, including a missing service or an offset past the array
			// end.
			writeCallback.writeFailedForNullCharacter(gatt);
			e.printStackTrace();

		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter();
	}

	private void connectToDevice(String macAddress) {

		if (BluetoothAdapter.checkBluetoothAddress(macAddress)) {

			BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(macAddress);

			if (btDevice == null) {

			} else {
				Logger.d(tag,
						"connectToDevice trying to connect to mac address ...."
								+ macAddress);
					MyStateHandler.setState(2);
					btDevice.connectGatt(this, false, gattCallback);
			}
		} else {
			Logger.e(tag, "Invalid Mac address to connect :" + macAddress);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			// Takes the handler's current shared instance; the callback is static, so it applies
			// to every instance of this service.
			writeCallback = OtaUpdateHandler.instance;
			dataArray = intent.getByteArrayExtra("dataArray");
			lastChunkWrite = intent.getBooleanExtra("lastChunkWrite", false);
			macAddress = intent.getStringExtra("macAddress");
			connectToDevice(macAddress);

		}

		// With a null intent nothing is set up and the default start mode is returned.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		macAddress = null;
		Logger.v(tag,
				"ServiceStopped.........ServiceStopped.........ServiceStopped.........ServiceStopped.........ServiceStopped.........");
		super.onDestroy();
	}

}
