/*
 * Routes every SDK log call through one private method that builds a TIWLogParam. That method
 * turns null strings into empty ones and a Throwable into its stack trace text. The public
 * overloads differ only in which fields they fill, and each one fixes the level from its name. The
 * shared logger is created and configured by initLogger and is read without locking on every call.
 */
package com.tencent.tcic.common.log;

import android.content.Context;
import android.util.Log;

import com.tencent.tcic.TCICConstants;
import com.tencent.tiw.logger.TIWLogParam;
import com.tencent.tiw.logger.TIWLogger;
import com.tencent.tiw.logger.TIWLoggerConfig;

/**
 * SDK log facade: every call becomes one TIWLogParam written through TIWLogger (file and console).
 * Level by method: d = 1, i = 2, w = 3, e = 4. Before initLogger ran, lines go to the console only.
 */
public class Logger {

    /**
     * volatile, so a logger set by initLogger on one thread is seen by log calls on other threads
     * without taking the lock, since only initialization is synchronized.
     */
    private static volatile TIWLogger logger;

    /**
     * Creates the logger with the default config: business "tcic_sdk", log files in the app's files dir.
     */
    public static void initLogger(Context context) {
        TIWLoggerConfig config = new TIWLoggerConfig();
        config.nativeSdkVersion = TCICConstants.TCIC_SDK_VERSION;
        config.business = "tcic_sdk";
        // The app's private internal files directory, passed as a path string.
        config.fileDir = context.getFilesDir().toString();
        initLogger(context, config);
    }

    /**
     * Creates the logger once and (re)sets its config; the session stays the same on later calls.
     */
    public static synchronized void initLogger(Context context, TIWLoggerConfig config) {
        // The check and the creation run under the class lock, so concurrent first calls create
        // only one TIWLogger.
        if (logger == null) {
            logger = new TIWLogger(context);
        }
        logger.setConfig(config);
    }

    /**
     * The message goes into the method slot, so it shows up as funcName and actionName.
     */
    public static void d(String tag, String msg) {
        log(1, tag, msg, "", "", 0, "", null);
    }

    public static void d(String tag, String method, String param) {
        log(1, tag, method, param, "", 0, "", null);
    }

    public static void i(String tag, String msg) {
        log(2, tag, msg, "", "", 0, "", null);
    }

    public static void i(String tag, String method, String param) {
        log(2, tag, method, param, "", 0, "", null);
    }

    public static void i(String tag, String method, String param, String extra) {
        log(2, tag, method, param, extra, 0, "", null);
    }

    public static void i(String tag, String method, String param, int code, String msg) {
        log(2, tag, method, param, "", code, msg, null);
    }

    public static void w(String tag, String method, String param) {
        log(3, tag, method, param, "", 0, "", null);
    }

    public static void w(String tag, String method, String param, int code, String msg) {
        log(3, tag, method, param, "", code, msg, null);
    }

    public static void e(String tag, String method, String param, int code, String msg) {
        log(4, tag, method, param, "", code, msg, null);
    }

    public static void e(String tag, String method, String param, int code, String msg, Throwable t) {
        log(4, tag, method, param, "", code, msg, t);
    }

    private static void log(int level, String tag, String method, String param, String extra, int code,
                            String msg, Throwable t) {
        TIWLogParam logParam = new TIWLogParam();
        logParam.level = level;
        logParam.module = tag == null ? "" : tag;
        logParam.funcName = method == null ? "" : method;
        // The action name always repeats the method name, because no overload passes a separate
        // action.
        logParam.actionName = logParam.funcName;
        logParam.actionParam = param == null ? "" : param;
        logParam.actionExt = extra == null ? "" : extra;
        logParam.errorCode = code;
        logParam.errorDesc = msg == null ? "" : msg;
        logParam.errorStack = t == null ? "" : Log.getStackTraceString(t);

        // The volatile field is read once, so the null check and the call use the same instance.
        TIWLogger current = logger;
        if (current != null) {
            current.log(logParam);
        } else {
            // Levels 1, 2 and 3 map to DEBUG, INFO and WARN, and anything else maps to ERROR. The
            // bracket part appears when the code is non-zero or msg is non-empty. For example,
            // code 0 with an empty msg prints only "method param extra", while code 5 with msg "x"
            // adds " [5] x".
            Log.println(level == 1 ? Log.DEBUG : level == 2 ? Log.INFO : level == 3 ? Log.WARN : Log.ERROR,
                    logParam.module, logParam.actionName + " " + logParam.actionParam + " " + logParam.actionExt
                            + (code != 0 || msg != null && !msg.isEmpty() ? " [" + code + "] " + logParam.errorDesc : "")
                            + (t == null ? "" : "\n" + logParam.errorStack));
        }
    }
}
