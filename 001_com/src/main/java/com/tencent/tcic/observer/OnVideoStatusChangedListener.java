package com.tencent.tcic.observer;

/**
 * 标题：视频状态改变监听器--接口
 */
public interface OnVideoStatusChangedListener {
    /**
     * 摄像头状态改变回调
     *
     * @param enable true-启用，false-禁用
     */
    public void onCameraEnable(boolean enable);

    /**
     * 麦克风状态改变回调
     *
     * @param enable true-启用，false-禁用
     */
    public void onMicEnable(boolean enable);
}
