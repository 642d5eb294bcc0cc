/*
 * Shows the photo book cover inside a pager: a cover image, a background view sized to fit that
 * image, and a spine strip sized from the template. The spine width is the template's thickness
 * scaled by page 0's scale. Touches on the background go to a GestureDetector, and a confirmed
 * single tap on the left or right half of the screen opens the edit-mode activity unless
 * isShowWorkOnly is set. setViewBitmap receives the cover bitmap and, when a different usable
 * bitmap replaces it, hands the old one to GGlide.putBitmap.
 */
package io.galvafen.telnetia.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.activity.photobook.PhotoBookCurlActivity;
import io.galvafen.telnetia.ui.activity.photobook.PhotoBookEditModeActivity;
import io.galvafen.library.ui.extend.BasePagerFragment;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class PhotoBookCFragment extends BasePagerFragment implements View.OnTouchListener {

    private Logger logger = LoggerFactory.getLogger(PhotoBookCFragment.class);
    private TemplateHelper mTemplateHelper;
    private View view_main_bg;
    private View view_spine_wide;
    private ImageView iv_cover;

    private PageInfo mPageInfo;
    private boolean isShowWorkOnly = false;

    /**
     * Screen sizes are read once, when the fragment is created, and setViewBitmap scales against
     * them.
     */
    private float screenWidth = AndroidUtils.getScreenWidth(getAppContext());
    private float screenHeight = AndroidUtils.getScreenHeight(getAppContext());
    /**
     * A confirmed single tap fires only after the detector rules out a double tap.
     */
    final GestureDetector gestureDetector = new GestureDetector(getAppContext(), new GestureDetector.SimpleOnGestureListener() {


        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            int screenWidth = AndroidUtils.getScreenWidth(getActivity());
            // A tap exactly on the centre line matches neither branch and does nothing.
            int center = screenWidth / 2;
            if (event.getX() < center) {
                onClick(true);
                logger.d("onSingleTapConfirmed Tap left");
            } else if (event.getX() > center) {
                onClick(false);
                logger.d("onSingleTapConfirmed Tap right");
            }
            return true;
        }
    });

    @Override
    public String getTitle() {
        return "封面";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_photobook_c;
    }

    @Override
    protected void initView() {
        mTemplateHelper = AppContext.me().getTemplateHelper();
        view_main_bg = getView().findViewById(R.id.view_main_bg);
        view_spine_wide = getView().findViewById(R.id.view_spine_wide);
        iv_cover = (ImageView) getView().findViewById(R.id.iv_cover);
    }

    @Override
    protected void initListener() {
        view_main_bg.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void onClick(boolean isLeft) {
        if (!isShowWorkOnly) {
            int currentPageIndex = 0;
            if (isLeft) {
                PhotoBookCurlActivity curlActivity = ((PhotoBookCurlActivity) getActivity());
                // A left tap opens the editor at the page count from the host's template helper,
                // while a right tap opens it at 0; the host activity must be a
                // PhotoBookCurlActivity.
                currentPageIndex = curlActivity.getTemplateHelper().getPageCount();
            }
            Intent intent = new Intent(getActivity(), PhotoBookEditModeActivity.class);
            intent.putExtra("param_work_page", currentPageIndex);
            // The request is started on the host activity, so the result with code 123 goes to
            // that activity.
            getActivity().startActivityForResult(intent, 123);
            TemplateUI.showEditModeTransition(getActivity());
        }
    }

    @Override
    protected void initData() {
        if (mTemplateHelper != null) {
            mPageInfo = mTemplateHelper.getPageInfoByPosition(0);
            // Truncated to whole pixels; for example, a thickness of 10 with a scale of 1.5 gives
            // a 15 px spine.
            int thickness = (int) (mTemplateHelper.getThickness() * mPageInfo.getScale());
            view_spine_wide.getLayoutParams().width = thickness;
            view_spine_wide.requestLayout();
            logger.d("Thickness:" + thickness);
        }
    }

    public ImageView getImageView() {
        return iv_cover;
    }

    Bitmap mBitmap = null;

    public void setViewBitmap(Bitmap bitmap) {

        // The old bitmap is released only when the new one is different and usable; passing null,
        // a recycled bitmap or the same bitmap keeps it.
        if (mBitmap != null && mBitmap != bitmap && !mBitmap.isRecycled()
                && bitmap != null && !bitmap.isRecycled()) {
            GGlide.putBitmap(mBitmap);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            iv_cover.setImageBitmap(bitmap);

            // For example, a 1920 px screen height gives a target of 1536, so a 1000x1200 bitmap
            // scales by 1.28 to 1280x1536.
            float mTargetHeight = screenHeight * 0.8f;
            float scale = mTargetHeight / bitmap.getHeight();
            int newWidth = (int) (scale * bitmap.getWidth());
            int newHeight = (int) (scale * bitmap.getHeight());

            // When the width is too wide for the screen, the size is refit by width. On a 1080 px
            // screen the 1280 is too wide, so the scale becomes 1004.4/1000 and the size
            // 1004x1205.
            if (newWidth > screenWidth - getResources().getDimensionPixelSize(R.dimen.dp_20)) {
                scale = screenWidth * 0.93f / bitmap.getWidth();
                newWidth = (int) (scale * bitmap.getWidth());
                newHeight = (int) (scale * bitmap.getHeight());
            }

            view_main_bg.getLayoutParams().width = newWidth;
            view_main_bg.getLayoutParams().height = newHeight;
            view_main_bg.setVisibility(View.VISIBLE);

            // The bitmap is kept so the next call can release it when it is replaced.
            mBitmap = bitmap;
        }
    }

    public boolean isShowWorkOnly() {
        return isShowWorkOnly;
    }

    public void setIsShowWorkOnly(boolean isShowWorkOnly) {
        this.isShowWorkOnly = isShowWorkOnly;
    }

}
