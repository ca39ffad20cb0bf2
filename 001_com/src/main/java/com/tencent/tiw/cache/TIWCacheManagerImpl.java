/*
 * Joins a CacheManager, which does the caching, with a TIWLogger, which records each action.
 * setConfig copies the asset files into the app's files directory, passes the config to the cache
 * and then configures the logger with the cache's log directory. It records the action as a
 * logStart/logEnded pair whose trace id is the action name. The other methods forward to the cache
 * or the logger, and logEnded turns the error code and action name into a log level.
 */
package com.tencent.tiw.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tiw.cache.cache.CacheManager;
import com.tencent.tiw.cache.util.Util;
import com.tencent.tiw.logger.TIWLogParam;
import com.tencent.tiw.logger.TIWLogger;
import com.tencent.tiw.logger.TIWLoggerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TIWCacheManagerImpl {

    private static volatile TIWCacheManagerImpl instance = null;

    public static TIWCacheManagerImpl getInstance(Context context) {

        if (instance == null) {
            synchronized (TIWCacheManagerImpl.class) {
                if (instance == null) {
                    instance = new TIWCacheManagerImpl(context);
                }
            }
        }

        return instance;
    }

    private Context context = null;
    private TIWLogger logger = null;

    private CacheManager cache = null;

    /**
     * The logger gets the context as passed; the application context is stored afterwards and used
     * for Util, the preferences write and asset copies.
     */
    @SuppressLint("WrongConstant")
    public TIWCacheManagerImpl(Context context) {
        this.logger = new TIWLogger(context);

        this.cache = new CacheManager();

        this.context = context.getApplicationContext();

        Util.init(this.context);

        configBugly();
    }

    public void setConfig(TIWCacheConfig config) {

        this.logStart(TIWLoggerAction.SetConfig);

        // Both paths must be non-empty. Each is copied into the files directory and replaced in
        // the caller's config object by its device path, so "dir/config.json" becomes filesDir +
        // "/config.json".
        if (config.configPath.length() != 0 && config.resourcePath.length() != 0) // asset目录文件
        {
            final String path = this.context.getFilesDir().toString();
            config.configPath = this.copyAssetToDevice(config.configPath, path);
            config.resourcePath = this.copyAssetToDevice(config.resourcePath, path);
        }

        this.cache.setConfig(config);

        // Built after cache.setConfig because its file directory comes from the cache's log
        // directory.
        TIWLoggerConfig loggerConfig = new TIWLoggerConfig();
        loggerConfig.nativeSdkVersion = getVersion();
        loggerConfig.fileDir = this.cache.getLogDir();
        loggerConfig.sdkAppId = config.sdkAppId;
        loggerConfig.enterId = config.schoolId;
        loggerConfig.userId = config.userId;
        loggerConfig.business = TIWLoggerAction.Business;

        this.logger.setConfig(loggerConfig);

        this.logEnded(TIWLoggerAction.SetConfig, TIWLoggerAction.Module, TIWLoggerAction.SetConfig, config.description(),
                "", 0, "");
    }

    public void refreshServerConfig() {
        this.cache.refreshServerConfig();
    }

    public String getResourcePath(String url) {
        return this.cache.getResourcePath(url);
    }

    public static void destroyInstance() {
        instance = null;
    }

    public void enableCache(boolean enable) {
        this.cache.enableCache(enable);
    }

    public void logStart(String traceId) {
        this.logger.logStart(traceId);
    }

    public void logEnded(String traceId, String module, String actionName, String actionParam, String actionExt, int code, String desc) {
        TIWLogParam param = new TIWLogParam();
        param.module = module;
        param.actionName = actionName;
        param.actionParam = actionParam;
        param.actionExt = actionExt;
        param.errorCode = code;
        param.errorDesc = desc;

        // A non-zero code gives level 4; otherwise "net" or "GetResourcePath" give 1 and all other
        // actions give 2. A failed asset copy with code -1 therefore logs at level 4.
        if (param.errorCode != 0) {
            param.level = 4;
        } else if (actionName.equals(TIWLoggerAction.ProxyNet) || actionName.equals("GetResourcePath")) {
            param.level = 1;
        } else {
            param.level = 2;
        }

        this.logger.logEnded(traceId, param);
    }

    public void enableConsole(boolean enable) {
        this.logger.enableConsole(enable);
    }

    public static String getVersion() {
        return "1.0.0.46";
    }

    /**
     * Only the last path segment is used, both as the asset name and as the file name in the
     * target directory. Any existing file there is deleted first. The device path is returned even
     * when the copy fails, in which case the log entry carries code -1 and the exception message.
     */
    private String copyAssetToDevice(String name, String path) {

        this.logStart(TIWLoggerAction.CopyAsset);

        int errorCode = 0;
        String errorDesc = "";

        boolean waitCopy = true;
        String devicePath = "";

        try {
            String assetName = name.substring(name.lastIndexOf(File.separator) + 1);
            devicePath = path + File.separator + assetName;
            File file = new File(devicePath);

            if (file.exists()) {
                file.delete();
            }

            // After this line "exist" is logged as false, so "exist=true" appears only when an
            // exception is thrown before copying begins.
            waitCopy = false;
            // Both streams are closed, also when the copy fails midway.
            try (InputStream is = this.context.getAssets().open(assetName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                // Copies in 1024-byte chunks, writing only the bytes each read returned.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {  // 循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);  // 将读取的输入流写入到输出流
                }
                fos.flush();  // 刷新缓冲区
            }
        } catch (Exception e) {
            errorCode = -1;
            errorDesc = e.getMessage();
        } finally {
            String actionParam = String.format("exist=%s, asset=%s, path=%s", waitCopy ? "true" : "false", name, devicePath);
            this.logEnded(TIWLoggerAction.CopyAsset, TIWLoggerAction.Module, TIWLoggerAction.CopyAsset, actionParam, "", errorCode, errorDesc);
        }

        return devicePath;
    }

    /**
     * Stores the cache SDK version under a fixed key in the private "BuglySdkInfos" preferences
     * file; apply writes it in the background.
     */
    private void configBugly() {
        SharedPreferences buglySetting = this.context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = buglySetting.edit();
        editor.putString("901bde028b", TIWCacheManagerImpl.getVersion());
        editor.apply();
    }
}
