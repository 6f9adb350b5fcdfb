/*
 * Command version numbers; the legacy version defaults to zero and, being non-final, can be
 * reassigned at runtime.
 */
package com.evrabex.wiseconnect.utility;

/**
 * Command versions.
 *
 */
public class WiSeOperationCommandVersions {

    public static final int COMMAND_SAMSUNG_LFI = 20140417;

    public static int COMMAND_LEGACY = 0;
}
