/*
 * List adapter that hands row building to an IViewCreator given at construction. ListAdapter's
 * getView calls createView for new rows and updateView for every shown row, and both reach the
 * creator unchanged.
 */
package io.galvafen.library.ui.adapter;

import android.content.Context;

/**
 * 通过 IViewCreator 创建列表项的 Adapter，不必再写子类
 */
public class CreatorAdapter<T> extends ListAdapter<T> {
    private final IViewCreator<T> mCreator;

    public CreatorAdapter(Context context, IViewCreator<T> creator) {
        super(context);
        mCreator = creator;
    }

    @Override
    public ViewHolder createView(Context context, int position, T item) {
        return mCreator.createView(context, position, item);
    }

    @Override
    public void updateView(ViewHolder viewHolder, int position, T item) {
        mCreator.updateView(viewHolder, position, item);
    }
}
