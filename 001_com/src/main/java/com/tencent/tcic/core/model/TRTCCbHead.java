package com.tencent.tcic.core.model;

/**
 * Head of an engine event sent to the page: module "trtc" and the event name as the action.
 */
public class TRTCCbHead extends Head {

    /**
     * method is the event name, e.g. "onEnterRoom".
     */
    public TRTCCbHead(String method) {
        this.module = "trtc";
        this.action = method;
    }
}
