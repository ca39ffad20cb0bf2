package com.tencent.tcic.common.http;

/**
 * Settings of the HTTP engine: worker threads and timeouts in milliseconds.
 */
public class Config {
    public int threadNumbers = 3;
    /**
     * Both timeouts are 10 * 1000 ms, that is 10 s.
     */
    public int connectTimeout = 10 * 1000;
    public int readTimeout = 10 * 1000;

    public int getThreadNumbers() {
        return threadNumbers;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
