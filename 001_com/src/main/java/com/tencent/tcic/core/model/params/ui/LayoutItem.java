/*
 * Mutable record for one layout entry of a user: a type code, id, nickname, width-to-height ratio
 * and an int teacher flag. Equality and hashing rest on the user id alone, so the other fields
 * never affect set or map membership.
 */
package com.tencent.tcic.core.model.params.ui;

import java.util.Objects;

public class LayoutItem {
    public int type;
    public String userId;
    public double whRatio;
    public String userNick;
    public int isTeacher;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public double getWhRatio() {
        return whRatio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LayoutItem)) return false;

        LayoutItem that = (LayoutItem) o;
        // Only userId is compared, so two items for the same user with different type, ratio or
        // nickname are equal; a null userId on this object throws NullPointerException.
        return userId.equals(that.userId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps hash-based collections
        // consistent with equals.
        return Objects.hash(userId);
    }

    @Override
    public String toString() {
        return "LayoutItem{" +
                "type=" + type +
                ", userId='" + userId + '\'' +
                ", whRatio=" + whRatio +
                ", userNick='" + userNick + '\'' +
                ", isTeacher=" + isTeacher +
                '}';
    }

    public void setWhRatio(double whRatio) {
        this.whRatio = whRatio;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsTeacher() {
        return isTeacher;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void setIsTeacher(int isTeacher) {
        this.isTeacher = isTeacher;
    }
}
