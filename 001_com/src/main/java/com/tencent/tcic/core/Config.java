package com.tencent.tcic.core;

import android.text.TextUtils;

import com.tencent.tcic.TCICClassConfig;
import com.tencent.tcic.TCICInitProvider;
import com.tencent.tcic.core.model.InteractiveAction;
import com.tencent.tcic.core.model.params.RegisterCallbackParams;
import com.tencent.tcic.core.model.params.ui.RegistRenderParams;

/**
 * State of the current class shared by the SDK: the host's class config, what the page registered
 * (render, event and report callbacks) and the room identity from enterRoom. Setters return this
 * so they can be chained.
 */
public class Config {

    public TCICClassConfig classConfig;
    public RegistRenderParams renderCallback;
    public RegisterCallbackParams registerCallbackParams;
    public InteractiveAction reportAction;

    public int sdkAppId;
    public long classId;
    public String userId;
    public String userSig;
    public int fromRole;
    public int toRole;

    public boolean background;
    public boolean pageFinished;

    public TCICClassConfig getClassConfig() {
        return classConfig;
    }

    public Config setClassConfig(TCICClassConfig classConfig) {
        this.classConfig = classConfig;
        return this;
    }

    public RegistRenderParams getRenderCallback() {
        return renderCallback;
    }

    public Config setRenderCallback(RegistRenderParams renderCallback) {
        this.renderCallback = renderCallback;
        return this;
    }

    public RegisterCallbackParams getRegisterCallbackParams() {
        return registerCallbackParams;
    }

    public Config setRegisterCallbackParams(RegisterCallbackParams registerCallbackParams) {
        this.registerCallbackParams = registerCallbackParams;
        return this;
    }

    public InteractiveAction getReportAction() {
        return reportAction;
    }

    public Config setReportAction(InteractiveAction reportAction) {
        this.reportAction = reportAction;
        return this;
    }

    public Config setSdkAppId(int sdkAppId) {
        this.sdkAppId = sdkAppId;
        return this;
    }

    /**
     * The class id given by enterRoom; before that, the one from the class config's token.
     */
    public long getClassId() {
        // 0 means "not set yet", so a class id of 0 set here still falls back to the config's.
        if (classId == 0 && classConfig != null) {
            return classConfig.getClassId();
        }
        return classId;
    }

    public Config setClassId(long classId) {
        this.classId = classId;
        return this;
    }

    /**
     * The user id given by enterRoom; before that, the one from the class config's token.
     */
    public String getUserId() {
        // Only null counts as unset. An empty string set here is returned as it is.
        if (userId == null && classConfig != null) {
            return classConfig.getUserId();
        }
        return userId;
    }

    public Config setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Config setUserSig(String userSig) {
        this.userSig = userSig;
        return this;
    }

    /**
     * The school id comes only from the class config's token.
     */
    public int getSchoolId() {
        // 0 when there is no class config.
        return classConfig == null ? 0 : classConfig.getSchoolId();
    }

    /**
     * Both roles are always set together.
     */
    public Config role(int fromRole, int toRole) {
        this.fromRole = fromRole;
        this.toRole = toRole;
        return this;
    }

    public int getFromRole() {
        return fromRole;
    }

    public int getToRole() {
        return toRole;
    }

    public Config setBackground(boolean background) {
        this.background = background;
        return this;
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    public Config setPageFinished(boolean pageFinished) {
        this.pageFinished = pageFinished;
        return this;
    }

    /**
     * The device type the host set in the class config (e.g. "tv"), else the one worked out at
     * start ("phone" or "pad").
     */
    public String getDeviceType() {
        // An empty device type in the config counts as unset.
        if (classConfig != null && !TextUtils.isEmpty(classConfig.getDeviceType())) {
            return classConfig.getDeviceType();
        }
        return TCICInitProvider.deviceType;
    }

    /**
     * Forgets everything about the current class.
     */
    public void reset() {
        // Afterwards the getters fall back as for a new Config: class id 0, user id null, school
        // id 0, and the device type from TCICInitProvider.
        classConfig = null;
        renderCallback = null;
        registerCallbackParams = null;
        reportAction = null;
        sdkAppId = 0;
        classId = 0;
        userId = null;
        userSig = null;
        fromRole = 0;
        toRole = 0;
        background = false;
        pageFinished = false;
    }

    @Override
    public String toString() {
        // userSig and the registered callbacks are not part of this string.
        return "Config{" +
                "classConfig=" + classConfig +
                ", sdkAppId=" + sdkAppId +
                ", classId=" + classId +
                ", userId='" + userId + '\'' +
                ", fromRole=" + fromRole +
                ", toRole=" + toRole +
                ", background=" + background +
                ", pageFinished=" + pageFinished +
                '}';
    }
}
