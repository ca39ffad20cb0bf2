package com.tencent.tcic.core.model.params;

/**
 * One report to the page (serialized with Gson): who, in which class, what happened.
 */
public class ReportParams extends BaseParams {

    public String userId;
    /**
     * Kept as text, unlike the long in Config, so it is sent as a JSON string.
     */
    public String classId;
    public String msg;

    public ReportParams(String userId, String classId, String msg) {
        this.userId = userId;
        this.classId = classId;
        this.msg = msg;
    }
}
