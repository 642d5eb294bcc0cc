/*
 * Lists favourite messages, each with a title, a body, a time and an image stretched to a fixed
 * width. getView creates or reuses a row that keeps a ViewHolder in its tag, initView points the
 * holder's fields at that row's views, and setViewData fills them from the MessageBean at that
 * position. The image height is set only after Glide delivers the bitmap, so each row's height
 * follows the loaded image's aspect ratio.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.MessageBean;
import io.galvafen.telnetia.image.ImageUri;
import io.galvafen.telnetia.util.DateUtils;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;

import java.util.List;

public class FavMsgAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<MessageBean> mMsgBeans;
    private final int mWidth;

    public FavMsgAdapter(Context context, List<MessageBean> mMsgBeans) {
        this.context = context;
        this.mMsgBeans = mMsgBeans;
        layoutInflater = LayoutInflater.from(context);
        // Image width in pixels is the screen width minus 50 dp. On a 1080 px screen at density 3
        // that is 1080 − 150 = 930.
        mWidth = AndroidUtils.getScreenWidth(context) - AndroidUtils.dpToPx(context, 50);
    }

    @Override
    public int getCount() {
        return mMsgBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBean bean = mMsgBeans.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout params on the XML root are not applied to the
            // row.
            convertView = layoutInflater.inflate(R.layout.item_msg_fav, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The view lookups run on every call, for new and recycled rows alike, so the holder
        // always refers to this row's views.
        initView(convertView, viewHolder);
        setViewData(convertView, viewHolder, bean, position);
        return convertView;
    }

    private void initView(View convertView, ViewHolder viewHolder) {
        viewHolder.aTvTitle = ((TextView) convertView.findViewById(R.id.tv_item_msg_fav_title));
        viewHolder.aTvContent = ((TextView) convertView.findViewById(R.id.tv_item_msg_fav_content));
        viewHolder.aTvTime = (TextView) convertView.findViewById(R.id.tv_item_msg_fav_time);
        viewHolder.aIvTitle = (ImageView) convertView.findViewById(R.id.iv_item_msg_fav);
    }

    /**
     * 设置数据
     */
    private void setViewData(View convertView, final ViewHolder viewHolder, MessageBean bean, int position) {
        viewHolder.aTvTitle.setText(bean.getTitle());
        viewHolder.aTvContent.setText(bean.getContent());
        // The placeholder shows until the bitmap arrives. DiskCacheStrategy.ALL keeps both the
        // source and the resized data on disk, so scrolling back to a row need not fetch the image
        // again.
        Glide.with(context).load(ImageUri.parse(bean.getImgUrl()))
                .asBitmap().placeholder(R.drawable.ic_home_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(viewHolder.aIvTitle) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation anim) {
                        super.onResourceReady(resource, anim);
                        // Height-to-width ratio of the loaded bitmap. An 800 x 600 image gives
                        // 0.75, so with a 930 px width the view becomes 930 x 697 after the int
                        // cast drops the .5.
                        float hwScale = 1.0f * resource.getHeight() / resource.getWidth();
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = mWidth;
                        params.height = (int) (mWidth * hwScale);
                        view.setLayoutParams(params);
                    }
                });

        // Both branches below set the text, so a recycled row never keeps the time of the message
        // it showed before.
        String time = DateUtils.getConversationListFormatDate(context, bean.getUpdateTime());
        // When the formatted date is empty, the time view is cleared.
        if (!StringUtils.isEmpty(time))
            viewHolder.aTvTime.setText(time);
        else
            viewHolder.aTvTime.setText("");
    }

    /**
     * Holds one row's views and is stored as that row's tag.
     */
    public class ViewHolder {
        TextView aTvTitle;
        TextView aTvContent;
        TextView aTvTime;
        ImageView aIvTitle;
    }
}
