/*
 * Backs a grid of selectable image tiles for a goods item, turning each SysImageInfo in the list
 * into a square PhotoView sized from the screen width and the column count. A click copies the
 * tile's selected state back into its SysImageInfo and then reports it to the
 * OnImgSelectedListener: onShow when the tile is selected, onRemove with the tile's image URL when
 * it is not. updateAllData swaps in a new list and redraws the grid.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.ui.widget.PhotoView;

import java.util.ArrayList;

public class SelectFPhotoAdapter extends BaseAdapter {
    private ArrayList<SysImageInfo> aImgList;
    private LayoutInflater layoutInflater;
    private Context context;
    private int width;
    private int margin;

    private Goods mGoods;
    private OnImgSelectedListener listener;

    public SelectFPhotoAdapter(Context context, ArrayList<SysImageInfo> aList, Goods goods, int screenWidth, int aCol, OnImgSelectedListener listener) {
        this.context = context;
        this.aImgList = aList;
        layoutInflater = LayoutInflater.from(context);
        margin = context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        // Column width keeps one margin off the screen width and splits the rest evenly. With
        // screenWidth 1080, a margin of 4 and 3 columns, width is (1080 - 4) / 3 = 358 by integer
        // division.
        width = (screenWidth - margin) / aCol;

        mGoods = goods;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return aImgList.size();
    }

    @Override
    public SysImageInfo getItem(int position) {
        return aImgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the backing list rather than merging into it, so later selection changes write into
     * the new list's items.
     */
    public void updateAllData(ArrayList<SysImageInfo> aImgList) {
        this.aImgList = aImgList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_select_fphoto, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.aImgShow = (PhotoView) convertView.findViewById(R.id.iv_fphoto_show);
        setViewData(viewHolder, position);
        return convertView;
    }

    private void setViewData(final ViewHolder viewHolder, final int position) {
        final SysImageInfo currentInfo = aImgList.get(position);
        // Each tile is a square one margin narrower than the column width, and that margin goes on
        // its right and top. A width of 358 gives a 354-pixel tile with 4-pixel gaps between
        // tiles.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width - margin, width - margin);
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        viewHolder.aImgShow.setLayoutParams(layoutParams);
        viewHolder.aImgShow.setGoods(mGoods);
        viewHolder.aImgShow.setSysImageInfo(aImgList.get(position));
        // Selected state comes from the data on every bind, because a recycled tile may still show
        // the state of the item it held before.
        viewHolder.aImgShow.initSelected(currentInfo.isSelected());
        viewHolder.aImgShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoView photoView = (PhotoView) view;
                // The view's selected flag is taken as the new state. The data item is updated
                // before the listener runs, so the listener sees the current value.
                currentInfo.setIsSelected(photoView.isSelected());
                if (currentInfo.isSelected()) {
                    listener.onShow(currentInfo);
                } else {
                    listener.onRemove(currentInfo, viewHolder.aImgShow.getImageUrl());
                }
            }
        });
    }

    class ViewHolder {
        PhotoView aImgShow;
    }

    public interface OnImgSelectedListener {
        public void onShow(SysImageInfo editorView);

        public void onRemove(SysImageInfo editorView, String imageUrl);

        public void onHide();
    }
}
