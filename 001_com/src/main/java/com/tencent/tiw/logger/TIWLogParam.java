package com.tencent.tiw.logger;

public class TIWLogParam {

    /**
     * 日志级别
     * TIW_LOG_LEVEL_DEBUG = 1, TIW_LOG_LEVEL_INFO = 2, TIW_LOG_LEVEL_WARNING = 3, TIW_LOG_LEVEL_ERROR = 4, TIW_LOG_LEVEL_CRITICAL = 5
     */
    public int level = 2;

    /**
     * 业务调用层的，如 IMSDK，RoomSDK 等 或 业务层，比如 RTC.Net，Room.App 等
     */
    public String module = "";

    /**
     * 文件名。
     */
    public String fileName = "";

    /**
     * 函数名
     */
    public String funcName = "";

    /**
     * 行号
     */
    public int line = 0;

    /**
     * 动作名称
     * 具体名字由SDK指定，没有则填入 "" 即可。
     */
    public String actionName = "";

    /**
     * 动作参数
     * 具体名字由SDK指定，没有则填入 "" 即可。
     */
    public String actionParam = "";

    /**
     * 动作扩展数据
     * 具体名字由SDK指定，没有则填入 "" 即可。
     */
    public String actionExt = "";

    /**
     * 错误码，没有则填入0
     */
    public int errorCode = 0;

    /**
     * 错误描述，没有则填入空
     */
    public String errorDesc = "";

    /**
     * 错误堆栈
     */
    public String errorStack = "";

    /**
     * 如果 true 则该条日志上报，否则不上报日志服务器，只记录到本地文件
     */
    public boolean needReport = true;

    /**
     * 该次log上报对应json字符串中的ext2的值
     */
    public String jsonExt = "";
}
