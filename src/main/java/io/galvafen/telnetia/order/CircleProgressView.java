/*
 * setProgress clamps and stores the value, then asks for a redraw. onDraw works out the ring, arc
 * and label from the view's current size each time, so the drawing scales with any layout.
 */
package io.galvafen.telnetia.order;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：灰色圆环上从顶部顺时针画出进度，中间显示百分比。进度范围 0 - 100
 */
public class CircleProgressView extends View {
    private static final int MAX_PROGRESS = 100;

    private int mProgress = 0;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paints are set up once here. onDraw changes only the stroke widths and the text
        // size.
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.parseColor("#E0E0E0"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#E0426A"));
        mTextPaint.setColor(Color.parseColor("#E0426A"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置进度，超出 0 - 100 时取边界值
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller side keeps the ring circular in a view that is not square.
        int size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        // A stroke is centred on its path. For a 120 px side, stroke is 10 and radius is 55, so
        // the outer edge sits at 60 and touches the view's edge.
        float radius = (size - stroke) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRingPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        // -90 degrees starts at the top. The sweep is 360 * progress / 100, so 25 gives a 90
        // degree quarter arc.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mProgressPaint);

        mTextPaint.setTextSize(size / 4f);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // ascent is negative. Moving the baseline down by half of ascent plus descent centres the
        // text vertically on cy.
        canvas.drawText(mProgress + "%", cx, cy - (metrics.ascent + metrics.descent) / 2, mTextPaint);
    }
}
