/*
 * Renders a template "smart" element as a horizontal row: an icon ImageView sized to the tag
 * dimensions, followed by a TextView. initView scales every template value by the page scale,
 * enlarges the box when the icon or text would not fit, and builds both children. After each text
 * change, and once after the first layout, fixedSize switches the view to wrap its content. It
 * then grows an ECanvasView parent's layout params so the row fits. initData pushes the element's
 * text and icon URL into the children.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.entity.element.Smart;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class ESmartView extends LinearLayout implements InitResources {
    private Logger logger = LoggerFactory.getLogger(ESmartView.class);
    private Smart mSmart;
    private PageInfo mPageInfo;
    private PageContext mPageContext;
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    private ImageView mImageView = null;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the page
     * context here.
     */
    private TextView mTextView = new TextView(getContext());
    private float mTextSize;
    private int mTextX, mTextY, mTextWidth, mTextHeight;
    private int mTagX, mTagY, mTagW, mTagH, mTagHeight, mTagWidth;

    public ESmartView(PageContext pageContext, PageInfo pageInfo, Smart smart) {
        super(pageContext.getContext());
        mPageContext = pageContext;
        mPageInfo = pageInfo;
        mSmart = smart;
        initView();
        initListener();
    }

    public Smart getSmart() {
        return mSmart;
    }

    @Override
    public void initView() {
        mX = (int) (mSmart.getX() * mPageInfo.getScale());
        mY = (int) (mSmart.getY() * mPageInfo.getScale());
        mWidth = (int) (mSmart.getWidth() * mPageInfo.getScale());
        mHeight = (int) (mSmart.getHeight() * mPageInfo.getScale());

        mTagWidth = (int) (mSmart.getTagW() * mPageInfo.getScale());
        mTagHeight = (int) (mSmart.getTagH() * mPageInfo.getScale());
        mTagX = (int) (mSmart.getTagX() * mPageInfo.getScale());
        mTagY = (int) (mSmart.getTagY() * mPageInfo.getScale());
        mTagW = (int) (mSmart.getTagW() * mPageInfo.getScale());
        mTagH = (int) (mSmart.getTagH() * mPageInfo.getScale());
        mTextSize = mSmart.getSize() * mPageInfo.getScale();

        // 过小时需要设置成足够大
        if (mHeight < mTagH) mHeight = mTagH;
        if (mWidth < mTagW) mWidth = mTagW;
        if (mTextSize > mHeight) mHeight = (int) (mTextSize * 1.3f);

        TemplateLayout.setLayoutParams(mPageInfo, mSmart, this);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        initOtherKindView();
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        setText(mSmart.getText());
        setIcon(mSmart.getUrl());
    }

    private void initOtherKindView() {

        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                mTagW, mTagH);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mImageView.setLayoutParams(layoutParams);
        addView(mImageView);

        mTextView.setText(mSmart.getText());
        // The size is set in raw pixels because it has already been multiplied by the page scale.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        if (StringUtils.isNotEmpty(mSmart.getColor()))
            mTextView.setTextColor(Color.parseColor(mSmart.getColor()));
        mTextWidth = mWidth - mTagW;
        mTextHeight = mHeight;

        // 增加图标和文字之间的间距 2DP
        mTextView.setPadding(getIconSpacing(), 0, 0, 0);

        addView(mTextView);

        // Deferred until the view has been added, because fixedSize reads the parent and the
        // layout params set by TemplateLayout.
        post(new Runnable() {
            @Override
            public void run() {
                fixedSize();
            }
        });

        setGravity(Gravity.CENTER_VERTICAL);
    }

    // 图标间距
    private int getIconSpacing() {
        return AndroidUtils.dpToPx(getContext(), 2);
    }

    /**
     * The layout params are cast to RelativeLayout.LayoutParams, so any other params type throws
     * ClassCastException. The row is measured with no size limit.
     */
    private void fixedSize() {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(w, h);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (getParent() instanceof ECanvasView) {
            ECanvasView parent = (ECanvasView) getParent();
            // The parent grows to the absolute margins plus the measured size, but never shrinks.
            // For example, a leftMargin of -10 and a width of 100 need 110.
            int paddingWidth = Math.abs(layoutParams.leftMargin) + width + Math.abs(layoutParams.rightMargin);
            if (parent.getLayoutParams().width < paddingWidth) {
                parent.getLayoutParams().width = paddingWidth;
            }
            int paddingHeight = Math.abs(layoutParams.topMargin) + height + Math.abs(layoutParams.bottomMargin);
            if (parent.getLayoutParams().height < paddingHeight) {
                parent.getLayoutParams().height = paddingHeight;
            }
        }
        setLayoutParams(layoutParams);
    }


    public void setText(String content) {
        if (StringUtils.isEmpty(content)) {
            logger.d("content:" + content);
            // INVISIBLE hides an empty label while keeping its space in the layout.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
        mSmart.setText(content);
        mTextView.setText(content);
        logger.d("smart type=" + mSmart.getType() + " " + content);
        fixedSize();
    }

    public void setIcon(String iconUrl) {
        mSmart.setUrl(iconUrl);
        PhotoLoader.load(mSmart.getUrl(), mImageView);
    }
}
