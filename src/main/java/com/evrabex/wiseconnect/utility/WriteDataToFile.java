/*
 * Logs a fixed info message under TAG and does nothing with the passed data.
 */
package com.evrabex.wiseconnect.utility;

import android.util.Log;

public class WriteDataToFile {
    public final static String TAG = "WiSe SDK : WriteDataToFile";

    public static void writeToFile(String data) {
        Log.i(TAG, "SAVED || SAVED || SAVED|| SAVED");

    }

}
