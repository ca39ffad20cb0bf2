package com.tencent.tcic.common.callback;

/**
 * 带下载进度回调接口
 *
 * @param <T>
 */
public interface ProgressCallback<T> {
    /**
     * 接口调用的成功回调。
     *
     * @param data 返回的对象。
     */
    void onSuccess(T data);

    /**
     * 更新进度的回调。
     *
     * @param prepared 已下载数据量。
     * @param total    总共数据量。
     */
    void onProgress(int prepared, int total);

    /**
     * 错误回调
     *
     * @param module  模块名称
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    void onError(String module, int errCode, String errMsg);
}
