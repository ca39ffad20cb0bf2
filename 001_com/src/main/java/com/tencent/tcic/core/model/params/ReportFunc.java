package com.tencent.tcic.core.model.params;

/**
 * Params of registerReport: {"func":"fnName"}, the page function that receives reports.
 */
public class ReportFunc extends BaseParams {

    /**
     * Null when the page leaves the key out.
     */
    public String func;

    public String getFunc() {
        return func;
    }
}
