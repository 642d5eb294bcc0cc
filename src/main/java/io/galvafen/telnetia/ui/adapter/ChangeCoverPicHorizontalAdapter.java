/*
 * Lays out a flat list of image entries as rows of five square thumbnails and passes a tap on any
 * thumbnail to the hosting ChangeCoverPicActivity. getCount turns the item count into a row count.
 * getView reuses or inflates a row view and hands the row index to that row's DataHolder, which
 * binds list indices column * row through column * row + 4. Each holder sizes its five PhotoViews
 * once, from the screen width given to the constructor, and hands each of them the same Goods.
 * Binding hides every cell first, then shows cells left to right until an entry fails its path
 * check. The click handler reports whichever entry was bound to the tapped cell most recently.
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

public class ChangeCoverPicHorizontalAdapter extends BaseAdapter {
    private Logger logger = LoggerFactory.getLogger(ChangeCoverPicAdapter.class);
    private Goods mGoods;
    private Context mContext;
    private List<SysImageInfo> mSysImageInfo;
    private LayoutInflater mLayoutInflater;
    /**
     * Five cells per row here; the row count, the index mapping and the cell width below all use
     * it.
     */
    private int column = 5;
    private int mScreenWidth;

    public ChangeCoverPicHorizontalAdapter(Context context, List<SysImageInfo> list, Goods goods, int ScreenWidth) {
        this.mGoods = goods;
        this.mContext = context;
        this.mSysImageInfo = list;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mScreenWidth = ScreenWidth;

    }

    @Override
    public int getCount() {
        // Rounds up for a partial last row: 12 images give 12 % 5 = 2, so 12 / 5 + 1 = 3 rows,
        // while 10 images give exactly 2.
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
        // A recycled view is reused only when it already carries a holder tag; otherwise a new row
        // and holder are inflated and tagged together.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_chagne_cover_pic_horizontal, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }

        dataHolder.refreshData(position);
        return convertView;
    }

    private class DataHolder implements View.OnClickListener {

        PhotoView iv_1, iv_2, iv_3, iv_4, iv_5;
        /**
         * These field initializers run when each holder is built and read the outer adapter's
         * context and screen width, so the adapter must be fully constructed before getView
         * creates a holder.
         */
        int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        int fourPicWidth = mScreenWidth - (column - 1) * margin;
        /**
         * Ceiling division of the width left after four gaps: with a 1080-pixel screen and a
         * 4-pixel margin, 1080 - 16 = 1064 and 1064 % 5 = 4, so (1064 + 5 - 4) / 5 = 213 pixels
         * per square cell.
         */
        int width = (fourPicWidth % column != 0) ? (fourPicWidth + column - (fourPicWidth % column)) / column : fourPicWidth / column;
        int realPosition;
        SysImageInfo imageInfo_01, imageInfo_02, imageInfo_03, imageInfo_04, imageInfo_05;

        public DataHolder(View convertView) {
            initView(convertView);
        }

        public void initView(View convertView) {
            iv_1 = (PhotoView) convertView.findViewById(R.id.iv_1);
            LinearLayout.LayoutParams params_1 = (LinearLayout.LayoutParams) iv_1.getLayoutParams();
            // Cells one to four get top and right margins.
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
            params_3.setMargins(0, margin, margin, 0);
            params_3.width = width;
            params_3.height = width;
            iv_3.setLayoutParams(params_3);
            iv_3.setGoods(mGoods);

            iv_4 = (PhotoView) convertView.findViewById(R.id.iv_4);
            LinearLayout.LayoutParams params_4 = (LinearLayout.LayoutParams) iv_4.getLayoutParams();
            params_4.setMargins(0, margin, margin, 0);
            params_4.width = width;
            params_4.height = width;
            iv_4.setLayoutParams(params_4);
            iv_4.setGoods(mGoods);

            iv_5 = (PhotoView) convertView.findViewById(R.id.iv_5);
            LinearLayout.LayoutParams params_5 = (LinearLayout.LayoutParams) iv_5.getLayoutParams();
            // The last cell has no right margin, so the row holds four gaps, matching the (column
            // - 1) * margin subtracted above.
            params_5.setMargins(0, margin, 0, 0);
            params_5.width = width;
            params_5.height = width;
            iv_5.setLayoutParams(params_5);
            iv_5.setGoods(mGoods);

            // One listener serves all five cells; onClick tells them apart by view id.
            iv_1.setOnClickListener(this);
            iv_2.setOnClickListener(this);
            iv_3.setOnClickListener(this);
            iv_4.setOnClickListener(this);
            iv_5.setOnClickListener(this);

        }

        public void refreshData(int position) {
            // Row 1 covers list indices 5 through 9.
            realPosition = column * position;

            // All five cells are hidden first because the holder may still be showing an earlier
            // row; each one becomes visible again only if its check below passes.
            iv_1.setVisibility(View.GONE);
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.GONE);
            iv_4.setVisibility(View.GONE);
            iv_5.setVisibility(View.GONE);

            imageInfo_01 = mSysImageInfo.get(realPosition);
            iv_1.setSelected(imageInfo_01.isSelected());
            // The first cell needs a non-null path, while each later cell accepts either a thumb
            // path or a path.
            if (mSysImageInfo.get(realPosition).getPath() != null) {
                iv_1.setVisibility(View.VISIBLE);
            }
            // The thumbnail is set here even when the first cell stays hidden.
            iv_1.setSysImageInfoThumb(imageInfo_01);

            // Each later check sits inside the one before it, so the first entry with neither a
            // thumb path nor a path ends the row. In row 1, if index 7 has neither, cells three to
            // five stay hidden even when index 8 has a path.
            if (mSysImageInfo.get(realPosition + 1).getThumbPath() != null || mSysImageInfo.get(realPosition + 1).getPath() != null) {
                // The entry a cell remembers is replaced only when that cell is shown, and onClick
                // reads these fields.
                imageInfo_02 = mSysImageInfo.get(realPosition + 1);
                iv_2.setSelected(imageInfo_02.isSelected());
                iv_2.setVisibility(View.VISIBLE);
                iv_2.setSysImageInfoThumb(imageInfo_02);
                if (mSysImageInfo.get(realPosition + 2).getThumbPath() != null || mSysImageInfo.get(realPosition + 2).getPath() != null) {
                    imageInfo_03 = mSysImageInfo.get(realPosition + 2);
                    iv_3.setSelected(imageInfo_03.isSelected());
                    iv_3.setVisibility(View.VISIBLE);
                    iv_3.setSysImageInfoThumb(imageInfo_03);
                    if (mSysImageInfo.get(realPosition + 3).getThumbPath() != null || mSysImageInfo.get(realPosition + 3).getPath() != null) {
                        imageInfo_04 = mSysImageInfo.get(realPosition + 3);
                        iv_4.setSelected(imageInfo_04.isSelected());
                        iv_4.setVisibility(View.VISIBLE);
                        iv_4.setSysImageInfoThumb(imageInfo_04);
                        if (mSysImageInfo.get(realPosition + 4).getThumbPath() != null || mSysImageInfo.get(realPosition + 4).getPath() != null) {
                            imageInfo_05 = mSysImageInfo.get(realPosition + 4);
                            iv_5.setSelected(imageInfo_05.isSelected());
                            iv_5.setVisibility(View.VISIBLE);
                            iv_5.setSysImageInfoThumb(imageInfo_05);
                        }
                    }
                }
            }

        }

        @Override
        public void onClick(View v) {
            // The adapter's Context must be a ChangeCoverPicActivity, because this cast throws for
            // any other context.
            ChangeCoverPicActivity activity = (ChangeCoverPicActivity) mContext;
            // Maps each cell's view id to the entry most recently bound to it; a view with any
            // other id falls through and nothing is reported.
            switch (v.getId()) {
                case R.id.iv_1:
                    activity.actionSelectOnePic(SysImageInfo.toUserPhoto(imageInfo_01));
                    break;
                case R.id.iv_2:
                    activity.actionSelectOnePic(SysImageInfo.toUserPhoto(imageInfo_02));
                    break;
                case R.id.iv_3:
                    activity.actionSelectOnePic(SysImageInfo.toUserPhoto(imageInfo_03));
                    break;
                case R.id.iv_4:
                    activity.actionSelectOnePic(SysImageInfo.toUserPhoto(imageInfo_04));
                    break;
                case R.id.iv_5:
                    activity.actionSelectOnePic(SysImageInfo.toUserPhoto(imageInfo_05));
                    break;
            }
        }
    }
}
