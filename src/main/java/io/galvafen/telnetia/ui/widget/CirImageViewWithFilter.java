/*
 * Circular image view that tints itself while pressed: a touch down applies the press colour as a
 * colour filter, and a lift or cancel removes it, before the event goes on to the parent class.
 * The press colour and an on/off switch come from XML attributes or from the setters. A press
 * colour of 0 turns the tint off, just as disabling the filter does.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import io.galvafen.telnetia.R;

public class CirImageViewWithFilter extends CircleImageView {
    private int mColor = getResources().getColor(R.color.title_button_press);
    private int tansColor = getResources().getColor(R.color.transparent);


    private static final String TAG = "ImageWithFilter";
    private boolean enableFilter = true; // 处理按压是否显示filter

    public CirImageViewWithFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.CirImageViewWithFilter);
        // Index 0 of the styleable is read as a colour list, and only its default colour is kept;
        // when the attribute is absent, mColor keeps the title_button_press resource value.
        ColorStateList color = appearance.getColorStateList(0);
        if (color != null) setPressColor(color.getDefaultColor());
        // Index 1 defaults to true, so the tint is on unless the XML turns it off.
        boolean enableFilter = appearance.getBoolean(1, true);
        setEnableFilter(enableFilter);
        appearance.recycle();

        init();
    }

    public CirImageViewWithFilter(Context context) {
        this(context, null);
    }

    private void init() {
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both conditions are checked again after the parent class has run, so a later change to
        // either one cannot leave a tint behind from a DOWN event.
        if (enableFilter && mColor != 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // SRC_ATOP draws the colour only over the drawn image pixels, keeping their
                    // alpha, so transparent areas stay untinted.
                    setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);

                    break;
                case MotionEvent.ACTION_UP:
                    clearFilter();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    clearFilter();
                    break;
            }
        }
        boolean handled = super.onTouchEvent(ev);
        // An unhandled DOWN gets no UP or CANCEL afterwards, so the tint is cleared here.
        if (!handled && enableFilter && mColor != 0 && ev.getAction() == MotionEvent.ACTION_DOWN) {
            clearFilter();
        }
        return handled;
    }

    /**
     * Clears the background's filter as well as the image filter, although onTouchEvent only ever
     * sets the image filter.
     */
    private void clearFilter() {
        if (getBackground() != null)
            getBackground().clearColorFilter();
        clearColorFilter();
    }

    /**
     * 设置按压色
     *
     * @param color 颜色字符串，如 #RRGGBB
     */
    public void setPressColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise, and
        // mColor then keeps its old value.
        mColor = Color.parseColor(color);
    }

    /**
     * 设置按压色
     *
     * @param color 颜色值
     */
    private void setPressColor(int color) {
        mColor = color;
    }

    /**
     * 获取是否显示点击效果
     */
    public boolean isEnableFilter() {
        return enableFilter;
    }

    /**
     * 设置点击时是否显示点击效果
     */
    public void setEnableFilter(boolean isFilterEnable) {
        enableFilter = isFilterEnable;
    }

}
