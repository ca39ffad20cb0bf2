package com.tencent.tcic.common.callback;

/**
 * 回调函数接口
 *
 * @param <T>
 */
public interface Callback<T> {
    /**
     * 接口调用的成功回调
     *
     * @param data 返回的对象
     */
    void onSuccess(T data);

    /**
     * 接口调用的失败回调
     *
     * @param module   模块名称
     * @param code     错误码
     * @param message  错误信息
     */
    void onError(String module, int code, String message);
}
