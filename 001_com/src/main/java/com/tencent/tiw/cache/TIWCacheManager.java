/*
 * Front end to TIWCacheManagerImpl: each instance method looks up the implementation singleton
 * with the stored context and forwards the call unchanged. destroyInstance clears both singletons,
 * so the next getInstance builds new ones.
 */
package com.tencent.tiw.cache;

import android.annotation.SuppressLint;
import android.content.Context;

public class TIWCacheManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile TIWCacheManager instance = null;

    /**
     * Double-checked locking builds one instance; the context passed to any later call is ignored.
     */
    public static TIWCacheManager getInstance(Context context) {

        if (instance == null) {
            synchronized (TIWCacheManager.class) {
                if (instance == null) {
                    instance = new TIWCacheManager(context);
                }
            }
        }

        return instance;
    }

    private Context context = null;

    /**
     * Creates the implementation singleton at once, so its constructor work happens on the first
     * getInstance call.
     */
    public TIWCacheManager(Context context) {
        this.context = context;
        TIWCacheManagerImpl.getInstance(context);
    }

    /**
     * Clears both singletons; references callers already hold keep working on the old objects.
     */
    public void destroyInstance() {
        instance = null;

        TIWCacheManagerImpl.destroyInstance();
    }

    public String getResourcePath(String url) {
        return TIWCacheManagerImpl.getInstance(this.context).getResourcePath(url);
    }

    public void enableCache(boolean enable) {
        TIWCacheManagerImpl.getInstance(this.context).enableCache(enable);
    }

    public void setConfig(TIWCacheConfig config) {
        TIWCacheManagerImpl.getInstance(this.context).setConfig(config);
    }

    public void refreshServerConfig() {
        TIWCacheManagerImpl.getInstance(this.context).refreshServerConfig();
    }

    public static String getVersion() {
        return TIWCacheManagerImpl.getVersion();
    }

    public void enableConsole(boolean enable) {
        TIWCacheManagerImpl.getInstance(this.context).enableConsole(enable);
    }

    public void logStart(String traceId) {
        TIWCacheManagerImpl.getInstance(this.context).logStart(traceId);
    }

    public void logEnded(String traceId, String module, String actionName, String actionParam, String actionExt, int code, String desc) {
        TIWCacheManagerImpl.getInstance(this.context).logEnded(traceId, module, actionName, actionParam, actionExt, code, desc);
    }
}
