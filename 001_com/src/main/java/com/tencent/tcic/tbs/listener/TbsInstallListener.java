package com.tencent.tcic.tbs.listener;

/**
 * Steps of the web kernel download and install, told on the main thread.
 */
public interface TbsInstallListener {
    /**
     * The kernel is installed.
     */
    void onInstallFinish();

    /**
     * Bytes downloaded so far out of max (max is 0 when the server gives no length); current equal
     * to max once the install starts.
     */
    void onProgress(int current, int max);

    /**
     * The kernel file is downloaded and its md5 matches.
     */
    void onDownloadFinish();

    /**
     * The download or the install failed; type is TCICConstants.X5CORE_STATUS_DOWNLOAD_ERROR or
     * X5CORE_STATUS_INSTALL_ERROR.
     */
    void onError(int type, String message);
}
