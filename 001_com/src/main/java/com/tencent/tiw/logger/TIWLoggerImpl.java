/*
 * Wraps the internal Logger: configuration and start and end events go to it, and the text it
 * returns for each ended entry is echoed to the Android log at a priority taken from the entry's
 * level while console output is on. Construction also hands the application context to Util and
 * stores the version in a private preferences file.
 */
package com.tencent.tiw.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.tiw.logger.logger.Logger;
import com.tencent.tiw.cache.util.Util;

public class TIWLoggerImpl {
    private Context context;
    private Logger logger;
    private boolean isConsoleEnable;

    /**
     * 构造
     */
    public TIWLoggerImpl(Context ctx) {
        logger = new Logger();
        // Util.init shares this context; getNetType fails without it.
        context = ctx.getApplicationContext();
        isConsoleEnable = true;
        Util.init(context);
        configBugly();
    }

    /**
     * 设置参数
     * @param config 一些基本参数
     */
    public void setConfig(TIWLoggerConfig config){
        // The caller's config is changed: bundleId and appVersion are overwritten with the package
        // name and its versionName, or with an empty version if the lookup fails.
        config.bundleId =  context.getPackageName();
        try {
            config.appVersion = context.getPackageManager().getPackageInfo(config.bundleId,0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            config.appVersion = "";
        }
        logger.setConfig(config);
    }

    /**
     * 打印日志
     * @param logParam 日志参数
     */
    public void log(TIWLogParam logParam) {
        // Plain entries use an empty traceId and are echoed the same way.
        logEnded("", logParam);
    }

    /**
     * 调用该函数表示某个动作开始
     * @param traceId 当前动作的id
     */
    public void logStart(String traceId) {
        logger.logStart(traceId);
    }

    /**
     * 调用该函数标记某个动作结束，填入结束的最相关的一条日志，调用该函数后表示动作真正结束。
     * @param traceId 当前动作的id
     * @param logParam 当前动作的最相关的一条日志，例如：ILiveSDK在调用Init之后，设定一个traceid，然后可以选择Init里面的任意一条Log来调用logEnded
     */
    public void logEnded(String traceId, TIWLogParam logParam) {
        String log = logger.logEnded(traceId, logParam);
        if(isConsoleEnable){
            // Levels 1 to 4 map to debug, info, warning and error, and 5 also maps to error; other
            // levels reach Logger but are not echoed.
            switch (logParam.level) {
                case 1:
                    Log.d(logParam.module, log);
                    break;
                case 2:
                    Log.i(logParam.module, log);
                    break;
                case 3:
                    Log.w(logParam.module, log);
                    break;
                case 4:
                    Log.e(logParam.module, log);
                    break;
                case 5:
                    Log.e(logParam.module, log);
                    break;
            }
        }
    }

    /**
     * 获取当前版本号
     */
    public static String getVersion(){
        return "1.0.1.49";
    }

    /**
     * 获取session id
     */
    public String getSessionId() {
        return logger.getSessionId();
    }

    /**
     * 获取global random
     */
    public String getGlobalRandom() {
        return logger.getGlobalRandom();
    }

    /**
     * 是否打印到console
     * @param enableConsole 是否打印到console
     */
    public void enableConsole(boolean enableConsole) {
        this.isConsoleEnable = enableConsole;
    }

    private void configBugly() {
        SharedPreferences settings = this.context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        // This is the same string getVersion returns; apply writes it to disk asynchronously.
        settings.edit().putString("YOUR_BUGLY_APP_ID", "1.0.1.49").apply();
    }
}
