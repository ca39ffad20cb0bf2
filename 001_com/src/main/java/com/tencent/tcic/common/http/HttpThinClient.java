/*
 * Runs HTTP GET, POST and file downloads through HttpURLConnection on an executor built by init,
 * and reports each result through the callback interfaces. init must be called before any request,
 * since every public method submits to mThreadPool. GET and POST deliver the decoded body on a
 * pool thread, or ERR_HTTP_ERROR with the status or exception text. Downloads stream the body into
 * filePath and report that path; their errors use TAG as module and -1 as code.
 */
package com.tencent.tcic.common.http;

import com.tencent.tcic.common.Error;
import com.tencent.tcic.common.Module;
import com.tencent.tcic.common.callback.Callback;
import com.tencent.tcic.common.callback.CallbackHandler;
import com.tencent.tcic.common.callback.ProgressCallback;
import com.tencent.tcic.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * http轻量级客户端，采用java.net.HttpURLConnection
 *
 */
public class HttpThinClient implements HttpEngine {

    public static final String TAG = "HttpThinClient";
    /**
     * Only status 200 counts as success; any other status, such as 201 or 204, goes to onError.
     */
    public static final int HTTP_OK = HttpURLConnection.HTTP_OK;

    /**
     * Null until init runs. One executor carries GET, POST and both download kinds, so with a
     * single thread a slow download delays every queued request.
     */
    public ExecutorService mThreadPool = null;
    public Config config;

    private void runGetRequest(HttpRequest request, Callback callback) {
        doGetRequest(request, callback);
    }
    private void runPostRequest(HttpRequest request, Callback callback) {
        doPostRequest(request, callback);
    }
    /**
     * Opens a connection, lets requestGet configure and run it, and turns any exception, such as a
     * malformed URL or a timeout, into ERR_HTTP_ERROR carrying the exception text. The connection
     * is disconnected in every case.
     */
    private void doGetRequest(HttpRequest httpRequest, Callback<String> callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(httpRequest.getUrl())).openConnection();
            conn.setRequestMethod("GET");
            requestGet(httpRequest, conn, callback);
        } catch (Exception e) {
            CallbackHandler.notifyError(callback, Module.MODULE_HTTP, Error.ERR_HTTP_ERROR, Error.ERR_MSG_HTTP_ERROR + ": " + e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    /**
     * Same shape as doGetRequest with method POST. An exception while reading the body after a 200
     * is caught here too, so the callback gets onError instead of onSuccess.
     */
    private void doPostRequest(HttpRequest httpRequest, Callback<String> callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(httpRequest.getUrl())).openConnection();
            conn.setRequestMethod("POST");
            requestPost(httpRequest, conn, callback);
        } catch (Exception e) {
            CallbackHandler.notifyError(callback, Module.MODULE_HTTP, Error.ERR_HTTP_ERROR, Error.ERR_MSG_HTTP_ERROR + ": " + e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads to end of stream in 1 KB chunks and closes both streams, returning the whole body as
     * one array. A 3000-byte body needs at least three reads, e.g. 1024, 1024 and 952 bytes.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * 发送POST请求
     *
     * @param httpRequest http请求
     * @param callback    回调接口
     * @throws Exception 请求异常
     */
    private void requestPost(HttpRequest httpRequest, HttpURLConnection conn, Callback<String> callback) throws Exception {
        // POSTs are labelled JSON unless httpRequest carries its own Content-Type header, because
        // custom headers are applied after this line and replace it.
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // Timeouts come from config, unlike the downloads, which use a fixed 3 seconds.
        conn.setConnectTimeout(this.config.getConnectTimeout());
        conn.setReadTimeout(this.config.getReadTimeout());
        if (null != httpRequest.getHeaders()) {
            for (String key : httpRequest.getHeaders().keySet()) {
                conn.setRequestProperty(key, httpRequest.getHeaders().get(key));
            }
        }
        // A null body writes nothing; getResponseCode below then sends the request and waits for
        // the reply.
        if (null != httpRequest.getData()) {
            conn.getOutputStream().write(httpRequest.getData());
        }
        int code = conn.getResponseCode();
        if (code != HTTP_OK) {
            CallbackHandler.notifyError(callback, Module.MODULE_HTTP, Error.ERR_HTTP_ERROR, "http error: " + code);
            return;
        }
        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
        // new String decodes the bytes with the platform default charset.
        CallbackHandler.notifySuccess(callback, new String(readStream(inputStream)));
    }

    /**
     * 发送GET请求
     *
     * @param httpRequest http请求
     * @param callback    回调接口
     * @throws Exception 请求异常
     */
    private void requestGet(HttpRequest httpRequest, HttpURLConnection conn, Callback<String> callback) throws Exception {
        // GET sets the same JSON Content-Type although it writes no body; custom headers can
        // replace it.
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setConnectTimeout(this.config.getConnectTimeout());
        conn.setReadTimeout(this.config.getReadTimeout());
        if (null != httpRequest.getHeaders()) {
            for (String key : httpRequest.getHeaders().keySet()) {
                conn.setRequestProperty(key, httpRequest.getHeaders().get(key));
            }
        }
        int code = conn.getResponseCode();
        if (code != HTTP_OK) {
            CallbackHandler.notifyError(callback, Module.MODULE_HTTP, Error.ERR_HTTP_ERROR, "http error: " + code);
            return;
        }
        BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
        CallbackHandler.notifySuccess(callback, new String(readStream(inputStream)));
    }


    @Override
    public void asyncGet(final HttpRequest httpRequest, final Callback<String> callback) {
        // Returns at once; the callback runs later on a pool thread, not on the caller's thread.
        mThreadPool.execute(() -> runGetRequest(httpRequest, callback));
    }

    @Override
    public void asyncPost(final HttpRequest httpRequest, final Callback<String> callback) {
        mThreadPool.execute(() -> runPostRequest(httpRequest, callback));
    }

    /**
     * Checks the cache on the pool thread: a non-empty file at filePath is reported straight away
     * on that thread, while a finished download is posted to the main thread through
     * notifyMainSuccess.
     */
    public void downloadFile(final String fileUrl, final String filePath, final Callback<String> callback) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (file.exists() && FileUtils.getFileLength(file) > 0) {
                    callback.onSuccess(filePath);
                    return;
                }
                FileUtils.createFileByDeleteOldFile(filePath);
                URL url = null;
                HttpURLConnection connection = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    url = new URL(fileUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // 设置超时间为3秒
                    connection.setConnectTimeout(3 * 1000);
                    connection.setReadTimeout(3 * 1000);
                    // No status check here: getInputStream throws for statuses of 400 and above,
                    // which lands in the IOException branch.
                    input = connection.getInputStream();
                    output = new FileOutputStream(filePath);
                    int bytesRead = -1;
                    byte[] buffToRead = new byte[1024];
                    while ((bytesRead = input.read(buffToRead)) != -1) {
                        output.write(buffToRead, 0, bytesRead);
                    }
                    output.flush();
                    // Success is posted before the streams close; the flush above has already
                    // pushed all bytes to the file.
                    CallbackHandler.notifyMainSuccess(callback, filePath);
                    output.close();
                    input.close();
                    connection.disconnect();
                } catch (IOException e) {
                    // A partly written file would pass the cache check of the next request.
                    file.delete();
                    // Errors from this method use TAG as module and -1 as code, not the Error
                    // constants, and arrive on the pool thread.
                    CallbackHandler.notifyError(callback, TAG, -1, e.toString());
                } finally {
                    // Runs on both paths, so the network stream and file handle are released even
                    // when the copy throws.
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

        });
    }

    /**
     * 初始化网络引擎
     *
     * @param config 配置类。
     */
    @Override
    public void init(Config config) {
        // A null config falls back to defaults. A thread count of 0 or 1 gives a single worker, so
        // requests then run strictly in submission order.
        if (null == config) {
            config = new Config();
        }
        this.config = config;
        if (this.config.getThreadNumbers() > 1) {
            mThreadPool = Executors.newFixedThreadPool(this.config.getThreadNumbers());
        } else {
            mThreadPool = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 下载文件
     *
     * @param fileUrl  文件地址。
     * @param filePath 文件存放路径。
     * @param callback 回调。
     */
    public void downloadFile(final String fileUrl, final String filePath,
                             final ProgressCallback<String> callback) {
        // Unlike the other overload, there is no cache check: the file at filePath is overwritten
        // on each call, and every callback runs on the pool thread.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection connection = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    url = new URL(fileUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // 设置超时间为3秒
                    connection.setConnectTimeout(3 * 1000);
                    connection.setReadTimeout(3 * 1000);
                    // 获取文件大小
                    int totalLength = connection.getContentLength();
                    // -1 means the response gave no length. It becomes 0, so onProgress then
                    // reports total 0 while prepared keeps counting up.
                    if (totalLength == -1) {
                        totalLength = 0;
                    }
                    input = connection.getInputStream();
                    output = new FileOutputStream(filePath);
                    int bytesRead = -1;
                    int prepareSize = 0;
                    byte[] buffToRead = new byte[4096];
                    while ((bytesRead = input.read(buffToRead)) != -1) {
                        prepareSize += bytesRead;
                        output.write(buffToRead, 0, bytesRead);
                        // Called once per chunk read. For example, a 10000-byte file read 4096
                        // bytes at a time reports 4096, 8192 and 10000 against a total of 10000,
                        // though reads may return fewer bytes.
                        CallbackHandler.notifyProgress(callback, prepareSize, totalLength);
                    }
                    output.flush();
                    CallbackHandler.notifySuccess(callback, filePath);
                    output.close();
                    input.close();
                    connection.disconnect();
                } catch (IOException e) {
                    // Goes through notifyError directly, so like the progress and success calls it
                    // runs on the pool thread.
                    CallbackHandler.notifyError(callback, TAG, -1, e.toString());
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

        });
    }
}
