/*
 * Lays out a flat list of image entries as a grid of square thumbnails, three per list row, and
 * passes a tap on any thumbnail to the hosting ChangeCoverPicActivity. getCount turns the item
 * count into a row count. getView reuses or inflates a row view and hands the row index to that
 * row's DataHolder, which maps the row back to list indices starting at column * row. Each holder
 * sizes its three PhotoViews once, from the screen width given to the constructor. It also
 * remembers the entries it bound most recently, so its click handler can report the one tapped.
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
import io.galvafen.telnetia.ui.activity.goods.ChangeCoverPicActivity;
import io.galvafen.telnetia.ui.widget.PhotoView;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

public class ChangeCoverPicAdapter extends BaseAdapter {
    private Logger logger = LoggerFactory.getLogger(ChangeCoverPicAdapter.class);
    private Goods mGoods;
    private Context mContext;
    private List<SysImageInfo> mSysImageInfo;
    private LayoutInflater mLayoutInflater;
    /**
     * Cells per row; the row count, the mapping from row to list index and the cell width all read
     * it.
     */
    private int column = 3;
    private int mScreenWidth;

    public ChangeCoverPicAdapter(Context context, List<SysImageInfo> list, Goods goods, int screenWidth) {
        this.mGoods = goods;
        this.mContext = context;
        this.mSysImageInfo = list;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mScreenWidth = screenWidth;

    }

    @Override
    public int getCount() {
        // Rounds up so that a partial last row still counts: 7 images give 7 % 3 = 1, so 7 / 3 + 1
        // = 3 rows.
        return (mSysImageInfo.size() % column != 0) ? mSysImageInfo.size() / column + 1 : mSysImageInfo.size() / column;
    }

    @Override
    public Object getItem(int position) {
        return mSysImageInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;
        // A recycled view is reused only if it carries a holder tag; otherwise a new row and
        // holder are made, and the holder stays tagged to that view for later reuse.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_change_cover_pic, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }

        dataHolder.refreshData(position);
        return convertView;
    }

    private class DataHolder implements View.OnClickListener {

        PhotoView iv_1, iv_2, iv_3;
        /**
         * These initializers run as each holder is built and read the outer adapter's context and
         * screen width, so the adapter constructor must have set those first.
         */
        int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        int fourPicWidth = mScreenWidth - (column - 1) * margin;
        /**
         * Ceiling division of the width left after the (column - 1) gaps: with a 1080-pixel screen
         * and a 4-pixel margin, 1080 - 8 = 1072 and 1072 % 3 = 1, so (1072 + 3 - 1) / 3 = 358
         * pixels per square cell.
         */
        int width = (fourPicWidth % column != 0) ? (fourPicWidth + column - (fourPicWidth % column)) / column : fourPicWidth / column;
        int realPosition;
        SysImageInfo imageInfo_01, imageInfo_02, imageInfo_03;

        public DataHolder(View convertView) {
            initView(convertView);
        }

        public void initView(View convertView) {
            iv_1 = (PhotoView) convertView.findViewById(R.id.iv_1);
            LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) iv_1.getLayoutParams();
            // The first two cells get top and right margins and the last gets no right margin,
            // which gives exactly the column - 1 gaps subtracted when width was computed.
            params_1.setMargins(0, margin, margin, 0);
            params_1.width = width;
            params_1.height = width;
            iv_1.setLayoutParams(params_1);
            iv_1.setGoods(mGoods);

            iv_2 = (PhotoView) convertView.findViewById(R.id.iv_2);
            LinearLayout.LayoutParams params_2 = (LinearLayout.LayoutParams) iv_2.getLayoutParams();
            params_2.setMargins(0, margin, margin, 0);
            params_2.width = width;
            params_2.height = width;
            iv_2.setLayoutParams(params_2);
            iv_2.setGoods(mGoods);

            iv_3 = (PhotoView) convertView.findViewById(R.id.iv_3);
            LinearLayout.LayoutParams params_3 = (LinearLayout.LayoutParams) iv_3.getLayoutParams();
            params_3.setMargins(0, margin, 0, 0);
            params_3.width = width;
            params_3.height = width;
            iv_3.setLayoutParams(params_3);
            iv_3.setGoods(mGoods);

            iv_1.setOnClickListener(this);
            iv_2.setOnClickListener(this);
            iv_3.setOnClickListener(this);

        }

        public void refreshData(int position) {
            // Row 2 starts at list index 6 and covers indices 6, 7 and 8.
            realPosition = column * position;
            // The second and third cells are hidden first because the holder is reused across
            // rows; each is shown again below only when its entry has a thumb path or a path.
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.GONE);

            imageInfo_01 = mSysImageInfo.get(realPosition);
            iv_1.setSelected(imageInfo_01.isSelected());
            iv_1.setSysImageInfoThumb(imageInfo_01);
            // The first cell is made visible only when its entry has a path, and it is not hidden
            // beforehand, so otherwise it keeps the visibility it already had.
            if (mSysImageInfo.get(realPosition).getPath() != null) {
                iv_1.setVisibility(View.VISIBLE);
            }

            if (mSysImageInfo.get(realPosition + 1).getThumbPath() != null || mSysImageInfo.get(realPosition + 1).getPath() != null) {
                imageInfo_02 = mSysImageInfo.get(realPosition + 1);
                iv_2.setSelected(imageInfo_02.isSelected());
                iv_2.setVisibility(View.VISIBLE);
                iv_2.setSysImageInfoThumb(imageInfo_02);
                // This check is nested inside the second cell's check, so the third cell is
                // considered only when the second one was shown.
                if (mSysImageInfo.get(realPosition + 2).getThumbPath() != null || mSysImageInfo.get(realPosition + 2).getPath() != null) {
                    imageInfo_03 = mSysImageInfo.get(realPosition + 2);
                    iv_3.setSelected(imageInfo_03.isSelected());
                    iv_3.setVisibility(View.VISIBLE);
                    iv_3.setSysImageInfoThumb(imageInfo_03);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // The adapter's Context must be a ChangeCoverPicActivity, because this cast throws for
            // any other context.
            ChangeCoverPicActivity activity = (ChangeCoverPicActivity) mContext;
            switch (v.getId()) {
                case R.id.iv_1:
                    // Reports the entry this holder most recently bound to the tapped cell,
                    // converted with SysImageInfo.toUserPhoto.
                    activity.actionSelectOnePic(SysImageInfo.toUserPhoto(imageInfo_01));
                    break;
                case R.id.iv_2:
                    activity.actionSelectOnePic(SysImageInfo.toUserPhoto(imageInfo_02));
                    break;
                case R.id.iv_3:
                    activity.actionSelectOnePic(SysImageInfo.toUserPhoto(imageInfo_03));
                    break;
            }
        }
    }
}
