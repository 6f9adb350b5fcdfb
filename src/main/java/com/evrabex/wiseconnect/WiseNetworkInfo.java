/*
 * Carries a workgroup's network id, network key and source id, and passes them through an Android
 * Parcel. The id and key setters check their values with MeshBaseValidator and throw
 * WiSeIllegalArgumentException on rejection, so both constructors fail rather than keep a rejected
 * id or key.
 */
package com.evrabex.wiseconnect;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrabex.wiseconnect.utility.MeshBaseValidator;
import com.evrabex.wiseconnect.utility.WiSeIllegalArgumentException;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

public class WiseNetworkInfo  implements Parcelable {

    private int sourceId;

    /**
     * Network id which represents a particular workgroup.
     */
    private long networkId;

    /**
     * The 16 byte key of a particular workgroup.
     */
    private byte[] networkKey;

    /**
     * The source id is stored first without any check; an invalid network id throws before the key
     * is examined.
     */
    public WiseNetworkInfo(long networkId, byte[] networkKey, int sourceId) throws WiSeIllegalArgumentException{
        setSourceId(sourceId);
        setNetworkId(networkId); // throws WiSeIllegalArgumentException if network  id is not valid.
        setNetworkKey(networkKey);
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public long getNetworkId() {
        return networkId;
    }

    public void setNetworkId(long networkId) {
        if(MeshBaseValidator.isValidNetworkId(networkId))
        {
            this.networkId = networkId;
        }
        else {
            throw new WiSeIllegalArgumentException("Invalid Network Id :"+networkId+", " +
                    " should be in between 1 - "+0xFFF+" " +
                    "and any byte of that value should not be "+0x00+","+0x7F+","+0x80 +
                    " or "+0xff);
        }
    }

    public byte[] getNetworkKey() {
        return networkKey;
    }

    /**
     * The array is kept by reference, so later changes the caller makes to it show through
     * getNetworkKey.
     */
    public void setNetworkKey(byte[] networkKey) {
        if(MeshBaseValidator.isValidNetworkKey(networkKey))
        {
            this.networkKey = networkKey;
        }
        else {
            throw new WiSeIllegalArgumentException("Invalid Network Key. Should be 16 byte []");
        }
    }

    /**
     * Unlike the setters, this reports problems through the returned WiSeMeshStatus instead of
     * throwing.
     */
    public WiSeMeshStatus validate()
    {
        return MeshBaseValidator.validateWiseNetworkInfo(this);
    }
    // parcelable related methods.
    protected WiseNetworkInfo(Parcel in) throws WiSeIllegalArgumentException {
        // Fields are read in the order writeToParcel wrote them: id, source id, key length, then
        // key bytes.
        setNetworkId(in.readLong());
        setSourceId(in.readInt());
        int networkKeyLength = in.readInt();
        // A zero length leaves networkKey null, and that null still goes to setNetworkKey for
        // validation.
        if(networkKeyLength > 0)
        {
            networkKey = new byte[networkKeyLength];
            in.readByteArray(networkKey);
        }

        setNetworkKey(networkKey);

    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(networkId);
        dest.writeInt(sourceId);
        int networkKeyLength = 0;
        if(networkKey != null)
        {
            networkKeyLength = networkKey.length;
        }
        // The explicit length lets the parcel constructor size the array before readByteArray
        // fills it.
        dest.writeInt(networkKeyLength);
        dest.writeByteArray(networkKey);
    }

    /**
     * Android uses this to rebuild instances; createFromParcel goes through the validating
     * constructor, so a parcel with a rejected id or key throws.
     */
    public static final Creator<WiseNetworkInfo> CREATOR = new Creator<WiseNetworkInfo>() {
        @Override
        public WiseNetworkInfo createFromParcel(Parcel in ) {
            return new WiseNetworkInfo(in);
        }

        @Override
        public WiseNetworkInfo[] newArray(int size) {
            return new WiseNetworkInfo[size];
        }
    };
}
