// Stand-in for the audio/video engine library; see README.md.
package com.tencent.liteav.device;

/**
 * Stand-in for the audio/video engine library: the camera device. Keeps which camera (front or
 * back) is in use.
 */
public class TXDeviceManager {
    private boolean frontCamera = true;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void switchCamera(boolean front) {
        frontCamera = front;
    }
}
