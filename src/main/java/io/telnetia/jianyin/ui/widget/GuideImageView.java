/*
 * An image view that shows one drawable resource stretched to fill it, and takes clicks only when
 * a single-click listener is passed in.
 */
package io.telnetia.jianyin.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import io.galvafen.library.core.event.extend.OnSingleClickListener;

public class GuideImageView extends ImageView {

    public GuideImageView(Context context, int resId) {
        // Passes a null listener, so a view built this way gets no click listener.
        this(context, resId, null);
    }

    public GuideImageView(Context context, int resId, OnSingleClickListener onSingleClickListener) {
        super(context);
        // Zero padding and FIT_XY stretch the drawable over the whole view.
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.FIT_XY);
        setImageResource(resId);
        if (onSingleClickListener != null) {
            setOnClickListener(onSingleClickListener);
        }
    }
}
