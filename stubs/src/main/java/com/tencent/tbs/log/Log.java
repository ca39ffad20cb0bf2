// Stand-in for the web kernel's log library; see README.md.
package com.tencent.tbs.log;

/**
 * Stand-in for the web kernel's log library: writes to the Android log.
 */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
