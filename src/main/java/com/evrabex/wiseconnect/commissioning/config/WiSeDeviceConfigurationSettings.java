/*
 * Gathers the configurable options for one device, both plain ints for sensor, lighting and UART
 * values and nested settings objects for behaviour, sensor deltas, data rate, keep-alive, PMD and
 * PIR triggers, and makes the whole tree Parcelable. writeToParcel writes the primitives first,
 * then most nested objects, then the trailing values; the Parcel constructor reads them back in
 * the same sequence. A field added, removed or moved must change at the same point in both
 * methods, or every later value is read from the wrong offset.
 */
package com.evrabex.wiseconnect.commissioning.config;

import android.os.Parcel;
import android.os.Parcelable;

public class WiSeDeviceConfigurationSettings implements Parcelable {

    /**
     * The nested settings references are null until a setter assigns them, so callers of their
     * getters must handle null.
     */
    BehaviourSettings behaviourSettings;

    /**
     * outputTimeInterval is the only long here; it goes through writeLong and readLong and takes
     * eight bytes in the parcel rather than four.
     */
    long outputTimeInterval = 0;
    int distanceRange = 0;
    int sensitivity = 0;


    int baudRate = 0;

    public int getPirLedIndicator() {
        return pirLedIndicator;
    }

    public void setPirLedIndicator(int pirLedIndicator) {
        this.pirLedIndicator = pirLedIndicator;
    }

    /**
     * pirLedIndicator starts at 0x01 while most neighbouring ints start at 0, so an object built
     * with the no-argument constructor parcels 1 here unless it is set.
     */
    int pirLedIndicator = 0x01;

    public int getPirTriggerOnIntensity() {
        return pirTriggerOnIntensity;
    }

    public void setPirTriggerOnIntensity(int pirTriggerOnIntensity) {
        this.pirTriggerOnIntensity = pirTriggerOnIntensity;
    }

    int pirTriggerOnIntensity = 0;
    /**
     * pirLockTime, ldrLockTime, ambientIntensity, dayLightMax and dayLightMin start at -1 rather
     * than 0, so a freshly built object differs from one given explicit zeros.
     */
    int pirLockTime = -1;
    int ldrLockTime = -1;
    int dimCurve = 0;
    boolean disableRetainState;

    public int getUWBOperationMode() {
        return uwbOperationMode;
    }

    public void setUWBOperationMode(int uwbOperationMode) {
        this.uwbOperationMode = uwbOperationMode;
    }

    int uwbOperationMode = 0;

    /**
     * deviceDataReset and addOnCapability are private, unlike the package-visible fields around
     * them, so other classes in this package reach them only through their getters and setters.
     */
    private int deviceDataReset = 0;

    int childDeviceAddressIndex = 0;

    int ambientIntensity = -1;
    int dayLightMax = -1;
    int dayLightMin = -1;

    /**
     * <p>Fade on time for the ON command for this device.</p>
     */
    int fadeOnTime = 1;

    DataRateSettings dataRateSettings;

    KeepAliveSettings keepAliveSettings;

    PMDSettings pmdSettings;

    SensorDataDeltaSettings sensorDataDeltaSettings;

    private int addOnCapability;

   PIRTriggerSettings pirTriggerSettings;

    int deviceUartCapability = 0;

    public PIRTriggerSettings getPirTriggerSettings() {
        return pirTriggerSettings;
    }

    public void setPirTriggerSettings(PIRTriggerSettings pirTriggerSettings) {
        this.pirTriggerSettings = pirTriggerSettings;
    }

    public int getDeviceUartCapability() {
        return deviceUartCapability;
    }



    public void setDeviceUartCapability(int deviceUartCapability) {
        this.deviceUartCapability = deviceUartCapability;
    }





    /**
     * Android uses CREATOR to rebuild this class from a parcel, including when the object is
     * itself nested inside another Parcelable.
     */
    public static final Parcelable.Creator<WiSeDeviceConfigurationSettings> CREATOR = new Parcelable.Creator<WiSeDeviceConfigurationSettings>() {
        public WiSeDeviceConfigurationSettings createFromParcel(Parcel paramAnonymousParcel) {
            return new WiSeDeviceConfigurationSettings(paramAnonymousParcel);
        }

        public WiSeDeviceConfigurationSettings[] newArray(int paramAnonymousInt) {
            return new WiSeDeviceConfigurationSettings[paramAnonymousInt];
        }
    };

    protected WiSeDeviceConfigurationSettings(Parcel parcel) {
        // The first value read is the long written first; each read consumes exactly the bytes its
        // matching write produced.
        this.outputTimeInterval = parcel.readLong();
        this.distanceRange = parcel.readInt();
        this.sensitivity = parcel.readInt();
        this.baudRate = parcel.readInt();
        this.pirLedIndicator = parcel.readInt();
        this.pirTriggerOnIntensity = parcel.readInt();
        this.pirLockTime = parcel.readInt();
        this.ldrLockTime = parcel.readInt();
        this.dimCurve = parcel.readInt();
        this.deviceDataReset = parcel.readInt();
        this.childDeviceAddressIndex = parcel.readInt();
        this.ambientIntensity = parcel.readInt();
        this.dayLightMax = parcel.readInt();
        this.dayLightMin = parcel.readInt();
        this.fadeOnTime = parcel.readInt();
        // The flag travels as one byte; any non-zero value decodes as true.
        this.disableRetainState = parcel.readByte()!= 0;
        // Each readParcelable is given the nested class's own class loader so Android can resolve
        // the concrete type recorded in the stream; a reference written as null comes back as
        // null.
        this.behaviourSettings = parcel.readParcelable(BehaviourSettings.class.getClassLoader());
        this.sensorDataDeltaSettings = parcel.readParcelable(SensorDataDeltaSettings.class.getClassLoader());
        this.dataRateSettings = parcel.readParcelable(DataRateSettings.class.getClassLoader());
        this.keepAliveSettings = parcel.readParcelable(KeepAliveSettings.class.getClassLoader());
        this.pmdSettings = parcel.readParcelable(PMDSettings.class.getClassLoader());
        // uwbOperationMode and addOnCapability are read after the nested objects rather than with
        // the other ints because that is where writeToParcel places them.
        this.uwbOperationMode  = parcel.readInt();
        this.addOnCapability = parcel.readInt();
        // pirTriggerSettings is the last nested object and sits between two int groups, so it must
        // stay between addOnCapability and deviceUartCapability in both methods.
        this.pirTriggerSettings = parcel.readParcelable(PIRTriggerSettings.class.getClassLoader());

        // deviceUartCapability is the final value in the stream; a new field appended after it in
        // both methods leaves every earlier offset unchanged.
        this.deviceUartCapability = parcel.readInt();
    }

    /**
     * paramInt carries the caller's parcel flags and is passed on unchanged to each nested
     * writeParcelable.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {

        paramParcel.writeLong(outputTimeInterval);
        paramParcel.writeInt(distanceRange);
        paramParcel.writeInt(sensitivity);
        paramParcel.writeInt(baudRate);
        paramParcel.writeInt(pirLedIndicator);
        paramParcel.writeInt(pirTriggerOnIntensity);
        paramParcel.writeInt(pirLockTime);
        paramParcel.writeInt(ldrLockTime);
        paramParcel.writeInt(dimCurve);
        paramParcel.writeInt(deviceDataReset);
        paramParcel.writeInt(childDeviceAddressIndex);
        paramParcel.writeInt(ambientIntensity);
        paramParcel.writeInt(dayLightMax);
        paramParcel.writeInt(dayLightMin);
        paramParcel.writeInt(fadeOnTime);
        paramParcel.writeByte((byte) (disableRetainState ? 1 : 0));
        // writeParcelable records the class name before the object's own data and writes a null
        // marker for a null reference, so unset nested settings survive a round trip as null.
        paramParcel.writeParcelable(behaviourSettings, paramInt);
        paramParcel.writeParcelable(sensorDataDeltaSettings, paramInt);
        paramParcel.writeParcelable(dataRateSettings, paramInt);
        paramParcel.writeParcelable(keepAliveSettings, paramInt);
        paramParcel.writeParcelable(pmdSettings, paramInt);
        paramParcel.writeInt(uwbOperationMode);
        paramParcel.writeInt(addOnCapability);
        paramParcel.writeParcelable(pirTriggerSettings,paramInt);

        paramParcel.writeInt(deviceUartCapability);
    }

    /**
     * Returning 0 declares that the parcel holds no special contents such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public boolean isDisableRetainState() {
        return disableRetainState;
    }

    public void setDisableRetainState(boolean disableRetainState) {
        this.disableRetainState = disableRetainState;
    }

    public int getFadeOnTime() {
        return fadeOnTime;
    }

    public void setFadeOnTime(int fadeOnTime) {
        this.fadeOnTime = fadeOnTime;
    }

    public BehaviourSettings getBehaviourSettings() {
        return behaviourSettings;
    }

    public void setBehaviourSettings(BehaviourSettings behaviourSettings) {
        this.behaviourSettings = behaviourSettings;
    }

    public int getAmbientIntensity() {
        return ambientIntensity;
    }


    public int getDayLightMax() {
        return dayLightMax;
    }

    public void setDayLightMax(int dayLightMax) {
        this.dayLightMax = dayLightMax;
    }

    public int getDayLightMin() {
        return dayLightMin;
    }

    public void setDayLightMin(int dayLightMin) {
        this.dayLightMin = dayLightMin;
    }

    public void setAmbientIntensity(int ambientIntensity) {
        this.ambientIntensity = ambientIntensity;
    }

    public DataRateSettings getDataRateSettings() {
        return dataRateSettings;
    }

    public void setDataRateSettings(DataRateSettings dataRateSettings) {
        this.dataRateSettings = dataRateSettings;
    }

    public KeepAliveSettings getKeepAliveSettings() {
        return keepAliveSettings;
    }

    public void setKeepAliveSettings(KeepAliveSettings keepAliveSettings) {
        this.keepAliveSettings = keepAliveSettings;
    }

    public PMDSettings getPmdSettings() {
        return pmdSettings;
    }

    public void setPmdSettings(PMDSettings pmdSettings) {
        this.pmdSettings = pmdSettings;
    }

    public SensorDataDeltaSettings getSensorDataDeltaSettings() {
        return sensorDataDeltaSettings;
    }

    public void setSensorDataDeltaSettings(SensorDataDeltaSettings sensorDataDeltaSettings) {
        this.sensorDataDeltaSettings = sensorDataDeltaSettings;
    }




    public int getAddOnCapability() {
        return addOnCapability;
    }

    public void setAddOnCapability(int addOnCapability) {
        this.addOnCapability = addOnCapability;
    }

    public int getDeviceDataReset() {
        return deviceDataReset;
    }

    public void setDeviceDataReset(int deviceDataReset) {
        this.deviceDataReset = deviceDataReset;
    }

    public long getOutputTimeInterval() {
        return outputTimeInterval;
    }

    public int getPirLockTime() {
        return pirLockTime;
    }

    public void setPirLockTime(int pirLockTime) {
        this.pirLockTime = pirLockTime;
    }

    public int getLdrLockTime() {
        return ldrLockTime;
    }

    public void setLdrLockTime(int ldrLockTime) {
        this.ldrLockTime = ldrLockTime;
    }

    public void setOutputTimeInterval(long outputTimeInterval) {
        this.outputTimeInterval = outputTimeInterval;
    }

    public int getDistanceRange() {
        return distanceRange;
    }

    public void setDistanceRange(int distanceRange) {
        this.distanceRange = distanceRange;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * getmPirLockTime and setmPirLockTime use the same pirLockTime field as getPirLockTime and
     * setPirLockTime, so each pair sees the other's changes.
     */
    public int getmPirLockTime() {
        return pirLockTime;
    }

    public void setmPirLockTime(int pirLockTime) {
        this.pirLockTime = pirLockTime;
    }

    /**
     * Likewise, this pair shares ldrLockTime with getLdrLockTime and setLdrLockTime.
     */
    public int getmLdrLockTime() {
        return ldrLockTime;
    }

    public void setmLdrLockTime(int ldrLockTime) {
        this.ldrLockTime = ldrLockTime;
    }

    public int getDimCurve() {
        return dimCurve;
    }

    public void setDimCurve(int dimCurve) {
        this.dimCurve = dimCurve;
    }


    public int getBaudRate() {
        return baudRate;
    }

    public int getChildDeviceAddressIndex() {
        return childDeviceAddressIndex;
    }


    public void setChildDeviceAddressIndex(int childDeviceAddressIndex) {
        this.childDeviceAddressIndex = childDeviceAddressIndex;
    }



    /**
     * This pair reads and writes the same pirTriggerSettings reference as getPirTriggerSettings
     * and setPirTriggerSettings.
     */
    public PIRTriggerSettings getmPIRTriggerSettings() {
        return pirTriggerSettings;
    }

    public void setmPIRTriggerSettings(PIRTriggerSettings mPIRTriggerSettings) {
        this.pirTriggerSettings = mPIRTriggerSettings;
    }

    /**
     * Leaves every field at its initializer value, so all nested settings objects start as null.
     */
    public WiSeDeviceConfigurationSettings() {

    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }




}
