package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of enterRoom. The class id is the room id.
 */
public class EnterRoomParam extends BaseParams {

    public int appScene;
    public int role;
    public int classId;
    public int sdkAppId;
    public String userId;
    public String userSig;
    public int fps;
    public int resolution;

    public int a() {
        return appScene;
    }

    public int b() {
        return role;
    }

    public int c() {
        return classId;
    }

    public int d() {
        return sdkAppId;
    }

    public String e() {
        return userId;
    }

    public String f() {
        return userSig;
    }

    public int g() {
        return fps;
    }

    public int h() {
        return resolution;
    }
}
