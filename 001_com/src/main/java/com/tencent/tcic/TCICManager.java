/*
 * Process-wide singleton that TCICInitProvider initializes at startup and the rest of the SDK uses
 * as its hub. init creates the logger, cache manager, a background worker thread, a main-thread
 * handler, the TRTC video manager, the X5 core manager and system state monitoring; the X5, video
 * and render methods dereference these fields, so init has to run first. It posts work to the main
 * or worker looper, forwards X5 core download and install calls to the TBS manager, keeps event
 * listeners through weak references, and turns render add and remove events into JavaScript calls
 * evaluated in the classroom container.
 */
package com.tencent.tcic;

import internal.tcic.sdk.TbsSdkManager;
import app.trtc.video.TRTCVideoManager;
import app.video.render.VideoRenderManager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.Config;
import com.tencent.tcic.core.model.params.ui.RegistRenderParams;
import com.tencent.tcic.system.SystemStateManager;
import com.tencent.tcic.tbs.listener.TbsInstallListener;
import com.tencent.tcic.widgets.TCICClassroomContainer;
import com.tencent.tiw.cache.TIWCacheManager;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TCICManager {

    public static final String TAG = "TCICManager";

    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    public static final TCICManager INSTANCE = new TCICManager();

    public Context context;
    /**
     * Backed by a single HandlerThread, so worker tasks run one at a time in posting order.
     */
    public Handler workerHandler;
    public Handler mainHandler;
    public TRTCVideoManager videoManager; //声音视频
    /**
     * Weak references let listeners be collected while registered; cleared entries stay in the
     * list and add and remove skip them.
     */
    public List<WeakReference<TCICEventListener>> eventListeners = new ArrayList<>();
    /**
     * Null until setClassroomContainer is called; render callbacks and sendCustomMessage log and
     * return while it is null.
     */
    public TCICClassroomContainer classroomContainer;
    public TbsSdkManager tbsSdkManage;//x5
    public final Config config = new Config();

    public static TCICManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Logger.initLogger(context);
        TIWCacheManager.getInstance(context);
        // Each call to init starts a new worker thread and replaces workerHandler.
        HandlerThread workerThread = new HandlerThread("TCICManagerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        videoManager = new TRTCVideoManager();
        videoManager.setContext(context);
        tbsSdkManage= new TbsSdkManager.Builder(context).build();
        // mainHandler is created above, so the TBS manager receives a non-null handler.
        tbsSdkManage.init(mainHandler);
        new SystemStateManager().startMonitoring(context);
        // Stored last; openBrower and checkNetWorkPermission read it.
        this.context = context;
    }


    public Config getConfig() {
        return config;
    }
    public void reset() {
        config.reset();
    }

    /**
     * Creates the main handler on demand so posting works even if init has not run.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Lazily starts the worker thread when init has not created one.
     */
    public void runOnWorkerThread(Runnable runnable) {
        if (workerHandler == null) {
            HandlerThread workerThread = new HandlerThread("TCICManagerThread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        workerHandler.post(runnable);
    }

    public void runOnWorkerThread(Runnable runnable, long delayMillis) {
        if (workerHandler == null) {
            HandlerThread workerThread = new HandlerThread("TCICManagerThread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        workerHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Only removes from the main handler; worker tasks are unaffected. On the main thread it
     * removes at once; elsewhere the removal is itself posted, so a copy of the runnable queued
     * ahead of it can still run.
     */
    public void removeCallbacks(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        if (mainHandler.getLooper() == Looper.myLooper()) {
            mainHandler.removeCallbacks(runnable);
        } else {
            mainHandler.post(() -> removeMainHandlerCallback(runnable));
        }
    }

    private void removeMainHandlerCallback(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public void postCallback() {
    }


    /**
     * Calls the page's registered add-render function by name with a JSON argument: for a name fn,
     * user "u1" and stream type 1 the script is fn({"userId":"u1","viewType":1}). A missing
     * container or unregistered callback logs code -1, and any exception while building or
     * evaluating the script logs -2.
     */
    private void postAddRenderCallback(String userId, int streamType) {
        //获取Render 渲染回调
        Log.i(TAG, "postAddRenderCallback userId: " + userId + ", streamType: " + streamType);
        if (classroomContainer == null) {
            Logger.e(TAG, "postAddRenderCallback", "userId = " + userId + ", streamType = " + streamType,
                    -1, "evaluateJs null");
            return;
        }
        RegistRenderParams renderCallback = TCICManager.getInstance().getConfig().getRenderCallback();
        if (renderCallback == null) {
            Logger.e(TAG, "postAddRenderCallback", "", -1, "RegistRenderParams not register");
            return;
        }
        try {
            String callbackName = renderCallback.getAddRender();
            JSONObject ret = new JSONObject();
            ret.put("userId", userId);
            ret.put("viewType", streamType);
            String callbackJs = callbackName + "(" + ret.toString() + ")";
            Logger.i(TAG, callbackName, "render checkpoint [3]:" + callbackJs);
            classroomContainer.evaluateJs(callbackJs);
        } catch (Exception e) {
            Logger.e(TAG, "postAddRenderCallback", renderCallback.toString(), -2,
                    "Exception happened when postAddRenderCallback", e);
        }
    }

    /**
     * Same flow as postAddRenderCallback, using the registered remove-render function name.
     */
    private void postRemoveRenderCallback(String userId, int streamType) {
        Log.i(TAG, "postRemoveRenderCallback userId: " + userId + ", streamType: " + streamType);
        if (classroomContainer == null) {
            Logger.e(TAG, "postRemoveRenderCallback", "userId = " + userId + ", streamType = " + streamType,
                    -1, "evaluateJs null");
            return;
        }
        RegistRenderParams renderCallback = TCICManager.getInstance().getConfig().getRenderCallback();
        if (renderCallback == null) {
            Logger.e(TAG, "postRemoveRenderCallback", "", -1, "RegistRenderParams not register");
            return;
        }
        try {
            String callbackName = renderCallback.getRemoveRender();
            JSONObject ret = new JSONObject();
            ret.put("userId", userId);
            ret.put("viewType", streamType);
            String callbackJs = callbackName + "(" + ret.toString() + ")";
            Logger.i(TAG, callbackName, callbackJs);
            classroomContainer.evaluateJs(callbackJs);
        } catch (Exception e) {
            Logger.e(TAG, "postRemoveRenderCallback", renderCallback.toString(), -2,
                    "Exception happened when postAddRenderCallback", e);
        }

    }
    //下载x5
    public void updateX5Core(String x5Url, String x5Md5Url, String filePath) {
        // The X5 methods all forward to tbsSdkManage, which init creates; called before init they
        // throw NullPointerException.
        tbsSdkManage.update(x5Url, x5Md5Url, filePath);
    }

    public void downloadX5Core() {
        tbsSdkManage.download();
    }

    public void x5Install() {
        tbsSdkManage.download();
    }

    public void setX5Url(String url) {
        tbsSdkManage.setUrl(url);
    }

    public void setX5Md5Url(String md5Url) {
        tbsSdkManage.setMd5Url(md5Url);
    }

    public void setX5FilePath(String filePath) {
        tbsSdkManage.setFilePath(filePath);
    }

    //x5core设置参数
    public void initX5Core(String x5Url, String x5Md5Url, String filePath) {
        tbsSdkManage.setUrl(x5Url);
        tbsSdkManage.setMd5Url(x5Md5Url);
        tbsSdkManage.setFilePath(filePath);
        tbsSdkManage.install();
    }
    //安装 x5core
    public void initX5Core() {
        tbsSdkManage.install();
    }

    //x5core 状态
    public int getX5CoreStatus() {
        return tbsSdkManage.getStatus();
    }

    public boolean isX5InstallSuccess() {
        return tbsSdkManage.isInstallSuccess();
    }

    public boolean isX5StaticMethod() {
        return tbsSdkManage.isStaticMethod();
    }
    //x5存在文件
    public boolean hasX5CoreFile() {
        return tbsSdkManage.hasFile();
    }
    //添加x5core监听
    public void addX5Listener(TbsInstallListener listener) {
        tbsSdkManage.addListener(listener);
    }
    //x5core监听移除
    public void removeX5Listener(TbsInstallListener listener) {
        tbsSdkManage.removeListener(listener);
    }

    /**
     * Skips registration when a live entry equals the listener, so equal listeners are added only
     * once.
     */
    public void addTCICEventListener(TCICEventListener eventListener) {
        Logger.i(TAG, "addTCICEventListener");
        for (WeakReference<TCICEventListener> clientListenerWeakReference : eventListeners) {
            TCICEventListener value = clientListenerWeakReference.get();
            if (value != null && value.equals(eventListener)) {
                return;
            }
        }
        //不存在 eventListener ，构建新的WeakReference<eventListener>
        eventListeners.add(new WeakReference<>(eventListener));
    }

    /**
     * Without a container the message is dropped after an error log.
     */
    public void sendCustomMessage(String message) {
        //这里给前端发送用户自定义消息
        if (null == classroomContainer) {
            Log.e(TAG, "sendCustomData: TCICClassroomContainer not available");
            return;
        }
        classroomContainer.sendCustomMessage(message);

    }

    public void onAddRenderCallback(String userId, int streamType) {
        postAddRenderCallback(userId, streamType);
    }

    public void onRemoveRenderCallback(String userId, int streamType) {
        postRemoveRenderCallback(userId, streamType);
    }


    /**
     * videoManager is null before init, so this and the video methods below throw
     * NullPointerException until then.
     */
    public VideoRenderManager getUiManager() {
        return videoManager.getRenderManager();
    }

    public TRTCVideoManager getVideoManager() {
        return videoManager;
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers alter registration.
     */
    public List<WeakReference<TCICEventListener>> getTCICEventListeners() {
        return eventListeners;
    }

    public void setVideoRenderContainer(ITCICVideoContainerInterface videoContainer) {
        videoManager.setVideoContainer(videoContainer);
    }

    public void releaseTRTCResource() {
        Log.i(TAG, "releaseTRTCResource enter");
        videoManager.exitRoom();
    }

    /**
     * Removes only the first live entry equal to the listener, then stops.
     */
    public void removeTCICEventListener(TCICEventListener eventListener) {
        Logger.i(TAG, "removeTCICEventListener");
        Iterator<WeakReference<TCICEventListener>> iterator = eventListeners.iterator();
        while (iterator.hasNext()) {
            TCICEventListener next = iterator.next().get();
            if (next != null && next.equals(eventListener)) {
                iterator.remove();
                return;
            }
        }
    }

    public void setBackground(boolean isBackground) {
        config.setBackground(isBackground);
    }

    public void setClassroomContainer(TCICClassroomContainer container) {
        this.classroomContainer = container;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity. The explicit
     * component targets the com.android.browser package; if that activity is absent, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    public void openBrower(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
        Logger.i(TAG, "openBrower=>" + url);
        context.startActivity(intent);
    }
    //检查网络权限
    public int checkNetWorkPermission() {
        // Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
        int result = ActivityCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        Logger.i(TAG, "checkNetWorkPermission=>" + "code: " + result);
        return result;
    }
    //测试ip
    public void getHostAddress(final String host, final Handler callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = new Date().getTime();
                try {
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    if (null != addresses && addresses.length > 0) {
                        String[] addrs = new String[addresses.length];
                        for (int i = 0; i < addresses.length; i++) {
                            addrs[i] = addresses[i].getHostAddress();
                            Logger.i(TAG, "getHostAddress=>" + addrs[i]);

                        }
                        // Elapsed time is narrowed to int to fit the message's arg1.
                        callback.sendMessage(callback.obtainMessage(0,(int) (new Date().getTime() - start), addresses.length, addrs[addrs.length - 1]));
                        return;
                    }

                } catch (UnknownHostException e) {
                }

                callback.sendMessage(callback.obtainMessage(-1, (int) (new Date().getTime() - start)));
            }
        }).start();

    }

    /**
     * Same lazy creation as the runOnMainThread methods, so callers never get null.
     */
    public Handler getMainHandler(){
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
