/*
 * Adapter for a list in which each row shows one or two photos with a title and a divider line
 * above it. Each outer element of the photo list is one row. getView reuses a recycled row when it
 * carries a DataHolder tag, and otherwise inflates a new one. It then calls refreshData, which
 * picks the one-photo or two-photo layout from the size of that row's inner list. The mode value
 * is only stored and returned through its getter and setter.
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

import java.util.List;

public class VerticalModeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Outer index is the row. Each inner list holds that row's photos: size 1 shows one photo, and
     * any other size reads elements 0 and 1.
     */
    private List<List<TemplatePreviewerActivity.Photo>> mPhotos;
    private int mode;

    public VerticalModeAdapter(Context context,
                               List<List<TemplatePreviewerActivity.Photo>> photos) {
        mContext = context;
        mPhotos = photos;
        mLayoutInflater = LayoutInflater.from(mContext);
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
        // A recycled view with no tag is inflated again rather than cast, so the DataHolder cast
        // below only runs on views this adapter tagged.
        if (convertView == null || convertView.getTag() == null) {
            // Inflating with a null parent means the row's root layout params are not resolved
            // against the list.
            convertView = mLayoutInflater.inflate(R.layout.item_vertical_mode, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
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
        View lineView;
        TextView tv_title;
        ImageView iv_page_left;
        ImageView iv_page_right;
        /**
         * Pixel width of each photo, computed once when the holder is created: screen width minus
         * the dp_70 dimension, halved. For example, a 1080 px screen with dp_70 at 210 px gives
         * (1080 - 210) / 2 = 435 px.
         */
        int width;

        public DataHolder(View v) {
            initView(v);
        }

        public void initView(View v) {
            width = (AndroidUtils.getScreenWidth(mContext)
                    - mContext.getResources().getDimensionPixelSize(R.dimen.dp_70)) / 2;
            lineView = v.findViewById(R.id.view_top_line);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            iv_page_left = (ImageView) v.findViewById(R.id.iv_page_left);
            iv_page_right = (ImageView) v.findViewById(R.id.iv_page_right);
        }

        public void refreshData(int position) {
            // The first row gets a transparent line, so no divider is drawn above the top of the
            // list.
            if (position == 0) {
                lineView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                lineView.setBackgroundResource(R.drawable.ic_template_v_line);
            }
            if (mPhotos.get(position).size() == 1) { //当前只有一个元素的时候
                visSinglePic(position);
            } else {
                visTwoPic(position);
            }
        }

        /**
         * Shows a single photo: the title is the first photo's title and the left image gets the
         * fixed width and margins.
         */
        private void visSinglePic(int position) {
            tv_title.setText(mPhotos.get(position).get(0).getTitle());
            LinearLayout.LayoutParams lpLeft =
                    new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpLeft.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.dp_10),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_15),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_20),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_15));
            iv_page_left.setLayoutParams(lpLeft);
            iv_page_left.setImageBitmap(mPhotos.get(position).get(0).getBitmap());
            // Rows are recycled, so a view that last showed two photos must hide its right image
            // here. GONE also frees its space, and visTwoPic sets it back to VISIBLE.
            iv_page_right.setVisibility(View.GONE);
        }

        /**
         * Shows two photos side by side with the same width and margins, joining both titles with
         * " / ".
         */
        private void visTwoPic(int position) {
            // For example, titles "P1" and "P2" display as "P1 / P2".
            tv_title.setText(mPhotos.get(position).get(0).getTitle() + " / " +
                    mPhotos.get(position).get(1).getTitle());
            LinearLayout.LayoutParams lpLeft =
                    new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpLeft.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.dp_10),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_15),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_20),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_15));
            iv_page_left.setLayoutParams(lpLeft);
            iv_page_left.setImageBitmap(mPhotos.get(position).get(0).getBitmap());
            iv_page_right.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lpRight =
                    new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpRight.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.dp_10),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_15),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_20),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_15));
            iv_page_right.setLayoutParams(lpRight);
            iv_page_right.setImageBitmap(mPhotos.get(position).get(1).getBitmap());
        }
    }
}
