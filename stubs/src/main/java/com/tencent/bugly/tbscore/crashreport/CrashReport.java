// Stand-in for the crash reporting library; see README.md.
package com.tencent.bugly.tbscore.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash reporting library: keeps what it is set up with (strategy, extra data per
 * app id) and, for each exception posted, asks the strategy's callback for the extra message and
 * data the way a crash is handled, then keeps and logs the resulting report. Nothing is uploaded.
 */
public class CrashReport {
    public static final String TAG = "CrashReport";
    /**
     * Crash type given to the callback for an exception the app caught and posted.
     */
    public static final int CRASHTYPE_JAVA_CATCH = 1;

    public static Context appContext;
    public static String appId;
    public static boolean debug;
    public static UserStrategy strategy;
    /** Extra data by app id. */
    public static final Map<String, String> sdkExtraData = new HashMap<>();
    /** Reports made so far, oldest first. */
    public static final List<Report> reports = new ArrayList<>();

    public static synchronized void setSdkExtraData(Context context, String appId, String data) {
        sdkExtraData.put(appId, data);
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean debug,
                                                    UserStrategy strategy) {
        appContext = context;
        CrashReport.appId = appId;
        CrashReport.debug = debug;
        CrashReport.strategy = strategy;
        Log.i(TAG, "initCrashReport appId = " + appId);
    }

    /**
     * Before initCrashReport the exception is only logged.
     */
    public static synchronized void postCatchedException(Throwable throwable) {
        if (strategy == null) {
            Log.w(TAG, "postCatchedException before initCrashReport", throwable);
            return;
        }
        Report report = new Report();
        report.crashType = CRASHTYPE_JAVA_CATCH;
        report.errorType = throwable.getClass().getName();
        report.errorMessage = String.valueOf(throwable.getMessage());
        report.errorStack = Log.getStackTraceString(throwable);
        report.sdkExtraData = sdkExtraData.get(appId);
        CrashHandleCallback callback = strategy.crashHandleCallback;
        if (callback != null) {
            report.extraMessage = callback.onCrashHandleStart(report.crashType, report.errorType,
                    report.errorMessage, report.errorStack);
            report.extraData = callback.onCrashHandleStart2GetExtraDatas(report.crashType, report.errorType,
                    report.errorMessage, report.errorStack);
        }
        reports.add(report);
        Log.i(TAG, "report: " + report);
    }

    /**
     * One handled exception with what the callback added.
     */
    public static class Report {
        public int crashType;
        public String errorType;
        public String errorMessage;
        public String errorStack;
        public String sdkExtraData;
        public Map<String, String> extraMessage;
        public byte[] extraData;

        @Override
        public String toString() {
            return "Report{type=" + crashType + ", error=" + errorType + ": " + errorMessage
                    + ", sdkExtraData=" + sdkExtraData + ", extraMessage=" + extraMessage
                    + ", extraData=" + (extraData == null ? 0 : extraData.length) + " bytes}";
        }
    }

    /**
     * How reports are made; the library reads these when handling a crash.
     */
    public static class UserStrategy {
        public final Context context;
        public String libBuglySOFilePath;
        public boolean buglyLogUpload = true;
        public boolean enableUserInfo = true;
        public boolean recordUserInfoOnceADay;
        public CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setLibBuglySOFilePath(String path) {
            libBuglySOFilePath = path;
        }

        public void setBuglyLogUpload(boolean upload) {
            buglyLogUpload = upload;
        }

        public void setEnableUserInfo(boolean enable) {
            enableUserInfo = enable;
        }

        public void setRecordUserInfoOnceADay(boolean onceADay) {
            recordUserInfoOnceADay = onceADay;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }
    }

    /**
     * Asked while a crash is handled for extra key-value message and extra bytes for the report;
     * null adds nothing.
     */
    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                   String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                    String errorMessage, String errorStack) {
            return null;
        }
    }
}
