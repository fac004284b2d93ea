package com.norvenia.photwo.model;

/**
 * A share grid entry of the app's own, shown before the system targets: a label and an icon.
 */
public class ShareTargetItem {
    /**
     * String resource id for the label; iconRes is a drawable resource id.
     */
    public final int titleRes;

    public final int iconRes;

    public ShareTargetItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
