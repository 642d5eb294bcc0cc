/*
 * Shows a bitmap in one ImageView child sized to cover the layout, lets the user drag it inside
 * the layout, and composites optional mask and frame bitmaps over the result. setImage sizes the
 * child through resizeBackground, which also decides which axes may scroll, then places it at the
 * origin. onInterceptTouchEvent claims down and move events and records the start point, and
 * onTouchEvent turns raw-pixel moves into child offsets clamped by calFixedScrollX and
 * calFixedScrollY. Applied moves report the new offset through OnImageCutListener.onChange, and
 * the end of a drag calls onFinish. Mask and frame are scaled into pooled GGlide bitmaps at the
 * layout's size, so they need a known size first.
 */
package io.galvafen.telnetia.ui.widget.maskablelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import io.galvafen.telnetia.image.GGlide;

/**
 * 背景图  可移动模式，其上叠加遮罩和边框
 */
public class MaskableAbsoluteLayout extends AbsoluteLayout {

    private static final String TAG = MaskableAbsoluteLayout.class.getName();

    /**
     * Layout-sized copy of the last mask, drawn with DST_IN so children stay visible only where it
     * is opaque; held here until returned to GGlide.
     */
    private Bitmap    mBitmapMask;
    /**
     * Layout-sized copy of the last frame, drawn with DST_OVER so it only shows where the masked
     * content is transparent.
     */
    private Bitmap    mBitmapFrame;
    /**
     * The image child; its AbsoluteLayout params hold both its size and its x/y offset, which are
     * 0 or negative after a clamped drag.
     */
    private ImageView mBackImage;

    /**
     * Width multiplier used when both axes may scroll: the image starts at 1.5 times the layout
     * width before the cover check.
     */
    private float	 imgScale= 1.5F;

    public static final int IMG_ORIENTATION_BOTH = 0;
    public static final int IMG_ORIENTATION_HORIZONTAL = 1;
    public static final int IMG_ORIENTATION_VERTICAL = 2;
    /**
     * Holds one of the int constants above; set by setImage and possibly switched by
     * resizeBackground to the axis that actually overflows.
     */
    private int imgOrientation = IMG_ORIENTATION_BOTH;
    /**
     * Set on any move event and cleared on up, so onFinish fires only for gestures that moved.
     */
    private boolean isMoved = false;
    private Paint     mPaint = null;

    OnImageCutListener mOnImageCutListener;


    OnImageClick mOnClickListener;
    
    /**
     * Public form of the orientation; each code equals the matching int constant, which is what
     * the sizing and touch code compare.
     */
    public enum IMG_ORIENTATION{
    	BOTH(0), HORIZONTAL(1), VERTICAL(2);
    	private int code;
    	private  IMG_ORIENTATION(int code){
    		this.code = code;
    	}
		public int getCode() {
			return code;
		}
    }

    public MaskableAbsoluteLayout(Context context){
        super(context);
        initView();
    }

    public int getImageWidth(){
        return mBackImage.getLayoutParams().width;
    }

    public int getImageHeight(){
        return mBackImage.getLayoutParams().height;
    }


    /**
     * 初始化View
     */
    private void initView(){
        setDrawingCacheEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // A software layer gives the view its own offscreen bitmap, so the DST_IN and DST_OVER
            // blends in dispatchDraw mix only with this view's pixels.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mPaint= createPaint(); // 实例化一个画笔工具mPaint
        mBackImage = new ImageView(getContext());
        // Starts at zero size at the origin; resizeBackground gives it a real size once an image
        // is set.
        mBackImage.setLayoutParams(new LayoutParams(0, 0, 0 , 0));
        addView(mBackImage);
    }

    private Paint createPaint(){
        // 实例化一个画笔工具mPaint
        Paint output = new Paint(Paint.ANTI_ALIAS_FLAG);
        output.setAntiAlias(true); // 抗锯齿设置
        return output;
    }

    /**
     * Ignored until the layout has a positive size. The previous mask goes back to the GGlide pool
     * before a new layout-sized bitmap is taken, and the source is stretched to fill it without
     * keeping its aspect ratio, e.g. a 100x100 mask on a 400x600 layout becomes 400x600.
     */
    public void setMask(Bitmap bitmap){
        int width = getLayoutWidth();
        int height = getLayoutHeight();
        if (width > 0 && height > 0){
            if (mBitmapMask != null){
                GGlide.putBitmap(mBitmapMask);
            }
            mBitmapMask = GGlide.getBitmap(width, height, Bitmap.Config.ARGB_8888);
            Rect    srcR = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF   dstR = new RectF(0, 0, width, height);
            Canvas  canvas = new Canvas(mBitmapMask);
            canvas.drawBitmap(bitmap, srcR, dstR, mPaint);
            invalidate();
        }

    }

    /**
     * Same steps as setMask, applied to the frame bitmap.
     */
    public void setFrame(Bitmap bitmap){
        int width = getLayoutWidth();
        int height = getLayoutHeight();
        if (width > 0 && height > 0){
            if (mBitmapFrame != null){
                GGlide.putBitmap(mBitmapFrame);
            }
            mBitmapFrame = GGlide.getBitmap(width, height, Bitmap.Config.ARGB_8888);

            Rect    srcR = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF   dstR = new RectF(0, 0, width, height);

            Canvas  canvas = new Canvas(mBitmapFrame);
            canvas.drawBitmap(bitmap, srcR, dstR, mPaint);
            invalidate();
        }

    }

    /**
     * Clears the stored touch points, sizes the child for the image, then puts it at the origin,
     * which reports onChange(0, 0) to any set listener.
     */
    public void setImage(Bitmap bitmap, IMG_ORIENTATION orientation) {

        imgOrientation = orientation.getCode();

        downx = 0;
        downy = 0;
        mLastMotionX = 0;
        mLastMotionY = 0;

        mBackImage.setImageBitmap(bitmap);
        resizeBackground(bitmap);

        moveBackImageTo(0, 0);

        invalidate();
    }

    /**
     * Fits one side of the image to the layout and scales the other by the aspect ratio with
     * integer division, then forces cover: a side still smaller than the layout is grown to it and
     * the orientation switched to the axis that overflows. Example, 400x600 layout and 1000x800
     * image in BOTH mode: width 600, height 480; 480 < 600, so height 600, width 750, and the
     * image scrolls only horizontally.
     */
    private void   resizeBackground(Bitmap image){

        if(image != null){
            int width=0 ;
            int height = 0 ;


            if(imgOrientation == IMG_ORIENTATION_VERTICAL ){
                width = getLayoutWidth();
                height = image.getHeight() * width / image.getWidth();

            }
            else if(imgOrientation == IMG_ORIENTATION_HORIZONTAL ){
                height = getLayoutHeight();
                width = image.getWidth() * height / image.getHeight();
            }
            else{
                width = (int)(getLayoutWidth() * imgScale );
                height = image.getHeight() * width / image.getWidth();
            }

            if(width < getLayoutWidth()){
                width = getLayoutWidth();
                height = image.getHeight() * width / image.getWidth();

                imgOrientation = IMG_ORIENTATION_VERTICAL;
            }
            // Checked after the width fix, so when both apply the height rule runs last and
            // HORIZONTAL is kept.
            if(height < getLayoutHeight()){
                height = getLayoutHeight();
                width = image.getWidth() * height / image.getHeight();

                imgOrientation = IMG_ORIENTATION_HORIZONTAL;
            }

            if(mBackImage != null){
                LayoutParams paramsBack         = (LayoutParams)mBackImage.getLayoutParams();
                paramsBack.width  = width;
                paramsBack.height = height ;
                mBackImage.setLayoutParams(paramsBack);
            }

        }
    }

    /**
     * Returns both bitmaps to the pool and drops the references so dispatchDraw skips them and the
     * setters do not return them a second time.
     */
    public void recycleBitmap(){
        GGlide.putBitmap(mBitmapMask, mBitmapFrame);
        mBitmapMask = null;
        mBitmapFrame = null;
    }

    /**
     * An explicit positive width wins; MATCH_PARENT and WRAP_CONTENT are negative, so they fall
     * back to the measured width, which is 0 before the first measure.
     */
    public int getLayoutWidth(){
        if (getLayoutParams() != null && getLayoutParams().width > 0){
            return getLayoutParams().width;
        }else{
            return getMeasuredWidth();
        }
    }

    /**
     * Same rule as getLayoutWidth, applied to height.
     */
    public int getLayoutHeight(){
        if (getLayoutParams() != null && getLayoutParams().height > 0){
            return getLayoutParams().height;
        }else{
            return getMeasuredHeight();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 通过 setXfermode() 函数
     * 用遮罩(DST_IN)裁剪内容，再在其下绘制边框(DST_OVER)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the mask and frame below act on the finished content.
        super.dispatchDraw(canvas);
        log("dispatchDraw");

        if (mBitmapMask != null && mPaint != null) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mPaint.setAntiAlias(true);
            canvas.drawBitmap(mBitmapMask, 0, 0, mPaint);
            // The shared paint is reset so later draws with it, including those in setMask and
            // setFrame, blend normally.
            mPaint.setXfermode(null);
        }else{
            log("dispatchDraw Mask or paint is null ...");
        }
        if (mBitmapFrame != null && mPaint != null) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            mPaint.setAntiAlias(true);
            canvas.drawBitmap(mBitmapFrame, 0, 0, mPaint);
            mPaint.setXfermode(null);
        }else{
            log("dispatchDraw Frame or paint is null ...");
        }
    }



    private void log(String msg){
        Log.d(TAG, msg);
    }




    int downx;
    int downy;
    /**
     * Built during field initialisation, which runs after the super constructor has set the
     * context; only single-tap confirmation is overridden.
     */
    final GestureDetector gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (mOnClickListener != null){
                // Passes this layout and the raw screen coordinates of the tap.
                mOnClickListener.onClick(MaskableAbsoluteLayout.this, event.getRawX(), event.getRawY());
            }
            return true;
        }
    }







    /**
     * Last raw screen position used for drag deltas; seeded on down in onInterceptTouchEvent and
     * advanced only on the axes that moved.
     */
    int mLastMotionX;
    int mLastMotionY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stops ancestors from taking the drag away from this layout.
        getParent().requestDisallowInterceptTouchEvent(true);
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downx = x;
                downy = y;
                mLastMotionX = x;
                mLastMotionY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                break;


            default:
                return super.onInterceptTouchEvent(ev);
        }
        // Down and move are intercepted here, so the image child does not receive them and drags
        // reach onTouchEvent.
        return true;
    }


    /**
     * 对触摸事件监听，拖动背景图
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event goes to the detector first; if it reports the event handled, it is consumed
        // without moving the image.
        boolean tap = gestureDetector.onTouchEvent(event);
        if (tap) {
            return true;
        }

        int xpos = (int) event.getRawX();
        int ypos = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Accepting down is what makes the following move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.e("hh", "onTouchEvent ,ACTION_MOVE:");

                if (mBackImage != null) {
                    isMoved = true;

                    //移动图片时，仅纵向移动
                    if (imgOrientation == IMG_ORIENTATION_VERTICAL) {
                        // Example: last Y 500, now 470, so delta -30 moves the image up 30 pixels
                        // before clamping.
                        int deltaY = ypos - mLastMotionY;
                        moveBackImageY(deltaY);
                        mLastMotionY = ypos;
                    }

                    //移动图片时，仅横向移动
                    else if (imgOrientation == IMG_ORIENTATION_HORIZONTAL) {
                        int deltaX = xpos - mLastMotionX;
                        moveBackImageX(deltaX);
                        mLastMotionX = xpos;
                    }else
                    // 横纵向均可移动时
                    {
                        int deltaX = xpos - mLastMotionX;
                        int deltaY = ypos - mLastMotionY;

                        moveBackImage(deltaX, deltaY);
                        mLastMotionX = xpos;
                        mLastMotionY = ypos;
                    }
                }

                break;

            // onFinish fires once per gesture that moved, then control falls through to default.
            case MotionEvent.ACTION_UP:
                if(isMoved){
                    if(mOnImageCutListener != null){
                        mOnImageCutListener.onFinish();
                    }
                    isMoved = false;
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnClickListener(OnImageClick l) {
        this.mOnClickListener = l;
    }

    /**
     * Keeps the child's left edge between -(childWidth - layoutWidth) and 0 so no gap shows.
     * Example: child 750, layout 400, range -350..0; x -300 with delta -80 gives -380, clamped to
     * -350; any result at or above 0 becomes 0.
     */
    private int calFixedScrollX(int deltaX) {

        LayoutParams params = (LayoutParams)mBackImage.getLayoutParams();
        int maxAbs = params.width - getLayoutWidth();

        int futureXPos = params.x + deltaX;
        if (futureXPos >= 0) {
            futureXPos = 0;
        } else if (Math.abs(futureXPos) > maxAbs) {
            futureXPos = -maxAbs;
        }
        return futureXPos;
    }


    private void moveBackImageX(int deltaX){


        // A zero delta changes nothing and sends no onChange.
        if (deltaX != 0) {
            int xPos = calFixedScrollX(deltaX);
            log("xPos:"+xPos);
            LayoutParams params = (LayoutParams)mBackImage.getLayoutParams();
            params.x = xPos;
            mBackImage.setLayoutParams(params);

            if(mOnImageCutListener != null){
                mOnImageCutListener.onChange(params.x, params.y);
            }
        }
    }


    /**
     * Vertical twin of calFixedScrollX, using heights and params.y.
     */
    private int calFixedScrollY(int deltaY) {

        LayoutParams params = (LayoutParams)mBackImage.getLayoutParams();
        int maxAbs = params.height - getLayoutHeight();

        int futureYPos = params.y + deltaY;
        if (futureYPos >= 0) {
            futureYPos = 0;
        } else if (Math.abs(futureYPos) > maxAbs) {
            futureYPos = -maxAbs;
        }
        return futureYPos;
    }


    private void moveBackImageY(int deltaY){
        if (deltaY != 0) {
            int yPos = calFixedScrollY(deltaY);
            log("yPos:"+yPos);
            LayoutParams params = (LayoutParams)mBackImage.getLayoutParams();
            params.y = yPos;
            mBackImage.setLayoutParams(params);

            if(mOnImageCutListener != null){
                mOnImageCutListener.onChange(params.x, params.y);
            }
        }
    }


    /**
     * Clamps both axes independently and, unlike the single-axis movers, notifies even when both
     * deltas are zero.
     */
    protected void moveBackImage(int deltaX, int deltaY) {
        log("deltaX:"+deltaX+" deltaY:"+deltaY);
        int xPos = calFixedScrollX(deltaX);
        int yPos = calFixedScrollY(deltaY);
        log("xPos:"+xPos+", yPos:"+yPos);
        LayoutParams params = (LayoutParams)mBackImage.getLayoutParams();
        params.x = xPos;
        params.y = yPos;
        mBackImage.setLayoutParams(params);

        if(mOnImageCutListener != null){
            mOnImageCutListener.onChange(params.x, params.y);
        }
    }


    /**
     * Places the child at the given offset without clamping, then notifies the listener.
     */
    public void moveBackImageTo(int x , int y){
        LayoutParams params = (LayoutParams)mBackImage.getLayoutParams();
        params.x = x;
        params.y = y;
        mBackImage.setLayoutParams(params);

        if(mOnImageCutListener != null){
            mOnImageCutListener.onChange(params.x, params.y);
        }
    }

    public void setOnImageCutListener(OnImageCutListener l){
        this.mOnImageCutListener = l;
    }


    //监听图片移动程度
    public interface OnImageCutListener{
        /**
         * Receives the child's new offset, 0 or negative when it came from a clamped drag.
         */
        public void onChange(int x, int y);
        /**
         * Called on up after a gesture that moved.
         */
        public void onFinish();
    }


    /**
     * click image layout
     */
    public interface OnImageClick{
        /**
         * x and y are raw screen coordinates.
         */
        public void onClick(View v, float x, float y);
    }
}
