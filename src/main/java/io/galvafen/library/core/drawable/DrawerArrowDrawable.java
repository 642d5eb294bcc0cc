package io.galvafen.library.core.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.LayoutDirection;

/**
 * 抽屉菜单图标（三条横线）
 * Draws three white bars centred in its bounds, sized in dp from the context's density. In a
 * right-to-left layout (isLayoutRtl) the drawing is mirrored.
 */
public class DrawerArrowDrawable extends Drawable {
    private static final float SIZE_DP = 24;
    private static final float BAR_LENGTH_DP = 18;
    private static final float BAR_THICKNESS_DP = 2;
    private static final float BAR_GAP_DP = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private final float mBarLength;
    private final float mBarThickness;
    private final float mBarGap;

    public DrawerArrowDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mSize = Math.round(SIZE_DP * density);
        mBarLength = BAR_LENGTH_DP * density;
        mBarThickness = BAR_THICKNESS_DP * density;
        mBarGap = BAR_GAP_DP * density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Whether the drawing is mirrored; follows the drawable's layout direction.
     */
    public boolean isLayoutRtl() {
        return getLayoutDirection() == LayoutDirection.RTL;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        float left = centerX - mBarLength / 2;
        float right = centerX + mBarLength / 2;
        canvas.save();
        if (isLayoutRtl()) {
            canvas.scale(-1, 1, centerX, centerY);
        }
        // Middle bar on the centre line, the other two one gap plus one thickness above and below.
        for (int i = -1; i <= 1; i++) {
            float top = centerY - mBarThickness / 2 + i * (mBarThickness + mBarGap);
            canvas.drawRect(left, top, right, top + mBarThickness, mPaint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
