/*
 * Parameter holder that carries one free-form string extension value, exposed through a plain
 * getter and setter.
 */
package com.tencent.tcic.core.model.params.ui;

import com.tencent.tcic.core.model.params.BaseParams;

public class InitUserLayoutParams extends BaseParams {
    public String extInfo;

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
