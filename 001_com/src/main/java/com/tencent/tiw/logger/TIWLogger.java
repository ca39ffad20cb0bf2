package com.tencent.tiw.logger;

import android.content.Context;

public class TIWLogger {

    private TIWLoggerImpl loggerImpl;

    /**
     * 构造
     */
    public TIWLogger(Context context) {
        // All work is delegated to the implementation, which keeps only the application context.
        loggerImpl = new TIWLoggerImpl(context);
    }

    /**
     * 设置参数
     * @param config 一些基本参数
     */
    public void setConfig(TIWLoggerConfig config){
        // The implementation overwrites bundleId and appVersion in the passed object, so values
        // set by the caller for those two are lost.
        loggerImpl.setConfig(config);
    }

    /**
     * 打印日志
     * @param logParam 日志参数
     */
    public void log(TIWLogParam logParam) {
        // Same as logEnded with an empty trace id.
        loggerImpl.log(logParam);
    }

    /**
     * 调用该函数表示某个动作开始
     * @param traceId 当前动作的id
     */
    public void logStart(String traceId) {
        // Call before the matching logEnded with the same traceId so the action's timing can be
        // tied together.
        loggerImpl.logStart(traceId);
    }

    /**
     * 调用该函数标记某个动作结束，填入结束的最相关的一条日志，调用该函数后表示动作真正结束。
     * @param traceId 当前动作的id
     * @param logParam 当前动作的最相关的一条日志，例如：ILiveSDK在调用Init之后，设定一个traceid，然后可以选择Init里面的任意一条Log来调用logEnded
     */
    public void logEnded(String traceId, TIWLogParam logParam) {
        loggerImpl.logEnded(traceId, logParam);
    }

    /**
     * 获取当前版本号
     */
    public static String getVersion(){
        return TIWLoggerImpl.getVersion();
    }

    /**
     * 获取session id
     */
    public String getSessionId() {
        return loggerImpl.getSessionId();
    }

    /**
     * 获取global random
     */
    public String getGlobalRandom() {
        return loggerImpl.getGlobalRandom();
    }


    /**
     * 是否打印到console
     *
     * @param enableConsole 是否打印到console
     */
    public void enableConsole(boolean enableConsole) {
        loggerImpl.enableConsole(enableConsole);
    }
}
