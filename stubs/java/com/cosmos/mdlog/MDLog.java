package com.cosmos.mdlog;

import android.util.Log;

/**
 * Stand-in for the maker's log library: hands each message on to android.util.Log, formatting it
 * when arguments are given. The real library is not rebuilt.
 */
public class MDLog {

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void printErrStackTrace(String tag, Throwable throwable) {
        Log.e(tag, Log.getStackTraceString(throwable));
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
