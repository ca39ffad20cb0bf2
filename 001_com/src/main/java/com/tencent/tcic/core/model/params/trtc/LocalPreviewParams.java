/*
 * Gson builds this object through its no-argument constructor, so the -1 initializers run first.
 * Gson then overwrites only the keys the page sends. That is how a missing key is told apart from
 * a real value.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setLocalPreviewParams. A value the page leaves out stays -1, which means "leave
 * unchanged"; encoderMirror is applied every time.
 */
public class LocalPreviewParams extends BaseParams {

    public int fillMode = -1;
    public int viewRotation = -1;
    public int encoderRotation = -1;
    public int mirrorType = -1;
    /**
     * A boolean has no "unset" value, so a missing key reads false.
     */
    public boolean encoderMirror;
    public int gSensorMode = -1;

    public int getFillMode() {
        return fillMode;
    }

    public int getViewRotation() {
        return viewRotation;
    }

    public int getEncoderRotation() {
        return encoderRotation;
    }

    public int getMirrorType() {
        return mirrorType;
    }

    public boolean isEncoderMirror() {
        return encoderMirror;
    }

    public int getGSensorMode() {
        return gSensorMode;
    }

    /**
     * Lists all six values for logs, including the -1 that marks an omitted value.
     */
    @Override
    public String toString() {
        return "LocalPreviewParams{" +
                "fillMode=" + fillMode +
                ", viewRotation=" + viewRotation +
                ", encoderRotation=" + encoderRotation +
                ", mirrorType=" + mirrorType +
                ", encoderMirror=" + encoderMirror +
                ", gSensorMode=" + gSensorMode +
                '}';
    }
}
