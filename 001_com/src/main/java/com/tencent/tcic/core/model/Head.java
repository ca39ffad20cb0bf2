package com.tencent.tcic.core.model;

/**
 * The "head" of a bridge message, e.g. {"module":"trtc","action":"enterRoom"}: the module picks
 * the router, the action picks the handler inside it.
 */
public class Head {

    /**
     * Set by Gson from the message head, so the field names are the JSON keys. Either one is null
     * when its key is missing.
     */
    public String module;
    public String action;

    /**
     * The action name.
     */
    public String getAction() {
        return action;
    }

    /**
     * The module name ("trtc", "tcicui", "os", "custom", "qlive").
     */
    public String getModule() {
        return module;
    }

    @Override
    public String toString() {
        return "Head{" +
                "module='" + module + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
