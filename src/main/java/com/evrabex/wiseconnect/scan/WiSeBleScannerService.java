/*
 * Runs a WiSeBleScanner as a started service and rebroadcasts each scan result as a
 * "BleScanResult" Intent carrying the Base64 scan record, rssi, device and connectability. Results
 * are forwarded only while the ScanSubscriber manager holds pending subscribers. Each result also
 * sweeps that list: status subscribers older than 15000 ms are failed with 555 and removed. The
 * service stops itself when no subscribers remain or when the only one left has status -555 and
 * has waited over 15000 ms. Scan failure and finish are broadcast as well, and onDestroy stops the
 * scanner.
 */
package com.evrabex.wiseconnect.scan;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evrabex.wiseconnect.scan.status.StatusScanSubscriber;
import com.evrabex.wiseconnect.utility.Base64Utility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import java.util.Collections;
import java.util.List;

public class WiSeBleScannerService extends Service
{
	final String logTag = "WiSe SDK: WiSeBleScannerService";
	WiSeBleScanner scanner;
	private Handler handler;
	/**
	 * Static, so it can be read without an instance; set in onStartCommand and cleared in
	 * onDestroy.
	 */
	public static boolean running = false;



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		running = true;
		// Each start command builds a new scanner. The returned status is only logged: 0, or 1001
		// when the scan controller is unavailable or scanning is already on.
		scanner = new WiSeBleScanner(this);
		int status = scanner.startScan(scanCallback);

		try
		{
			// The handler is created after startScan, so results arriving before it exists take
			// the direct broadcast branch.
			handler = new Handler();
		}catch(RuntimeException e){

		}catch(Exception e)
		{

		}

		Logger.d(logTag, "BLE SCAN SERVICE STARTED||SERVICE STARTED||SERVICE STARTED" +
				"||SERVICE STARTED||SERVICE STARTED||"+status);
		// Returns the default start mode of Service.
		return super.onStartCommand(intent, flags, startId);
	}

	WiSeBleScanner.BleScanCallback scanCallback = new WiSeBleScanner.BleScanCallback()
	{
		@Override
		public void onScanResult(final BluetoothDevice device, boolean connetionAvailable,
								 final int rssi, final byte[] scanRecord)
		{

			boolean isScanExpired = false;
			// Works on a copy so that removals during the loop do not disturb the iteration;
			// expired status subscribers are also removed from the manager's list.
			final List<ScanSubscriber> subscribers = Collections.synchronizedList(
					(List<ScanSubscriber>) ScanSubscriber.getManager(WiSeBleScannerService.this)
							.getSubscribers().clone());

			// An empty subscriber list marks the scan expired, which clears the list and stops the
			// service instead of forwarding.
			if(subscribers != null && subscribers.size() > 0)
			{
				synchronized (subscribers)
				{
					long currentTime = 0;
					long requestTime = 0;

					for (int i = 0; subscribers != null && i < subscribers.size(); i++)
					{
						ScanSubscriber subscriber = null;
						try
						{
							subscriber = subscribers.get(i);
						}catch (ArrayIndexOutOfBoundsException e)
						{
							return;
						}

						if(subscriber != null && subscriber instanceof StatusScanSubscriber)
						{
							requestTime = subscriber.getTimestamp();
							currentTime = System.currentTimeMillis();

							// Example: a request at 1,000 ms checked at 17,000 ms gives 16,000,
							// which is over 15000, so it is failed and removed.
							long timeFrmReq = currentTime-requestTime;
							// A status subscriber waiting longer than 15000 ms is told it failed
							// with error 555 and is dropped from the copy and the manager's list.
							if(timeFrmReq > 15000L)
							{
								if(subscribers != null)
								{

									if(subscriber != null)
									{
										if(subscriber.device != null)
										{
											Logger.e(logTag, "Removing an expired status scan subscriber. Device name :"
													+subscriber.device.getDeviceName());
										}else{

											Logger.e(logTag, "Removing an expired status scan subscriber. Timer difference :"
													+timeFrmReq);
										}
										//Request time out
										if(((StatusScanSubscriber)subscriber).operationListener != null)
										{
											WiSeMeshError error = new WiSeMeshError();
											error.setErrorCode(555);
											error.setErrorMessage("Feedback not received : 555");
											((StatusScanSubscriber)subscriber).operationListener
											.onFailure(subscriber.device, error, subscriber.status);
										}
									}

									subscribers.remove(subscriber);
									ScanSubscriber.getManager(WiSeBleScannerService.this).getSubscribers().remove(subscriber);
								}
							}
						}
					}
				}
			}else{
				isScanExpired = true;
			}

			// Runs on the copy after the sweep. A single remaining subscriber of any type with
			// status -555, waiting over 15000 ms, also ends scanning. For example, one left that
			// was requested 20,000 ms ago.
			if(subscribers != null && subscribers.size() == 1)
			{
				for(ScanSubscriber subscriber : subscribers)
				{

					if(null != subscriber  && subscriber.status == -555)
					{
						long requestTime =  subscriber.getTimestamp();
						long currentTime = System.currentTimeMillis();

						long timeFrmReq = currentTime-requestTime;

						if(timeFrmReq > 15000L)
						{
							isScanExpired = true;
						}
					}
				}
			}
			// Logs the scan record byte at index 7 in hex together with the expiry decision.
			Logger.d(logTag, "onScanResult........................................"+String.format("%02X", scanRecord[7]&0xFF)+": Is scanning expired ? "+isScanExpired);
			if(!isScanExpired)
			{
				if(handler != null)
				{
					// The posted task carries isConnectible, as the direct broadcast below does.
					ScanResultBroadcastTask task = new ScanResultBroadcastTask(device, scanRecord, rssi, System.currentTimeMillis());
					// Set after construction because the task constructor takes no connectability
					// argument.
					task.isConnectible = connetionAvailable;
					handler.post(task);
				}else{
					// With no handler, the same broadcast is sent directly on the thread that
					// delivered the scan result.
					Intent scanResult = new Intent();
					scanResult.setAction("BleScanResult");
					scanResult.putExtra("scanRecord", Base64Utility.encodeToBase64(scanRecord));
					scanResult.putExtra("rssi", rssi);
					scanResult.putExtra("device", device);
					scanResult.putExtra("isConnectible", connetionAvailable);
					sendBroadcast(scanResult);
				}
			}else{

				// Clears the manager's live list, not the copy, so every pending subscriber is
				// dropped without a failure callback before the service stops.
				final List<ScanSubscriber> subscribers1 = ScanSubscriber.getManager(WiSeBleScannerService.this).getSubscribers();

				if(subscribers1 != null)
				{
					subscribers1.clear();
				}

				stopSelf();
			}	

		}

		@Override
		public void onScanFailure(int errorCode) {

			// Only broadcasts the error code; the service keeps running.
			Intent scanFailed = new Intent();
			scanFailed.setAction("BleScanResultFailed");
			scanFailed.putExtra("errorCode", errorCode);
			sendBroadcast(scanFailed);
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {

		}

		@Override
		public void onScanFinished(long timestamp) {

			// Reached through the scanner's timeout; the finish time is broadcast and then the
			// service stops.
			Intent scanFinished = new Intent();
			scanFinished.setAction("BleScanFinished");
			scanFinished.putExtra("currentTime", timestamp);
			sendBroadcast(scanFinished);
			stopSelf();
		}

		@Override
		public void onScanStopped(long timestamp)
		{
			// A scan stopped before its timeout stops the service without any broadcast.
			stopSelf();
		}
	};

	@Override
	public void onDestroy() {

		running = false;
		
		if(scanner != null && scanCallback != null)
		{
			// stopScan cancels the scanner's timeout and stops the scan controller, then reports
			// back through this service's callback.
			scanner.stopScan(scanCallback);
		}
		Logger.e(logTag, "BLE SCAN SERVICE STOPPED||SERVICE STOPPED||SERVICE STOPPED||SERVICE STOPPED||");
		super.onDestroy();
	}
	
	/**
	 * Carries one scan result onto the handler's thread and broadcasts it there with the same
	 * extras as the direct branch.
	 */
	class ScanResultBroadcastTask implements Runnable
	{
		final BluetoothDevice device;
		final byte[] scanRecord;
		final int rssi;
		final long timestamp;
		boolean isConnectible;
		
		ScanResultBroadcastTask(BluetoothDevice device, byte[] scanRecord, int rssi, long timestamp)
		{
			this.device = device;
			this.scanRecord =  scanRecord;
			this.rssi = rssi;
			this.timestamp = timestamp;
		}
		
		@Override
		public void run()
		{
			Intent scanResult = new Intent();
			scanResult.setAction("BleScanResult");
			scanResult.putExtra("scanRecord", Base64Utility.encodeToBase64(scanRecord));
			scanResult.putExtra("rssi", rssi);
			scanResult.putExtra("device", device);
			scanResult.putExtra("isConnectible", isConnectible);
			sendBroadcast(scanResult);
		}
	}
	
}
