/*
 * Provides an empty RelativeLayout container that TemplateLayout sizes and places from the Canvas
 * entity during construction.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.widget.RelativeLayout;

import io.galvafen.telnetia.entity.element.Canvas;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;

public class ECanvasView extends RelativeLayout implements InitResources {

    private PageContext mPageContext;

    private PageInfo mPageInfo;
    private Canvas mCanvas;

    public ECanvasView(PageContext pageContext, PageInfo pageInfo, Canvas canvas) {
        super(pageContext.getContext());
        mPageContext = pageContext;
        mPageInfo = pageInfo;
        mCanvas = canvas;

        initView();
        initListener();
    }

    @Override
    public void initView() {
        TemplateLayout.setLayoutParams(mPageInfo, mCanvas, this);
    }


    @Override
    public void initListener() {

    }

    /**
     * Nothing loads here, so the view adds no content of its own and calling initData changes
     * nothing.
     */
    @Override
    public void initData() {

    }
}
