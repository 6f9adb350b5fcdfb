package com.evrabex.wiseconnect.utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Diagnostics trace: appends a line to a named file in the temporary folder. Nothing reads the
 * files back; a failed write is only logged.
 */
public class WiSeSdkFileWritter extends WriteDataToFile {

    public static void writeToFile(String fileName, String text) {
        // Append mode adds each line to the end of the file. The writer is opened and closed on
        // every call.
        try (FileWriter writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), fileName), true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            Logger.w(TAG, "Could not write " + fileName + ": " + e);
        }
    }
}
