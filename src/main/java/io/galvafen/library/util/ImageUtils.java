/*
 * Bitmap helper that clips a bitmap to rounded corners.
 */
package io.galvafen.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 圆角: 返回一张新的 ARGB_8888 位图, 四角按 radius 像素裁成圆角, 圆角外透明
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. With SRC_IN, the bitmap drawn next keeps
        // only the pixels inside the mask, and everything outside stays transparent. The input
        // bitmap is left unchanged.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
