/*
 * Keeps a cache of class-page web views that are already loading, keyed by environment and
 * version, so that getWebView can hand out a view whose page has started. preloadWebview
 * configures the TIW resource cache for the version's base URL and turns interception on. It then
 * builds and stores a view through initWebView if that key has none. getWebView takes its view out
 * of the map, or builds a fresh one, and three seconds later calls preloadClass so a replacement
 * for CORE_VERSION starts loading. A load error in a stored view drops it and retries the preload
 * after two seconds.
 */
package com.tencent.tcic.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.tcic.TCICConstants;
import com.tencent.tcic.TCICInitProvider;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tiw.cache.TIWCacheConfig;
import com.tencent.tiw.cache.TIWCacheManager;

import java.util.HashMap;

public class TCICWebViewManager {
    public static final String TAG = "TCICWebViewManager";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    public static TCICWebViewManager _instance;
    /**
     * Holds views that are preloaded but not yet handed out; an entry leaves the map when
     * getWebView hands it out or when its page load reports an error.
     */
    public HashMap<String, TCICWebView> webviewMap = new HashMap<>();

    public static TCICWebViewManager getInstance() {
        if (_instance == null) {
            _instance = new TCICWebViewManager();
        }
        return _instance;
    }

    /**
     * For example, env "test" and version "1.2.3" give "test-1.2.3"; a null env becomes
     * "null-1.2.3" through string concatenation.
     */
    private String getWebViewKey(String env, String version) {
        return env + '-' + version;
    }

    private TCICWebView initWebView(final Context context, final String env, final String version) {
        final String webViewKey = getWebViewKey(env, version);
        Logger.i(TAG, "initWebView", "env: " + env + ", version: " + version + '/' + webViewKey);
        // The view is built on the application context, so a preloaded view does not hold the
        // caller's context; the wrapper's base context can later be replaced with setBaseContext.
        MutableContextWrapper contextWrapper = new MutableContextWrapper(context.getApplicationContext());
        TCICWebView tcicWebView = new TCICWebView(contextWrapper);
        String url;
        if (TextUtils.isEmpty(env) || env.equalsIgnoreCase("prod") || env.equalsIgnoreCase("release")) {
            url = "https://" + TCICConstants.RELEASE_DOMAIN + version + "/class.html?delay=true&platform=android&device=" +
                    TCICInitProvider.deviceType;
        } else {
            url = ("https://" + env + '-' + TCICConstants.RELEASE_DOMAIN) + version + "/class.html?env=" + env +
                    "&delay=true&platform=android&device=" + TCICInitProvider.deviceType;
        }
        tcicWebView.loadUrl(url);
        // Every callback only logs with the key in brackets, except onReceivedError, which also
        // drops the view and schedules a retry.
        tcicWebView.setOnWebViewEventListener(new OnWebViewEventListener() {
            @Override
            public void onWebViewPageFinished() {
                Logger.i(TAG, "onWebViewPageFinished", '[' + webViewKey + "] " + "onWebViewPageFinished");
            }

            @Override
            public void onPageStarted() {
                Logger.i(TAG, "onPageStarted", '[' + webViewKey + "]");
            }

            @Override
            public void onPageFinished() {
                Logger.i(TAG, "onPageFinished", '[' + webViewKey + "]");
            }

            @Override
            public void onCustomMessageReceived(String message) {
                Logger.i(TAG, "onCustomMessageReceived", '[' + webViewKey + "]" + ": " + message);
            }

            @Override
            public void onReceivedError(int errorCode, String description, long timestamp) {
                // The cache entry is removed and its view destroyed, so the retry below can
                // create a new view under the same key.
                Logger.i(TAG, "onReceivedError", '[' + webViewKey + "] " + "onReceivedError: " + errorCode + "|" + description);
                //预加载失败
                webviewMap.remove(webViewKey);
                tcicWebView.destroy();
                //延时2秒重新预加载
                new Handler().postDelayed(new Runnable() {

                    // The Handler was created on the looper of the thread that ran
                    // onReceivedError. After 2000 ms the retry is pushed onto the UI thread, which
                    // requires the context passed in to be an Activity because of the cast.
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                preloadWebview(context, env, version);
                            }
                        });
                    }
                }, 2000);
            }

            @Override
            public void close() {
                Logger.i(TAG, "close", '[' + webViewKey + "]");
            }

            @Override
            public void closeSplashView() {
                Logger.i(TAG, "closeSplashView", '[' + webViewKey + "]");
            }
        });
        return tcicWebView;
    }

    /**
     * The cache config is sent again on every call, even when a view for this key already exists.
     */
    final void preloadWebview(Context context, String env, String version) {
        String baseUrl;
        // As in initWebView, an empty env, "prod" or "release" all use the release domain.
        if (TextUtils.isEmpty(env) || env.equalsIgnoreCase("prod") || env.equalsIgnoreCase("release")) {
            baseUrl = TCICConstants.RELEASE_URL + version;
        } else {
            baseUrl = ("https://" + env + '-' + TCICConstants.RELEASE_DOMAIN) + version;
        }

        //给WebView提供缓存配置信息
        TIWCacheConfig config = new TIWCacheConfig();
        // The user id comes from the class config held by TCICManager, so that config must be set
        // before any preload.
        config.userId = TCICManager.getInstance().getConfig().getClassConfig().getUserId();
        config.resourceDir = context.getFilesDir().toString();
        // For example, a base URL of B gives the config URL B + "/cache/tiwcache.json".
        config.configUrl = baseUrl + "/cache/tiwcache.json";
        config.configPath = TCICConstants.CACHE_CONFIG_PATH;
        config.resourcePath = TCICConstants.CACHE_RESOURCE_PATH;
        // TIWCacheManager keeps the context from its first getInstance call; setConfig may rewrite
        // configPath and resourcePath into device file paths.
        TIWCacheManager.getInstance(context).setConfig(config);
        //开启拦截
        TIWCacheManager.getInstance(context).enableCache(true);

        String webViewKey = getWebViewKey(env, version);
        // For a duplicate key the existing view is kept and only a log line is written.
        if (webviewMap.get(webViewKey) == null) {
            webviewMap.put(webViewKey, initWebView(context, env, version));
        } else {
            Logger.i(TAG, "preloadWebview", "exist: " + webViewKey);
        }
    }

    /**
     * Returns a stored view if one exists and removes it from the map, so the same view is never
     * handed out twice. On a miss the new view is returned without being stored.
     */
    public TCICWebView getWebView(final Context context, final String env, final String version) {
        String webViewKey = getWebViewKey(env, version);
        TCICWebView tcicWebView;

        if (webviewMap.get(webViewKey) == null) {
            tcicWebView = initWebView(context, env, version);
        } else {
            tcicWebView = webviewMap.get(webViewKey);
            webviewMap.remove(webViewKey);
        }

        //延时3秒启动预加载
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The warm-up always uses CORE_VERSION for this env, whatever version was just
                // requested.
                preloadClass(context, env);
            }
        }, 3000);

        return tcicWebView;
    }

    /**
     * Preloads the CORE_VERSION page for env, reusing any view already stored under that key.
     */
    public void preloadClass(final Context context, final String env) {
        preloadWebview(context, env, TCICConstants.CORE_VERSION);
    }
}
