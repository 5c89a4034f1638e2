package com.mm.mmutil;

import java.io.File;

/** Stand-in for the utility library's file helpers. Not the real library. */
public class FileUtil {

    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
