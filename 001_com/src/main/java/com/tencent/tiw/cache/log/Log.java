package com.tencent.tiw.cache.log;

import com.tencent.tiw.cache.TIWCacheManagerImpl;

/**
 * 上报日志的管理类
 */
public class Log {

    /**
     * 调用该函数表示某个动作开始
     * @param traceid 流程id
     */
    public static void logStart(String traceid){
        // Passes null rather than a context, so this only reaches a working manager if it was
        // already created with a real context elsewhere.
        TIWCacheManagerImpl.getInstance(null).logStart(traceid);
    }
    /**
     * 调用该函数表示某个动作执行中，可以获得耗时等信息，该动作结束
     * @param traceid 流程id
     * @param module 模块名称
     * @param action 动作名称
     * @param act_ext  插入报文的自定义json字符串
     * @param err_code 错误码
     * @param err_msg 错误描述
     */
    public static void logEnded(String traceid, String module, String action, String act_ext, String act_param, int err_code, String err_msg){
        // Both lines forward to the same shared manager instance; nothing is buffered here, and an
        // empty traceid is passed on unchanged.
        TIWCacheManagerImpl.getInstance(null).logEnded(traceid, module, action, act_ext, act_param, err_code, err_msg);
    }
}
