/*
 * An RGBW LED subtype that adds a colour mode, CCT or RGB, and writes that mode into the Parcel
 * after the parent's own fields.
 */
package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

public class WiSeRGBCCTLamp extends WiSeMeshRGBWLed implements Parcelable{

	final String className = getClass().getSimpleName();

	public final static int MODE_CCT = 1;
	public final static int MODE_RGB = 2;

	int mode = MODE_CCT;

	public int getMode() {
		return mode;
	}

	/**
	 * Values above MODE_RGB are clamped to it, so 5 is stored as 2. Values below MODE_CCT, such as
	 * 0 or negatives, are stored unchanged.
	 */
	public void setMode(int mode) {
		if(mode > MODE_RGB)
		{
			mode = MODE_RGB;
		}
		this.mode = mode;
	}

	public WiSeRGBCCTLamp() {
		super();
	}

	protected WiSeRGBCCTLamp(Parcel in) {
		super(in);
		// This read must follow super(in) because writeToParcel writes mode after the parent's
		// data. Reordering either side would misread the parcel.
		mode = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mode);
	}

	@Override
	public int describeContents() {
		return 0;
	}


	public static final Parcelable.Creator<WiSeRGBCCTLamp> CREATOR = new Parcelable.Creator<WiSeRGBCCTLamp>() {
		@Override
		public WiSeRGBCCTLamp createFromParcel(Parcel in) {
			return new WiSeRGBCCTLamp(in);
		}

		@Override
		public WiSeRGBCCTLamp[] newArray(int size) {
			return new WiSeRGBCCTLamp[size];
		}
	};
}
