/*
 * Sends mesh operations to devices by BLE advertising and then listens for their replies with a
 * status scan. Each public entry point builds a packet with the given packet creator and registers
 * an AdvertiseCallback on the shared advertiser. It then flushes any earlier advertising and
 * starts advertising the new packet. When advertising starts, a timer stops it after
 * advertisingInterval ms, and a few ms later either a status scan starts through mScanManger or
 * success is reported at once. Scan outcomes reach a per-call listener, which retries up to
 * MAX_RETRY_COUNT times and then reports to the caller's callback. The fields retryCount,
 * advertiseState, device and advertisingInterval are shared by every call on one instance.
 */
package com.evrabex.wiseconnect.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.packet.WiSeDeviceOperationPacketCreator;
import com.evrabex.wiseconnect.devices.WiSeDeviceOperationCallBack;
import com.evrabex.wiseconnect.devices.WiSeMeshTraffic;
import com.evrabex.wiseconnect.devices.WiSeMeshTraffic.WiSeMeshTrafficData;
import com.evrabex.wiseconnect.devices.WiSeMeshTraffic.WiSeMeshTrafficErrorListener;
import com.evrabex.wiseconnect.devices.WiSeOperationData;
import com.evrabex.wiseconnect.devices.WiSeOperationData.WiSePacketErrorCheckParams;
import com.evrabex.wiseconnect.devices.WiSeOperationListener;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScanner;
import com.evrabex.wiseconnect.scan.routefinder.RouteScanManager;
import com.evrabex.wiseconnect.scan.status.StatusScanManager;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;
import com.evrabex.wiseconnect.scan.status.device.DeviceStatusScanSubscriber;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusListener;
import com.evrabex.wiseconnect.scan.status.device.WiSeDeviceStatusScanData;
import com.evrabex.wiseconnect.schedule.SceneScheduleData;
import com.evrabex.wiseconnect.utility.ByteUtility;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.MyStateHandler;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeMeshError;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * T is the caller's callback type; methods check it at runtime against
 * WiSeAdvancedOperationCallback, WiSeOperationListener, WiSeDeviceOperationCallBack or
 * WiSeMeshTrafficErrorListener and cast it to the first one that matches.
 */
@SuppressLint("NewApi")
public class BleDeviceOperator<T> extends ConnectibleOperationHandler {


	/**
	 * Log tag used by every log call in this class.
	 */
	final String logTag5 = "WiSe SDK : WiSeDeviceBleOperator";

	/**
	 * Receives the target device and a listener after each advertising window, and is searched by
	 * removeSubscriberAfterOperationFailure when an operation finally fails.
	 */
	protected StatusScanManager mScanManger;

	protected RouteScanManager mRootScanManager;

	/**
	 * A failure retries while retryCount is below this bound, so at most MAX_RETRY_COUNT re-sends
	 * follow the first packet of an operation.
	 */
	public static final int MAX_RETRY_COUNT = StaticValues.MAX_RETRY_COUNT;

	/**
	 * One advertiser serves all operations; each entry point replaces its advertise callback, so a
	 * new operation takes over the start events of the one before.
	 */
	protected WiSeMeshBluetoothAdvertisementUtility bleAdvUtility; // Advertisement

	/**
	 * Progress marker set from the timer tasks: 2 once advertising starts, 3 while stopping, 4
	 * once a scan starts or the status listener is told, 5 when an operation ends without a scan.
	 */
	int advertiseState = 0;

	protected ScanSubscriber mScanSubscriberManger;

	DeviceStatusScanSubscriber deviceStatusScanner;

	/**
	 * One counter for every operation this instance runs; each entry point resets it, and
	 * listeners read and bump it from timer and scan threads.
	 */
	int retryCount = 0;

	/**
	 * Milliseconds advertising stays on before the stop task fires. Flows without acknowledgement
	 * raise it to at least 200, and because it is a field, the raised value carries over to later
	 * calls.
	 */
	long advertisingInterval = StaticValues.MIN_ADVERTISING_INTERVAL;

	/**
	 * Builds the advertiser, the inherited scanner field and the status and route scan managers
	 * for this context; both subscriber objects come from getInstance calls, not from new
	 * instances.
	 */
	public BleDeviceOperator(Context mContext)
	{

		this.mContext = mContext;

		bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);

		scanner = new WiSeBleScanner(mContext);

		mScanManger = new StatusScanManager(mContext);

		mScanSubscriberManger = ScanSubscriber.getInstance(mContext);

		deviceStatusScanner = DeviceStatusScanSubscriber.getInstance(mContext);

		mRootScanManager = new RouteScanManager(mContext);

	}

	/**
	 * this method is used to perform DCO by directing the packet to parent device as well it will
	 * route the packet to respective node eg: device A ----> route via device B to reach device C
	 * @param routeDevice device makes it to use as route point
	 * @param packetCreator operation packet creator
	 * @param device on which device operation to be performed
	 * @param operationData operation data stores all the operation required information
	 * @param callback result of operation
	 * @return status of the started operation
	 */
	public WiSeMeshStatus doConfigurationOperation(final WiSeMeshDevice routeDevice, final WiSeDeviceOperationPacketCreator packetCreator, WiSeMeshDevice device, final WiSeOperationData operationData, final T callback)
	{
		WiSeMeshStatus responseStatus = null;
		byte []operationPacket = null;
		// The listed operation types go to startAdvertisedOperation, which advertises a single
		// typed packet and retries without delay. Every other type takes the route-aware flow
		// below, which can address the target through routeDevice.
		switch (operationData.getOperationType())
		{

			case 542:
			case 543:
			case 546:
			case 547:
			case 551:
			case 552:
			case 553:
			case 556:
				responseStatus = performAdvertisedOperation(packetCreator, operationData, callback);
				break;
			default:
				 // Returned at once as a started report; the real outcome arrives later through
				 // callback.
				 responseStatus = new WiSeMeshStatus();//success report

				// Final copies so the listener and timer tasks below can capture the route device
				// and the real target.
				final WiSeMeshDevice meshDevice1 = routeDevice;

				final WiSeMeshDevice meshDevice2 = device;

				//operation sent to the device for which packet has created(Actual device)
				final WiSeOperationListener operationListener = new WiSeOperationListener() {

					// The status scan reports through this listener; only onSuccess with an
					// operation type and onFailure with an error do work, the other overrides are
					// empty and this one returns an empty array.
					@Override
					public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice,
													 long sequenceNumber, int nodeOrGroupAddress) {
						return new byte[0];
					}

					@Override
					public void onSuccess(WiSeMeshDevice device, int performedOperation,
										  final long successTime) {

	 					Logger.d(logTag5,
								"operation success... operation success... operation success... operation success... operation success... after "
										+ retryCount+" retries.");

						// The instanceof checks run in order, so a callback that implements
						// several interfaces hears only through the first match. An advanced
						// callback gets a result carrying performedOperation, a
						// WiSeOperationListener gets the requested operation type, and a device
						// callback gets only the time.
						if(callback != null)
						{
							if (callback instanceof WiSeAdvancedOperationCallback)
							{
								WiSeAdvancedOperationResult operationResult=new WiSeAdvancedOperationResult(mContext,device);
								operationResult.setPerformedOperation(performedOperation);
								((WiSeAdvancedOperationCallback)callback).onOperationSuccess(device,operationResult,successTime);
							}

							else if (callback instanceof WiSeOperationListener)
							{
								((WiSeOperationListener)callback).onSuccess(device,operationData.getOperationType(),successTime);
							}
							else if (callback instanceof WiSeDeviceOperationCallBack)
							{
								((WiSeDeviceOperationCallBack)callback).onSuccess(device,successTime);
							}

						}
					}

					@Override
					public void onSuccess(WiSeMeshDevice device,  Object receivedParams, int performedOperation,
										  final long successTime) {

					}

					@Override
					public void onFailure(WiSeMeshDevice device, WiSeMeshError err,
										  final int performedOperationType) {

						// Final copy so the retry task can store the failed device back into the
						// device field.
						final WiSeMeshDevice mDevice = device;

						/*
						 * Check retry packet constitution...
						 */

						if(retryCount < MAX_RETRY_COUNT && !err.isNegativeFeedBack())
						{
							// Retries only while under the bound and only when the device did not
							// answer with negative feedback; negative feedback goes straight to
							// the failure report below.
							Logger.e(
									logTag5,
									"Operation failed..Operation failed..Operation failed.. started retrying...retry count =>"
											+ retryCount);
							// Back-off grows by 30 ms for each retry already sent: retryCount 0
							// fires at once, 1 after 30 ms, 2 after 60 ms.
							int delay = (30) * retryCount;

							// retryCount is bumped only when the task runs, after the packet is
							// built, so the first retry packet carries 0, the second 1, and so on.
							new Timer().schedule(new TimerTask() {

								@Override
								public void run() {
									// retry

									BleDeviceOperator.this.device = mDevice;

									byte []operationData1 = null;

									// Mirrors the first send: a linked packet through the route
									// device when one was given, else a typed packet for the
									// operation type alone.
									if(meshDevice1 != null)
									{
										operationData1 = packetCreator.createLinkedOperationPacketWithRetry(meshDevice1,device, operationData, retryCount);
									}
									else{
										operationData1 = packetCreator.createOperationPacketForType(operationData, operationData.getOperationType(), retryCount);
									}

									// Advertising restarts with the callback registered earlier in
									// this method, unless another operation has replaced it, so
									// its start event again schedules the stop and a new status
									// scan.
									bleAdvUtility.startAdvertise(operationData1);//starts advertising
									retryCount++;
								}
							}, delay);

						}
						else
						{
							// Reached when retries are used up or the device sent negative
							// feedback; the lookup is passed this listener cast to T.
							removeSubscriberAfterOperationFailure(BleDeviceOperator.this.device, (T)this);

							// A generic 555 error is reported unless the device sent negative
							// feedback, in which case its own error object is passed on instead.
							WiSeMeshError mError = new WiSeMeshError();
							mError.setErrorCode(555);

							if(err.isNegativeFeedBack())
								mError = err;

							// Reset so the next operation starts counting from zero.
							retryCount = 0;

							// An advanced callback gets two onOperationFailed calls, one with the
							// error and one with a result carrying the performed type. A
							// WiSeOperationListener gets the chosen error, and a device callback
							// gets only the code 555, even after negative feedback.
							if (callback != null)
							{
								if (callback instanceof WiSeAdvancedOperationCallback)
								{
									WiSeAdvancedOperationResult operationResult=new WiSeAdvancedOperationResult(mContext,device);
									operationResult.setPerformedOperation(performedOperationType);
									((WiSeAdvancedOperationCallback)callback).onOperationFailed(device,mError,System.currentTimeMillis());
									((WiSeAdvancedOperationCallback)callback).onOperationFailed(device,operationResult,System.currentTimeMillis());
								}

								else if (callback instanceof WiSeOperationListener)
								{
									((WiSeOperationListener) callback).onFailure(BleDeviceOperator.this.device,mError,operationData.getOperationType());
								}

								else if (callback instanceof WiSeDeviceOperationCallBack)
								{
									((WiSeDeviceOperationCallBack) callback).onFailure(BleDeviceOperator.this.device, 555);
								}

							}

						}
					}

					@Override
					public void onFailure(WiSeMeshDevice device,
										  int performedOperation) {

					}

					@Override
					public void onSuccess(WiSeMeshDevice device, long sequenceNumber) {

					}


				};

				// Reset before the first send so retries of this operation start from zero.
				retryCount = 0;

				// The status scan watches this field and failure reports name it; here it is the
				// real target, not the route device.
				this.device = meshDevice2;//actual target node for operation

				// Recreated if it was cleared, because every step below goes through the
				// advertiser.
				if(bleAdvUtility == null)
				{
					bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
				}


				// Drives the timing: on start success a stop is scheduled after
				// advertisingInterval ms, and 3 ms after the stop the follow-up task either starts
				// the scan or finishes the operation.
				AdvertiseCallback callback1 = new AdvertiseCallback() {
					@Override
					public void onStartSuccess(AdvertiseSettings settingsInEffect) {
						super.onStartSuccess(settingsInEffect);
                        // Global handler state set to 4 while this operation is on air; the
                        // completion and final-failure paths set it back to 0.
                        MyStateHandler.setState(4);
						final AdvertiseCallback advertiseCallback = this;
						advertiseState = 2;

						final TimerTask advanceAdvPackets = new TimerTask() {

							@Override
							public void run() {

								// Every type except 613 starts a status scan whose outcome reaches
								// operationListener. Type 613 gets no scan and is reported
								// successful as soon as advertising stops.
								if (advertiseCallback != null && operationData.getOperationType() != 613)
								{
									mScanManger.startScan(BleDeviceOperator.this.device, operationListener, operationData.getOperationType());
									advertiseState = 4;
								}else
								{
                                    MyStateHandler.setState(0);

									// For 613 with an advanced callback the method returns right
									// after the report, so the subscription removal and
									// rescheduling below run only for other callback kinds.
									if(operationData.getOperationType() == 613)
									{
										if (callback instanceof WiSeAdvancedOperationCallback)
										{
											WiSeAdvancedOperationResult operationResult=new WiSeAdvancedOperationResult(mContext,meshDevice2);
											operationResult.setPerformedOperation(operationData.getOperationType());
											((WiSeAdvancedOperationCallback)callback).onOperationSuccess(meshDevice2,operationResult,System.currentTimeMillis());
											return;
										}

										else if (callback instanceof WiSeOperationListener)
										{
											((WiSeOperationListener) callback).onSuccess(meshDevice2,operationData.getOperationType(),System.currentTimeMillis());
										}

										else if (callback instanceof WiSeDeviceOperationCallBack)
										{
											((WiSeDeviceOperationCallBack) callback).onSuccess(meshDevice2, System.currentTimeMillis());
										}
									}

									advertiseState = 5;
									Logger.i(logTag5, "CONFIG OPERATION FAILED BCZ CALL BACK NULL||CONFIG OPERATION FAILED BCZ CALL BACK NULL||CONFIG OPERATION FAILED BCZ CALL BACK NULL||:"+callback);

									// Removes subscription 65 and reschedules scanning; the same
									// pair closes several flows in this class.
									ScanSubscriptionHandler.removeSubscription(65);
									ScanSubscriptionHandler.scheduleScan(mContext);
								}
							}
						};

						// Registers this callback as the stop callback, stops advertising, then
						// hands over to advanceAdvPackets 3 ms later, so the scan begins only
						// after advertising is off.
						TimerTask stopAdvTask = new TimerTask() {
                            @Override
                            public void run() {
                                Logger.i(logTag5, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
                                advertiseState = 3;
                                bleAdvUtility.setStopAdvertiseCallback(advertiseCallback);
                                bleAdvUtility.stopAdvertise();

                                // scan for device to success response from that
                                Timer timer = new Timer();
                                timer.schedule(advanceAdvPackets,3);
                            }
                        };

						//schedule stop timer...
						Timer timer = new Timer();
						// The window is counted from the start-success event, not from the
						// startAdvertise call.
						timer.schedule(stopAdvTask, advertisingInterval);//advertising interval

					}

					@Override
					public void onStartFailure(int errorCode) {
						// Only the base class hears a start failure; no retry and no caller
						// notification follows from it.
						super.onStartFailure(errorCode);
					}
				};
				// Registered before the flush and the new start so the start event of this packet
				// runs callback1's timing chain.
				bleAdvUtility.setAdvertiseCallback(callback1);
				bleAdvUtility.stopAdvertise();// just flush any previous advertisements.

				// With a route device, a linked packet addresses meshDevice2 through meshDevice1;
				// otherwise a typed packet is built from the operation data and its type.
				if (meshDevice1 != null)
				{
					operationPacket = packetCreator.createLinkedOperationPacket(meshDevice1, meshDevice2, operationData);
				}
				else
				{
					operationPacket = packetCreator.createTypedOperationPacket(operationData, operationData.getOperationType());
				}
				bleAdvUtility.startAdvertise(operationPacket);
				break;
		}
		return responseStatus;
	}

	/*
	 * For performing normal and advertised operations here with call-back...
	 */
	private WiSeMeshStatus performAdvertisedOperation(
			WiSeDeviceOperationPacketCreator packetCreator,
			WiSeOperationData operationData, T callback) {
		// Passes its arguments on unchanged; the operation types routed here are the ones listed
		// in doConfigurationOperation's switch.
		return startAdvertisedOperation(packetCreator, operationData, callback);
	}

	/*
	 * Configuring or normal operation handler with Ble advertisement...
	 */
	private WiSeMeshStatus startAdvertisedOperation(final WiSeDeviceOperationPacketCreator packetCreator,
													final WiSeOperationData operationData, final T callback)
	{
		// Reset so retries of this operation start from zero.
		retryCount = 0;

		// Listener given to the status scan. It retries without delay, and for type 547 it walks
		// the hops one packet per reply, keeping its records in trafficDataList.
		final WiSeAdvancedOperationCallback operationListener = new WiSeAdvancedOperationCallback() {

			// Records of a 547 walk accumulate here across successive replies; the list belongs to
			// this listener, so each started operation has its own.
			List<WiSeMeshTrafficData> trafficDataList = new ArrayList<WiSeMeshTrafficData>();// data set for multiple

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bleDevice,
											 long sequence, int nodeOrGroupAddress) {
				return new byte[0];
			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice mWiSeDevice,
										   final WiSeAdvancedOperationResult operationResult, long successTime) {

				// Reset on every reply so each hop packet of a walk gets the full number of
				// retries.
				retryCount = 0;

				byte[] operationPacket = null;

				Logger.d(logTag5,
						"operation success... operation success... operation success... operation success... operation success... after "
								+ retryCount+" retries.");

				// An advanced callback gets the raw result and returns, which also skips the
				// subscription cleanup at the end.
				if (callback != null && callback instanceof WiSeAdvancedOperationCallback)
				{
					((WiSeAdvancedOperationCallback)callback).onOperationSuccess(mWiSeDevice,operationResult,successTime);
					return;
				}

				else if (callback != null && callback instanceof WiSeMeshTrafficErrorListener)
				{
					WiSeMeshTraffic trafficData = new WiSeMeshTraffic();

					// The 547 case reads indexes 2 to 7 of this payload, so it relies on at least
					// eight bytes.
					byte[] pktData = operationResult.getDecryptedApplicationData();

					switch (operationData.getOperationType())
					{
						// Builds one record from the raw payload, with -1 for the count and both
						// addresses and 0 for the last hop.
						case 546:// no paging implementation for this packet.

							WiSeMeshTrafficData mTrafficData = trafficData.new WiSeMeshTrafficData(pktData, -1, -1, -1, 0);
							((WiSeMeshTrafficErrorListener)callback).onMeshTrafficErrorRateCheckStarted(mWiSeDevice, mTrafficData);

							break;

						case 547:

							WiSeMeshTrafficData meshTrafficData;

							WiSePacketErrorCheckParams checkerParams = operationData.getPacketErrorCheckParams();

							// Without check parameters the walk cannot go on, so completion is
							// reported with a null list.
							if(checkerParams == null)
							{
								trafficDataList = null;
								((WiSeMeshTrafficErrorListener)callback).onMeshTrafficErrorRateCheckCompleted(mWiSeDevice, trafficDataList);
								return;
							}

							//no of hops to nth node for Error Count reading...
							int totalHops = (pktData[2] & 0xF0) >> 4;
							// Byte 2 holds two nibbles: the high one is the total hop count and
							// the low one the current hop, so 0x32 gives totalHops 3 and
							// currntHopCount 2.
							int currntHopCount = pktData[2] & 0x0F;
							// The high nibble of byte 4 and all of byte 3 are passed to
							// ByteUtility.bytesToLong as a two-byte array; for example, byte 4 of
							// 0xA7 contributes the value 0x0A.
							int currentStartCount = (int) ByteUtility.bytesToLong(new byte[] { (byte) ((pktData[4] & 0xF0) >> 4), pktData[3] });
							// Bytes 5, 6 and 7 are taken as signed bytes for the last hop, the
							// sender address and the target address.
							byte lastHop = pktData[5];
							byte senderAddress = pktData[6];
							byte targetAddress = pktData[7];

							// The listener hears a completion for each single record here, and
							// also for the whole list once the walk ends.
							meshTrafficData = trafficData.new WiSeMeshTrafficData(pktData, currentStartCount, senderAddress, 
									targetAddress, lastHop); 

							((WiSeMeshTrafficErrorListener)callback).onMeshTrafficErrorRateCheckCompleted(mWiSeDevice, meshTrafficData);

							trafficDataList.add(meshTrafficData);

							// The walk stops when sequenceNo reaches totalHops. With totalHops 3
							// and sequenceNo 1 on the first reply, packets go out at 2 and 3, and
							// the third reply reports the list of three records.
							if(checkerParams.sequenceNo < totalHops){//scheduling for next packet..
								
								//increment sequence number...
								checkerParams.sequenceNo++;

								//sending same operation data packet creator with sequence number incremented...
								operationPacket = packetCreator.createOperationPacketByType(operationData, 0);

								// Sent with retry count 0 because each hop is a fresh packet, not
								// a retry.
								bleAdvUtility.startAdvertise(operationPacket);

							}else{//return list of data at end of completion of packets for single device...
								
								((WiSeMeshTrafficErrorListener)callback).onMeshTrafficErrorRateCheckCompleted(mWiSeDevice, trafficDataList);

							}

							break;

						default:
							break;
					}
				}
				// Runs after every traffic-listener reply, including those that just sent the next
				// hop packet, and for callbacks of other kinds; only an advanced callback skips
				// it.
				ScanSubscriptionHandler.removeSubscription(65);
				ScanSubscriptionHandler.scheduleScan(mContext);
			}

			@Override
			public void onOperationFailed(WiSeMeshDevice mWiSeDevice,WiSeAdvancedOperationResult operationResult, long failTime) {
			}

			@Override
			public void onOperationFailed(WiSeMeshDevice mWiSeDevice,
										  final WiSeMeshError error, long failTime) {

				byte[] operationPacket = null;

				Logger.e(
						logTag5,
						"Operation failed..Operation failed..Operation failed.. started retrying...retry count =>"
								+ retryCount);

				// Retries at once with no back-off. The count is bumped before the packet is
				// built, so the first retry carries 1, unlike the route flow whose first retry
				// carries 0.
				if(retryCount < MAX_RETRY_COUNT && !error.isNegativeFeedBack())
				{
					device = mWiSeDevice;

					retryCount++;
					operationPacket = packetCreator.createOperationPacketByType(operationData, retryCount);
					bleAdvUtility.startAdvertise(operationPacket);
				}
				else
				{
					// Reached when retries are used up or the device sent negative feedback.
					removeSubscriberAfterOperationFailure(device, (T)this);

					retryCount = 0;

					// An advanced callback gets the error and returns before cleanup. A traffic
					// listener hears onFailure only for types 546 and 547; any other combination
					// gets the cleanup alone.
					if (callback != null && callback instanceof WiSeAdvancedOperationCallback) {
						((WiSeAdvancedOperationCallback)callback).onOperationFailed(mWiSeDevice,error,failTime);
						return;
					}

					else if (callback != null && callback instanceof WiSeMeshTrafficErrorListener) {
						switch (operationData.getOperationType()) {
							case 546:// number of route error count for mesh node for specific node
								
								((WiSeMeshTrafficErrorListener)callback).onFailure(mWiSeDevice, error, operationData.getOperationType());

								break;

							case 547:
											
								((WiSeMeshTrafficErrorListener)callback).onFailure(mWiSeDevice, error, operationData.getOperationType());

								break;

							default:
								break;
						}
					}
					ScanSubscriptionHandler.removeSubscription(65);
					ScanSubscriptionHandler.scheduleScan(mContext);
				}
			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice mWiSeDevice,
										   WiSeAdvancedOperationResult operationResult[]) {
			}
		};

		// The target comes from operationData here, not from a separate device argument.
		device = operationData.getDevice();//target device for operation

		if(bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}

		// The same stop-then-scan chain as the route flow, except that the scan starts 5 ms after
		// the stop and for every operation type.
		AdvertiseCallback callback1 = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback callback = this;
				advertiseState = 2;
                MyStateHandler.setState(4);

				// starts the status scan once advertising has been stopped
				final TimerTask advanceAdvPackets = new TimerTask() {

					@Override
					public void run() {
						mScanManger.startScan(device, operationListener, operationData.getOperationType());
						advertiseState = 4;
					}
				};

				TimerTask stopAdvTask = new TimerTask() {
					@Override
					public void run() {

						advertiseState = 3;
						Logger.i(logTag5, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						bleAdvUtility.setStopAdvertiseCallback(callback);
						bleAdvUtility.stopAdvertise();
						// scan for device to success response from that
						Timer timer = new Timer();
						timer.schedule(advanceAdvPackets, 5);
					}
				};

				//schedule stop timer...
				Timer timer = new Timer();
				timer.schedule(stopAdvTask, advertisingInterval);//advertising interval
			}

			@Override
			public void onStartFailure(int errorCode) {
				super.onStartFailure(errorCode);
			}
		};
		bleAdvUtility.setAdvertiseCallback(callback1);
		bleAdvUtility.stopAdvertise();// just flush previous adv. packets
		retryCount = 0;
		// The first packet carries retry count 0; the failure path then sends 1, 2 and so on.
		byte[] operationPacket = packetCreator.createOperationPacketByType(operationData, 0);
		bleAdvUtility.startAdvertise(operationPacket);//starting to advertise

		// Returned at once; the outcome arrives later through callback.
		WiSeMeshStatus responseStatus = new WiSeMeshStatus();
		responseStatus.setStatusMessage("Operation has been started...");// success report

		return responseStatus;
	}

	//to perform operation to the device which is in peripheral mode
	public void operateDeviceThroughPeripheralMode(final WiSeOperationData operationData, 
			final WiSeDeviceOperationPacketCreator packetCreator, final T callback)
	{

		//operation sent to the device for which packet has created(Actual device)
		final WiSeOperationListener operationListener = new WiSeOperationListener() {

			// Only onSuccess with an operation type and onFailure with an error do work here; the
			// remaining overrides are empty, log only, or return an empty array.
			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long sequenceNumber, int nodeOrGroupAddress) {
				return new byte[0];
			}

			@Override
			public void onSuccess(WiSeMeshDevice device, int performedOperation,
								  final long successTime) {

				Logger.d(logTag5,
						"operation success... operation success... operation success... operation success... operation success... after "
								+ retryCount+" retries.");

				// Reset on success so a later operation starts counting from zero.
				retryCount = 0;

				// instanceof is false for null, so a null callback falls through every branch and
				// nothing is reported.
				if (callback instanceof WiSeAdvancedOperationCallback)
				{
					WiSeAdvancedOperationResult operationResult=new WiSeAdvancedOperationResult(mContext,device);
					operationResult.setPerformedOperation(performedOperation);
					((WiSeAdvancedOperationCallback)callback).onOperationSuccess(device,operationResult,successTime);
				}

				else if (callback instanceof WiSeOperationListener)
				{
					((WiSeOperationListener)callback).onSuccess(device,operationData.getOperationType(),successTime);
				}
				else if (callback != null && callback instanceof WiSeDeviceOperationCallBack)
				{
					((WiSeDeviceOperationCallBack)callback).onSuccess(device,successTime);
				}

			}

			@Override
			public void onSuccess(WiSeMeshDevice device,  Object receivedParams, int performedOperation,
								  final long successTime) {

			}

			@Override
			public void onFailure(WiSeMeshDevice device, WiSeMeshError err,
								  final int performedOperationType) {

				/*
				 * Check retry packet constitution...
				 */

				if(retryCount < MAX_RETRY_COUNT && !err.isNegativeFeedBack())
				{
					Logger.e(
							logTag5,
							"Operation failed..Operation failed..Operation failed.. started retrying...retry count =>"
									+ retryCount);
					// Same back-off as the route flow: 0 ms for the first retry, then 30 ms more
					// for each retry already sent.
					int delay = (30) * retryCount;

					new Timer().schedule(new TimerTask() {

						@Override
						public void run() {
							// retry
							BleDeviceOperator.this.device = device;
							// The failed device is stored in operationData so the retry packet
							// addresses that device.
							operationData.setDevice(BleDeviceOperator.this.device);
							// Built with the count before it is bumped, so the first retry packet
							// carries 0.
							byte []operationPacket = packetCreator.createOperationPacketWithRetry(operationData, retryCount);
							bleAdvUtility.startAdvertise(operationPacket);
							retryCount++;
						}
					}, delay);

				}
				else
				{

					// Reached when retries are used up or the device sent negative feedback.
					removeSubscriberAfterOperationFailure(BleDeviceOperator.this.device, (T)this);

					WiSeMeshError mError = new WiSeMeshError();
					mError.setErrorCode(555);

					if(err.isNegativeFeedBack())
						mError = err;

					retryCount = 0;

					// An advanced callback gets two failures for the device in operationData, one
					// with the error and one with a result carrying the performed type.
					if (callback instanceof WiSeAdvancedOperationCallback)
					{
						WiSeAdvancedOperationResult operationResult=new WiSeAdvancedOperationResult(mContext,operationData.getDevice());
						operationResult.setPerformedOperation(performedOperationType);
						((WiSeAdvancedOperationCallback)callback).onOperationFailed(operationData.getDevice(), mError, System.currentTimeMillis());
						((WiSeAdvancedOperationCallback)callback).onOperationFailed(operationData.getDevice(), operationResult, System.currentTimeMillis());
					}

					else if (callback instanceof WiSeOperationListener)
					{
						((WiSeOperationListener) callback).onFailure(BleDeviceOperator.this.device,mError,operationData.getOperationType());
					}
					else if (callback != null )
					{
						((WiSeDeviceOperationCallBack) callback).onFailure(BleDeviceOperator.this.device, 555);
					}
				}
			}

			@Override
			public void onSuccess(WiSeMeshDevice device, long sequenceNumber) {

				Logger.e(logTag5,"Success");

			}

			@Override
			public void onFailure(WiSeMeshDevice device, int performedOperation) {

			}
		};

		// Target taken from operationData; the scan and the failure reports use this field.
		device = operationData.getDevice();

		// Without acknowledgement, success is reported when advertising stops, so the window is
		// held to at least 200 ms.
		if(!operationData.isWithAck() && advertisingInterval < 200)
			advertisingInterval = 200;

		if(bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}

		// The stop task ends advertising after advertisingInterval ms and, without
		// acknowledgement, reports success there. With acknowledgement, a scan is started
		// separately 15 ms after the start.
		AdvertiseCallback callback1 = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback advertiseCallback = this;
				advertiseState = 2;
                MyStateHandler.setState(4);

				TimerTask stopAdvTask = new TimerTask() {
					@Override
					public void run() {

						advertiseState = 3;
						Logger.i(logTag5, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						bleAdvUtility.setStopAdvertiseCallback(advertiseCallback);
						bleAdvUtility.stopAdvertise();
						// without acknowledgement the operation is reported as done once advertising stops
						if (!operationData.isWithAck() && callback != null)
						{
                            MyStateHandler.setState(0);
							advertiseState = 5;
							Logger.i(logTag5, "DEVICE OPERATED SUCCESSFULLY:"+callback);


							// An advanced callback returns right after its report, so only the
							// other two callback kinds reach the subscription cleanup below.
							if (callback != null)
							{
								if (callback instanceof WiSeAdvancedOperationCallback)
								{
									WiSeAdvancedOperationResult operationResult=new WiSeAdvancedOperationResult(mContext,operationData.getDevice());
									operationResult.setPerformedOperation(operationData.getOperationType());
									((WiSeAdvancedOperationCallback)callback).onOperationSuccess(operationData.getDevice(),operationResult,System.currentTimeMillis());
									return;
								}
								else if (callback instanceof WiSeOperationListener)
								{
									((WiSeOperationListener) callback).onSuccess(operationData.getDevice(),operationData.getOperationType(),System.currentTimeMillis());
								}
								else if (callback instanceof WiSeDeviceOperationCallBack)
								{
									((WiSeDeviceOperationCallBack) callback).onSuccess(operationData.getDevice(),System.currentTimeMillis());
								}

								ScanSubscriptionHandler.removeSubscription(65);
								ScanSubscriptionHandler.scheduleScan(mContext);
							}
						}
					}
				};

				//schedule stop timer...
				Timer timer = new Timer();
				timer.schedule(stopAdvTask, advertisingInterval);//advertising interval

				//starting scan with regular handler if isWithAck is true
				if (operationData.isWithAck() && callback != null)
				{

					TimerTask delayedAdv = new TimerTask() {
						@Override
						public void run() {

							if (operationData.isWithAck() && callback != null) {
								mScanManger.startScan(device, operationListener, operationData.getOperationType());
								advertiseState = 4;
							}
						}
					};

					new Timer().schedule(delayedAdv, 15);

				}

			}

			@Override
			public void onStartFailure(int errorCode) {
				super.onStartFailure(errorCode);
			}
		};
		bleAdvUtility.setAdvertiseCallback(callback1);
		bleAdvUtility.stopAdvertise();// just flush previous adv. packets
		retryCount = 0;
		// The first send uses createOperationPacket with no retry argument; retries go through
		// createOperationPacketWithRetry.
		byte[] operationPacket = packetCreator.createOperationPacket(operationData);
		bleAdvUtility.startAdvertise(operationPacket);//starting to advertise

	}

	/**
	 * Resets the state and looks up the scan subscriber of an operation that failed even after retries...
	 * @param mSearchObject
	 */
	protected ScanSubscriber<T> removeSubscriberAfterOperationFailure(WiSeMeshDevice device, T mSearchObject)
	{
        // Global state goes back to 0 before the lookup, so it is reset whether or not a
        // subscriber is found.
        MyStateHandler.setState(0);

		// Matches by device and the given object, which callers pass as their own listener cast to
		// T; the subscriber found, or null, is only logged and returned.
		ScanSubscriber<T> mScanSubscriber= mScanManger.findScan(device, mSearchObject);

		if (mScanSubscriber != null)
		{
			Logger.e(logTag5,"removeSubscriberAfterOperationFailure() : Operation failed after retries.. removing scan subscriber from list..." + mScanSubscriber.meshDevice.getDeviceName());
		}
		else
		{
			Logger.e(logTag5,"removeSubscriberAfterOperationFailure() : Operation failed after retries.. scan subscriber removal from list failed no such subscriber found...");
		}
		return mScanSubscriber;
	}

	/*
	 * schedule operation to the app device when it is present in peripheral mode
	 */
	public WiSeMeshStatus scheduleDeviceThroughPeripheralMode(final SceneScheduleData scheduleData, 
		final WiSeDeviceOperationPacketCreator packetCreator, final WiSeAdvancedOperationCallback callback)
	{
		// Reset so the retries of this schedule start from zero.
		retryCount = 0;
		
		//operation sent to the device for which packet has created(Actual device)
		final WiSeAdvancedOperationCallback operationCallback = new WiSeAdvancedOperationCallback() {

			// Counts acknowledged schedule packets. The first send uses 0, and each early reply
			// advances it and sends the next packet.
			int packetCount = 0;

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long sequenceNumber, int nodeOrGroupAddress) {
				return new byte[0];
			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice mDevice, final WiSeAdvancedOperationResult operationResult, final long successTime) {

				// Trace: the reply to packet 0 raises the count to 1 and sends packet 1; the reply
				// to that raises it to 2 and sends packet 2; the next reply finds 2 > 1 and
				// reports success. That makes three acknowledged packets in all.
				if(packetCount > 1)
				{
					 retryCount = 0;

					Logger.d(logTag5,
							"operation success... operation success... operation success... operation success... operation success... after "
									+ retryCount+" retries.");

					if (callback != null)
					{
						callback.onOperationSuccess(mDevice,operationResult,successTime);
					}
				}
				else
				{
					Logger.i(logTag5, "GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||");

					packetCount++;//incrementing the packet Count
					
					retryCount = 0;

					// Built with the new packet count and retry count 0, since it is a new step
					// rather than a retry.
					byte[] operationPacket = packetCreator.createScheduledPacket(scheduleData, retryCount, packetCount);

					bleAdvUtility.startAdvertise(operationPacket);

					// Bumped after sending, so a failure on this packet retries with count 1.
					retryCount++;
				}
			}



			@Override
			public void onOperationFailed(WiSeMeshDevice mDevice, WiSeAdvancedOperationResult operationResult, long failTime) {

			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice mDevice,
					WiSeAdvancedOperationResult operationResults[]) {


			}

			@Override
			public void onOperationFailed(WiSeMeshDevice mDevice,
					final WiSeMeshError error, long failTime) {

				byte[] operationPacket = null;

				Logger.e(
						logTag5,
						"Operation failed..Operation failed..Operation failed.. started retrying...retry count =>"
								+ retryCount);

				// Retries only for acknowledged schedules; negative feedback is not checked here,
				// unlike in the operation flows.
				if(retryCount < MAX_RETRY_COUNT && scheduleData.getIsWithAck())
				{
					mDevice.setSequenceNumber(mDevice.getSequenceNumber());

					device = mDevice;

					// The failed device is stored back into scheduleData so the retry packet
					// addresses it.
					scheduleData.setWiSeMeshDevice(device);

					// Uses the current packetCount, so the failing step is resent rather than the
					// whole schedule.
					operationPacket = packetCreator.createScheduledPacket(scheduleData, retryCount, packetCount);

					bleAdvUtility.startAdvertise(operationPacket);

					retryCount++;
				}
				else
				{

					// Reached once retries are used up or the schedule has no acknowledgement.
					removeSubscriberAfterOperationFailure(device, (T)this);

					retryCount = 0;

					if (callback != null)
					{
						callback.onOperationFailed(device, error, System.currentTimeMillis());
					}
				}
			}
		};
		
		// Target taken from scheduleData; the scan and the failure reports use this field.
		device = scheduleData.getWiSeMeshDevice();

		// Without acknowledgement, success is reported when advertising stops, so the window is
		// held to at least 200 ms.
		if(!scheduleData.getIsWithAck() && advertisingInterval < 200)
			advertisingInterval = 200;

		if(bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}

		AdvertiseCallback callback1 = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback advertiseCallback = this;
				advertiseState = 2;
                MyStateHandler.setState(4);
				// starts the status scan once advertising has been stopped
				final TimerTask advanceAdvPackets = new TimerTask() {

					@Override
					public void run() {
						// Scans only when acknowledged and a callback exists. It passes
						// scheduleData.getRetryCount() where the other flows pass the operation
						// type.
						if (scheduleData.getIsWithAck() && callback != null)
						{
							mScanManger.startScan(device, operationCallback, scheduleData.getRetryCount());

							advertiseState = 4;
						}
						else
						{
                            // Without acknowledgement, success is reported with a null result.
                            // Subscription cleanup here runs only when there is no callback.
                            MyStateHandler.setState(0);
							advertiseState = 5;
							Logger.i(logTag5,"DEVICE OPERATED SUCCESSFULLY:"+callback);
							if (callback != null){
								callback.onOperationSuccess(scheduleData.getWiSeMeshDevice(),null,System.currentTimeMillis());
							}else
							{
								ScanSubscriptionHandler.removeSubscription(65);
								ScanSubscriptionHandler.scheduleScan(mContext);
							}
						}
					}
				};

				TimerTask stopAdvTask = new TimerTask() {
					@Override
					public void run() {

						advertiseState = 3;
						Logger.i(logTag5, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						bleAdvUtility.setStopAdvertiseCallback(advertiseCallback);
						bleAdvUtility.stopAdvertise();
						// scan for device to success response from that
						Timer timer = new Timer();
						// The scan or the completion follows 5 ms after the stop.
						timer.schedule(advanceAdvPackets, 5);
					}
				};

				//schedule stop timer...
				Timer timer = new Timer();
				timer.schedule(stopAdvTask, advertisingInterval);//advertising interval
			}

			@Override
			public void onStartFailure(int errorCode) {
				super.onStartFailure(errorCode);

			}
		};

		bleAdvUtility.setAdvertiseCallback(callback1);
		bleAdvUtility.stopAdvertise();// just flush previous adv. packets

		retryCount = 0;

		byte[] operationPacket = packetCreator.createScheduledPacket(scheduleData, retryCount, 0);//packet Count starts with 0
		bleAdvUtility.startAdvertise(operationPacket);//starting to advertise

		// Returned at once; the outcome arrives later through callback.
		WiSeMeshStatus responseStatus = new WiSeMeshStatus();
		responseStatus.setStatusMessage("Schedule operation has been started...");// success report

		return responseStatus;
	}

	/*
	 * schedule auxiliary operation to the app device when it is present in peripheral mode
	 */
	public WiSeMeshStatus scheduleAuxiliaryOperationThroughPeripheralMode(final SceneScheduleData scheduleData, 
			final WiSeDeviceOperationPacketCreator packetCreator, final WiSeAdvancedOperationCallback callback)
	{
		//operation sent to the device for which packet has created(Actual device)
		final WiSeAdvancedOperationCallback operationCallback = new WiSeAdvancedOperationCallback() {

			// Listener for the epoch-time packet; on success it may pass on to the schedule
			// operation instead of reporting.
			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long sequenceNumber, int nodeOrGroupAddress) {
				return new byte[0];
			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice mDevice, final WiSeAdvancedOperationResult operationResult, final long successTime) {

				// When scheduleData's retry count field is 1105, a success starts
				// scheduleDeviceThroughPeripheralMode with the same data, creator and callback, so
				// the caller hears from that operation; any other value reports at once.
				if(scheduleData.getRetryCount() == 1105)
				{
					//forwarding to second operation
					scheduleDeviceThroughPeripheralMode(scheduleData, packetCreator, callback);
				}
				else
				{
					if (callback != null)
					{
						callback.onOperationSuccess(mDevice,operationResult,successTime);
					}
				}
			}

			@Override
			public void onOperationFailed(WiSeMeshDevice mDevice, WiSeAdvancedOperationResult operationResult, long failTime) {

			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice mDevice,
										   WiSeAdvancedOperationResult operationResults[]) {


			}

			@Override
			public void onOperationFailed(WiSeMeshDevice mDevice,
										  final WiSeMeshError error, long failTime) {

				byte[] operationPacket = null;

				// Retries resend the epoch-time packet, with the failed device stored back into
				// scheduleData first.
				if(retryCount < MAX_RETRY_COUNT && scheduleData.getIsWithAck())
				{
					device = mDevice;

					scheduleData.setWiSeMeshDevice(device);

					operationPacket = packetCreator.createEpochTimePacket(scheduleData, retryCount);

					bleAdvUtility.startAdvertise(operationPacket);

					retryCount++;
				}
				else
				{
					// Reached once retries are used up or the schedule has no acknowledgement.
					removeSubscriberAfterOperationFailure(device, (T)this);

					retryCount = 0;

					if (callback != null)
					{
						callback.onOperationFailed(device, error, System.currentTimeMillis());
					}
				}
			}
		};
		
		// Target taken from scheduleData; the scan and the failure reports use this field.
		device = scheduleData.getWiSeMeshDevice();

		// Without acknowledgement, completion follows the stop, so the window is held to at least
		// 200 ms.
		if(!scheduleData.getIsWithAck() && advertisingInterval < 200)
			advertisingInterval = 200;

		if(bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}

		AdvertiseCallback callback1 = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback advertiseCallback = this;
				advertiseState = 2;
                MyStateHandler.setState(4);
				// starts the status scan once advertising has been stopped
				final TimerTask advanceAdvPackets = new TimerTask() {

					@Override
					public void run() {
						// Without an acknowledgement or a callback, success is reported through
						// the operation callback with a null result once advertising stops.
						if (scheduleData.getIsWithAck() && callback != null){

							mScanManger.startScan(device, operationCallback, scheduleData.getRetryCount());
							advertiseState = 4;
						}
						else
						{
							MyStateHandler.setState(0);
							advertiseState = 5;
							Logger.i(logTag5,"DEVICE OPERATED SUCCESSFULLY:"+callback);
							if (callback != null){
								// Going through operationCallback means the 1105 value still
								// chains into the schedule operation without acknowledgement;
								// otherwise the caller gets a null result.
								operationCallback.onOperationSuccess(scheduleData.getWiSeMeshDevice(),null,System.currentTimeMillis());
							}else
							{
								ScanSubscriptionHandler.removeSubscription(65);
								ScanSubscriptionHandler.scheduleScan(mContext);
							}
						}
					}
				};

				TimerTask stopAdvTask = new TimerTask() {
					@Override
					public void run() {

						advertiseState = 3;
						Logger.i(logTag5, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						bleAdvUtility.setStopAdvertiseCallback(advertiseCallback);
						bleAdvUtility.stopAdvertise();
						// scan for device to success response from that
						Timer timer = new Timer();
						timer.schedule(advanceAdvPackets, 5);
					}
				};

				//schedule stop timer...
				Timer timer = new Timer();
				timer.schedule(stopAdvTask, advertisingInterval);//advertising interval
			}

			@Override
			public void onStartFailure(int errorCode) {
				super.onStartFailure(errorCode);

			}
		};

		bleAdvUtility.setAdvertiseCallback(callback1);
		bleAdvUtility.stopAdvertise();// just flush previous adv. packets

		// Reset so retries of this operation start from zero.
		retryCount = 0;

		// The first epoch-time packet carries retry count 0.
		byte[] operationPacket = packetCreator.createEpochTimePacket(scheduleData, retryCount);
		bleAdvUtility.startAdvertise(operationPacket);//starting to advertise

		WiSeMeshStatus responseStatus = new WiSeMeshStatus();
		responseStatus.setStatusMessage("Schedule auxiliary operation has been started...");// success report

		return responseStatus;
	}
	
	/*
	 * reads the schedule auxiliary data of the app device when it is present in peripheral mode
	 */
	public WiSeMeshStatus readScheduleAuxiliaryOperationThroughPeripheralMode(final SceneScheduleData scheduleData,
			final WiSeDeviceOperationPacketCreator packetCreator, final WiSeAdvancedOperationCallback callback)
	{
		// Reset so retries of this read start from zero.
		retryCount = 0;

		// A read yields up to two replies; results keeps them in arrival order, and a slot that is
		// never filled stays null.
		final int PACKET_COUNT = 2;
		final WiSeAdvancedOperationResult[] results = new WiSeAdvancedOperationResult[PACKET_COUNT];
		//operation sent to the device for which packet has created(Actual device)
		final WiSeAdvancedOperationCallback operationCallback = new WiSeAdvancedOperationCallback() {

			int packetIndex = 0;

			@Override
			public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long sequenceNumber, int nodeOrGroupAddress) {
				return new byte[0];
			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice mDevice, final WiSeAdvancedOperationResult operationResult, final long successTime) {

				byte[] operationPacket = null;

				// Logs each reply payload in hex before it is stored.
				Logger.e(logTag5, ByteUtility.bytesToHex(operationResult.getDecryptedApplicationData()));

				// Stored before the check below, so the first reply goes to index 0 and the second
				// to index 1.
				results[packetIndex] = operationResult;
				// The second reply completes the read, and the caller gets both results.
				if(packetIndex >= PACKET_COUNT - 1)
				{
					Logger.i(logTag5, "GOT STATUS SCHEDULE SECOND PACKET ||GOT STATUS SCHEDULE SECOND PACKET ||GOT STATUS SCHEDULE SECOND PACKET ||GOT STATUS SCHEDULE SECOND PACKET ||");

					if (callback != null)
					{
						callback.onOperationSuccess(mDevice, results);
					}
				}
				else
				{
					packetIndex++;

					Logger.i(logTag5, "GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||GOT STATUS SCHEDULE FIRST PACKET ||");

					retryCount = 0;

					// If the first payload byte of the first reply is 27, the sequence number is
					// bumped and the epoch-time packet sent again for a second reply. Otherwise
					// the caller gets the array with results[1] still null.
					if(operationResult.getDecryptedApplicationData()[0] == 27)
					{
						//have a particular schedule to extract event details
						scheduleData.setSequenceNumber(scheduleData.getSequenceNumber() + 1);//increment the sequence number for 2nd packet
						operationPacket = packetCreator.createEpochTimePacket(scheduleData, retryCount);
						bleAdvUtility.startAdvertise(operationPacket);
						// Bumped after sending, so a failure on the second request retries with
						// count 1.
						retryCount++;
					}
					else
					{
						Logger.e(logTag5,"no schedule exists in the specified index.");
						//schedule has no event to list in the specified index
						if (callback != null)
						{
							callback.onOperationSuccess(mDevice, results);
						}
					}
				}

			}

			@Override
			public void onOperationFailed(WiSeMeshDevice mDevice, WiSeAdvancedOperationResult operationResult, long failTime) {

			}

			@Override
			public void onOperationSuccess(WiSeMeshDevice mDevice,
					WiSeAdvancedOperationResult operationResults[]) {


			}

			@Override
			public void onOperationFailed(WiSeMeshDevice mDevice,
					final WiSeMeshError error, long failTime) {

				byte[] operationPacket = null;

				// A retry resends the epoch-time packet from the current scheduleData, so after
				// the first reply it carries the bumped sequence number.
				if(retryCount < MAX_RETRY_COUNT && scheduleData.getIsWithAck())
				{
					mDevice.setSequenceNumber(mDevice.getSequenceNumber());

					device = mDevice;

					scheduleData.setWiSeMeshDevice(device);

					operationPacket = packetCreator.createEpochTimePacket(scheduleData, retryCount);

					bleAdvUtility.startAdvertise(operationPacket);

					retryCount++;
				}
				else
				{

					// Reached once retries are used up or the read has no acknowledgement.
					removeSubscriberAfterOperationFailure(device, (T)this);

					retryCount = 0;

					if (callback != null)
					{
						callback.onOperationFailed(device, error, System.currentTimeMillis());
					}
				}
			}
		};
		
		// Target taken from scheduleData; the scan and the failure reports use this field.
		device = scheduleData.getWiSeMeshDevice();

		// Without acknowledgement the window is held to at least 200 ms, as in the other schedule
		// flows.
		if(!scheduleData.getIsWithAck() && advertisingInterval < 200)
			advertisingInterval = 200;

		if(bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}

		AdvertiseCallback callback1 = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback advertiseCallback = this;
				advertiseState = 2;
                MyStateHandler.setState(4);
				// starts the status scan once advertising has been stopped
				final TimerTask advanceAdvPackets = new TimerTask() {

					@Override
					public void run() {
						// Without acknowledgement or a callback nothing follows the stop: no
						// success report and no subscription cleanup.
						if (scheduleData.getIsWithAck() && callback != null)
						{
							mScanManger.startScan(device, operationCallback, scheduleData.getRetryCount());
							advertiseState = 4;
						}
					}
				};

				TimerTask stopAdvTask = new TimerTask() {
					@Override
					public void run() {

						advertiseState = 3;
						Logger.i(logTag5, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						bleAdvUtility.setStopAdvertiseCallback(advertiseCallback);
						bleAdvUtility.stopAdvertise();
						// scan for device to success response from that
						Timer timer = new Timer();
						timer.schedule(advanceAdvPackets, 5);
					}
				};

				//schedule stop timer...
				Timer timer = new Timer();
				// The window is counted from the start-success event.
				timer.schedule(stopAdvTask, advertisingInterval);//advertising interval
			}

			@Override
			public void onStartFailure(int errorCode) {
				super.onStartFailure(errorCode);

			}
		};

		bleAdvUtility.setAdvertiseCallback(callback1);
		bleAdvUtility.stopAdvertise();// just flush previous adv. packets

		retryCount = 0;

		// The first epoch-time packet carries retry count 0.
		byte[] operationPacket = packetCreator.createEpochTimePacket(scheduleData, retryCount);
		bleAdvUtility.startAdvertise(operationPacket);//starting to advertise

		// Returned at once; the replies arrive later through callback.
		WiSeMeshStatus responseStatus = new WiSeMeshStatus();
		responseStatus.setStatusMessage("Schedule auxiliary(read) operation has been started...");// success report

		return responseStatus;
	}

	/**
	 * Advertises one status scan packet and calls listener.onDataReceived(null) once advertising
	 * stops. It starts no scan and does no retries; the caller's retry count only goes into the
	 * packet.
	 */
	public void advertiseDeviceStatusScanPacket(WiSeDeviceStatusScanData data, final WiSeDeviceOperationPacketCreator packetCreator, int assignedRetryCount, final WiSeDeviceStatusListener listener) {

		// Taken from the caller rather than reset, so the packet carries the caller's count.
		retryCount = assignedRetryCount;

		// Held to at least 200 ms whatever the acknowledgement setting, because nothing follows
		// but the stop.
		if(advertisingInterval < 200)
			advertisingInterval = 200;

		if(bleAdvUtility == null)
		{
			bleAdvUtility = new WiSeMeshBluetoothAdvertisementUtility(mContext);
		}

		AdvertiseCallback callback1 = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				super.onStartSuccess(settingsInEffect);
				final AdvertiseCallback callback = this;
				advertiseState = 2;
                MyStateHandler.setState(4);
				// notifies the listener once advertising has been stopped
				final TimerTask advanceAdvPackets = new TimerTask() {

					@Override
					public void run() {

						if (listener != null)
						{
							// The null argument carries no data; the call only marks that the
							// advertising window has ended.
							listener.onDataReceived(null);
							advertiseState = 4;
						}
					}
				};

				TimerTask stopAdvTask = new TimerTask() {
					@Override
					public void run() {

						advertiseState = 3;
						Logger.i(logTag5, "TIME : ADVERTISEMENT TRYING TO STOP @:"+System.currentTimeMillis());
						bleAdvUtility.setStopAdvertiseCallback(callback);
						bleAdvUtility.stopAdvertise();
						Timer timer = new Timer();
						// The listener is called 5 ms after the stop.
						timer.schedule(advanceAdvPackets, 5);
					}
				};

				//schedule stop timer...
				Timer timer = new Timer();
				timer.schedule(stopAdvTask, advertisingInterval);//advertising interval
			}

			@Override
			public void onStartFailure(int errorCode) {
				super.onStartFailure(errorCode);

			}
		};
		bleAdvUtility.setAdvertiseCallback(callback1);
		bleAdvUtility.stopAdvertise();// just flush previous adv. packets
		// The packet is built with the retry count assigned above.
		byte[] operationPacket = packetCreator.createStatusScanPacket(data, retryCount);
		bleAdvUtility.startAdvertise(operationPacket);//starting to advertise
	}
}
