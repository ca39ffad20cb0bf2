/*
 * Identifies one user's video stream by user id and view type. Equality, hashing and getKey are
 * all built from exactly those two fields, the same keying that UserLayoutParams uses.
 */
package com.tencent.tcic.core.model.params.ui;

import com.tencent.tcic.core.model.params.BaseParams;

import java.util.Objects;

public class UserRenderParams extends BaseParams {

    public String userId;
    public int viewType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserRenderParams.class != o.getClass()) return false;

        UserRenderParams that = (UserRenderParams) o;
        // A null userId on this object throws NullPointerException.
        return viewType == that.viewType &&
                userId.equals(that.userId);
    }

    public String getKey() {
        // The key is id, underscore, view type: "u2" with viewType 1 gives "u2_1".
        return userId + "_" + viewType;
    }

    public String getUserId() {
        return userId;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, viewType);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        return "UserLayoutParams{" +
                "userId='" + userId + '\'' +
                ", viewType=" + viewType +
                '}';
    }
}
