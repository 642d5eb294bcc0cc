/*
 * Holds the two bitmaps of one sheet. setTexture ignores any side other than 1 or 2, while
 * getTexture returns the back for any side except 1.
 */
package io.galvafen.telnetia.ui.widget.curlpage;

import android.graphics.Bitmap;

/**
 * 一张书页：正面和背面各一张图，图为 null 时该面空白
 */
public class CurlPage {
    static final int SIDE_FRONT = 1;
    static final int SIDE_BACK = 2;

    private Bitmap mFront;
    private Bitmap mBack;

    /**
     * @param side 1 为正面，2 为背面
     */
    public void setTexture(Bitmap texture, int side) {
        if (side == SIDE_FRONT) {
            mFront = texture;
        } else if (side == SIDE_BACK) {
            mBack = texture;
        }
    }

    Bitmap getTexture(int side) {
        return side == SIDE_FRONT ? mFront : mBack;
    }
}
