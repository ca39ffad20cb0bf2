/*
 * Parameter holder with two string fields, one named for renders to add and one for renders to
 * remove, plus accessors and a toString that prints both.
 */
package com.tencent.tcic.core.model.params.ui;

import com.tencent.tcic.core.model.params.BaseParams;

public class RegistRenderParams extends BaseParams {

    /**
     * Both values are kept as plain strings; nothing here parses or checks their content.
     */
    public String addRender;

    public String removeRender;

    public String getAddRender() {
        return addRender;
    }

    public String getRemoveRender() {
        return removeRender;
    }

    @Override
    public String toString() {
        return "RegistRenderParams{" +
                "addRender='" + addRender + '\'' +
                ", removeRender='" + removeRender + '\'' +
                '}';
    }

    public void setAddRender(String addRender) {
        this.addRender = addRender;
    }

    public void setRemoveRender(String removeRender) {
        this.removeRender = removeRender;
    }
}
