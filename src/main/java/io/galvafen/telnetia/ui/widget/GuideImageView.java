/*
 * Full-size page image built in code from a drawable id. It is stretched with FIT_XY to fill its
 * bounds with no padding, and it is made clickable only when a single-click listener is passed at
 * construction.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import io.galvafen.telnetia.R;
import io.galvafen.library.core.event.extend.OnSingleClickListener;

public class GuideImageView extends ImageView {


    private int mResId;
    private OnSingleClickListener onSingleClickListener;


    public GuideImageView(Context context, int resId) {
        super(context);
        mResId = resId;
        initView();
        // Runs after initView, so padding, scale type and image are set on the view itself.
        initData();
    }

    public GuideImageView(Context context, int resId, OnSingleClickListener onSingleClickListener) {
        super(context);
        mResId = resId;
        this.onSingleClickListener = onSingleClickListener;
        initView();
        initData();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.item_guide_page, null);
    }

    private void initData() {
        setPadding(0,0,0,0);
        setScaleType(ScaleType.FIT_XY);
        setImageResource(mResId);
        // The two-argument constructor leaves the listener null, so that view gets no click
        // handler.
        if (onSingleClickListener != null){
            setOnClickListener(onSingleClickListener);
        }
    }
}
