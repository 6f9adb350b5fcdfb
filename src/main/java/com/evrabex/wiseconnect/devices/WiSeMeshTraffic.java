package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import java.util.List;

/**
 * Holds the callback interface and the result type used for mesh traffic error-rate checks.
 */
public class WiSeMeshTraffic {


	/**
	 * The completion callback has two forms: one result for a single listener, or a list of
	 * results for several.
	 */
	public interface WiSeMeshTrafficErrorListener {
		/**
		 * Callback for error rate check started
		 * @param device  {@link WiSeMeshDevice}.
		 * @param trafficData  {@link WiSeMeshTrafficData}.
		 */

		void onMeshTrafficErrorRateCheckStarted(WiSeMeshDevice device, WiSeMeshTrafficData trafficData);
		/**
		 * Callback for error rate check completed
		 * @param device  {@link WiSeMeshDevice}.
		 * @param trafficData  {@link WiSeMeshTrafficData}.
		 */

		public void onMeshTrafficErrorRateCheckCompleted(WiSeMeshDevice device, WiSeMeshTrafficData trafficData);
		/**
		 * Callback for error rate check completed for multi device
		 * @param device  {@link WiSeMeshDevice}.
		 * @param trafficsData  {@link List} of {@link WiSeMeshTrafficData}.
		 */
		public void onMeshTrafficErrorRateCheckCompleted(WiSeMeshDevice device, List<WiSeMeshTrafficData> trafficsData);
		/**
		 * Callback for failure
		 * @param device  {@link WiSeMeshDevice}.
		 * @param meshError  {@link WiSeMeshError}.
		 * @param failureCount  number of failures.
		 */
		public void onFailure(WiSeMeshDevice device, WiSeMeshError meshError, int failureCount);
	}

	/**
	 * Inner, non-static class, so each instance needs an enclosing WiSeMeshTraffic.
	 */
	public class WiSeMeshTrafficData{

		byte applicationData[];
		int listenerMeshId;
		int sentRssi;
		int receivedRssi;
		int failureCount;


		/**
		 * The argument order is receivedRssi then sentRssi, the reverse of the field order, so
		 * take care when passing them.
		 */
		public WiSeMeshTrafficData(byte[] data, int listenerMeshId, int receivedRssi, int sentRssi, int failureCount) {
			this.applicationData = data;
			this.listenerMeshId  = listenerMeshId;
			this.sentRssi = sentRssi;
			this.receivedRssi = receivedRssi;
			this.failureCount = failureCount;
		}

		/**
		 * Returns the stored array itself, not a copy.
		 */
		public byte[] getApplicationData() {
			return applicationData;
		}

		public int getListenerMeshId() {
			return listenerMeshId;
		}

		public int getReceivedRssi() {
			return receivedRssi;
		}

		public int getSentRssi() {

			return sentRssi;
		}

		public int getFailureCount() {
			return failureCount;
		}
	}
}
