/*
 * Models a mesh device with four PWM channel values and carries them across Android Parcels
 * together with the fields of its parent. The channels start at -1, and each setter only accepts
 * values from 0 to 255. The Parcel constructor reads the four channels in the same order that
 * writeToParcel writes them.
 */
package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 
 * Mesh device driven by up to four PWM channels.
 * 
 */
public class WiSeGenericPWMDevice extends WiSeMeshOperatableDevice implements Parcelable {

	/**
	 * -1 lies outside the range that the setters accept, so it marks a channel that has never been
	 * set. Once a channel has been set, no setter can put it back to -1.
	 */
	protected int pwm1 = -1;
	protected int pwm2 = -1;
	protected int pwm3 = -1;
	protected int pwm4 = -1;

	public WiSeGenericPWMDevice() {
	}

	/**
	 * Reads the parent fields first and then pwm1 to pwm4, matching writeToParcel exactly. If
	 * either side changes its order, every channel is read back with the wrong value.
	 */
	protected WiSeGenericPWMDevice(Parcel in) {
		super(in);

		pwm1 = in.readInt();
		pwm2 = in.readInt();
		pwm3 = in.readInt();
		pwm4 = in.readInt();
	}

	public static final Creator<WiSeGenericPWMDevice> CREATOR = new Creator<WiSeGenericPWMDevice>() {
		public WiSeGenericPWMDevice createFromParcel(Parcel source) {
			return readDevice(source);
		}

		public WiSeGenericPWMDevice[] newArray(int size) {
			return newDeviceArray(size);
		}

		public WiSeGenericPWMDevice readDevice(Parcel in) {
			return new WiSeGenericPWMDevice(in);
		}

		public WiSeGenericPWMDevice[] newDeviceArray(int size) {
			return new WiSeGenericPWMDevice[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Writes the channels after the parent data. The constructor relies on this order when it
	 * reads them back.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);

		out.writeInt(pwm1);
		out.writeInt(pwm2);
		out.writeInt(pwm3);
		out.writeInt(pwm4);
	}

	/**
	 * @return the pwm1
	 */
	public int getPwm1() {
		return pwm1;
	}

	/**
	 * @param pwm1
	 *            the pwm1 to set
	 */
	public void setPwm1(int pwm1) throws IllegalArgumentException {
		// Rejects the value before storing it. For example, 256 or -1 logs an error and throws,
		// and pwm1 keeps its previous value.
		if (pwm1 < 0 || pwm1 > 255) {
			Log.e("WiSeGenericPWMDevice", "pwm1 value should be in range 0 - 255");
			throw new IllegalArgumentException("pwm1 value should be in range 0 - 255");
		}

		this.pwm1 = pwm1;
	}

	/**
	 * @return the pwm2
	 */
	public int getPwm2() {
		return pwm2;
	}

	/**
	 * @param pwm2
	 *            the pwm2 to set
	 */
	public void setPwm2(int pwm2) throws IllegalArgumentException{
		
		// Uses the same 0 to 255 rule as the other channels. A rejected value leaves pwm2
		// unchanged.
		if(pwm2 < 0 || pwm2 > 255)
		{
			Log.e("WiSeGenericPWMDevice", "pwm2 value should be in range 0 - 255");
			throw new IllegalArgumentException("pwm2 value should be in range 0 - 255");
		}
		
		this.pwm2 = pwm2;
	}

	/**
	 * @return the pwm3
	 */
	public int getPwm3() {
		return pwm3;
	}

	/**
	 * @param pwm3
	 *            the pwm3 to set
	 */
	public void setPwm3(int pwm3) throws IllegalArgumentException {
		if (pwm3 < 0 || pwm3 > 255) {
			Log.e("WiSeGenericPWMDevice", "pwm3 value should be in range 0 - 255");
			throw new IllegalArgumentException("pwm3 value should be in range 0 - 255");
		}

		this.pwm3 = pwm3;
	}

	/**
	 * @return the pwm4
	 */
	public int getPwm4() {
		return pwm4;
	}

	/**
	 * @param pwm4
	 *            the pwm4 to set
	 */
	public void setPwm4(int pwm4) throws IllegalArgumentException {
		if (pwm4 < 0 || pwm4 > 255) {
			Log.e("WiSeGenericPWMDevice", "pwm4 value should be in range 0 - 255");
			throw new IllegalArgumentException("pwm4 value should be in range 0 - 255");
		}

		this.pwm4 = pwm4;
	}
}
