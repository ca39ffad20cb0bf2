/*
 * Carries the role number to switch to as a public int with a plain getter.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of switchRole.
 */
public class SwitchRoleParams extends BaseParams {

    public int role;

    public int getRole() {
        return role;
    }
}
