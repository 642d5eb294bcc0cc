/*
 * Shows a page's background image at a position and size taken from the Background entity, scaled
 * by the page's scale. The constructor registers the view on the event bus and computes the
 * layout, but the image itself loads only when initData runs. A ChangePageBgEvent whose type
 * matches this page swaps the background and print URLs and reloads the image. A
 * TemplateDestroyEvent unregisters the view from the bus.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.entity.element.Background;
import io.galvafen.telnetia.event.ChangePageBgEvent;
import io.galvafen.telnetia.event.TemplateDestroyEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class EBackgroundView extends ImageView implements InitResources {
    private Logger logger = LoggerFactory.getLogger(EBackgroundView.class);

    private PageContext mPageContext;
    private PageInfo mPageInfo;
    private Background mBackground;

    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    public EBackgroundView(PageContext pageContext, PageInfo pageInfo, Background bg) {
        super(pageContext.getContext());
        mPageContext = pageContext;
        mBackground = bg;
        this.mPageInfo = pageInfo;
        // The bus keeps delivering background changes to this view until the TemplateDestroyEvent
        // handler undoes this registration.
        BusProvider.getInstance().register(this);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // Each coordinate is truncated to an int before scaling and again after, so an x of 101 at
        // scale 0.5 gives a left margin of 50.
        mX = (int) (mBackground.getX().intValue() * mPageInfo.getScale());
        mY = (int) (mBackground.getY().intValue() * mPageInfo.getScale());
        mWidth = (int) (mBackground.getWidth().intValue() * mPageInfo.getScale());
        mHeight = (int) (mBackground.getHeight().intValue() * mPageInfo.getScale());
        RelativeLayout.LayoutParams params
                = new RelativeLayout.LayoutParams(mWidth, mHeight);
        // Top-left alignment makes the margins act as absolute offsets from the parent's corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = mX;
        params.topMargin = mY;

        this.setLayoutParams(params);
        logger.d("x:" + mX + " y:" + mY + " width:" + mWidth + " height:" + mHeight);
        this.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        showPicture();
    }

    public void showPicture() {
        // An empty URL clears the image rather than keeping the old one, so switching to no
        // background blanks the view.
        if (StringUtils.isEmpty(mBackground.getUrl())) {
            setImageBitmap(null);
        } else {
            PhotoLoader.load(mBackground.getUrl(), this);
        }
    }

    @Subscribe
    public void onChangePageBgEvent(ChangePageBgEvent event) {
        logger.d("ChangePageBgEvent:" + event + " type:" + mPageInfo.getType());
        if (event.getType() == mPageInfo.getType()) {
            mBackground.setUrl(event.getBgUrl());
            mBackground.setPrintUrl(event.getPrintUrl());
            showPicture();
        }
    }

    @Subscribe
    public void onTemplateDestroyEvent(TemplateDestroyEvent event) {
        BusProvider.getInstance().unregister(this);
        logger.d("onTemplateDestroyEvent");
    }

    public void setUrl(String url) {
        mBackground.setUrl(url);
        showPicture();
    }
}
