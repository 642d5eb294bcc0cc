/*
 * Shows a user's photos as a grid of four per row, where each adapter position is one row and
 * DataHolder binds up to four ImageViews from consecutive list entries. Tiles are square and sized
 * so that four tiles and their three gaps fill the screen width. Each tile shows the photo's
 * thumbnail path when present and otherwise the full path. Tapping a tile opens
 * ShowBigPhotoActivity with the full path, or the thumbnail if there is no full path, and the
 * photo's width.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.ui.activity.goods.ShowBigPhotoActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

public class ShowPhotosAdapter extends BaseAdapter {
    private List<UserPhoto> mUrlList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private Logger logger = LoggerFactory.getLogger(ChangeCoverPicAdapter.class);
    private int column = 4;

    public ShowPhotosAdapter(Context context, List<UserPhoto> urlList) {
        mContext = context;
        mUrlList = urlList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The row count is the photo count divided by the column count, rounded up. Ten photos give 10
     * / 4 = 2, plus 1 for the remainder, so 3 rows; eight photos give exactly 2.
     */
    @Override
    public int getCount() {
        if (mUrlList.size() % column != 0) {
            return mUrlList.size() / column + 1;
        } else {
            return mUrlList.size() / column;
        }
    }

    @Override
    public Object getItem(int position) {
        return mUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DataHolder dataHolder;
        // A view without a tag is inflated afresh, so the cast below always finds a DataHolder.
        if (view == null || view.getTag() == null) {
            view = mLayoutInflater.inflate(R.layout.item_show_photos, null);
            dataHolder = new DataHolder(view);
            view.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) view.getTag();
        }
        dataHolder.refreshData(position);
        return view;
    }


    /**
     * Holds one row's four tiles and acts as their click listener. realPosition remembers the
     * first list index of the row it last bound, so a click can be mapped back to its photo.
     */
    private class DataHolder implements View.OnClickListener {
        ImageView iv_1;
        ImageView iv_2;
        ImageView iv_3;
        ImageView iv_4;
        private String url1;
        private String url2;
        private String url3;
        private String url4;

        int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_2);
        int fourPicWidth = AndroidUtils.getScreenWidth(mContext) - (column - 1) * margin;
        /**
         * Rounds the space left for four tiles up to a multiple of the column count before
         * dividing. With a screen of 1080 and a margin of 3, fourPicWidth is 1080 - 9 = 1071,
         * which rounds up to 1072 and gives 268 per tile.
         */
        int width = ((fourPicWidth % column == 0) ? fourPicWidth : (fourPicWidth + column - fourPicWidth % column)) / column;
        private int realPosition;

        public DataHolder(View parent) {
            initView(parent);
        }

        public void initView(View parent) {
            iv_1 = (ImageView) parent.findViewById(R.id.iv_1);
            LinearLayout.LayoutParams layoutParams_iv1 = (LinearLayout.LayoutParams) iv_1.getLayoutParams();
            // The first three tiles each get a right margin to form the gaps; the fourth, last in
            // the row, gets only the top margin.
            layoutParams_iv1.setMargins(0, margin, margin, 0);
            layoutParams_iv1.width = width;
            layoutParams_iv1.height = width;
            iv_1.setLayoutParams(layoutParams_iv1);
            iv_1.setOnClickListener(this);
            iv_2 = (ImageView) parent.findViewById(R.id.iv_2);
            LinearLayout.LayoutParams layoutParams_iv2 = (LinearLayout.LayoutParams) iv_2.getLayoutParams();
            layoutParams_iv2.setMargins(0, margin, margin, 0);
            layoutParams_iv2.width = width;
            layoutParams_iv2.height = width;
            iv_2.setLayoutParams(layoutParams_iv2);
            iv_2.setOnClickListener(this);
            iv_3 = (ImageView) parent.findViewById(R.id.iv_3);
            LinearLayout.LayoutParams layoutParams_iv3 = (LinearLayout.LayoutParams) iv_3.getLayoutParams();
            layoutParams_iv3.setMargins(0, margin, margin, 0);
            layoutParams_iv3.width = width;
            layoutParams_iv3.height = width;
            iv_3.setLayoutParams(layoutParams_iv3);
            iv_3.setOnClickListener(this);
            iv_4 = (ImageView) parent.findViewById(R.id.iv_4);
            LinearLayout.LayoutParams layoutParams_iv4 = (LinearLayout.LayoutParams) iv_4.getLayoutParams();
            layoutParams_iv4.setMargins(0, margin, 0, 0);
            layoutParams_iv4.width = width;
            layoutParams_iv4.height = width;
            iv_4.setLayoutParams(layoutParams_iv4);
            iv_4.setOnClickListener(this);
        }

        public void refreshData(final int position) {
            // Row 2 starts at list index 8 and covers indices 8 to 11.
            realPosition = position * column;
            // Tiles two to four are hidden first because the holder may come from a fuller row.
            // Each is shown again below only if its entry exists.
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.GONE);
            iv_4.setVisibility(View.GONE);
            url1 = getShowPath(mUrlList, realPosition);
            iv_1.setVisibility(View.VISIBLE);
            // The first tile is shown on every bind; for a null entry, getShowPath gives a null
            // url.
            PhotoLoader.displayNoCacheRes(url1, R.drawable.ic_default_pic, iv_1);

            // Each later tile is checked only if the one before it was shown, so a row stops at
            // its first missing or null entry. In the last row of 10 photos, indices 8 and 9
            // appear while tiles three and four stay hidden.
            if (mUrlList.size() > realPosition + 1 && mUrlList.get(realPosition + 1) != null) {
                url2 = getShowPath(mUrlList, realPosition + 1);
                iv_2.setVisibility(View.VISIBLE);
                PhotoLoader.displayNoCacheRes(url2, R.drawable.ic_default_pic, iv_2);
                if (mUrlList.size() > realPosition + 2 && mUrlList.get(realPosition + 2) != null) {
                    url3 = getShowPath(mUrlList, realPosition + 2);
                    iv_3.setVisibility(View.VISIBLE);
                    PhotoLoader.displayNoCacheRes(url3, R.drawable.ic_default_pic, iv_3);
                    if (mUrlList.size() > realPosition + 3 && mUrlList.get(realPosition + 3) != null) {
                        url4 = getShowPath(mUrlList, realPosition + 3);
                        iv_4.setVisibility(View.VISIBLE);
                        PhotoLoader.displayNoCacheRes(url4, R.drawable.ic_default_pic, iv_4);
                    }
                }
            }

        }

        /**
         * Returns null for a null entry. Otherwise returns the thumbnail path, or the full path
         * when the thumbnail is empty.
         */
        public String getShowPath(List<UserPhoto> userPhotos, int realP) {
            UserPhoto userPhoto = userPhotos.get(realP);
            String url;
            if (userPhoto == null) {
                url = null;
            } else {
                url = userPhoto.getThumbPath();
                if (StringUtils.isEmpty(url)) {
                    url = userPhoto.getPath();
                }
            }
            return url;
        }

        @Override
        public void onClick(View v) {
            UserPhoto userPhoto = null;
            // The tile's id picks the offset from realPosition, so a click opens the photo bound
            // by the latest refreshData.
            switch (v.getId()) {
                case R.id.iv_1:
                    userPhoto = mUrlList.get(realPosition);
                    break;
                case R.id.iv_2:
                    userPhoto = mUrlList.get(realPosition + 1);
                    break;
                case R.id.iv_3:
                    userPhoto = mUrlList.get(realPosition + 2);
                    break;
                case R.id.iv_4:
                    userPhoto = mUrlList.get(realPosition + 3);
                    break;
            }
            if (userPhoto != null) {
                // Opening a photo prefers the full path, which reverses the order used for the
                // tile image.
                String path = userPhoto.getPath();
                if (StringUtils.isEmpty(path)) {
                    path = userPhoto.getThumbPath();
                }
                float width = userPhoto.getWidth();
                gotoBigShowActivity(path, width);
            }
        }

        private void gotoBigShowActivity(String path, float width) {
            Intent intent = new Intent(mContext, ShowBigPhotoActivity.class);
            intent.putExtra(ShowBigPhotoActivity.photoPathName, path);
            intent.putExtra(ShowBigPhotoActivity.photoWidthName, width);
            mContext.startActivity(intent);
        }

    }
}
