package com.tencent.tcic.common.callback;

import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;

/**
 * 回调句柄类
 */
public class CallbackHandler {
    public static final String TAG = "CallbackHandler";

    /**
     * 调用失败时回调。
     *
     * @param callback  回调对象
     * @param module    模块名称
     * @param errCode   错误码
     * @param errMsg    错误信息
     */
    public static void notifyError(Callback callback, String module, int errCode, String errMsg) {
        // Logs every failure before delivery, so an error is recorded even when the callback is
        // null.
        Logger.e(TAG, "notifyError", String.format("%s, %d, %s", module, errCode, errMsg), errCode, errMsg);
        // Null callbacks are allowed; the error is then only logged.
        if (callback != null) {
            callback.onError(module, errCode, errMsg);
        }
    }

    /**
     * 调用失败时在主线程回调。
     *
     * @param callback  回调对象
     * @param module    模块名称
     * @param errCode   错误码
     * @param errMsg    错误信息
     */
    public static void notifyMainError(Callback callback, String module, int errCode, String errMsg) {
        if (callback != null) {
            // Logging and delivery both happen on the main thread, and only when a callback
            // exists, so a null callback here produces no log line.
            TCICManager.getInstance().runOnMainThread(() -> notifyError(callback, module, errCode, errMsg));

        }

    }

    /**
     * 调用成功时在主线程回调。
     * @param callback  回调对象
     * @param data      参数
     */
    public static void notifyMainSuccess(Callback callback, Object data) {
        if (callback != null) {
            // The callback runs later on the main thread, not before this method returns.
            TCICManager.getInstance().runOnMainThread(() -> notifySuccess(callback, data));

        }
    }

    /**
     * 调用成功时回调。
     *
     * @param callback 回调对象
     * @param data     参数
     */
    public static void notifySuccess(Callback callback, Object data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * 更新下载进度时在主线程回调。
     *
     * @param pCallback 回调对象
     * @param progress  下载进度
     */
    public static void notifyMainProgress(ProgressCallback pCallback, int progress) {
        if (pCallback != null) {
            // It carries only one progress value, a percentage, while onProgress takes prepared
            // and total sizes.
            TCICManager.getInstance().runOnMainThread(() -> notifyProgress(pCallback, progress, 100));

        }
    }

    /**
     * 更新下载进度时回调。
     *
     * @param pCallback     回调对象
     * @param prepareSize   下载进度
     * @param totalSize     文件大小
     */
    public static void notifyProgress(ProgressCallback pCallback, int prepareSize, int totalSize) {
        if (pCallback != null) {
            // totalSize may be 0 when the server gives no length, so a receiver must not divide by
            // it blindly.
            pCallback.onProgress(prepareSize, totalSize);
        }
    }

    /**
     * 调用成功时在主线程回调。
     *
     * @param pCallback 回调对象
     * @param data      参数
     */
    public static void notifyMainSuccess(ProgressCallback pCallback, Object data) {
        if (pCallback != null) {
            TCICManager.getInstance().runOnMainThread(() -> notifySuccess(pCallback, data));

        }
    }

    /**
     * 调用成功时回调。
     *
     * @param pCallback 回调对象
     * @param data      参数
     */
    public static void notifySuccess(ProgressCallback pCallback, Object data) {
        if (pCallback != null) {
            pCallback.onSuccess(data);
        }
    }

    /**
     * 调用失败时在主线程回调。
     *
     * @param pCallback 回调对象
     * @param module    模块名称
     * @param errCode   错误码
     * @param errMsg    错误信息
     */
    public static void notifyMainError(ProgressCallback pCallback, String module, int errCode, String errMsg) {
        if (pCallback != null) {
            // Unlike the Callback overload, the ProgressCallback path does not log the error.
            TCICManager.getInstance().runOnMainThread(() -> notifyError(pCallback, module, errCode, errMsg));
        }
    }

    /**
     * 调用失败时回调。
     *
     * @param pCallback 回调对象
     * @param module    模块名称
     * @param errCode   错误码
     * @param errMsg    错误信息
     */
    public static void notifyError(ProgressCallback pCallback, String module, int errCode, String errMsg) {
        if (pCallback != null) {
            pCallback.onError(module, errCode, errMsg);
        }
    }
}
