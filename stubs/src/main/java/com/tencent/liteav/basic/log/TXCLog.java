// Stand-in for the audio/video engine library; see README.md.
package com.tencent.liteav.basic.log;

import android.util.Log;

/**
 * Stand-in for the audio/video engine library: its log. Lines at or above the set level go to the
 * console (android.util.Log) while the console is enabled. Levels: 0 verbose, 1 debug, 2 info,
 * 3 warning, 4 error.
 */
public class TXCLog {
    private static int     level          = 2;
    private static boolean consoleEnabled = true;
    private static boolean compressEnabled;
    private static String  logDirPath;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setLogCompressEnabled(boolean enabled) {
        compressEnabled = enabled;
    }

    public static void setLogDirPath(String path) {
        logDirPath = path;
    }

    public static void i(String tag, String msg) {
        if (consoleEnabled && level <= 2) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (consoleEnabled && level <= 3) {
            Log.w(tag, msg);
        }
    }
}
