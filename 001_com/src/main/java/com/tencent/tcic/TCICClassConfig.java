package com.tencent.tcic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host app gives TCICClassActivity under "tcic_init_config". The host sets the sign
 * (the class token), the core env and the render mode; the class, user and school ids, scene and
 * custom params are filled from the token's claims when the class opens.
 */
public class TCICClassConfig implements Parcelable {

    /** Token of the class as issued to the host, in header.payload.signature form. */
    public String sign;
    /** The token handed to the page and the heartbeat; set from the sign. */
    public String token;
    /** Environment of the class page and API hosts; empty, "prod" or "release" mean release. */
    public String coreEnv;
    /** true: the page draws video through embedded widgets; false: native views over the page. */
    public boolean sameLayerRender = true;
    /** Optional device type, e.g. "tv"; empty means the detected one. */
    public String deviceType;

    public int classId;
    public String userId;
    public int schoolId;
    public String scene;
    public Map<String, String> customParams = new HashMap<>();

    public TCICClassConfig() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    protected TCICClassConfig(Parcel in) {
        sign = in.readString();
        token = in.readString();
        coreEnv = in.readString();
        // The boolean travels as an int: 1 for true, 0 for false.
        sameLayerRender = in.readInt() != 0;
        deviceType = in.readString();
        classId = in.readInt();
        userId = in.readString();
        schoolId = in.readInt();
        scene = in.readString();
        // The map travels as its entry count, then key and value strings in pairs. If a key
        // repeats, the last value wins. The result is always a HashMap, whatever map was set
        // before.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            customParams.put(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sign);
        dest.writeString(token);
        dest.writeString(coreEnv);
        dest.writeInt(sameLayerRender ? 1 : 0);
        dest.writeString(deviceType);
        dest.writeInt(classId);
        dest.writeString(userId);
        dest.writeInt(schoolId);
        dest.writeString(scene);
        // customParams must be non-null here; setCustomParams accepts null.
        dest.writeInt(customParams.size());
        // HashMap iteration order is not kept, which does not matter because the entries are read
        // back into a map.
        for (Map.Entry<String, String> entry : customParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TCICClassConfig> CREATOR = new Creator<TCICClassConfig>() {
        @Override
        public TCICClassConfig createFromParcel(Parcel in) {
            return new TCICClassConfig(in);
        }

        @Override
        public TCICClassConfig[] newArray(int size) {
            return new TCICClassConfig[size];
        }
    };

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCoreEnv() {
        return coreEnv;
    }

    public void setCoreEnv(String coreEnv) {
        this.coreEnv = coreEnv;
    }

    public boolean isSameLayerRender() {
        return sameLayerRender;
    }

    public void setSameLayerRender(boolean sameLayerRender) {
        this.sameLayerRender = sameLayerRender;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Returns the live map. Changes made to it show up in this config and in the next parcel.
     */
    public Map<String, String> getCustomParams() {
        return customParams;
    }

    /**
     * The given map is stored as is, not copied.
     */
    public void setCustomParams(Map<String, String> customParams) {
        this.customParams = customParams;
    }

    @Override
    public String toString() {
        // sign and token are left out of this string.
        return "TCICClassConfig{" +
                "coreEnv='" + coreEnv + '\'' +
                ", sameLayerRender=" + sameLayerRender +
                ", deviceType='" + deviceType + '\'' +
                ", classId=" + classId +
                ", userId='" + userId + '\'' +
                ", schoolId=" + schoolId +
                ", scene='" + scene + '\'' +
                ", customParams=" + customParams +
                '}';
    }
}
