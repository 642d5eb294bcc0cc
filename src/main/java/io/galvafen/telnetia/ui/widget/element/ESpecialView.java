/*
 * Shows a template "special" element as a plain image, stretched to the element's scaled bounds.
 * The constructor computes the scaled geometry and applies the layout params. initData loads the
 * element URL through PhotoLoader, so nothing appears until it is called.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.widget.ImageView;

import io.galvafen.telnetia.entity.element.Special;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class ESpecialView extends ImageView implements InitResources {
    private Logger logger = LoggerFactory.getLogger(ESpecialView.class);

    private Special mSpecial;
    private PageInfo mPageInfo;
    private PageContext mPageContext;
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    public ESpecialView(PageContext pageContext, PageInfo iPageInfo, Special special) {
        super(pageContext.getContext());
        mPageContext = pageContext;
        mPageInfo = iPageInfo;
        mSpecial = special;
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // Template coordinates are multiplied by the page scale and truncated to whole pixels.
        mX = (int) (mSpecial.getX() * mPageInfo.getScale());
        mY = (int) (mSpecial.getY() * mPageInfo.getScale());
        mWidth = (int) (mSpecial.getWidth() * mPageInfo.getScale());
        mHeight = (int) (mSpecial.getHeight() * mPageInfo.getScale());

        TemplateLayout.setLayoutParams(mPageInfo, mSpecial, this);
        // FIT_XY fills the bounds exactly, ignoring the image's aspect ratio.
        setScaleType(ScaleType.FIT_XY);
        logger.d(mSpecial);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        PhotoLoader.load(mSpecial.getUrl(), this);
    }

}
