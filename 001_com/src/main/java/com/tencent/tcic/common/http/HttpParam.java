/*
 * Mutable holder for a request's command levels and its data string. The constructor leaves
 * thirdCmd null, and each setter returns this so calls can be chained, e.g. new HttpParam(a, b,
 * d).setThirdCmd(c).
 */
package com.tencent.tcic.common.http;

public class HttpParam {
    public String firstCmd;
    public String secondaryCmd;
    public String thirdCmd;
    public String data;

    /**
     * thirdCmd can only be set afterwards through setThirdCmd; the getters return whatever was
     * last stored, including null.
     */
    public HttpParam(String firstCmd, String secondaryCmd, String data) {
        this.firstCmd = firstCmd;
        this.secondaryCmd = secondaryCmd;
        this.data = data;
    }


    public String getData() {
        return data;
    }

    public String getFirstCmd() {
        return firstCmd;
    }

    public String getSecondaryCmd() {
        return secondaryCmd;
    }

    public String getThirdCmd() {
        return thirdCmd;
    }

    public HttpParam setData(String data) {
        this.data = data;
        return this;
    }

    public HttpParam setFirstCmd(String firstCmd) {
        this.firstCmd = firstCmd;
        return this;
    }

    public HttpParam setSecondaryCmd(String secondaryCmd) {
        this.secondaryCmd = secondaryCmd;
        return this;
    }

    public HttpParam setThirdCmd(String thirdCmd) {
        this.thirdCmd = thirdCmd;
        return this;
    }
}
