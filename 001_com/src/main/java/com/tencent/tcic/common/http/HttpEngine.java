package com.tencent.tcic.common.http;

import com.tencent.tcic.common.callback.Callback;

/**
 * 网络请求接口类
 *
 */
public interface HttpEngine {

    /**
     * 异步请求Post接口
     *
     * @param httpRequest http请求
     * @param callback    回调接口
     */
    void asyncPost(HttpRequest httpRequest, Callback<String> callback);

    /**
     * 初始化网络引擎
     *
     * @param config 配置类
     */
    void init(Config config);

    /**
     * 异步请求Get接口
     *
     * @param httpRequest http请求
     * @param callback    回调接口
     */
    void asyncGet(HttpRequest httpRequest, Callback<String> callback);
}
