package com.tencent.tcic.common;

/**
 * 模块类
 *
 */
public class Module {
    /**
     * 模块名称
     */
    public static final String MODULE_HTTP = "http";
}
