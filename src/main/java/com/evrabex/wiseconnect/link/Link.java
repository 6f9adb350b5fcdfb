/*
 * Empty interface with no methods; BaseLink is its implementation here.
 */
package com.evrabex.wiseconnect.link;

public interface Link {

}
