package com.tencent.tiw.logger;

public class TIWLoggerConfig {
    // 本次业务 native SDK version
    public String nativeSdkVersion = "";

    // 本次业务 web sdk version
    public String webSdkVersion = "";

    // 本次业务的名称
    public String business = "";

    // 本次业务的进入id
    public int enterId = 0;

    // 本次业务的 sdk appid
    public int sdkAppId = 0;

    // 本次业务的 房间号
    public int roomId = 0;

    // 当前业务的 用户id
    public String userId = "";

    // log文件的存放地址
    public String fileDir = "";

    // bundle id,
    public String bundleId = "";

    // app_version
    public String appVersion = "";
}
