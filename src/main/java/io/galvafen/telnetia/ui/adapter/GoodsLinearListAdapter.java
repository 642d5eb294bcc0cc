/*
 * Binds an order's goods list into rows of item_order_goos_no_padding. getView recycles any row
 * whose tag holds a DataHolder, and DataHolder.setData fills in the price, the names, the share
 * button and the thumbnail from the GoodsData at that position. The thumbnail comes from the local
 * Work record's cover image when TemplateUtils accepts it, and otherwise from the work info's
 * thumb URL. The share button goes through showShareDialog, which picks the ShareHelper variant by
 * the cashback flag. setOrderDetail must be called before any click, because the click reads the
 * order id from orderDetail.
 */
package io.galvafen.telnetia.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.dto.WorkInfo;
import io.galvafen.telnetia.entity.GoodsData;
import io.galvafen.telnetia.entity.OrderDetailResult;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.order.ShareHelper;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.activity.order.OrderDetailActivity;
import io.galvafen.telnetia.ui.activity.purchase.PaySuccessActivity;
import io.galvafen.telnetia.util.Utils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

/**
 * 用于显示订单商品列表的Adapter。
 */
public class GoodsLinearListAdapter extends BaseAdapter {
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private LayoutInflater inflater;
    private List<GoodsData> orderItemList;
    private Activity mContext;
    private int statusNo = -1;
    private WorkDao mWorkDao = new WorkDao();
    /**
     * Icons for the two share-button labels, loaded once in the constructor and reused by every
     * row.
     */
    private Drawable drawableFxfx ;
    private Drawable drawableFxzp ;
    private int drawableWidth;
    /**
     * Source of the order id passed to the share dialog. It is null until setOrderDetail is
     * called, and a share click before then throws NullPointerException.
     */
    private OrderDetailResult orderDetail;

    public void setOrderDetail(OrderDetailResult orderDetail) {
        this.orderDetail = orderDetail;
    }

    /**
     * The list is kept by reference, not copied, so later changes to it show after
     * notifyDataSetChanged. Both icons get 12dp square bounds here because setCompoundDrawables
     * draws with the drawable's own bounds and shows nothing without them.
     */
    public GoodsLinearListAdapter(Activity context,List<GoodsData> data) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.orderItemList = data;
        drawableWidth = Utils.dip2px(context, 12);
        drawableFxfx = context.getResources().getDrawable(R.mipmap.fxfx);
        drawableFxfx.setBounds(0,0,drawableWidth,drawableWidth);
        drawableFxzp = context.getResources().getDrawable(R.mipmap.fxzp);
        drawableFxzp.setBounds(0,0,drawableWidth,drawableWidth);

    }

    /**
     * Shared by every inflated row. Rows are inflated without a parent, so these match-parent
     * width and wrap-content height params are set explicitly.
     */
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    @Override
    public int getCount() {
        return this.orderItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.orderItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A recycled view is reused only if it carries a DataHolder tag; otherwise a new row is
     * inflated and tagged. Either way setData rebinds every field, so nothing from the row's
     * previous item remains.
     */
    @Override
    public View getView(int i, View reuseView, ViewGroup parent) {
        DataHolder dataHolder;
        if (reuseView == null || reuseView.getTag() == null) {
            reuseView = inflater.inflate(R.layout.item_order_goos_no_padding, null);
            reuseView.setLayoutParams(layoutParams);
            dataHolder = new DataHolder(reuseView);
            reuseView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) reuseView.getTag();
        }
        dataHolder.setData(i);
        return reuseView;
    }

    /**
     * Caches a row's child views and the position it shows. Every data lookup reads the outer list
     * through this position, so the position must be current before any lookup.
     */
    private class DataHolder {
        ImageView iv_goods_pic;
        TextView tv_works_name;
        TextView tv_goods_spec_info;
        TextView tv_goods_price_and_quantity;
        RelativeLayout rly_goods_detail;
        Button action_share;
        int position;

        public DataHolder(View view) {
            initView(view);
        }

        void initView(View parent) {
            action_share = (Button) parent.findViewById(R.id.action_share);
            iv_goods_pic = (ImageView) parent.findViewById(R.id.iv_goods_pic);
            tv_goods_spec_info = (TextView) parent.findViewById(R.id.tv_goods_spec_info);
            tv_goods_price_and_quantity = (TextView) parent.findViewById(R.id.tv_goods_price_and_quantity);
            tv_works_name = (TextView) parent.findViewById(R.id.tv_works_name);
            rly_goods_detail = (RelativeLayout) parent.findViewById(R.id.rly_goods_detail);
            // The listener looks up the item at click time through the holder's position. A
            // recycled row therefore shares the item it currently shows, not the one it was
            // created for.
            action_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsData orderData = getCurGoodsData();
                    WorkInfo workInfo = orderData.getWorkInfo();
                    showShareDialog(orderDetail.getOrderId(),workInfo.getWorkId(), orderData.getGoodsName(),
                            orderData.getGoodsId(),orderData.getIs_cashback());
                }
            });
            // Visibility is set here only in these two screens. setData sets it again on every
            // bind, so this first value lasts only until the row is bound.
            if(mContext instanceof PaySuccessActivity || mContext instanceof OrderDetailActivity ){
                if("363".equals(getCurGoodsData().getGoodsId())){
                    action_share.setVisibility(View.GONE);
                }else{
                    action_share.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Stores the position first, because each getCurGoodsData call below resolves the item
         * through it.
         */
        void setData(int position) {
            this.position = position;
            String quantity = getCurGoodsData().getQuantity();
            String goodsName = getCurGoodsData().getGoodsName();
            String worksName = getCurGoodsData().getWorkInfo().getWorkName();
            String spec_info = getCurGoodsData().getSpecInfo();
            String price = getCurGoodsData().getPrice();
            // The price line is set only when both quantity and price are non-empty. Otherwise the
            // line is cleared. A non-numeric price throws NumberFormatException from
            // Float.valueOf.
            if (StringUtils.isNotEmpty(quantity, price)) {
                float fPrice = Float.valueOf(price);
                GoodsData goodsData = GoodsLinearListAdapter.this.orderItemList.get(position);
                String goods_price_and_quantity;
                // Goods id "363" uses the item_price_and_p format instead of
                // item_price_and_quantity. Both formats receive the price as a float and the
                // quantity as a string.
                if("363".equals(goodsData.getGoodsId())){
                     goods_price_and_quantity = mContext.getString(R.string.item_price_and_p, fPrice, quantity);
                }else{
                     goods_price_and_quantity = mContext.getString(R.string.item_price_and_quantity, fPrice, quantity);
                }
                tv_goods_price_and_quantity.setText(goods_price_and_quantity);
            } else {
                tv_goods_price_and_quantity.setText("");
            }
            // Falls back to the goods name when the work has no name.
            tv_works_name.setText(StringUtils.isEmpty(worksName) ? goodsName : worksName);
            // With a spec the line reads as name plus spec. With only a name it shows the name.
            // With no name it is cleared.
            if (StringUtils.isNotEmpty(spec_info,goodsName)) {
                tv_goods_spec_info.setText(mContext.getString(R.string.goods_name_spec_info, goodsName, spec_info));
            }else if (StringUtils.isNotEmpty(goodsName)) {
                tv_goods_spec_info.setText(goodsName);
            } else {
                tv_goods_spec_info.setText("");
            }
            // Goods id "363" hides the share button. For other goods, an is_cashback of 1 selects
            // the cashback label with the fxfx icon, and any other value selects the share-work
            // label with the fxzp icon. Both branches set text and icon, so a recycled row never
            // keeps the previous item's.
            if("363".equals(orderItemList.get(position).getGoodsId())){
                action_share.setVisibility(View.GONE);
            }else{
                action_share.setVisibility(View.VISIBLE);
                if(orderItemList.get(position).getIs_cashback() == 1){
                    action_share.setText("分享返现");
                    action_share.setCompoundDrawables(drawableFxfx,null,null,null);
                }else{
                    action_share.setText("分享作品");
                    action_share.setCompoundDrawables(drawableFxzp,null,null,null);
                }
            }
            loadWorkThumb();
        }

        private int getCurPosition() {
            return position;
        }

        private GoodsData getCurGoodsData() {
            return GoodsLinearListAdapter.this.orderItemList.get(getCurPosition());
        }

        /**
         * Looks the work up by id in WorkDao. If TemplateUtils.checkCoverImage accepts it, the
         * cover image is shown. Otherwise the work info's thumb URL goes to PhotoLoader with
         * ic_default_pic as placeholder, or an empty string does when the work info is null.
         */
        private void loadWorkThumb() {
            String workId = getCurGoodsData().getWorkInfo().getWorkId();
            Work work = mWorkDao.getWorkById(workId);
            if (TemplateUtils.checkCoverImage(work)) {
                setImage(iv_goods_pic,work);
            } else {
                String goodsPic = "";
                // Rotation is reset because a recycled ImageView may still hold the rotation of an
                // earlier cover image.
                iv_goods_pic.setRotation(0);
                if (getCurGoodsData().getWorkInfo() != null) {
                    goodsPic = getCurGoodsData().getWorkInfo().getWorkThumb();
                }
                PhotoLoader.display(goodsPic, R.drawable.ic_default_pic, iv_goods_pic);
            }
        }
        /**
         * Converts the cover URI to an image path. With no rotation the view is reset to 0 and
         * loaded normally; with a rotation the no-cache loader is given the rotation value.
         */
        private void setImage(ImageView iv, Work item) {
            String url = TemplateUtils.getImagePathByUri(item.getCoverImage().getUrl());
            if (item.getCoverImage().getRotation() == null) {
                iv.setRotation(0);
                PhotoLoader.display(url, R.drawable.ic_default_pic, iv);
            } else {
                PhotoLoader.displayNoCacheRes(url, R.drawable.ic_default_pic,
                        item.getCoverImage().getRotation(), iv_goods_pic);
            }
        }
    }

    /**
     * An is_cashback of 1 opens the Wx share dialog, and any other value opens the general one.
     */
    private void showShareDialog(String orderId, String workId, String workName, String goodsId, int is_cashback) {
        if(is_cashback == 1){
            ShareHelper.showShareDialogWx(mContext, orderId, workId, workName);
        }else{
            ShareHelper.showShareDialog(mContext, orderId, workId, workName);
        }
    }

}
