/*
 * Gson fills these fields from the enterRoom params, matching JSON keys to field names. Any key
 * the page leaves out reads 0 for numbers and null for strings.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of enterRoom. The class id is the room id.
 */
public class EnterRoomParam extends BaseParams {

    public int appScene;
    public int role;
    /**
     * Kept as an int here, while Config stores the class id as a long.
     */
    public int classId;
    public int sdkAppId;
    public String userId;
    public String userSig;
    public int fps;
    public int resolution;

    public int getAppScene() {
        return appScene;
    }

    public int getRole() {
        return role;
    }

    public int getClassId() {
        return classId;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getFps() {
        return fps;
    }

    public int getResolution() {
        return resolution;
    }
}
