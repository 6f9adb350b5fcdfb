package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ACT receiver (device types 14001 to 14999). Adds no members of its own; its operations are
 * handled by the parent class, as for WiSeMeshPlug.
 */
public class WiSeACTReceiver extends WiSeMeshOperatableDevice implements Parcelable {

	/**
	 * Own CREATOR so unparcelling yields this subclass.
	 */
	public static final Creator<WiSeACTReceiver> CREATOR = new Creator<WiSeACTReceiver>() {
		@Override
		public WiSeACTReceiver createFromParcel(Parcel in) {
			return new WiSeACTReceiver(in);
		}

		@Override
		public WiSeACTReceiver[] newArray(int size) {
			return new WiSeACTReceiver[size];
		}
	};

	public WiSeACTReceiver() {
		super();
	}

	/**
	 * Reads only the parent's fields, so the parcel layout is exactly that of
	 * WiSeMeshOperatableDevice.
	 */
	protected WiSeACTReceiver(Parcel in) {
		super(in);
	}
}
