/*
 * Fixed strings used as the business and module names and as action names, which setConfig and
 * copyAssetToDevice also pass as trace ids.
 */
package com.tencent.tiw.cache;

public class TIWLoggerAction {

    static public String Business = "tiw_cache";

    static public String Module = "native";

    static public String InitX5 = "initX5";

    static public String SetConfig = "setConfig";

    static public String CopyAsset = "copyAsset";

    static public String ProxyNet = "net";

    static public String ProxyLocal = "proxy";

}
