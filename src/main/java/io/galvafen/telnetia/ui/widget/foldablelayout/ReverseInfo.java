/*
 * Mutable pair of a bitmap and a float offset, kept together so either can be read or replaced
 * through its getter and setter.
 */
package io.galvafen.telnetia.ui.widget.foldablelayout;

import android.graphics.Bitmap;

public class ReverseInfo {
    //反向封面 图片
    private Bitmap reverseClosed;
    //距离左边的宽度
    private float offset;

    public ReverseInfo(Bitmap reverseClosed, float offset) {
        this.reverseClosed = reverseClosed;
        this.offset = offset;
    }

    public Bitmap getReverseClosed() {
        return reverseClosed;
    }

    public void setReverseClosed(Bitmap reverseClosed) {
        this.reverseClosed = reverseClosed;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
