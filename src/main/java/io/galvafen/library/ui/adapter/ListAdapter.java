package io.galvafen.library.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用列表 Adapter
 * Keeps the items in a list and reuses row views through ViewHolder: createView makes a holder for
 * a new row, updateView fills it for the row's item. Changing the items does not refresh the
 * list; call notifyDataSetChanged afterwards.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mList = new ArrayList<T>();

    public ListAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The adapter's own list; changes to it show after notifyDataSetChanged.
     */
    public List<T> getList() {
        return mList;
    }

    public void add(T item) {
        mList.add(item);
    }

    public void addAll(Collection<? extends T> items) {
        mList.addAll(items);
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = createView(mContext, position, item);
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(position, item);
        updateView(holder, position, item);
        return convertView;
    }

    public abstract ViewHolder createView(Context context, int position, T item);

    public abstract void updateView(ViewHolder viewHolder, int position, T item);
}
