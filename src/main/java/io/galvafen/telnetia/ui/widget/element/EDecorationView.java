/*
 * Displays a decoration image that TemplateLayout places and that the entity's visible flag shows
 * or hides. Construction sets the layout and visibility, and initData then loads the image unless
 * the decoration's type is 6. setViewX and setViewY later move the view by rewriting its
 * RelativeLayout margins and anchoring it to the left and top.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.entity.element.Decoration;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class EDecorationView extends ImageView implements InitResources {
    private Logger logger = LoggerFactory.getLogger(EDecorationView.class);

    private PageContext mPageContext;
    private PageInfo mPageInfo;
    private Decoration mDecoration;
    private boolean canLoadUrl = false;

    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;

    public EDecorationView(PageContext pageContext, PageInfo pageInfo, Decoration decoration) {
        super(pageContext.getContext());
        this.mPageContext = pageContext;
        this.mPageInfo = pageInfo;
        this.mDecoration = decoration;
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // The scaled x is kept as the fallback for setViewX; the view's actual layout params come
        // from TemplateLayout below.
        mX = (int) (mDecoration.getX().intValue() * mPageInfo.getScale());
        mY = (int) (mDecoration.getY().intValue() * mPageInfo.getScale());
        mWidth = (int) (mDecoration.getWidth().intValue() * mPageInfo.getScale());
        mHeight = (int) (mDecoration.getHeight().intValue() * mPageInfo.getScale());

        // Only the exact value 1 makes the view visible; any other value uses GONE, so the view
        // takes no space in its parent.
        if (mDecoration.getVisible() == 1) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        TemplateLayout.setLayoutParams(mPageInfo, mDecoration, this);
        this.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        reloadImage();
    }

    public void reloadImage() {
        if (mDecoration.getType() != 6) {
            PhotoLoader.load(mDecoration.getUrl(), this);
        }
    }


    public void setCanLoadUrl(boolean b) {
        canLoadUrl = b;
    }

    public void setViewX(int px) {
        // A negative x restores the original scaled position: -1 with an entity x of 200 at scale
        // 0.5 moves the view back to 100.
        if (px < 0) {
            px = mX;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Clearing the right-parent rule keeps it from overriding the left margin; the cast
        // requires RelativeLayout params and otherwise throws a ClassCastException.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = px;
        requestLayout();
    }

    public void setViewY(int py) {
        // Unlike setViewX, this stores the new y in mY and applies negative values as given.
        mY = py;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = py;
        requestLayout();
    }
}
