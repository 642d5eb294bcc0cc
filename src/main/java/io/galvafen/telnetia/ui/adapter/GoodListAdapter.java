/*
 * Binds goods to the rows of a library ListAdapter. createView inflates the row layout, and
 * updateView loads the item's default image with Glide. Once the bitmap arrives, the image view is
 * resized to the full screen width, with its height kept to the image's aspect ratio.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.image.ImageUri;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class GoodListAdapter extends ListAdapter<Goods> {

    private Logger logger = LoggerFactory.getLogger(GoodListAdapter.class);
    private final int mWidth;

    public GoodListAdapter(Context mContext) {
        super(mContext);
        // Screen width in pixels, read once; every image is drawn at this width.
        mWidth = AndroidUtils.getScreenWidth(mContext);
    }

    @Override
    public ViewHolder createView(Context context, int position, Goods item) {
        // Inflated without a parent, so the layout params on the XML root are not applied to the
        // row.
        return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_good_list, null));
    }

    @Override
    public void updateView(ViewHolder viewHolder, int position, final Goods item) {
        final ImageView iv_goods_bg = (ImageView) viewHolder.findViewById(R.id.iv_goods_bg);
        // The placeholder shows until the load finishes. Caching every version on disk lets rows
        // that are bound again on scroll skip the network.
        Glide.with(getContext()).load(ImageUri.parse(item.getDefaultImgUrl()))
                .asBitmap().placeholder(R.drawable.ic_home_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(iv_goods_bg) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        super.onResourceReady(bitmap, anim);
                        // On a 1080 px screen, a 1200 x 600 image gives a ratio of 0.5 and a view
                        // of 1080 x 540.
                        float hwScale = 1.0f * bitmap.getHeight() / bitmap.getWidth();
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = mWidth;
                        params.height = (int) (mWidth * hwScale);
                        view.setLayoutParams(params);
                    }
                });
    }
}
