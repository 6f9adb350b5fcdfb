/*
 * Holds a tag's beacon settings (major, minor, txPower, advInterval, channel, manufactureId) and
 * listen settings on top of the base mesh device. Field initializers give the defaults, and the
 * setters store any value unchecked, so out-of-range numbers surface only when validate runs. The
 * seven int settings travel through Android parcels in a fixed order that writeToParcel and the
 * Parcel constructor share.
 */
package com.evrabex.wiseconnect.devices;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

/**
 * WiSe Mother tag: holds the beacon and listen settings of a tag.
 * 
 * 
 */
public class WiSeMeshMotherTag extends WiSeMeshDevice implements Parcelable {

	private int major = 10;
	private int minor = 11;
	private int txPower = 7;
	private int advInterval = 1;
	private int channel = 7;
	/**
	 * Default six-byte id; validate throws for null or for any other length.
	 */
	private byte[] manufactureId = new byte[] { 0x00, 0x01, 0x02, 0x03, 0x04,
			0x05 };
	/**
	 * Default of 120, written as 2 * 60.
	 */
	private int listenInterval = 2 * 60;
	private int listenDuration = 2;

	/**
	 * Returns the stored array itself, so changes the caller makes to it alter this tag.
	 */
	public byte[] getManufactureId() {
		return manufactureId;
	}

	public void setManufactureId(byte[] manufactureId) {
		this.manufactureId = manufactureId;
	}

	public int getListenDuration() {
		return listenDuration;
	}

	public void setListenDuration(int listenDuration) {
		this.listenDuration = listenDuration;
	}

	public int getListenInterval() {
		return listenInterval;
	}

	public void setListenInterval(int listenInterval) {
		this.listenInterval = listenInterval;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getAdvInterval() {
		return advInterval;
	}

	public void setAdvInterval(int advInterval) {
		this.advInterval = advInterval;
	}

	public int getTxPower() {
		return txPower;
	}

	public void setTxPower(int txPower) {
		this.txPower = txPower;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	/**
	 * Checks major, then minor, then manufactureId, and throws IllegalArgumentException at the
	 * first failure, so it never returns a failing status. For example, major 70000 throws before
	 * minor is looked at. txPower, advInterval, channel and the listen settings are not checked.
	 */
	@Override
	public WiSeMeshStatus validate() {
		WiSeMeshStatus status = new WiSeMeshStatus();
		status.setStatusMessage("Valid WiSeMeshTag");
		// Major and minor must each fit 0 to 65535, an unsigned 16-bit range.
		if (major > 65535 || major < 0) {
			throw new IllegalArgumentException("INVALID MAJOR");
		} else if (minor > 65535 || minor < 0) {
			throw new IllegalArgumentException("INVALID MINOR");
		} else if (manufactureId == null || manufactureId.length != 6) {
			throw new IllegalArgumentException("INVALID MINOR");
		}
		return status;
	}

	public WiSeMeshMotherTag() {
		super();
	}

	protected WiSeMeshMotherTag(Parcel in) {
		// The fields are read in the same order writeToParcel writes them: the parent's fields,
		// then major, minor, txPower, advInterval, channel, listenInterval, listenDuration.
		// Reordering either side corrupts every later field.
		super(in);
		major = in.readInt();
		minor = in.readInt();
		txPower = in.readInt();
		advInterval = in.readInt();
		channel = in.readInt();
		listenInterval = in.readInt();
		listenDuration = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields go first, matching the super(in) call that reads them first.
		super.writeToParcel(dest, flags);
		dest.writeInt(major);
		dest.writeInt(minor);
		dest.writeInt(txPower);
		dest.writeInt(advInterval);
		dest.writeInt(channel);
		dest.writeInt(listenInterval);
		dest.writeInt(listenDuration);
	}

	public static final Creator<WiSeMeshMotherTag> CREATOR = new Creator<WiSeMeshMotherTag>() {
		@Override
		public WiSeMeshMotherTag createFromParcel(Parcel in) {
			return new WiSeMeshMotherTag(in);
		}

		@Override
		public WiSeMeshMotherTag[] newArray(int size) {
			return new WiSeMeshMotherTag[size];
		}
	};


}
