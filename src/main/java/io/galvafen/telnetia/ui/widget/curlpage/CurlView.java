/*
 * Draws a book from bitmaps. CurlPage sheets are fetched lazily by index from the PageProvider,
 * cached in mPages, and drawn into mPageRect, which is the view less its fractional margins.
 * Flings, and taps when not editing, call turn. In two-page mode turn runs a ValueAnimator whose
 * progress onDraw uses to squeeze the turning sheet toward the spine and then open its other side.
 * finishTurn then moves mCurrentIndex, trims the cache and notifies the listener. Changing the
 * provider, view mode, margins, size or index clears the cache.
 */
package io.galvafen.telnetia.ui.widget.curlpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.activity.photobook.PhotoBookEditModeActivity;

/**
 * 翻书视图。书页（CurlPage）由 PageProvider 按序号提供，每张有正反两面。
 * 双页显示时，第 index 张的正面在右、前一张的背面在左；横向快速滑动翻到下一张或上一张，
 * 翻页时书页以书脊为轴翻过去。点击书页进入该页的编辑；只看作品时，点击右半边翻到下一张，左半边翻到上一张。
 */
public class CurlView extends View {
    /** 单页显示 */
    private static final int SHOW_ONE_PAGE = 1;
    /** 双页显示 */
    private static final int SHOW_TWO_PAGES = 2;
    /** 翻一页的时长（毫秒） */
    private static final long TURN_DURATION = 400;

    private PageProvider mPageProvider;
    private SizeChangedObserver mSizeChangedObserver;
    private OnPageChangeListener mOnPageChangeListener;
    private TemplateHelper mTemplateHelper;
    private boolean isShowWorkOnly = false;
    private int mViewMode = SHOW_ONE_PAGE;
    /**
     * When true the index may go one past the last sheet, which leaves that sheet's back alone on
     * the left.
     */
    private boolean mAllowLastPageCurl = true;
    private int mCurrentIndex = 0;
    /** 左、上、右、下边距，为视图宽高的比例 */
    private final RectF mMargins = new RectF();
    /** 书页所占区域 */
    private final RectF mPageRect = new RectF();
    private final RectF mDrawRect = new RectF();
    private final SparseArray<CurlPage> mPages = new SparseArray<>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private ValueAnimator mTurnAnimator;
    private float mTurnProgress;
    /** 正在翻的方向：1 向后，-1 向前，0 没有在翻 */
    private int mTurnDirection = 0;

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // Only mostly horizontal flings turn; a finger moving left has negative
                    // velocity and goes forward.
                    turn(velocityX < 0 ? 1 : -1);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTurnDirection == 0) {
                    // Taps during a turn are ignored. The split between left and right is the
                    // spine in two-page mode and the view's middle otherwise.
                    boolean isLeft = e.getX() < (mViewMode == SHOW_TWO_PAGES ? mPageRect.centerX() : getWidth() / 2f);
                    // Editing needs a TemplateHelper; without one, or in work-only mode, the tap
                    // turns the page instead.
                    if (!isShowWorkOnly && mTemplateHelper != null) {
                        editPage(isLeft);
                    } else {
                        turn(isLeft ? -1 : 1);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 提供书页
     */
    public interface PageProvider {
        /**
         * 书页的张数
         */
        int getPageCount();

        /**
         * 给第 index 张书页设置正反两面的图，width、height 为一面的像素大小
         */
        void updatePage(CurlPage page, int width, int height, int index);
    }

    /**
     * 视图尺寸变化，在此设置显示方式和边距
     */
    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    /**
     * 翻页回调
     */
    public interface OnPageChangeListener {
        /** 翻到了下一张 */
        void go();

        /** 翻回了上一张 */
        void back();
    }

    public void setPageProvider(PageProvider pageProvider) {
        mPageProvider = pageProvider;
        clearPages();
        invalidate();
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        mSizeChangedObserver = observer;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setTemplateHelper(TemplateHelper templateHelper) {
        mTemplateHelper = templateHelper;
    }

    public void setIsShowWorkOnly(boolean isShowWorkOnly) {
        this.isShowWorkOnly = isShowWorkOnly;
    }

    /**
     * @param viewMode 1 单页，2 双页
     */
    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        clearPages();
        invalidate();
    }

    /**
     * 是否允许翻过最后一张；不允许时最后一张一直在右边
     */
    public void setAllowLastPageCurl(boolean allowLastPageCurl) {
        mAllowLastPageCurl = allowLastPageCurl;
    }

    /**
     * 边距，为视图宽高的比例，如 0.1 为宽（高）的十分之一
     */
    public void setMargins(float left, float top, float right, float bottom) {
        mMargins.set(left, top, right, bottom);
        updatePageRect();
        clearPages();
        invalidate();
    }

    /**
     * 显示第 index 张，并重新取书页
     */
    public void setCurrentIndex(int index) {
        // Ending a running turn first makes its onAnimationEnd apply the old step now, so that
        // step cannot shift the new index afterwards.
        if (mTurnAnimator != null) {
            mTurnAnimator.end();
        }
        // Clamped to the range 0 to getMaxIndex; with five sheets and last-page curl allowed, 9
        // becomes 5.
        mCurrentIndex = Math.max(0, Math.min(index, getMaxIndex()));
        clearPages();
        invalidate();
    }

    public void onPause() {
        // Ending jumps the progress to 1, so finishTurn runs and the turn is complete before the
        // pause.
        if (mTurnAnimator != null) {
            mTurnAnimator.end();
        }
    }

    public void onResume() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangedObserver != null) {
            // The observer runs before the page rect is recomputed, so any view mode or margins it
            // sets apply to the new size.
            mSizeChangedObserver.onSizeChanged(w, h);
        }
        updatePageRect();
        clearPages();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageProvider == null) {
            return;
        }
        // One-page mode shows only the front of the current sheet across the whole page rect, and
        // has no turn animation.
        if (mViewMode != SHOW_TWO_PAGES) {
            drawPage(canvas, getPage(mCurrentIndex), CurlPage.SIDE_FRONT, mPageRect.left, mPageRect.right);
            return;
        }
        float spine = mPageRect.centerX();
        float halfWidth = mPageRect.width() / 2;
        int index = mCurrentIndex;
        if (mTurnDirection == 0) {
            drawPage(canvas, getPage(index - 1), CurlPage.SIDE_BACK, mPageRect.left, spine);
            drawPage(canvas, getPage(index), CurlPage.SIDE_FRONT, spine, mPageRect.right);
        } else if (mTurnDirection > 0) {
            // Page index turns from the right over to the left.
            drawPage(canvas, getPage(index - 1), CurlPage.SIDE_BACK, mPageRect.left, spine);
            drawPage(canvas, getPage(index + 1), CurlPage.SIDE_FRONT, spine, mPageRect.right);
            // A forward turn has two halves: the front narrows from the right edge to the spine,
            // then the back widens leftward from it. At 0.25 the front spans spine to spine +
            // halfWidth * 0.5; at 0.75 the back spans spine - halfWidth * 0.5 to spine.
            if (mTurnProgress < 0.5f) {
                drawPage(canvas, getPage(index), CurlPage.SIDE_FRONT, spine, spine + halfWidth * (1 - 2 * mTurnProgress));
            } else {
                drawPage(canvas, getPage(index), CurlPage.SIDE_BACK, spine - halfWidth * (2 * mTurnProgress - 1), spine);
            }
        } else {
            // Page index - 1 turns from the left back to the right.
            drawPage(canvas, getPage(index - 2), CurlPage.SIDE_BACK, mPageRect.left, spine);
            drawPage(canvas, getPage(index), CurlPage.SIDE_FRONT, spine, mPageRect.right);
            // Mirror of the forward turn: the back of index - 1 narrows into the spine, then its
            // front widens to the right, uncovering the back of index - 2 on the left.
            if (mTurnProgress < 0.5f) {
                drawPage(canvas, getPage(index - 1), CurlPage.SIDE_BACK, spine - halfWidth * (1 - 2 * mTurnProgress), spine);
            } else {
                drawPage(canvas, getPage(index - 1), CurlPage.SIDE_FRONT, spine, spine + halfWidth * (2 * mTurnProgress - 1));
            }
        }
    }

    private void drawPage(Canvas canvas, CurlPage page, int side, float left, float right) {
        // A missing sheet (out of range or no size yet) or a missing or recycled bitmap leaves
        // that area blank.
        if (page == null) {
            return;
        }
        Bitmap bitmap = page.getTexture(side);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mDrawRect.set(left, mPageRect.top, right, mPageRect.bottom);
        // The whole bitmap is stretched into the rect, so a narrowing half-page squeezes the image
        // instead of clipping it.
        canvas.drawBitmap(bitmap, null, mDrawRect, mPaint);
    }

    /**
     * 翻到下一张（1）或上一张（-1）；双页显示时有翻页动画，翻完后回调
     */
    private void turn(final int direction) {
        int target = mCurrentIndex + direction;
        // No new turn starts while one is running, without a provider, or past either end; at
        // index 0 a backward turn is refused.
        if (mTurnDirection != 0 || mPageProvider == null || target < 0 || target > getMaxIndex()) {
            return;
        }
        if (mViewMode != SHOW_TWO_PAGES) {
            finishTurn(direction);
            return;
        }
        mTurnDirection = direction;
        mTurnProgress = 0;
        mTurnAnimator = ValueAnimator.ofFloat(0f, 1f);
        mTurnAnimator.setDuration(TURN_DURATION);
        mTurnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTurnProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mTurnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before finishTurn, so a later setCurrentIndex or onPause does not end an
                // animator that has already finished.
                mTurnAnimator = null;
                finishTurn(direction);
            }
        });
        mTurnAnimator.start();
    }

    private void finishTurn(int direction) {
        mTurnDirection = 0;
        // mTurnDirection goes back to 0 first, so onDraw shows the resting spread for the new
        // index.
        mCurrentIndex += direction;
        trimPages();
        invalidate();
        if (mOnPageChangeListener != null) {
            if (direction > 0) {
                mOnPageChangeListener.go();
            } else {
                mOnPageChangeListener.back();
            }
        }
    }

    /**
     * 打开点中那一页的编辑。第 i 张书页正面是模板第 2i+1 页、背面是第 2i+2 页，
     * 所以左边是第 2 * index 页，右边是第 2 * index + 1 页；该页没有时不处理。
     */
    private void editPage(boolean isLeft) {
        int position;
        if (mViewMode == SHOW_TWO_PAGES && isLeft) {
            // At index 0 the left side is empty, since sheet -1 does not exist.
            if (mCurrentIndex == 0) {
                return;
            }
            position = mCurrentIndex * 2;
        } else {
            position = mCurrentIndex * 2 + 1;
        }
        Activity activity = getActivity();
        // Example: at index 3 a left tap gives 6 and a right tap gives 7. A position at or past
        // the template's page count is ignored, as is a view that is not inside an activity.
        if (activity == null || position >= mTemplateHelper.getPageCount()) {
            return;
        }
        Intent intent = new Intent(activity, PhotoBookEditModeActivity.class);
        intent.putExtra("param_work_page", position);
        activity.startActivityForResult(intent, PhotoBookEditModeActivity.EDIT_REQUEST_CODE);
        TemplateUI.showEditModeTransition(activity);
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps context wrappers until an Activity is found; returns null if the chain ends
        // without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private int getMaxIndex() {
        if (mPageProvider == null) {
            return 0;
        }
        int count = mPageProvider.getPageCount();
        // Example: 5 sheets give 5 with last-page curl allowed and 4 without; an empty provider
        // gives 0 either way.
        return Math.max(0, mAllowLastPageCurl ? count : count - 1);
    }

    /**
     * 取第 index 张书页，没有取过时向 PageProvider 要；序号超出或还没有尺寸时为 null
     */
    private CurlPage getPage(int index) {
        // Called only from onDraw after its provider check; neighbour indexes such as -1 or the
        // count give null.
        if (index < 0 || index >= mPageProvider.getPageCount()) {
            return null;
        }
        CurlPage page = mPages.get(index);
        if (page == null) {
            // Each side is half the page rect wide in two-page mode and the full rect otherwise.
            int width = (int) (mViewMode == SHOW_TWO_PAGES ? mPageRect.width() / 2 : mPageRect.width());
            int height = (int) mPageRect.height();
            if (width <= 0 || height <= 0) {
                // Before the first size there is no area to render into; nothing is cached, so the
                // next draw tries again.
                return null;
            }
            page = new CurlPage();
            mPageProvider.updatePage(page, width, height, index);
            mPages.put(index, page);
        }
        return page;
    }

    private void updatePageRect() {
        int width = getWidth();
        int height = getHeight();
        // Margins are fractions: a 1000px wide view with 0.1 left and right gives a rect from 100
        // to 900.
        mPageRect.set(mMargins.left * width, mMargins.top * height,
                width - mMargins.right * width, height - mMargins.bottom * height);
    }

    /**
     * 只留下当前显示和翻页要用的书页，其余的图还给图片池
     */
    private void trimPages() {
        for (int i = mPages.size() - 1; i >= 0; i--) {
            int index = mPages.keyAt(i);
            // Keeps indexes from current - 2 to current + 1, which covers everything onDraw may
            // use in either turn direction from the current index.
            if (index < mCurrentIndex - 2 || index > mCurrentIndex + 1) {
                releasePage(mPages.valueAt(i));
                mPages.removeAt(i);
            }
        }
    }

    private void clearPages() {
        // Every cached sheet releases its bitmaps before the cache is emptied, so the next draw
        // asks the provider again at the current size.
        for (int i = 0; i < mPages.size(); i++) {
            releasePage(mPages.valueAt(i));
        }
        mPages.clear();
    }

    private void releasePage(CurlPage page) {
        GGlide.putBitmap(page.getTexture(CurlPage.SIDE_FRONT), page.getTexture(CurlPage.SIDE_BACK));
    }
}
