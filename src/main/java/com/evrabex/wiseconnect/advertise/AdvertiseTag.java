/*
 * Empty interface with no methods; nothing in these files implements it.
 */
package com.evrabex.wiseconnect.advertise;

public interface AdvertiseTag {

}
