/*
 * Holds one process-wide set of classroom media and permission flags plus an interactive type,
 * reached through getInstance. The flags cover camera facing, camera, mic, beauty, mirror, mute,
 * banned and drawing. Callers read and write them through plain setters and getters. reset puts
 * every field back to the values the field initializers give, so a new class can start from a
 * known state.
 */
package app.classroom;

import android.util.Log;

public class ClassroomState {
    /**
     * Values for interactiveType; TYPE_NONE is both the starting value and the value reset
     * restores.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALT = 1;
    public static final String TAG = "ClassSetting";

    /**
     * Monitor object used only to serialize the first creation of the instance.
     */
    public static final byte[] LOCK = new byte[1];
    /**
     * volatile so that a thread which sees a non-null instance in the unlocked check also sees a
     * fully constructed object.
     */
    public volatile static ClassroomState instance;

    public boolean front = true;
    public boolean camera;
    public boolean mic;
    public boolean beauty = false;
    public boolean mirror = false;
    public boolean mute = false;
    public boolean banned = false;
    public boolean drawable;
    public int interactiveType = TYPE_NONE;

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check under LOCK stops two threads that both saw null from each building a copy.
     */
    public static ClassroomState getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ClassroomState();
                }
            }
        }

        return instance;
    }

    public void setBeauty(boolean beauty) {
        this.beauty = beauty;
    }

    public void setMic(boolean mic) {
        this.mic = mic;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public void setCamera(boolean camera) {
        Log.i(TAG, "setCamera: " + camera);
        this.camera = camera;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public void setDrawable(boolean drawable) {
        this.drawable = drawable;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setInteractiveType(int interactiveType) {
        this.interactiveType = interactiveType;
    }

    public boolean getBeauty() {
        return beauty;
    }

    public boolean getMic() {
        return mic;
    }

    public boolean getFront() {
        return front;
    }

    public boolean getCamera() {
        return camera;
    }

    public boolean getMirror() {
        return mirror;
    }

    public boolean isBanned() {
        return banned;
    }

    public boolean getDrawable() {
        return drawable;
    }

    public boolean getMute() {
        return mute;
    }

    public int getInteractiveType() {
        return interactiveType;
    }

    /**
     * True only when audio is on and video is off: mic=true, camera=false gives true; mic=true,
     * camera=true gives false.
     */
    public boolean isMicOnly() {
        return mic && !camera;
    }

    /**
     * Restores the defaults: front is true, every other flag is false and interactiveType is
     * TYPE_NONE.
     */
    public void reset() {
        front = true;
        camera = false;
        mic = false;
        beauty = false;
        mirror = false;
        mute = false;
        banned = false;
        drawable = false;
        interactiveType = TYPE_NONE;
    }

    @Override
    public String toString() {
        return "ClassroomStatus{" +
                "front=" + front +
                ", camera=" + camera +
                ", mic=" + mic +
                ", beauty=" + beauty +
                ", mirror=" + mirror +
                ", mute=" + mute +
                ", banned=" + banned +
                ", drawable=" + drawable +
                ", interactiveType=" + interactiveType +
                '}';
    }
}
