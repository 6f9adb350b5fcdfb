/*
 * Holds shared constant values: a true and a false flag, and the integers 5 and 7.
 */
package com.evrabex.wiseconnect;

public final class SdkConstants {

    final public static boolean defaultTrue = Boolean.parseBoolean("true");
    final public static Boolean defaultFalse = false;
    final public static Integer constantFive = 0x05;
    final public static Integer constantSeven = 0x07;
}
