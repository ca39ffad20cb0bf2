/*
 * Describes where one user's video view of a given view type should sit, as an integer rectangle.
 * A user id plus a view type identify an entry: equals, hashCode and getKey all use just those two
 * fields. An update that carries a new rectangle for the same user and view type therefore
 * compares equal to the old entry. The nested PositionInfo holds the rectangle and compares all
 * four of its fields.
 */
package com.tencent.tcic.core.model.params.ui;

import com.tencent.tcic.core.model.params.BaseParams;

import java.util.Objects;

public class UserLayoutParams extends BaseParams {

    public String userId;
    public int viewType;


    /**
     * The rectangle is stored under the field name extInfo but read and written through
     * getPositionInfo and setPositionInfo.
     */
    public UserLayoutParams.PositionInfo extInfo;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserLayoutParams.class != o.getClass()) return false;

        UserLayoutParams that = (UserLayoutParams) o;
        // Position is left out of equality; a null userId on this object throws
        // NullPointerException.
        return viewType == that.viewType &&
                userId.equals(that.userId);
    }

    public String getKey() {
        // Builds the map key from id and view type: userId "u1" with viewType 0 gives "u1_0", and
        // a null id gives "null_0".
        return userId + "_" + viewType;
    }

    public PositionInfo getPositionInfo() {
        return extInfo;
    }

    public String getUserId() {
        return userId;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so the position never changes an entry's hash
        // bucket.
        return Objects.hash(userId, viewType);
    }

    public void setPositionInfo(PositionInfo extInfo) {
        this.extInfo = extInfo;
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
                ", PositionInfo=" + extInfo +
                '}';
    }

    /**
     * Rectangle of left, top, width and height; unlike the outer class, its equality and hash use
     * every field.
     */
    public static class PositionInfo {
        public int left;
        public int top;
        public int width;
        public int height;

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getWidth() {
            return width;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || UserLayoutParams.PositionInfo.class != o.getClass()) return false;

            UserLayoutParams.PositionInfo that = (UserLayoutParams.PositionInfo) o;
            return left == that.left &&
                    top == that.top &&
                    width == that.width &&
                    height == that.height;
        }

        @Override
        public int hashCode() {
            return Objects.hash(left, top, width, height);
        }

        @Override
        public String toString() {
            return "PositionInfo{" +
                    "left=" + left +
                    ", top=" + top +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }

        public int getHeight() {
            return height;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
