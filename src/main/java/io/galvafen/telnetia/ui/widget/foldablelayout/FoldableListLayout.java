/*
 * Shows one adapter item at a time in the lower half of this view and turns pages about the
 * horizontal midline with a 3D tilt. One float, mFoldRotation, drives all of it: drags, release
 * animations and setFoldRotation write it, updatePageViews keeps as children only the pages it
 * needs, and dispatchDraw works out the page and tilt from it. Page n rests at n*360, and across
 * the next 360 units page n tilts from 0 to 180 degrees, drawn only while under 90, with page n+1
 * flat beneath it. mPosition, reported through NextPageRemind, changes only in setAdapter,
 * setFoldRotation or when a release animation ends uncanceled.
 */
package io.galvafen.telnetia.ui.widget.foldablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下翻页的挂历：Adapter 的每一项是一页，显示在本视图的下半部分，上边缘是装订线。
 * 向上拖动时当前页绕装订线向上翻起，露出下一页；向下拖动时上一页翻下来盖住当前页。
 * 翻页进度用角度表示，每页 360：第 n 页完整显示时为 n * 360。
 * 最下面垫着 IReverseBitmapGenerator 生成的反向封面，在最后一页被翻起时露出来。
 */
public class FoldableListLayout extends ViewGroup {
    /** 一页的翻页角度 */
    private static final float PAGE_ROTATION = 360;
    /** 拖动超过此角度松手即翻页，否则退回 */
    private static final float TURN_THRESHOLD = 60;
    /** 最后一页最多能翻起的角度 */
    private static final float LAST_PAGE_OVER_ROTATION = 120;
    /** 翻过一整页的动画时长（毫秒） */
    private static final long PAGE_DURATION = 400;

    private BaseAdapter mAdapter;
    private NextPageRemind mNextPageRemind;
    private IReverseBitmapGenerator mReverseBitmapGenerator;
    /**
     * Cover from the generator, cached across draws; null makes the next draw ask the generator
     * again.
     */
    private ReverseInfo mReverseInfo;
    /** 完整显示的页 */
    private int mPosition = 0;
    /**
     * Turn progress at 360 per page, kept in [0, (count-1)*360] except during a drag, which may
     * reach 120 past the last page until the release animation brings it back.
     */
    private float mFoldRotation = 0;
    /** 已加入的页视图，按位置 */
    private final SparseArray<View> mPageViews = new SparseArray<>();
    /** 移出的页视图，留作 convertView */
    private final List<View> mRecycledViews = new ArrayList<>();
    /**
     * Running release animation or null; a new drag, setAdapter, setFoldRotation and recycleAll
     * cancel it first.
     */
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Rotation when the current drag began; endDrag rounds it to find the page the drag started
     * from.
     */
    private float mDownRotation;
    /**
     * Set when a drag starts, from onInterceptTouchEvent or from a down in onTouchEvent, and
     * cleared on up or cancel.
     */
    private boolean isDragging = false;
    private final Camera mCamera = new Camera();
    private final Matrix mMatrix = new Matrix();

    public FoldableListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * 翻到某页的回调
     */
    public interface NextPageRemind {
        /**
         * 翻到了第 position 页（从 0 开始）
         */
        void nextPage(int position);

        /**
         * 已是最后一页还要往后翻
         */
        void lastPageToMessage();
    }

    /**
     * 生成垫在最下面的反向封面
     */
    public interface IReverseBitmapGenerator {
        /**
         * Called from drawReverseClosed on a draw that has no cached cover while the adapter has
         * items.
         */
        ReverseInfo generateClosed();

        void recycleAll();
    }

    public void setNextPageRemind(NextPageRemind nextPageRemind) {
        mNextPageRemind = nextPageRemind;
    }

    public void setReverseBitmapGenerator(IReverseBitmapGenerator generator) {
        mReverseBitmapGenerator = generator;
        // Dropping the cached cover makes the next draw fetch one from the new generator.
        mReverseInfo = null;
        invalidate();
    }

    /**
     * 换上新的页，回到第一页
     */
    public void setAdapter(BaseAdapter adapter) {
        cancelAnimation();
        removeAllViewsInLayout();
        mPageViews.clear();
        // Recycled views came from the previous adapter's getView, so none is offered to the new
        // adapter as convertView.
        mRecycledViews.clear();
        mAdapter = adapter;
        mFoldRotation = 0;
        mPosition = 0;
        updatePageViews();
        // Reports page 0 only when the new adapter has items.
        notifyPosition();
    }

    /**
     * 翻到指定角度，n * 360 为第 n 页，超出时取第一页或最后一页
     */
    public void setFoldRotation(float rotation) {
        cancelAnimation();
        mFoldRotation = Math.max(0, Math.min(rotation, getMaxRotation()));
        // Nearest page: 500 gives round(1.39) = 1 and 540 gives round(1.5) = 2, so a half-turned
        // page counts as the next one.
        int position = Math.round(mFoldRotation / PAGE_ROTATION);
        updatePageViews();
        // Unlike a drag, this commits mPosition at once.
        if (position != mPosition) {
            mPosition = position;
            notifyPosition();
        }
    }

    /**
     * 当前完整显示的页
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * 移除所有页视图，不再使用反向封面（其图片由生成器回收）
     */
    public void recycleAll() {
        cancelAnimation();
        removeAllViewsInLayout();
        mPageViews.clear();
        mRecycledViews.clear();
        // Only the cache is cleared: while a generator and a non-empty adapter are still set, the
        // next draw asks the generator for a new cover. Pages come back at the next
        // updatePageViews call.
        mReverseInfo = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Pages get the full width and half the height, e.g. a 1080 by 1600 view gives 1080 by 800
        // pages.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Each page fills the lower half, its top edge at height/2 being the binding; for an
            // odd height such as 801 the page spans 400 to 800.
            getChildAt(i).layout(0, height / 2, width, height / 2 + height / 2);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn first so the cover lies beneath every page and shows where none covers it, such as
        // when the last page is lifted.
        drawReverseClosed(canvas);
        int folding = (int) (mFoldRotation / PAGE_ROTATION);
        // The turned fraction of a page scaled to 0-180 degrees: at 450, folding is 1 and angle is
        // 90/360*180 = 45; at 600 the angle is 120, so page 1 is skipped and only page 2 shows.
        float angle = (mFoldRotation - folding * PAGE_ROTATION) / PAGE_ROTATION * 180;
        long drawingTime = getDrawingTime();
        // The next page goes under the tilted one; it is absent when resting exactly on a page or
        // past the last page.
        View under = mPageViews.get(folding + 1);
        if (under != null) {
            drawChild(canvas, under, drawingTime);
        }
        View page = mPageViews.get(folding);
        // Past 90 degrees the page stands above the binding and shows its back: it is not drawn.
        if (page != null && angle < 90) {
            if (angle == 0) {
                drawChild(canvas, page, drawingTime);
            } else {
                float centerX = getWidth() / 2f;
                float binding = getHeight() / 2f;
                // The save and restore confine the tilt to this one page.
                canvas.save();
                // Camera state is saved and restored so rotations don't pile up between frames;
                // only the resulting matrix is kept.
                mCamera.save();
                mCamera.rotateX(angle);
                mCamera.getMatrix(mMatrix);
                mCamera.restore();
                // Camera rotates about the origin; shifting before and after moves the pivot to
                // the middle of the binding line.
                mMatrix.preTranslate(-centerX, -binding);
                mMatrix.postTranslate(centerX, binding);
                canvas.concat(mMatrix);
                drawChild(canvas, page, drawingTime);
                canvas.restore();
            }
        }
    }

    private void drawReverseClosed(Canvas canvas) {
        // The cover is fetched lazily, only once pages exist, and kept until cleared.
        if (mReverseInfo == null && mReverseBitmapGenerator != null && mAdapter != null && mAdapter.getCount() > 0) {
            mReverseInfo = mReverseBitmapGenerator.generateClosed();
        }
        if (mReverseInfo != null) {
            Bitmap bitmap = mReverseInfo.getReverseClosed();
            // A missing or recycled bitmap is skipped, since drawing a recycled bitmap throws.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, mReverseInfo.getOffset(), null);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - mDownY);
                // A drag starts only once the finger moves farther than the touch slop vertically
                // and more vertically than horizontally, so horizontal swipes stay with the
                // children.
                if (!isDragging && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
                    startDrag(ev.getY());
                }
                break;
        }
        // Returning true routes the rest of the gesture to onTouchEvent and sends the child a
        // cancel.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pages the gesture is not consumed and goes back to the parent.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // A down that reaches here was taken by no child, so the drag starts at once
                // without the slop.
                startDrag(mDownY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Moving up by half the view height turns a full page: with a height of 1000,
                    // rising 125 px from rotation 0 adds 125/500*360 = 90.
                    float rotation = mDownRotation + (mDownY - event.getY()) / (getHeight() / 2f) * PAGE_ROTATION;
                    // Allows 120 past the last page so it can be lifted to show the cover; endDrag
                    // brings it back.
                    mFoldRotation = Math.max(0, Math.min(rotation, getMaxRotation() + LAST_PAGE_OVER_ROTATION));
                    updatePageViews();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    // Picks the page to settle on and animates there.
                    endDrag();
                }
                return true;
        }
        return true;
    }

    private void startDrag(float y) {
        cancelAnimation();
        isDragging = true;
        // Re-anchors at the current y so the slop crossed before the drag does not become a jump.
        mDownY = y;
        mDownRotation = mFoldRotation;
        if (getParent() != null) {
            // Keeps scrolling ancestors from taking the vertical gesture mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 松手：拖过阈值就翻到下一页或上一页，否则退回；最后一页往后翻时退回并提示
     */
    private void endDrag() {
        // A drag moves at most one page, measured from the page it began on.
        int start = Math.round(mDownRotation / PAGE_ROTATION);
        int target = start;
        // Starting at 720 (page 2), releasing at 800 is 80 past, over 60, so the target is 3;
        // releasing at 690 is only 30 back and stays on 2. A drag from 0 to 800 still targets only
        // 1.
        if (mFoldRotation - start * PAGE_ROTATION > TURN_THRESHOLD) {
            target = start + 1;
        } else if (start * PAGE_ROTATION - mFoldRotation > TURN_THRESHOLD) {
            target = start - 1;
        }
        int last = mAdapter.getCount() - 1;
        // Turning past the last page settles back on it and tells the listener: with 3 pages a
        // target of 3 becomes 2.
        if (target > last) {
            target = last;
            if (mNextPageRemind != null) {
                mNextPageRemind.lastPageToMessage();
            }
        }
        animateTo(Math.max(0, target));
    }

    private void animateTo(final int position) {
        float target = position * PAGE_ROTATION;
        // Duration scales with distance at 400 ms per page: going from 800 back to 720 takes
        // 80/360*400 = 88 ms, and no distance gives 0.
        long duration = (long) (PAGE_DURATION * Math.abs(target - mFoldRotation) / PAGE_ROTATION);
        mAnimator = ValueAnimator.ofFloat(mFoldRotation, target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFoldRotation = (Float) animation.getAnimatedValue();
                updatePageViews();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator.cancel also delivers onAnimationEnd, so this flag keeps a canceled
                // turn from changing mPosition.
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                // The page is committed and reported only when the turn completes.
                if (!mCanceled && position != mPosition) {
                    mPosition = position;
                    notifyPosition();
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void notifyPosition() {
        // Nothing is reported without a listener or when there are no pages.
        if (mNextPageRemind != null && mAdapter != null && mAdapter.getCount() > 0) {
            mNextPageRemind.nextPage(mPosition);
        }
    }

    private float getMaxRotation() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return 0;
        }
        // E.g. 3 pages give 720, the resting angle of the last page.
        return (mAdapter.getCount() - 1) * PAGE_ROTATION;
    }

    /**
     * 加入翻页要用的页（正在翻的页和它下面的一页），移出其余的页
     */
    private void updatePageViews() {
        if (mAdapter == null) {
            return;
        }
        // At 800, folding is 2 and isFolding is true, so pages 2 and 3 are kept; at exactly 720
        // only page 2 is.
        int folding = (int) (mFoldRotation / PAGE_ROTATION);
        boolean isFolding = mFoldRotation != folding * PAGE_ROTATION;
        // Walks backwards because removeAt shifts the later entries.
        for (int i = mPageViews.size() - 1; i >= 0; i--) {
            int position = mPageViews.keyAt(i);
            if (position != folding && !(isFolding && position == folding + 1)) {
                View view = mPageViews.valueAt(i);
                mPageViews.removeAt(i);
                removeViewInLayout(view);
                // Removed pages are kept for addPageView to hand back to the adapter as
                // convertView.
                mRecycledViews.add(view);
            }
        }
        addPageView(folding);
        if (isFolding) {
            addPageView(folding + 1);
        }
        invalidate();
    }

    private void addPageView(int position) {
        // Positions past the end are skipped, leaving the cover visible under the last page; a
        // position already present keeps its view.
        if (position >= mAdapter.getCount() || mPageViews.get(position) != null) {
            return;
        }
        View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
        View view = mAdapter.getView(position, convertView, this);
        LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout requests no new layout pass, so the page is measured and placed here at
        // the current size; if this view has no size yet, onMeasure and onLayout size it later.
        addViewInLayout(view, -1, params, true);
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight() / 2, MeasureSpec.EXACTLY));
        view.layout(0, getHeight() / 2, getWidth(), getHeight() / 2 + getHeight() / 2);
        mPageViews.put(position, view);
    }
}
