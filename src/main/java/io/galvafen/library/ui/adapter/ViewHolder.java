package io.galvafen.library.ui.adapter;

import android.view.View;

/**
 * 列表项的 View 持有者
 * Holds one row view. The adapter tells it the position and item it shows before every
 * updateView, so click handlers inside the holder can read them.
 */
public class ViewHolder {
    private final View mView;
    private int mPosition;
    private Object mItem;

    public ViewHolder(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * The position of the row this holder shows now.
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * The item of the row this holder shows now.
     */
    public Object getItem() {
        return mItem;
    }

    void bind(int position, Object item) {
        mPosition = position;
        mItem = item;
    }
}
