package com.evrabex.wiseconnect.utility;

import android.util.Base64;

/**
 * Carries scan records inside Intents as Base64 text.
 */
public class Base64Utility {

    public static String encodeToBase64(byte[] data) {
        // NO_WRAP keeps the text on one line. Decoding uses the same flag, so both ends agree.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeFromBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
