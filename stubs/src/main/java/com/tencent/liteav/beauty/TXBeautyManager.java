// Stand-in for the audio/video engine library; see README.md.
package com.tencent.liteav.beauty;

/**
 * Stand-in for the audio/video engine library: beauty filter settings of the local camera. Keeps
 * the style and levels; processes no image.
 */
public class TXBeautyManager {
    private int beautyStyle;
    private int beautyLevel;
    private int whitenessLevel;
    private int ruddyLevel;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(int level) {
        whitenessLevel = level;
    }

    public void setRuddyLevel(int level) {
        ruddyLevel = level;
    }
}
