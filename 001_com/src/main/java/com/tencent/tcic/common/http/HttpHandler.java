/*
 * Acts as the process-wide entry point for HTTP work: one lazily created instance owns an
 * HttpThinClient and forwards GET and POST requests and file downloads to it. init(Context) must
 * run before the two-argument downloadFile, which reads the context to find the cache folder. That
 * method derives a cache file name from the URL and hands it to the three-argument overload, which
 * returns a non-empty file already on disk without any request.
 */
package com.tencent.tcic.common.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tcic.common.callback.Callback;
import com.tencent.tcic.common.callback.ProgressCallback;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.util.FileUtils;

import java.io.File;

/**
 * http请求类
 *
 */
public class HttpHandler {

    /**
     * 日志标签
     */
    public static final String TAG = "HttpHandler";
    /**
     * Lock object for the double-checked creation in getInstance.
     */
    public static final byte[] SYNC = new byte[1];

    /**
     * volatile so a thread that sees a non-null INSTANCE also sees its fully built client.
     */
    public static volatile HttpHandler INSTANCE = null;

    /**
     * 客户端实例
     */
    public final HttpThinClient httpThinClient;

    /**
     * app上下文
     */
    public Context context;

    /**
     * 文件路径
     */
    public String defaultFileDir;

    /**
     * Always starts the client with a fresh default Config; init(Context) does not change it.
     */
    public HttpHandler() {
        httpThinClient = new HttpThinClient();
        httpThinClient.init(new Config());
    }


    public static HttpHandler getInstance() {
        if (null == INSTANCE) {
            synchronized (SYNC) {
                if (null == INSTANCE) {
                    INSTANCE = new HttpHandler();
                }
            }
        }

        return INSTANCE;
    }

    public void downloadFile(String url, Callback callback) {
        if (null == callback || TextUtils.isEmpty(url)) {
            Log.w(TAG, "downloadFile: invalid params");
            return;
        }
        // Precondition: init(Context) must have run, because this branch reads context.
        if (TextUtils.isEmpty(defaultFileDir)) {
            defaultFileDir = context.getCacheDir().getPath() + "/tisaas/";
            FileUtils.createOrExistsDir(defaultFileDir);
        }

        // The suffix is taken from the last dot of the file name, without query or fragment; a
        // name with no dot gets ".png".
        String name = url.replaceAll("[?#].*", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        if (TextUtils.isEmpty(suffix)) {
            suffix = ".png";
        }

        // Example: a URL ending in /a/img.jpg?x=1 strips to img.jpg, giving suffix .jpg and the
        // file <cacheDir>/tisaas/<url.hashCode()>.jpg. The same URL always maps to the same file,
        // so a repeat is served from cache.
        String fileName = defaultFileDir + url.hashCode() + suffix;
        downloadFile(url, fileName, callback);
    }

    /**
     * Sets the folder path without creating it; the two-argument downloadFile only creates the
     * folder when the path is empty.
     */
    public void init(Context context) {
        this.context = context;
        defaultFileDir = context.getCacheDir().getPath() + "/tisaas/";
    }

    public void sendGetRequest(HttpRequest httpRequest, Callback<String> callback) {
        httpThinClient.asyncGet(httpRequest, callback);
    }

    public void sendPostRequest(HttpRequest httpRequest, Callback<String> callback) {
        httpThinClient.asyncPost(httpRequest, callback);
    }

    /**
     * 下载文件
     *
     * @param fileUrl  文件地址。
     * @param filePath 文件存放路径。
     * @param callback 回调。
     */
    public void downloadFile(String fileUrl, String filePath, Callback<String> callback) {
        File file = new File(filePath);
        // 判断文件是否存在，存在就直接返回文件
        if (file.exists() && FileUtils.getFileLength(file) > 0) {
            Logger.i(TAG, "downloadFile", "found in cache, use cache file instead.");
            callback.onSuccess(filePath);
            return;
        }
        // A zero-length leftover is replaced by a fresh file before the client writes into it. The
        // client checks the cache again on its worker thread.
        FileUtils.createFileByDeleteOldFile(filePath);
        httpThinClient.downloadFile(fileUrl, filePath, callback);
    }

    /**
     * 下载文件
     *
     * @param fileUrl       文件地址。
     * @param filePath      文件存放路径。
     * @param pCallback     回调。
     * @param forceDownload 如果True,那么每次都会删除旧的文件，然后重新下载。
     */
    public void downloadFile(String fileUrl, String filePath, ProgressCallback<String> pCallback, boolean forceDownload) {
        File file = new File(filePath);
        // Without forceDownload an existing file is still overwritten, since the client opens a
        // FileOutputStream on it. The flag only removes the file first.
        if (forceDownload && file.exists()) {
            file.delete();
        }
        httpThinClient.downloadFile(fileUrl, filePath, pCallback);
    }
}
