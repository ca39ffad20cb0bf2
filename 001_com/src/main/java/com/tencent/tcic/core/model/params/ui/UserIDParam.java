/*
 * Names one user by id as a public field; the getter returns it unchanged, null included.
 */
package com.tencent.tcic.core.model.params.ui;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params that name one user.
 */
public class UserIDParam extends BaseParams {

    public String userId;

    public String getUserId() {
        return userId;
    }
}
