/*
 * ImageView that clips its drawing to the oval inscribed in its bounds, so a square view shows a
 * circle.
 */
package io.telnetia.jianyin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 椭圆（正方形时为圆形）显示的图片
 */
public class OvalImageView extends ImageView {

    private final Path clip = new Path();

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The one path is reused on every draw and reset first so it follows the current size;
        // clipping before super.onDraw cuts the image itself.
        clip.reset();
        clip.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
