/*
 * Feeds a ViewPager with one page per template page, each a new RelativeLayout holding an
 * ImageView of the page bitmap sized to the page's aspect ratio. Tapping a page starts mClazz for
 * a result with the page index under "param_work_page", unless isShowWorkOnly is set. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager drop and rebuild
 * every page, reading fresh bitmaps from TemplateHelper.
 */
package io.galvafen.telnetia.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ShowType;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * @描述：卡片适配器
 */
public class CardAdapter extends PagerAdapter {
    /**
     * Request code the hosting Activity receives in onActivityResult for edits started from a page
     * tap.
     */
    public static final int EDIT_REQUEST_CODE = 123;
    private Logger logger = LoggerFactory.getLogger(CardAdapter.class);
    private TemplateHelper mTemplateHelper;
    private Context mContext;
    private boolean isHorizontal;
    private Class mClazz;
    private boolean isShowWorkOnly = false;

    public CardAdapter(Context context, TemplateHelper templateHelper, Class clazz, boolean isHorizontal, boolean isShowWorkOnly) {
        mContext = context;
        mTemplateHelper = templateHelper;
        mClazz = clazz;
        this.isHorizontal = isHorizontal;
        this.isShowWorkOnly = isShowWorkOnly;
    }

    @Override
    public int getCount() {
        // For goods id "409" the pager shows exactly one page, whatever getPageCount reports.
        if (StringUtils.equals(mTemplateHelper.getGoods().getGoodsId(), "409")) {
            return 1;
        }
        return mTemplateHelper.getPageCount();
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the container view itself as the page key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d("instantiateItem:", "run");
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(mContext);
        Bitmap bitmap = mTemplateHelper.getPageBitmapByPosition(position, ShowType.ALL);
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(getRelativeLayoutParams(position));
        // FIT_XY stretches the bitmap to the size from getRelativeLayoutParams, so it keeps its
        // proportions only when the bitmap matches the page ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowWorkOnly) {
                    // mContext must be an Activity, because it is cast to one to start the edit
                    // screen and set its transition.
                    Intent intent = new Intent(mContext, mClazz);
                    intent.putExtra("param_work_page", position);
                    ((Activity) mContext).startActivityForResult(intent, EDIT_REQUEST_CODE);
                    ((Activity) mContext).overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
                }
            }
        });
        relativeLayout.addView(imageView);
        container.addView(relativeLayout);
        return relativeLayout;
    }

    /**
     * Horizontal mode fixes the height to the screen height minus the dp_50 top and dp_20 bottom
     * margins, then derives the width from the page ratio. Vertical mode fixes the width to the
     * screen width minus dp_30 on each side, then derives the height. For example, a
     * 1080-pixel-wide screen with dp_30 at 90 pixels gives a width of 900, and a 600 by 800 page
     * gives a height of 900 × 1.333, about 1200.
     */
    private RelativeLayout.LayoutParams getRelativeLayoutParams(int position) {
        PageInfo pageInfo = mTemplateHelper.getPageInfoByPosition(position);
        RelativeLayout.LayoutParams lp;
        if (isHorizontal) {
            float scale = pageInfo.getFullWidth() / pageInfo.getFullHeight();
            float marginTop = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_50);
            float marginBottom = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_20);
            float height = AndroidUtils.getScreenHeight(mContext) - marginBottom - marginTop;
            float width = scale * height;
            lp = new RelativeLayout.LayoutParams((int) width, (int) height);
            lp.setMargins(0, (int) marginTop, 0, (int) marginBottom);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            float scale = pageInfo.getFullHeight() / pageInfo.getFullWidth();
            float marginLeftRight = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_30);
            float width = AndroidUtils.getScreenWidth(mContext) - 2 * marginLeftRight;
            float height = width * scale;
            lp = new RelativeLayout.LayoutParams((int) width, (int) height);
            lp.setMargins((int) marginLeftRight, 0, (int) marginLeftRight, 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        return lp;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the RelativeLayout added in instantiateItem.
        container.removeView((View) object);
    }

    public interface OnHandleIndex {
        int getIndex();
    }
}
