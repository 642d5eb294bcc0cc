/*
 * Sets up a page-curl view for a photo book cover, sized from the inside design width and height
 * of a Template passed in the fragment arguments. initView reads the template first, and then
 * setMargins turns the screen size into a stage and side, top and bottom margins in pixels. initBg
 * places the background view just outside those margins. Later, when the CurlView reports its
 * size, the same margin fields are handed to it as fractions of that size. Pause and resume are
 * forwarded to the CurlView.
 */
package io.galvafen.telnetia.ui.fragment;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.ui.widget.curlpage.CurlView;
import io.galvafen.library.ui.extend.BasePagerFragment;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 相册 封面
 */
public class PhotoBookFIFragment extends BasePagerFragment {

    private Logger logger = LoggerFactory.getLogger(PhotoBookFIFragment.class);

    private CurlView mCurlView;

    private Template mTemplate;

    private float marginLeftRight;
    private float marginTop;
    private float marginBottom;

    private float stageWidth;
    private float stageHeight;
    private View lly_bg;
    private String defaultTitle = "(封面/01)";

    @Override
    public String getTitle() {
        return defaultTitle;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_photobook_fi;
    }

    @Override
    protected void initView() {
        beforeInitView();
        initCurlView();
    }

    private void beforeInitView() {
        // The arguments must carry a Template under "param_template"; without it mTemplate stays
        // null and setMargins fails on its first line.
        mTemplate = (Template)getArguments().getSerializable("param_template");
    }

    private void initCurlView() {
        mCurlView = (CurlView) getView().findViewById(R.id.curl);
        mCurlView.setSizeChangedObserver(new SizeChangedObserver());
        mCurlView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // setMargins must run before initBg and before the size observer fires, since both read
        // the margin fields it fills.
        setMargins();
        initBg();
    }

    private void initBg() {
        lly_bg = getView().findViewById(R.id.lly_bg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lly_bg.getLayoutParams();
        // Each margin is reduced by a fixed offset, so the background reaches 10dp past the stage
        // on the sides and bottom and 8dp past it at the top.
        params.setMargins(
                setMarginOffset(marginLeftRight),
                setTopMarginOffset(marginTop),
                setMarginOffset(marginLeftRight),
                setMarginOffset(marginBottom)
        );
        lly_bg.setLayoutParams(params);
    }

    private int setMarginOffset(float margin) {
        float offset = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        return (int) (margin - offset);
    }

    private int setTopMarginOffset(float margin) {
        float offset = getResources().getDimensionPixelOffset(R.dimen.dp_8);
        return (int) (margin - offset);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        mCurlView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCurlView.onResume();
    }

    private void setMargins() {
        //获取模板编辑图层参数
        float width = Float.parseFloat(mTemplate.getTemplateInfo().getDesignwInside());
        float height = Float.parseFloat(mTemplate.getTemplateInfo().getDesignhInside());

        float dp_60 = getResources().getDimensionPixelSize(R.dimen.dp_60);
        float dp_25 = getResources().getDimensionPixelSize(R.dimen.dp_25);

        //宽高比
        float scaleTemplate = width * 2 / height;

        //屏幕
        float screenWidth = AndroidUtils.getScreenWidth(getActivity())+getNavigationBarSize(getActivity())/2;
        float screenHeight = AndroidUtils.getScreenHeight(getActivity());

        //设置顶部，底部的padding
        marginTop = dp_60;
        marginBottom = dp_25;
        stageHeight = screenHeight - marginTop - marginBottom;
        // The stage height is fixed by the screen, and its width follows from the ratio. For
        // example, on a 1920x1080 screen where dp_60 is 180px and dp_25 is 75px, the height is
        // 825, the width is 1650 at ratio 2.0, and each side margin is (1920-1650)/2 = 135.
        stageWidth = stageHeight * scaleTemplate;
        marginLeftRight = (float) ((screenWidth - stageWidth) / 2.0);
    }

    /**
     * get NavigationBarSize for activity
     */
    private int getNavigationBarSize(Activity activity) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            //获取屏幕的真实宽度
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableWidth = metrics.widthPixels;// 屏幕宽度(像素)

            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realWidth = metrics.widthPixels;// 屏幕宽度(像素)，包含被系统占用的部分

            //获取NavigationBar栏的宽度
            if (realWidth > usableWidth) {
                result = realWidth - usableWidth;
                return result;
            }
        } else {
            return result;
        }
        return result;
    }

    public CurlView getCurlView() {
        return mCurlView;
    }

    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
            mCurlView.setViewMode(2);
            mCurlView.setAllowLastPageCurl(false);
            //设置边距
            mCurlView.setMargins(
                    marginLeftRight/w,
                    marginTop/h,
                    marginLeftRight/w,
                    marginBottom/h);
        }
    }

}
