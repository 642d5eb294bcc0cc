/*
 * Shows a photo book as a list in which each row is one spread of one or two photos, with a title
 * for the row. getView inflates a row once and caches its views in a DataHolder stored as the
 * view's tag. On every call it passes the position to refreshData, which picks the one- or
 * two-photo layout and builds the title from the photos' titles. Page widths come from the screen
 * width less a fixed margin: each page gets half of the remaining space, and a single photo in the
 * first row gets all of it.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.common.TemplatePreviewerActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;

import java.util.List;

public class PhotoBookModeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * The outer list holds rows, the inner list the photos of one row. A row whose size is
     * anything other than one is drawn as two pages, so it must hold at least two photos.
     */
    private List<List<TemplatePreviewerActivity.Photo>> mPhotos;
    private Context mContext;
    private int mode;


    public PhotoBookModeAdapter(Context context, List<List<TemplatePreviewerActivity.Photo>> bitmaps) {
        mContext = context;
        mPhotos = bitmaps;
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_photobook_mode, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        // Every part of the row is rewritten here, including whether the right image is visible,
        // so a recycled row never keeps the previous spread's layout.
        dataHolder.refreshData(position);
        return convertView;
    }


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private class DataHolder {

        TextView tv_title;
        ImageView iv_page_left;
        ImageView iv_page_right;
        View lineView;
        int width;

        public DataHolder(View mView) {
            initView(mView);
        }


        public void initView(View mView) {
            // Half of the screen width less dp_50. For example, a 1080 px screen with dp_50 at 150
            // px gives (1080 - 150) / 2 = 465 px per page.
            width = (AndroidUtils.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.dp_50)) / 2; // margin50
            lineView = mView.findViewById(R.id.view_top_line);
            tv_title = (TextView) mView.findViewById(R.id.tv_title);
            iv_page_left = (ImageView) mView.findViewById(R.id.iv_page_left);
            iv_page_right = (ImageView) mView.findViewById(R.id.iv_page_right);
        }


        public void refreshData(int position) {

            // The first row has no divider above it, so the line is made transparent rather than
            // hidden and still takes its space.
            if (position == 0) {
                lineView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                lineView.setBackgroundResource(R.drawable.ic_template_v_line);
            }

            // Exactly one photo means a single page; any other size goes to visTwoPic, which reads
            // indexes 0 and 1.
            if (mPhotos.get(position).size() == 1) {
                visSinglePic(position);
            } else {
                visTwoPic(position);
            }
            if (mPhotos.get(position).size() != 1) {
                // The first two rows show only the first photo's title, padded the same way as
                // single pages, even when they hold two photos.
                if (position == 0 || position == 1) {
                    // A one-character title gets a leading zero, so "7" shows as "07"; longer
                    // titles are shown unchanged.
                    if (mPhotos.get(position).get(0).getTitle().length() == 1) {
                        tv_title.setText("0" + mPhotos.get(position).get(0).getTitle());
                    } else {
                        tv_title.setText(mPhotos.get(position).get(0).getTitle());
                    }
                } else {
                    String titleLeft = mPhotos.get(position).get(0).getTitle();
                    String titleRight = mPhotos.get(position).get(1).getTitle();
                    // On the last row, an empty right title leaves only the left one; otherwise
                    // the title reads "left / right".
                    if (position + 1 == getCount() && StringUtils.isEmpty(titleRight)) {
                        tv_title.setText(titleLeft);
                    } else {
                        tv_title.setText(titleLeft + " / " + titleRight);
                    }
                }
            } else {
                if (mPhotos.get(position).get(0).getTitle().length() == 1) {
                    tv_title.setText("0" + mPhotos.get(position).get(0).getTitle());
                } else {
                    tv_title.setText(mPhotos.get(position).get(0).getTitle());
                }
            }
        }


        private void visSinglePic(int position) {
            LinearLayout.LayoutParams lpLeft;
            // A single photo in the first row spans two page widths (930 px in the example above);
            // single photos in later rows take one page width.
            if (position == 0) {
                lpLeft = new LinearLayout.LayoutParams(width * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                lpLeft = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lpLeft.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.dp_10), mContext.getResources().getDimensionPixelSize(R.dimen.dp_15), 0, mContext.getResources().getDimensionPixelSize(R.dimen.dp_15));
            iv_page_left.setLayoutParams(lpLeft);
            iv_page_left.setImageBitmap(mPhotos.get(position).get(0).getBitmap());
            // GONE rather than INVISIBLE, so the right slot takes no space beside a single page.
            iv_page_right.setVisibility(View.GONE);

        }


        private void visTwoPic(int position) {
            LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpLeft.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.dp_10), mContext.getResources().getDimensionPixelSize(R.dimen.dp_15), 0, mContext.getResources().getDimensionPixelSize(R.dimen.dp_15));
            iv_page_left.setLayoutParams(lpLeft);
            iv_page_left.setImageBitmap(mPhotos.get(position).get(0).getBitmap());
            LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The right page has no left margin, so the two pages meet in the middle, and its
            // right margin of dp_20 mirrors the left page's dp_10.
            lpRight.setMargins(0, mContext.getResources().getDimensionPixelSize(R.dimen.dp_15), mContext.getResources().getDimensionPixelSize(R.dimen.dp_20), mContext.getResources().getDimensionPixelSize(R.dimen.dp_15));
            iv_page_right.setLayoutParams(lpRight);
            iv_page_right.setVisibility(View.VISIBLE);
            iv_page_right.setImageBitmap(mPhotos.get(position).get(1).getBitmap());
        }
    }
}
