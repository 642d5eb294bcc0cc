/*
 * Lays out a flat list of image entries as rows of three square thumbnails, with a date, tag icon
 * and location shown for an entry flagged as the first of its group. getCount turns the number of
 * entries into a number of rows, and each row's DataHolder maps its row index to the entry at
 * three times that index. A tap copies the thumbnail's selected state back into its entry and
 * reports it to the PopWindowHandler given by the caller: onShow when the entry is selected, and
 * onRemove with the thumbnail's image URL when it is not. Thumbnail size is derived from the width
 * passed to the constructor.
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

public class PhotoSelectAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<SysImageInfo> mInfos;
    private Activity mContext;
    private PopWindowHandler mPopWindowHandler;
    /**
     * Thumbnails per row. The row count, the mapping from row to entry and the thumbnail size
     * calculation all use this value.
     */
    private int column = 3;
    private Logger logger = LoggerFactory.getLogger(PhotoSelectAdapter.class);
    private int mScreenWidth;
    private Goods mGoods;


    public PhotoSelectAdapter(Activity context, List<SysImageInfo> infos, Goods goods, PopWindowHandler popWindowHandler, int width) {
        mGoods = goods;
        mContext = context;
        mInfos = infos;
        mPopWindowHandler = popWindowHandler;
        mLayoutInflater = LayoutInflater.from(context);
        mScreenWidth = width;
    }

    @Override
    public int getCount() {
        // Rounds up so that a partial last row is kept: 7 entries give 7 / 3 + 1 = 3 rows, and 6
        // entries give 2.
        return mInfos.size() % column != 0 ? mInfos.size() / column + 1 : mInfos.size() / column;

    }

    @Override
    public Object getItem(int i) {
        return mInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DataHolder dataHolder;
        if (view == null || view.getTag() == null) {
            view = mLayoutInflater.inflate(R.layout.item_select_photo, null);
            dataHolder = new DataHolder(view);
            view.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) view.getTag();
        }
        dataHolder.refreshData(i);
        return view;
    }



    /**
     * Caches one row's views and the up to three entries bound to it; the entry fields are
     * reassigned on each bind, so clicks act on the row's current data.
     */
    private class DataHolder implements View.OnClickListener {
        TextView tv_date;
        TextView tv_location;
        ImageView iv_tag;
        View line_top;
        PhotoView iv_1;
        PhotoView iv_2;
        PhotoView iv_3;
        int margin;
        int width;
        int fourPicWidth;
        int otherWidth;
        // 本行第一张图片
        SysImageInfo imageInfo_01;
        // 本行第二张图片
        SysImageInfo imageInfo_02;
        // 本行第三张图片
        SysImageInfo imageInfo_03;
        // 本行第一张图片在列表中的下标
        int realPosition;


        public DataHolder(View view) {
            margin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_2);
            otherWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_77);
            // Width left for the three thumbnails after taking off the fixed dp_77 area and the
            // two gaps between thumbnails.
            fourPicWidth = mScreenWidth - otherWidth - (column - 1) * margin;
            // Divides by three and rounds up. With 838 px left, 838 % 3 = 1, so width is (838 + 3
            // - 1) / 3 = 280.
            width = fourPicWidth % column != 0 ? (fourPicWidth + column - fourPicWidth % column) / column : fourPicWidth / column;
            initView(view);
        }


        public void initView(View view) {
            line_top = view.findViewById(R.id.line_top);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            iv_tag = (ImageView) view.findViewById(R.id.iv_tag);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            iv_1 = (PhotoView) view.findViewById(R.id.iv_1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_1.getLayoutParams();
            // Each cell is square, with a gap to its right and below; iv_3 gets no right gap
            // because it ends the row.
            layoutParams.setMargins(0, 0, margin, margin);
            layoutParams.width = width;
            layoutParams.height = width;
            iv_1.setLayoutParams(layoutParams);
            iv_1.setGoods(mGoods);

            iv_2 = (PhotoView) view.findViewById(R.id.iv_2);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) iv_2.getLayoutParams();
            layoutParams2.setMargins(0, 0, margin, margin);
            layoutParams2.width = width;
            layoutParams2.height = width;
            iv_2.setLayoutParams(layoutParams2);
            iv_2.setGoods(mGoods);

            iv_3 = (PhotoView) view.findViewById(R.id.iv_3);
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) iv_3.getLayoutParams();
            layoutParams3.setMargins(0, 0, 0, margin);
            layoutParams3.width = width;
            layoutParams3.height = width;
            iv_3.setLayoutParams(layoutParams3);
            iv_3.setGoods(mGoods);

            iv_1.setOnClickListener(this);
            iv_2.setOnClickListener(this);
            iv_3.setOnClickListener(this);
        }

        public void refreshData(int i) {
            // Index in mInfos of this row's first entry; for example, row 2 starts at entry 6.
            realPosition = column * i;
            if (i == 0) {
                // INVISIBLE rather than GONE, so the first row still keeps the divider's height.
                line_top.setVisibility(View.INVISIBLE);
            } else {
                line_top.setVisibility(View.VISIBLE);
            }

            // Only an entry flagged as the first of its group shows the tag, location and date. In
            // other rows the date is made INVISIBLE, so it keeps its space.
            if (mInfos.get(realPosition).isFirst()) {
                iv_tag.setVisibility(View.VISIBLE);
                tv_location.setVisibility(View.VISIBLE);
                String dateStr = mInfos.get(realPosition).getDate().toDate();
                // Puts the first four characters of the date text on one line, skips the fifth
                // character and puts the rest on a second line, so the text must be at least five
                // characters long.
                tv_date.setText(dateStr.substring(0, 4) + "\n" + dateStr.substring(5, dateStr.length()));


                if (mInfos.get(realPosition).isShowDate()) {
                    tv_date.setVisibility(View.VISIBLE);
                } else {
                    tv_date.setVisibility(View.INVISIBLE);
                }
                // The marker value "null_distance_pic" means there is no location, and it is shown
                // as empty text.
                if (!StringUtils.equals(mInfos.get(realPosition).getAdInfo(), "null_distance_pic")) {
                    tv_location.setText(mInfos.get(realPosition).getAdInfo());
                } else {
                    tv_location.setText("");
                }
            } else {
                tv_date.setVisibility(View.INVISIBLE);
                iv_tag.setVisibility(View.GONE);
                tv_location.setVisibility(View.GONE);
            }

            // Both extra thumbnails are hidden first, so a recycled row shows only the slots this
            // row fills.
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.GONE);

            imageInfo_01 = mInfos.get(realPosition);
            iv_1.initSelected(imageInfo_01.isSelected());
            iv_1.setSysImageInfo(imageInfo_01);
            if (mInfos.get(realPosition).getPath() != null) {
                iv_1.setVisibility(View.VISIBLE);
            }

            // Entries at realPosition + 1, and at realPosition + 2 when the first of these has a
            // path, are read directly, so the list must contain them. An empty slot is an entry
            // with a null path, not a missing entry. iv_3 is only considered when iv_2 is shown.
            if (mInfos.get(realPosition + 1).getPath() != null) {
                imageInfo_02 = mInfos.get(realPosition + 1);
                iv_2.initSelected(imageInfo_02.isSelected());
                iv_2.setVisibility(View.VISIBLE);
                iv_2.setSysImageInfo(imageInfo_02);
                if (mInfos.get(realPosition + 2).getPath() != null) {
                    imageInfo_03 = mInfos.get(realPosition + 2);
                    iv_3.initSelected(imageInfo_03.isSelected());
                    iv_3.setVisibility(View.VISIBLE);
                    iv_3.setSysImageInfo(imageInfo_03);
                }
            }

        }


        @Override
        public void onClick(View view) {
            // Each case copies the view's selected state into its entry before calling the
            // handler, so the entry and the thumbnail agree when onShow or onRemove runs.
            PhotoView iv = (PhotoView) view;
            switch (view.getId()) {
                case R.id.iv_1:
                    imageInfo_01.setIsSelected(iv.isSelected());
                    if (imageInfo_01.isSelected()) {
                        mPopWindowHandler.onShow(imageInfo_01);
                    } else {
                        mPopWindowHandler.onRemove(imageInfo_01, iv_1.getImageUrl());
                    }
                    break;

                case R.id.iv_2:
                    imageInfo_02.setIsSelected(iv.isSelected());
                    if (imageInfo_02.isSelected()) {
                        mPopWindowHandler.onShow(imageInfo_02);
                    } else {
                        mPopWindowHandler.onRemove(imageInfo_02, iv_2.getImageUrl());
                    }
                    break;

                case R.id.iv_3:
                    imageInfo_03.setIsSelected(iv.isSelected());
                    if (imageInfo_03.isSelected()) {
                        mPopWindowHandler.onShow(imageInfo_03);
                    } else {
                        mPopWindowHandler.onRemove(imageInfo_03, iv_3.getImageUrl());
                    }
                    break;

            }
        }

    }


    /**
     * Callbacks for selection changes. This adapter calls onShow for a newly selected entry and
     * onRemove, with the thumbnail's image URL, for a deselected one.
     */
    public interface PopWindowHandler {
        public void onShow(SysImageInfo info);

        public void onHide();

        public void onRemove(SysImageInfo info, String url);

    }

}
