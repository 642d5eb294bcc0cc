/*
 * Shows a list of SysImageInfo entries as rows of five square photo thumbnails, adding a date tag
 * and a location label to rows whose first entry is flagged as first. getCount turns the entry
 * count into a row count. getView reuses or builds a DataHolder, which sizes the five PhotoViews
 * once from the screen width and then rebinds them through refreshData for every row it shows. A
 * tap on a thumbnail copies that view's selected state into the bound entry and reports it to the
 * PopWindowHandler: onShow for a selection, or onRemove with the view's image URL.
 */
package io.galvafen.telnetia.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.ui.widget.PhotoView;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

public class HorizontalPhotoSelectAdapter extends BaseAdapter{
    private Logger logger = LoggerFactory.getLogger(PhotoSelectAdapter.class);
    private Activity mContext;
    private List<SysImageInfo> mInfos;
    private PhotoSelectAdapter.PopWindowHandler mPopWindowHandler;
    private LayoutInflater mLayoutInflater;
    private Goods mGoods;//当前商品
    /**
     * This value must be in pixels, because DataHolder subtracts pixel dimensions from it to size
     * each thumbnail.
     */
    private int mScreenWidth;

    public HorizontalPhotoSelectAdapter(Activity context, List<SysImageInfo> infos, Goods goods,PhotoSelectAdapter.PopWindowHandler popWindowHandler, int screenWidth){
        mGoods = goods;
        mContext = context;
        mInfos = infos;
        mPopWindowHandler = popWindowHandler;
        mLayoutInflater = LayoutInflater.from(context);
        mScreenWidth = screenWidth;
    }

    /**
     * This is the number of thumbnails per row. getCount, getItem, the width math and the
     * refreshData offsets all depend on it, while initView and refreshData bind exactly five
     * views.
     */
    private int column = 5;
    @Override
    public int getCount() {
        // This is ceiling division, so a partly filled last row still counts as a row. For
        // example, 12 entries give 12 / 5 + 1 = 3 rows, and 10 entries give exactly 2.
        if(mInfos.size() % column != 0){
            return mInfos.size() / column + 1;
        }else{
            return mInfos.size() / column;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the first entry of the row, at index position * column; for example, row 2 maps
        // to index 10.
        return mInfos.get(position * column);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DataHolder dataHolder = null;
        // A recycled view is reused only when it carries a tag, since otherwise there is no
        // DataHolder to cast back.
        if(convertView == null || convertView.getTag() == null){

            // The view is inflated without a parent. initView casts each thumbnail's layout params
            // to LinearLayout.LayoutParams, which holds only while the layout nests the thumbnails
            // in a LinearLayout.
            convertView = mLayoutInflater
                    .inflate(R.layout.item_horizontal_select_photo, null);
            dataHolder = new DataHolder(convertView);

            convertView.setTag(dataHolder);
        }else{
            dataHolder = (DataHolder) convertView.getTag();
        }
        // Every call rebinds the whole row, whether the view is new or recycled.
        dataHolder.refreshData(position);
        return convertView;
    }

    private class DataHolder implements View.OnClickListener{

        TextView tv_date;
        ImageView iv_tag;
        TextView tv_location;
        PhotoView iv_1;
        PhotoView iv_2;
        PhotoView iv_3;
        PhotoView iv_4;
        PhotoView iv_5;

        View line_top;
        int realPosition;

        /**
         * Field initializers run before the constructor body, so margin, otherWidth and
         * fourPicWidth are ready when the constructor computes width. fourPicWidth is the space
         * left for five thumbnails after the fixed area and the four gaps between them.
         */
        int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        int otherWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_77);
        int fourPicWidth = (mScreenWidth - otherWidth - margin * (column - 1));
        int width;


        public DataHolder(View parent){
            // Rounds the thumbnail width up to a whole pixel. For example, fourPicWidth 504 gives
            // 504 % 5 = 4, so (504 + 5 - 4) / 5 = 101 rather than 100.
            if((fourPicWidth % column) != 0){//不能横向均匀排列，向上取整计算width
                width = (fourPicWidth + column - fourPicWidth % column)/column;
            }else{
                width = fourPicWidth / column;
            }
            initView(parent);
        }

        public void initView(View parent){

            line_top = parent.findViewById(R.id.line_top);

            tv_date = (TextView)parent.findViewById(R.id.tv_date);
            iv_tag = (ImageView)parent.findViewById(R.id.iv_tag);
            tv_location = (TextView)parent.findViewById(R.id.tv_location);

            iv_1 = (PhotoView)parent.findViewById(R.id.iv_1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iv_1.getLayoutParams();
            // Each thumbnail gets a right and a bottom gap of margin and the computed square size.
            // Only iv_5 is set without a right gap, so the row ends flush.
            layoutParams.setMargins(0, 0, margin, margin);
            layoutParams.width=width;
            layoutParams.height=width;
            iv_1.setLayoutParams(layoutParams);
            iv_1.setGoods(mGoods);

            iv_2 = (PhotoView)parent.findViewById(R.id.iv_2);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)iv_2.getLayoutParams();
            layoutParams2.setMargins(0, 0, margin, margin);
            layoutParams2.width=width;
            layoutParams2.height=width;
            iv_2.setLayoutParams(layoutParams2);
            iv_2.setGoods(mGoods);

            iv_3 = (PhotoView)parent.findViewById(R.id.iv_3);
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams)iv_3.getLayoutParams();
            layoutParams3.setMargins(0, 0, margin, margin);
            layoutParams3.width=width;
            layoutParams3.height=width;
            iv_3.setLayoutParams(layoutParams3);
            iv_3.setGoods(mGoods);

            iv_4 = (PhotoView)parent.findViewById(R.id.iv_4);
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams)iv_4.getLayoutParams();
            layoutParams4.setMargins(0, 0, margin, margin);
            layoutParams4.width=width;
            layoutParams4.height=width;
            iv_4.setLayoutParams(layoutParams4);
            iv_4.setGoods(mGoods);

            iv_5 = (PhotoView)parent.findViewById(R.id.iv_5);
            LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams)iv_5.getLayoutParams();
            layoutParams5.setMargins(0, 0, 0, margin);
            layoutParams5.width=width;
            layoutParams5.height=width;
            iv_5.setLayoutParams(layoutParams5);
            iv_5.setGoods(mGoods);

            // One listener serves all five thumbnails, and onClick tells them apart by view id.
            iv_1.setOnClickListener(this);
            iv_2.setOnClickListener(this);
            iv_3.setOnClickListener(this);
            iv_4.setOnClickListener(this);
            iv_5.setOnClickListener(this);
        }

        /**
         * These fields hold the entries currently bound to each thumbnail. refreshData sets them
         * and onClick reads them. A thumbnail hidden as GONE keeps its earlier entry but receives
         * no taps.
         */
        SysImageInfo imageInfo_01;
        SysImageInfo imageInfo_02;
        SysImageInfo imageInfo_03;
        SysImageInfo imageInfo_04;
        SysImageInfo imageInfo_05;

        public void refreshData(int position){

            // For example, row 3 starts at entry 15.
            realPosition = column * position;

            if(position == 0){
                line_top.setVisibility(View.INVISIBLE);
            }else{
                line_top.setVisibility(View.VISIBLE);
            }
            // Only the row's first entry decides whether the date tag, date and location are
            // shown.
            if(mInfos.get(realPosition).isFirst()){
                iv_tag.setVisibility(View.VISIBLE);
                tv_location.setVisibility(View.VISIBLE);
                String dateStr = mInfos.get(realPosition).getDate().toDate();
                // The date string is split across two lines. The first four characters go on the
                // first line, the character at index 4 is dropped, and the rest goes below, so the
                // string needs at least five characters.
                tv_date.setText(dateStr.substring(0,4) + "\n" + dateStr.substring(5, dateStr.length()));

                if(mInfos.get(realPosition).isShowDate())
                    tv_date.setVisibility(View.VISIBLE);
                else
                    tv_date.setVisibility(View.INVISIBLE);

                // An adInfo equal to this marker string shows an empty location instead of the
                // marker itself.
                if(!StringUtils.equals(mInfos.get(realPosition).getAdInfo(), "null_distance_pic")) {
                    tv_location.setText(mInfos.get(realPosition).getAdInfo());
                }else{
                    tv_location.setText("");
                }

            }else{
                tv_date.setVisibility(View.INVISIBLE);
                iv_tag.setVisibility(View.GONE);
                tv_location.setVisibility(View.GONE);
            }

            // Thumbnails two to five are hidden first, so that a recycled row with fewer entries
            // does not show thumbnails left over from its previous row.
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.GONE);
            iv_4.setVisibility(View.GONE);
            iv_5.setVisibility(View.GONE);

            // The first thumbnail is always bound to the row's first entry. Its visibility is only
            // ever set to VISIBLE here.
            imageInfo_01 = mInfos.get(realPosition);
            iv_1.initSelected(imageInfo_01.isSelected());
            iv_1.setSysImageInfo(imageInfo_01);
            if(mInfos.get(realPosition).getPath() != null){
                iv_1.setVisibility(View.VISIBLE);
            }

            // Entries realPosition+1 to +4 are read in turn, so mInfos must hold each of those
            // indices for any row that gets that far. The first entry with a null path stops
            // binding and leaves the rest of the row hidden.
            if(mInfos.get(realPosition+1).getPath() != null){
                imageInfo_02 = mInfos.get(realPosition+1);
                iv_2.initSelected(imageInfo_02.isSelected());
                iv_2.setVisibility(View.VISIBLE);
                iv_2.setSysImageInfo(imageInfo_02);
            }else{
                return;
            }

            if(mInfos.get(realPosition+2).getPath() != null){
                imageInfo_03 = mInfos.get(realPosition+2);
                iv_3.initSelected(imageInfo_03.isSelected());
                iv_3.setVisibility(View.VISIBLE);
                iv_3.setSysImageInfo(imageInfo_03);
            }else{
                return;
            }

            if(mInfos.get(realPosition+3).getPath() != null){
                imageInfo_04 = mInfos.get(realPosition+3);
                iv_4.initSelected(imageInfo_04.isSelected());
                iv_4.setVisibility(View.VISIBLE);
                iv_4.setSysImageInfo(imageInfo_04);
            }else{
                return;
            }

            if(mInfos.get(realPosition+4).getPath() != null){
                imageInfo_05 = mInfos.get(realPosition+4);
                iv_5.initSelected(imageInfo_05.isSelected());
                iv_5.setVisibility(View.VISIBLE);
                iv_5.setSysImageInfo(imageInfo_05);
            }

        }

        @Override
        public void onClick(View v) {
            // The cast holds because this listener is registered only on the five PhotoViews.
            PhotoView imageView = (PhotoView)v;
            switch (v.getId()){
                case R.id.iv_1:
                    // The view's selected state is copied into the bound entry before the handler
                    // is called, so the handler sees the new state: onShow when it is selected, or
                    // onRemove with the thumbnail's image URL when it is not.
                    imageInfo_01.setIsSelected(imageView.isSelected());
                    if (imageInfo_01.isSelected()) {
                        mPopWindowHandler.onShow(imageInfo_01);
                    } else {
                        mPopWindowHandler.onRemove(imageInfo_01,iv_1.getImageUrl());
                    }
                    break;
                case R.id.iv_2:
                    imageInfo_02.setIsSelected(imageView.isSelected());
                    if (imageInfo_02.isSelected()) {
                        mPopWindowHandler.onShow(imageInfo_02);
                    } else {
                        mPopWindowHandler.onRemove(imageInfo_02,iv_2.getImageUrl());
                    }
                    break;
                case R.id.iv_3:
                    imageInfo_03.setIsSelected(imageView.isSelected());
                    if (imageInfo_03.isSelected()) {
                        mPopWindowHandler.onShow(imageInfo_03);
                    } else {
                        mPopWindowHandler.onRemove(imageInfo_03,iv_3.getImageUrl());
                    }
                    break;
                case R.id.iv_4:
                    imageInfo_04.setIsSelected(imageView.isSelected());
                    if (imageInfo_04.isSelected()) {
                        mPopWindowHandler.onShow(imageInfo_04);
                    } else {
                        mPopWindowHandler.onRemove(imageInfo_04,iv_4.getImageUrl());
                    }
                    break;
                case R.id.iv_5:
                    imageInfo_05.setIsSelected(imageView.isSelected());
                    if (imageInfo_05.isSelected()) {
                        mPopWindowHandler.onShow(imageInfo_05);
                    } else {
                        mPopWindowHandler.onRemove(imageInfo_05,iv_5.getImageUrl());
                    }
                    break;
            }
        }
    }
}
