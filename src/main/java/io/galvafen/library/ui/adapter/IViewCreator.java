/*
 * Callbacks CreatorAdapter forwards to: createView builds a holder for a new row, and updateView
 * fills it for the row's item.
 */
package io.galvafen.library.ui.adapter;

import android.content.Context;

/**
 * 列表项 View 的创建与刷新，供 CreatorAdapter 使用
 */
public interface IViewCreator<T> {

    ViewHolder createView(Context context, int position, T item);

    void updateView(ViewHolder viewHolder, int position, T item);
}
