/*
 * Lists groups of photos in an adapter view, one row per inner list, and shows only the first
 * Photo of each group: its title and its bitmap. getView recycles tagged rows, and refreshData
 * rebinds the separator, image margins, title and bitmap on every call. Each inner list must hold
 * at least one Photo, or get(0) throws IndexOutOfBoundsException. The mode value is only stored
 * and returned through getMode and setMode.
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
import io.galvafen.telnetia.ui.activity.common.TemplatePreviewerActivity.Photo;
import io.galvafen.library.util.AndroidUtils;

import java.util.List;

public class HorizontalModeAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The outer index is the row position; only element 0 of each inner list is displayed.
     */
    private List<List<Photo>> mPhotos;
    private int mode;

    public HorizontalModeAdapter(Context context, List<List<Photo>> photos) {
        mContext = context;
        mPhotos = photos;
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
        // Rows without a DataHolder tag are inflated anew, without a parent, and tagged; tagged
        // rows are reused as they are.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_horizontal_mode, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.refreshData(position);
        return convertView;
    }

    private class DataHolder {
        View lineView;
        TextView tv_title;
        ImageView iv_page_left;
        int width;

        public DataHolder(View parent) {
            initView(parent);
        }

        public void initView(View parent) {
            width = (AndroidUtils.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.dp_50)) / 2;
            lineView = parent.findViewById(R.id.view_top_line);
            tv_title = (TextView) parent.findViewById(R.id.tv_title);
            iv_page_left = (ImageView) parent.findViewById(R.id.iv_page_left);
        }

        /**
         * Row 0 gets a transparent top line so the first row has no separator, and later rows get
         * the ic_template_v_line drawable. Both cases set the background, so a recycled row never
         * keeps the wrong one.
         */
        public void refreshData(int position) {
            if (position == 0) {
                lineView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                lineView.setBackgroundResource(R.drawable.ic_template_v_line);
            }

            // New params are built on every bind, with wrap-content size and margins from the
            // dp_10, dp_15, dp_20 and dp_15 dimension resources, in the order left, top, right,
            // bottom.
            LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpLeft.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.dp_10), mContext.getResources().getDimensionPixelSize(R.dimen.dp_15),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp_20), mContext.getResources().getDimensionPixelSize(R.dimen.dp_15));
            iv_page_left.setLayoutParams(lpLeft);

            tv_title.setText(mPhotos.get(position).get(0).getTitle());
            iv_page_left.setImageBitmap(mPhotos.get(position).get(0).getBitmap());
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
