package com.quatazo.sdk.core.widget.flo;

import android.graphics.Rect;

/**
 * What the float window tells its panel.
 */
public interface IFloatViewEvent {
    /**
     * The display cutout (LiuHai) is now rect; the content keeps leftMigration clear on the left and height
     * at the bottom.
     */
    void onLiuHaiRectChange(Rect rect, int leftMigration, int height);

    /**
     * Takes the panel off the window and releases its content.
     */
    void clear();
}
