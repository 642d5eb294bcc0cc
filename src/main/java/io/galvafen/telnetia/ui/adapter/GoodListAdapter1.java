/*
 * Shows a mixed list in which each element is either a single Goods, drawn as one full-width
 * image, or a List of Goods, drawn as a row with a left and a right image. getItemViewType tells
 * the two apart with instanceof, getView inflates the matching layout and keeps its image views in
 * a ViewHolder tag, and updateView loads each image with Glide and attaches a touch listener that
 * opens GoodsDetailsActivity for that Goods. updateAllData swaps the whole list and asks the list
 * view to redraw.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.GoodsConstants;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.image.ImageUri;
import io.galvafen.telnetia.listener.SingleTouchListener;
import io.galvafen.telnetia.ui.activity.goods.GoodsDetailsActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

public class GoodListAdapter1 extends BaseAdapter {
    private Logger logger = LoggerFactory.getLogger(GoodListAdapter1.class);
    private long pressTimeDown = 0L;
    private long pressTimeUp = 0L;

    private LayoutInflater inflater;
    private Context context;
    private List<Object> dataList;
    /**
     * Screen width in pixels. Single goods use it as is, and paired goods use half of it when
     * computing image height.
     */
    private final int mWidth;

    public GoodListAdapter1(Context mContext, List<Object> dataList) {
        super();
        context = mContext;
        this.dataList = dataList;
        inflater = LayoutInflater.from(mContext);
        mWidth = AndroidUtils.getScreenWidth(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for a Goods; type 1 covers every other element, which updateView binds only when
        // it is a List.
        return (getItem(position) instanceof Goods) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateAllData(List<Object> datas) {
        // Replaces the list reference, then notifyDataSetChanged makes the ListView call getView
        // again for the rows on screen.
        this.dataList = datas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The type picks the layout only for new views. ListView returns recycled views of the
        // same type, so the holder already has the fields this position needs.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                convertView = inflater.inflate(R.layout.item_good_list, null);
                viewHolder.aIvImg = (ImageView) convertView.findViewById(R.id.iv_goods_bg);
            } else {
                convertView = inflater.inflate(R.layout.item_good_first_child_list, null);
                viewHolder.aIvLeft = (ImageView) convertView.findViewById(R.id.iv_goods_bg_left);
                viewHolder.aIvRight = (ImageView) convertView.findViewById(R.id.iv_goods_bg_right);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike.
        updateView(viewHolder, position, dataList.get(position));
        return convertView;
    }

    public void updateView(ViewHolder viewHolder, int position, Object item) {
        if (getItemViewType(position) == 0) {
            // A single Goods fills the full screen width, and its image view gets a fresh touch
            // listener on every bind.
            loadImageViewData(viewHolder.aIvImg, getShowImgUrl((Goods) item), mWidth, R.drawable.ic_home_placeholder);
            setIvListener(viewHolder.aIvImg, (Goods) item);
        } else {
            if (item instanceof List) {
                List<Goods> list = (List<Goods>) item;
                // An empty List leaves the row as it was bound before.
                if (list.size() > 0) {
                    // When a second entry exists and is marked SHOW_GOODS_ONE, that entry alone is
                    // shown in the left view at full width, the right view is removed from layout,
                    // and the first entry is not shown.
                    if (list.size() > 1 && list.get(1).getCols() == GoodsConstants.SHOW_GOODS_ONE) {
                        viewHolder.aIvRight.setVisibility(View.GONE);
                        setIvListener(viewHolder.aIvLeft, list.get(1));
                        loadImageViewData(viewHolder.aIvLeft, getShowImgUrl(list.get(1)), mWidth, R.drawable.ic_home_placeholder);
                    } else {
                        // Otherwise the first entry takes the left half. On a 1080 px screen each
                        // half is 540 px wide for the height calculation, and these rows use
                        // ic_default_pic as the placeholder.
                        setIvListener(viewHolder.aIvLeft, list.get(0));
                        loadImageViewData(viewHolder.aIvLeft, getShowImgUrl(list.get(0)), mWidth / 2, R.drawable.ic_default_pic);
                        if (list.size() > 1) {
                            setIvListener(viewHolder.aIvRight, list.get(1));
                            // A recycled row may have hidden this view, so it is made visible
                            // again.
                            viewHolder.aIvRight.setVisibility(View.VISIBLE);
                            loadImageViewData(viewHolder.aIvRight, getShowImgUrl(list.get(1)), mWidth / 2, R.drawable.ic_default_pic);
                        } else {
                            // INVISIBLE, unlike GONE, keeps the right slot's space in the layout
                            // when the list has only one entry.
                            viewHolder.aIvRight.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    private String getShowImgUrl(Goods goods) {
        // Prefers the goods' own image and falls back to the default image URL when it is empty.
        String urlImg = goods.getImage();
        if (StringUtils.isEmpty(urlImg))
            urlImg = goods.getDefaultImgUrl();
        return urlImg;
    }

    private void setIvListener(ImageView imageView, final Goods goods) {
        // Set on every bind, so a recycled view opens the goods it now shows. doSomeThing starts
        // the details activity with the Goods as param_goods.
        imageView.setOnTouchListener(new SingleTouchListener() {
            @Override
            public void doSomeThing() {
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                intent.putExtra("param_goods", goods);
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder {
        ImageView aIvImg;
        ImageView aIvLeft;
        ImageView aIvRight;
    }

    private void loadImageViewData(final ImageView imageView, String imageUrl, final int width, int defaultImg) {
        Glide.with(context).load(ImageUri.parse(imageUrl))
                .asBitmap().placeholder(defaultImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        super.onResourceReady(bitmap, anim);
                        // Height-to-width ratio of the loaded bitmap, used with the width passed
                        // in rather than the view's actual width.
                        float hwScale = 1.0f * bitmap.getHeight() / bitmap.getWidth();
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        // The width follows the parent while the height comes from the given
                        // width. An 800 x 400 image gives 540 × 0.5 = 270 px at half width and 540
                        // px at the full 1080.
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = (int) (width * hwScale);
                        Log.d("hh", " params.width = " + params.width + ", params.height=" + params.height);
                        view.setLayoutParams(params);
                    }
                });

    }
}
