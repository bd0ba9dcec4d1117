/*
 * Reads a whole file into memory in one go and encodes it as one line of Base64, giving null on
 * any read failure.
 */
package com.allelin.xkay.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {

    /**
     * The file's bytes as Base64 text, or null when it can't be read.
     */
    public static String getFileContent(File file) {
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
