package com.tencent.tiw.cache.log;

import com.tencent.tiw.cache.TIWCacheManagerImpl;

/**
 * 上报日志的管理类
 */
public class Log {

    /**
     * 调用该函数表示某个动作开始
     * @param traceId 流程id
     */
    public static void logStart(String traceId){
        // Passes null rather than a context, so this only reaches a working manager if it was
        // already created with a real context elsewhere.
        TIWCacheManagerImpl.getInstance(null).logStart(traceId);
    }
    /**
     * 调用该函数表示某个动作执行中，可以获得耗时等信息，该动作结束
     * @param traceId 流程id
     * @param module 模块名称
     * @param action 动作名称
     * @param actionParam 动作参数
     * @param actionExt  插入报文的自定义json字符串
     * @param errorCode 错误码
     * @param errorDesc 错误描述
     */
    public static void logEnded(String traceId, String module, String action, String actionParam, String actionExt, int errorCode, String errorDesc){
        // Forwards to the shared manager instance; nothing is buffered here, and an empty traceId
        // is passed on unchanged.
        TIWCacheManagerImpl.getInstance(null).logEnded(traceId, module, action, actionParam, actionExt, errorCode, errorDesc);
    }
}
