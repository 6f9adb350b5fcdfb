package com.evrabex.wiseconnect.devices;

import android.os.Parcel;

/**
 * Adds no state of its own, so it parcels exactly as WiSeCCTTube and inherits its 0..100 clamping
 * of intensity and warm.
 */
public class WiSeDCDDualChannelDimmer extends WiSeCCTTube {

    public WiSeDCDDualChannelDimmer(){
    }
    /**
     *
     * @param in Parcel class object sent from externally
     */
    protected WiSeDCDDualChannelDimmer(Parcel in) {
        super(in);
    }

    
}
