/*
 * Plain holder for cache settings, defaulting to zero and empty strings, that description formats
 * into one line for the setConfig log entry.
 */
package com.tencent.tiw.cache;

public class TIWCacheConfig {
    public int sdkAppId = 0;
    public int schoolId = 0;
    public String userId = "";
    public String resourceDir = "";
    public String configUrl = "";
    public String resourcePath = "";
    public String configPath = "";

    public String description() {
        return String.format("sdkAppId=%d, schoolId=%d, userId=%s, resourceDir=%s, configUrl=%s, resourcePath=%s, configPath=%s",
                sdkAppId, schoolId, userId, resourceDir, configUrl, resourcePath, configPath);
    }
}
