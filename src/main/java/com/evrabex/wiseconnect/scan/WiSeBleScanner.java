package com.evrabex.wiseconnect.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Use this class to start Ble scanning process</p>
 */
public class WiSeBleScanner
{
	private final String logTag = "WiSe SDK : WiSeBleScanner";

	private BluetoothAdapter bluetoothAdapter;
	BleScanController controller;
	Context context;

	private boolean scanning = false;
	private Handler handler;
	/**
	 * -1 means no period is set; startTimeoutTimer only schedules when the value is above 0, so 0
	 * and -1 both mean scan with no timeout.
	 */
	private long scanPeriod = -1;
	
	/**
	 * Timeout timer for scanning
	 */
	Timer timeoutTimer;
	
	/**
	 * Timeout TimerTask for scanning
	 */
	TimerTask timeoutTask;
	
	/**
	 * True when scanning expired by the timeout
	 */
	boolean timedOut = false;
	
	/**
	 * Static, so every scanner instance shares one active callback and one ScanCallback; the last
	 * startScan or stopScan call wins.
	 */
	static BleScanCallback activeCallback = null;
	static ScanCallback scanCallback;
   
	/**
	 * <p>Creates a new WiSeBleScanner instance</p>
	 * @param context		Context to find the Bluetooth service
	 */
	public WiSeBleScanner(Context context)
	{
		this.context = context;
		timedOut = false;
		 // getSystemService can return null here, and the constructor would then throw.
		 final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	     bluetoothAdapter = bluetoothManager.getAdapter();        
	     controller = new BleScanController(context);
	    
	     try
		{
	    	 // A Handler needs a Looper on the current thread; when none exists, handler stays
	    	 // null and results are delivered straight on the Bluetooth callback thread.
	    	 handler = new Handler();
		}catch(RuntimeException e){
			
		}catch(Exception e)
		{
			
		}
 	}

	/**
	 * <p>Set the scanning period for the scanning process</p>
	 * @param scanPeriod     The scan period in milliseconds
	 * @return	Error code
	 */
	
	public int setScanPeriod(long scanPeriod)
	{
		// Accepts 0, which turns off the timeout; a negative value leaves the old period and
		// returns 777.
		if (scanPeriod >=0)
		{
			this.scanPeriod = scanPeriod; 
		}
		else
		{
			Logger.e(logTag, "Scanning Failed !!!, Scan period should be a positive value greater than 1.");
			return 777;
		}
		return 0;
	}
	
	/**
	 * <p>Use this method to find Scanning status</p>
	 * @return Return true is Scanning started else return false
	 */
	public boolean isScanning()
	{
		return scanning;
	}

	private void setScanning(boolean scanning) 
	{
		this.scanning = scanning;	
	}

	/**
	 * <p>A method to start scanning nearby devices</p>
	 * @param callback to scanning events
	 * @throws IllegalArgumentException if the BleScanCallback is null
	 */
	public int startScan(BleScanCallback callback) throws IllegalArgumentException
	{
        if (callback == null) 
        {
            throw new IllegalArgumentException("Invalid BleScanCallback. Please pass a reference of BleScanCallback");
        }
		// Both failure branches return 1001 with the same log text, so the caller cannot tell an
		// unavailable controller from an active scan.
		if(controller.isAvailable())
		{
			if(!scanning)
			{
				activeCallback = callback;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					// Built once and reused, so stopScan can pass the very same object the
					// platform is scanning with.
					if (scanCallback == null)
					{
						scanCallback =  new ScanCallback() {
							@Override
							@TargetApi(Build.VERSION_CODES.LOLLIPOP)
							public void onScanResult(int callbackType, ScanResult result) 
							{
								super.onScanResult(callbackType, result);
								boolean isConnectible = true;
								
								// isConnectable exists only from API 26; older devices always
								// report connectable.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
								{
									isConnectible = result.isConnectable();
								}
							
								if(handler != null)
								{
									// The result is posted to the handler thread so that
									// subscriber callbacks run on the thread that made the
									// scanner.
									handler.post(new ScanResultRunnable(result.getDevice(), 
											result.getScanRecord().getBytes(), isConnectible, result.getRssi(), System.currentTimeMillis()));
								}else{
									if(activeCallback != null)
									{
										activeCallback.onScanResult(result.getDevice(), isConnectible,
												result.getRssi(), result.getScanRecord().getBytes());
									}
								}

							}

							@Override
							public void onScanFailed(int errorCode)
							{
								super.onScanFailed(errorCode);
								if(activeCallback != null)
								{
									activeCallback.onScanFailure(errorCode);
								}

							}

							@Override
							public void onBatchScanResults(List<ScanResult> results)
							{
								super.onBatchScanResults(results);
								if(activeCallback != null)
								{
									activeCallback.onBatchScanResults(results);
								}
							}
						};
					}
					controller.setCallback(scanCallback);
					controller.startScanning();
					// Starting the timer cancels any earlier one, so a fresh scan gets the full
					// scanPeriod. For example, a period of 10000 ends the scan 10 s after this
					// call.
					startTimeoutTimer();
					setScanning(true);
					Logger.i(logTag, "startScan() : Scanning   started ....Scanning   started ....Scanning   started ....Scanning   started ....");
					MyStateHandler.setState(1);
					return 0;
				}
				else
				{
					bluetoothAdapter.startLeScan(legacyScanCallback);
					setScanning(true);
					startTimeoutTimer();
					Logger.i(logTag, "startScan() : Scanning   started ....Scanning   started ....Scanning   started ....Scanning   started ....");
					MyStateHandler.setState(1);
					return 0;
				}
			}
			else
			{
				Logger.e(logTag, "Scanning is already started.Please stop before call startScan() again.");
				return 1001;
			}
		}
		else
			{
				Logger.e(logTag, "Scanning is already started.Please stop before call startScan() again.");
				return 1001;
			}

		
	}
	
	/**
	 * Start a timer for expiring the scanning operation on the specified time.
	 */
	private synchronized void startTimeoutTimer()
	{
		// Cancels any pending timer before scheduling a new one, so only one timeout is ever
		// active.
		if(scanPeriod > 0)
		{
			cancelTimeoutTimer();
			
			timeoutTask = new TimerTask() 
			{	
				@Override
				public void run() {
					// Must be set before stopScan, which reads it to choose onScanFinished over
					// onScanStopped.
					timedOut = true;
					stopScan(activeCallback);			
				}
			};
			
			timeoutTimer = new Timer();
			synchronized (timeoutTimer)
			{
				if(timeoutTimer != null && timeoutTask != null)
				{
					timeoutTimer.schedule(timeoutTask, scanPeriod);
				}
			}
			
		}
	}
	
	/**
	 * Cancel the timer for expiring the scanning operation on the specified time.
	 */
	private void cancelTimeoutTimer()
	{
		if(timeoutTimer != null)
		{
			// A Timer cannot be scheduled again once cancelled, so it is dropped and a new one is
			// made on the next start.
			timeoutTimer.purge();
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		
		if(timeoutTask != null)
		{
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}
	
	private BluetoothAdapter.LeScanCallback legacyScanCallback = new BluetoothAdapter.LeScanCallback() 
	{   	
		@Override
		public void onLeScan(BluetoothDevice bluetoothDevice , int rssi , byte[] scanRecord)
		{
			if(activeCallback != null)
			{
				activeCallback.onScanResult(bluetoothDevice, true, rssi, scanRecord);
			}
		}
	};

	/**
	 * <p>A method to stop Ble scanning</p>
	 * @param callback to scanning events
	 * @throws IllegalArgumentException if the BleScanCallback is null
	 */
	public int stopScan(BleScanCallback callback) throws IllegalArgumentException
	{
		if (callback == null) 
        {
            throw new IllegalArgumentException("Invalid BleScanCallback. Please pass a reference of BleScanCallback");
        }
		
		// Cancelled first, so a pending timeout cannot fire a second stopScan after this one.
		cancelTimeoutTimer();
		
		// The callback given here replaces the shared active one and is the one that gets the
		// finish or stop event.
		activeCallback = callback;
		Logger.e(logTag, "stopScan():Scanning   stopped ....Scanning   stopped ....Scanning   stopped ....Scanning   stopped ....");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// scanCallback is only created by a startScan on API 21 or later; without one, 778 is
			// returned and no event fires.
			if (scanCallback == null)
			{  
				Logger.e(logTag, "Scanning Failed !!!, Please implement a DeviceScanCallBack interface and pass its instance.");
				return 778;
			}
			else
			{
				controller.setCallback(scanCallback);
				controller.stopScanning();
				MyStateHandler.setState(0);
				setScanning(false);
				
				// timedOut is never reset after it is set, so once a timeout has fired, later
				// manual stops also report onScanFinished.
				if(timedOut)
				{
					activeCallback.onScanFinished(System.currentTimeMillis());
				}else{
					activeCallback.onScanStopped(System.currentTimeMillis());
				}
			}
		}
		else
		{
			MyStateHandler.setState(0);
			 setScanning(false);
			 bluetoothAdapter.stopLeScan(legacyScanCallback);
			 // The legacy path always reports onScanFinished, whether the scan was stopped by hand
			 // or timed out.
			 activeCallback.onScanFinished(System.currentTimeMillis());
		}
		
		return 0;
	}
	
	  /**
	   * <p>Interface for receiving the scanning related events</p>
	   */
	    public interface BleScanCallback
	    {
	    	/**
	    	 * <p>A callback method to get information regarding a scanned device</p>
	    	 * @param device	BluetoothDevice instance of the scanned device
	    	 * @param connetionAvailable	Is connection available with the device.
	    	 * @param rssi	Received Signal Strength Indication, in dBm.
	    	 * @param scanRecordArray	The Advertisement/scan response data received from the device.
	    	 */
	    	public void onScanResult(BluetoothDevice device, boolean connetionAvailable, int rssi, byte[] scanRecordArray);
	    	
	    	/**
	    	 * <p>Method to get the details if there is any error occurs during scanning  API layer</p>
	    	 * @param errorCode
	    	 */
	    	public void onScanFailure(int errorCode);
	    	
	    	/**
	    	 * <p>Callback when scanning operation succeeded on the specified scan period</p>
	    	 * @param timestamp
	    	 */
	    	public void onScanFinished(long timestamp);
	    	
	    	/**
	    	 * <p>Callback when scanning operation forcefully stopped from UI Layer</p>
	    	 * @param timestamp
	    	 */
	    	public void onScanStopped(long timestamp);
	    	
	    	/**
	    	 * Only the API 21+ ScanCallback path delivers batch results.
	    	 */
	    	public void onBatchScanResults(List<ScanResult> results);
	    }

	/**
	 * Carries one scan result across to the handler thread; activeCallback is read when it runs,
	 * not when it is posted.
	 */
	class ScanResultRunnable implements Runnable
	{
		final BluetoothDevice device;
		final byte[] scanRecord;
		final int rssi;
		final long timestamp;
		final boolean connectable;
		
		ScanResultRunnable(BluetoothDevice device, byte[] scanRecord, boolean isConnectible, int rssi, long timestamp)
		{
			this.device = device;
			this.scanRecord =  scanRecord;
			this.rssi = rssi;
			this.timestamp = timestamp;
			this.connectable = isConnectible;
		}
		
		@Override
		public void run()
		{
			if(activeCallback != null)
			{
				activeCallback.onScanResult(device, connectable, rssi, scanRecord);
			}
		}
	}


}
