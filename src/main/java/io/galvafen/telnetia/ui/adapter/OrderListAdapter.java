/*
 * Renders a flat list of order items as grouped order cards, where the item's position in its
 * order selects the layout: a header row, middle rows, a footer row, or a single row that has both
 * header and footer. Each entry in orderItemList carries an order index into orderDataList, and
 * every holder resolves its order data through that index. The base holder fills the goods
 * picture, name, spec, price and share button. The header holder adds creation time, status and a
 * red dot. The footer holder adds item count, amount, pay and cancel buttons and share tips, and
 * the single-row holder combines both. Cancelling goes through a confirm dialog, a network call
 * and a bus event.
 */
package io.galvafen.telnetia.ui.adapter;

import android.app.Activity;
import android.content.Intent;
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
import io.galvafen.telnetia.entity.OrderData;
import io.galvafen.telnetia.entity.OrderItem;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.CancelOrderEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.order.ShareHelper;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.activity.order.OrderDetailActivity;
import io.galvafen.telnetia.ui.activity.purchase.PaymentActivity;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.util.Utils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

/**
 * The row count and row content come from orderItemList. orderDataList is only read through each
 * item's order index, so both lists must stay consistent with each other.
 */
public class OrderListAdapter extends BaseAdapter {
    /************** item 的 view type值   start  ***************/
    /**
     * 首个item
     */
    private static final int TYPE_FIRST_ITEM = 0;

    /**
     * 中间item
     */
    private static final int TYPE_MIDDLE_ITEM = 1;

    /**
     * 最后一个item
     */
    private static final int TYPE_LAST_ITEM = 2;

    /**
     *全部item
     */
    private static final int TYPE_ONLY_ITEM = 3;
    /************** item 的 view type值   end  ***************/


    private Logger logger = LoggerFactory.getLogger(OrderListAdapter.class);
    private Activity mContext;
    private LayoutInflater inflater;
    private List<OrderData> orderDataList;
    private List<OrderItem> orderItemList;
    private int statusNo = -1;

    /**
     * Used by loadWorkThumb to find a locally stored work for an item's work id, so its cover
     * image can replace the remote thumbnail.
     */
    private WorkDao mWorkDao = new WorkDao();

    /**
     * These two drawables are created once and shared by every share button in the list. They are
     * swapped in by is_cashback.
     */
    private Drawable drawableFxfx;
    private Drawable drawableFxzp;
    private int drawableWidth;

    public OrderListAdapter(Activity mContext, List<OrderData> orderDataList
            , List<OrderItem> orderItemList) {
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.orderDataList = orderDataList;
        this.orderItemList = orderItemList;

        // Both share icons are drawn as squares 12dp wide, converted to pixels for the current
        // screen density.
        drawableWidth = Utils.dip2px(mContext,12);
        drawableFxfx = mContext.getResources().getDrawable(R.mipmap.fxfx);
        // setCompoundDrawables draws a drawable at its current bounds, so each icon must be given
        // bounds before use or it will not appear at the intended size.
        drawableFxfx.setBounds(0, 0, drawableWidth, drawableWidth);

        drawableFxzp = mContext.getResources().getDrawable(R.mipmap.fxzp);
        drawableFxzp.setBounds(0, 0, drawableWidth, drawableWidth);

    }


    @Override
    public int getCount() {
        // Counts items, not orders. An order with three items takes three rows.
        return orderItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position itself is returned.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The flags are checked in a fixed order: only, then first, then last, otherwise middle.
        // An item flagged as both only and first therefore gets the single-row layout.
        return orderItemList.get(position).isOnlyItem() ?
                TYPE_ONLY_ITEM :
                (orderItemList.get(position).isFirstItem() ? TYPE_FIRST_ITEM
                        : (orderItemList.get(position).isLastItem() ? TYPE_LAST_ITEM : TYPE_MIDDLE_ITEM));
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four TYPE_ constants so the list keeps a separate recycle pool for each
        // layout.
        return 4;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position); //获取当前的 type类型
        // A recycled view always comes from the same type pool, so casting its tag to ViewHolder
        // is enough. A view without a tag is inflated again.
        if (view == null || view.getTag() == null) {
            switch (type) {
                case TYPE_FIRST_ITEM:
                    view = inflater.inflate(R.layout.item_order_first, null);
                    holder = new FirstItemHolder(view);
                    break;

                case TYPE_MIDDLE_ITEM:
                    view = inflater.inflate(R.layout.item_order_middle, null);
                    holder = new OrderViewHolder(view);
                    break;

                case TYPE_LAST_ITEM:
                    view = inflater.inflate(R.layout.item_order_last, null);
                    holder = new LastItemHolder(view);
                    break;

                case TYPE_ONLY_ITEM:
                    view = inflater.inflate(R.layout.item_order_only_item, null);
                    holder = new OnlyItemHolder(view);
                    break;

                default:
                    view = inflater.inflate(R.layout.item_order_middle, null);
                    holder = new OrderViewHolder(view);
                    break;
            }

            // The holder is stored on the view so the next recycling of this view skips inflation
            // and findViewById.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Binding happens on every call, whether the view is new or recycled, so each setData must
        // overwrite every field it touches.
        holder.setData(position);
        return view;
    }

    /**
     * initView must run before initListener, because listeners are attached to views that initView
     * looks up. setData then rebinds the holder to a new position.
     */
    private interface ViewHolder {
        void initView(View view);

        void initListener();

        void setData(int position);
    }

    /**
     * Base holder used directly for middle rows. The other holders extend it and add their own
     * views by overriding initView, initListener and setData.
     */
    private class OrderViewHolder implements ViewHolder {

        ImageView iv_goods_pic;
        TextView tv_goods_spec_info;
        TextView tv_goods_price_and_quantity;
        TextView tv_works_name;

        /**
         * 点击查看订单详情
         */
        RelativeLayout rly_goods_detail;

        /**
         * 分享按钮
         */
        Button action_share;

        /**
         * The position this holder is currently bound to. Every getter below resolves the item and
         * its order through it, so clicks always act on the latest binding.
         */
        private int position;

        /**
         * Java dispatches the calls here to subclass overrides, so subclass views are found and
         * listeners attached before the subclass constructor body runs. setButtonState is private
         * and always refers to this class's own version.
         */
        public OrderViewHolder(View view) {
            initView(view);
            initListener();

            setButtonState();
        }

        /**
         * For goods id 363 the share button is hidden. Otherwise its label and icon depend on
         * is_cashback: a value of 1 gives the cashback text with the fxfx icon, and any other
         * value gives the share-work text with the fxzp icon.
         */
        private void setButtonState() {
            if("363".equals(String.valueOf(getCurItem().getGoodsId()))) {
                action_share.setVisibility(View.GONE);
            }else {
                action_share.setVisibility(View.VISIBLE);
                if(getCurItem().getIs_cashback() == 1) {
                    action_share.setText("分享返现");
                    action_share.setCompoundDrawables(drawableFxfx, null, null, null);
                }else {
                    action_share.setText("分享作品");
                    action_share.setCompoundDrawables(drawableFxzp, null, null, null);
                }
            }
        }

        @Override
        public void initView(View view) {
            iv_goods_pic = (ImageView) view.findViewById(R.id.iv_goods_pic);
            tv_goods_spec_info = (TextView) view.findViewById(R.id.tv_goods_spec_info);
            tv_goods_price_and_quantity = (TextView) view.findViewById(R.id.tv_goods_price_and_quantity);
            tv_works_name = (TextView) view.findViewById(R.id.tv_works_name);
            rly_goods_detail = (RelativeLayout) view.findViewById(R.id.rly_goods_detail);
            action_share = (Button) view.findViewById(R.id.action_share);
        }

        @Override
        public void initListener() {
            rly_goods_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToOrderDetail();
                }
            });

            // Subclasses attach their own listener to the same button, which replaces this one,
            // but all of them run the same logic.
            action_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderData orderData = getOrderData();
                    OrderItem orderItem = getCurItem();
                    WorkInfo workInfo = orderItem.getWorkInfo();
                    // Sharing needs a work id, so items without work info ignore the click.
                    if (workInfo == null) {
                        return;
                    }
                    showShareDialog(orderData.getOrderId(),workInfo.getWorkId(), orderItem.getGoodsName(),
                            orderItem.getGoodsId(),orderItem.getIs_cashback());
                }
            });
        }

        @Override
        public void setData(int position) {
            // The position must be stored first, because every getter used below reads it.
            this.position = position;
            setButtonState();


            String goodsName = getCurItem().getGoodsName();
            String spec_info = getCurItem().getSpecInfo();
            logger.d("goodsName = " + goodsName + ",spec_info = " + spec_info);
            // The price is passed as a float into a format string resource together with the
            // quantity.
            float item_price = Float.valueOf(getCurItem().getGoodsPrice());
            int item_quantity = getCurItem().getQuantity();

            String item_price_and_quantity;
            // Goods id 363 uses a different format string, item_price_and_p, with the same two
            // arguments.
            if("363".equals(String.valueOf(getCurItem().getGoodsId()))) {
                item_price_and_quantity = mContext.getString(R.string.item_price_and_p, item_price, item_quantity);
            }else {
                item_price_and_quantity = mContext.getString(R.string.item_price_and_quantity, item_price, item_quantity);
            }

            tv_goods_price_and_quantity.setText(item_price_and_quantity);
            // Loads the thumbnail after the text fields are set.
            loadWorkThumb();

            // The work name is preferred. The goods name is used when there is no work info or
            // when the work name is empty.
            if (getCurItem().getWorkInfo() != null) {
                String workName = getCurItem().getWorkInfo().getWorkName();
                tv_works_name.setText(StringUtils.isEmpty(workName) ? goodsName : workName);
            } else {
                tv_works_name.setText(goodsName);
            }

            // The field is cleared first so a recycled row does not keep the previous item's spec
            // when both name and spec are empty.
            tv_goods_spec_info.setText("");

            // When both spec info and goods name are present they are combined through
            // goods_name_spec_info. When only the goods name is present it is shown alone.
            if (StringUtils.isNotEmpty(spec_info, goodsName)) {

                tv_goods_spec_info.setText(mContext.getString(R.string.goods_name_spec_info, goodsName, spec_info));
            } else if (StringUtils.isNotEmpty(goodsName)) { /**规格信息为空时,只显示商品名 */
                tv_goods_spec_info.setText(goodsName);
            }
        }

        /**
         * 订单默认显示状态
         * @return
         */
        public String getOrderStatus() {
            return getOrderData().getOrderStatus();
        }

        /**
         * 是否需要支付
         * @return  true：需要支付，则显示支付和取消订单按钮，反正不显示任何按钮
         *          false：不需要支付，不显示按钮
         */
        public boolean getPayStatus() {
            return getOrderData().isNeedPay();
        }

        /**
         * 判断是否显示红点标记
         * @return
         */
        public boolean isShowRedDot() {
            return getOrderData().isShowRedDot();
        }

        public int getCurPosition() {
            return position;
        }

        /**
         * 当前的item
         * @return
         */
        public OrderItem getCurItem() {
            // Reads through the adapter's list on every call, not from a cached copy, so it
            // reflects the current binding.
            return orderItemList.get(getCurPosition());
        }

        /**
         *  当前item 对应的订单
         * @return
         */
        public OrderData getOrderData() {
            // Uses two lookups: position to item, then the item's order index to the order.
            return orderDataList.get(getOrderIndex());
        }

        /**
         * 当前item 对应的订单索引
         * @return
         */
        public int getOrderIndex() {
            return orderItemList.get(getCurPosition()).getOrderIndex();
        }

        private void jumpToOrderDetail() {
            // The detail screen receives both the order id and the order's index in orderDataList.
            Intent intent = new Intent(mContext,OrderDetailActivity.class);
            intent.putExtra("param_order_id", getOrderData().getOrderId());
            intent.putExtra("param_order_index", getOrderIndex());
            mContext.startActivity(intent);
        }

        private void loadWorkThumb() {
            // A work is looked up locally only when the item has work info with an id.
            String workId = getCurItem().getWorkInfo() != null ? getCurItem().getWorkInfo().getWorkId() : null;
            Work work = workId != null ? mWorkDao.getWorkById(workId) : null;
            // A locally stored work with a cover image that passes checkCoverImage takes priority
            // over the remote work thumbnail.
            if (work != null && TemplateUtils.checkCoverImage(work)) {
                setImage(iv_goods_pic, work);
            } else {
                // The rotation is reset because this ImageView may be recycled from a row whose
                // cover was shown rotated.
                iv_goods_pic.setRotation(0);
                String goodsPic = "";
                if (getCurItem().getWorkInfo() != null) {
                    goodsPic = getCurItem().getWorkInfo().getWorkThumb();
                }

                PhotoLoader.display(goodsPic, R.drawable.ic_default_pic, iv_goods_pic);
            }
        }

        /**
         * set Image
         */
        private void setImage(ImageView iv, Work item) {
            // The cover URI is turned into a path before it is loaded.
            String url = TemplateUtils.getImagePathByUri(item.getCoverImage().getUrl());
            // Without a stored rotation, the view is reset to 0 and loaded normally.
            if (item.getCoverImage().getRotation() == null) {
                iv.setRotation(0);
                PhotoLoader.display(url, R.drawable.ic_default_pic, iv);
            } else {

                // With a stored rotation, that angle is handed to PhotoLoader's no-cache display
                // together with the placeholder.
                PhotoLoader.displayNoCacheRes(url, R.drawable
                                .ic_default_pic,
                        item.getCoverImage().getRotation().floatValue(), iv_goods_pic);
            }
        }
    }

    /**
     * Shared by all holders' share buttons. An is_cashback value of 1 opens the Wx share dialog,
     * and any other value opens the general one, both with the same order, work and goods name.
     */
    private void showShareDialog(String orderId,String workId, String goodsName, int goodsId,int is_cashback) {
        String id = String.valueOf(goodsId);
        if(is_cashback == 1) {
            ShareHelper.showShareDialogWx(mContext, orderId,workId, goodsName);
        }else {
            ShareHelper.showShareDialog(mContext, orderId,workId, goodsName);
        }
    }

    /**
     * 除了 最后的那个item 有支付和取消按钮，其它都没有
     */
    private class LastItemHolder extends OrderViewHolder implements View.OnClickListener {

        TextView tv_item_num;
        TextView tv_order_amount;
        Button btn_cancel_order;
        Button btn_pay;
        TextView tv_share_tips;
        View view_order_tips;
        /**
         * Declares its own action_share field that hides the base one. initView assigns both
         * fields from the same view id, so they refer to the same button.
         */
        Button action_share;

        /**
         * Through the base constructor, this class's initView and initListener run before this
         * constructor body, so every footer view is already found.
         */
        public LastItemHolder(View view) {
            super(view);
        }

        @Override
        public void initListener() {
            super.initListener();
            // Pay and cancel both route to this holder's onClick, which tells them apart by view
            // id.
            btn_pay.setOnClickListener(this);
            btn_cancel_order.setOnClickListener(this);

             /*分享动作*/
            action_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderData orderData = getOrderData();
                    OrderItem orderItem = getCurItem();
                    WorkInfo workInfo = orderItem.getWorkInfo();
                    if (workInfo == null) {
                        return;
                    }
                    showShareDialog(orderData.getOrderId(),workInfo.getWorkId(), orderItem.getGoodsName()
                            ,orderItem.getGoodsId(),orderItem.getIs_cashback());
                }
            });
        }

        @Override
        public void initView(View view) {
            super.initView(view);
            tv_item_num = (TextView) view.findViewById(R.id.tv_item_num);
            tv_order_amount = (TextView) view.findViewById(R.id.tv_order_amount);
            btn_cancel_order = (Button) view.findViewById(R.id.btn_cancel_order);
            btn_pay = (Button) view.findViewById(R.id.btn_pay);

            tv_share_tips = (TextView) view.findViewById(R.id.tv_share_tips);
            view_order_tips = view.findViewById(R.id.view_order_tips);

            action_share = (Button) view.findViewById(R.id.action_share);
        }

        @Override
        public void setData(int position) {
            // The base data is bound first, then the footer: item count, amount, pay and cancel
            // visibility, share button, and tips.
            super.setData(position);

            setItemNum();
            setOrderAmount();
            setButtonStatus();

            setShareTips();

            logger.d("OrderViewHolder---->goods1 = " + getCurItem().getGoodsId()
                    + ",goodsName = " + getCurItem().getGoodsName());
        }

        /**
         * 分销分享金额提示
         */
        private void setShareTips() {
            // The tips container is hidden when there is no tip text. Otherwise the tip is shown
            // with a fixed prefix.
            if(StringUtils.isNotEmpty(getOrderData().getShareMoneyTips())) {
                tv_share_tips.setText("温馨提示:" + getOrderData().getShareMoneyTips());
                view_order_tips.setVisibility(View.VISIBLE);
            } else {
                view_order_tips.setVisibility(View.GONE);
            }
        }

        private void setButtonStatus() {
            // When the order needs payment, the pay button is shown. The cancel button is also
            // shown unless the pay status equals "部分付款". When no payment is needed, both buttons
            // are hidden.
            if (this.getPayStatus()) {
                btn_pay.setVisibility(View.VISIBLE);
                btn_cancel_order.setVisibility(StringUtils.equals(getOrderData().getPayStatus(), "部分付款") ? View.GONE : View.VISIBLE);
            } else {
                btn_pay.setVisibility(View.GONE);
                btn_cancel_order.setVisibility(View.GONE);
            }

            // Repeats the base share button rule against this class's own field, after the base
            // setData has already applied it once.
            if("363".equals(String.valueOf(getCurItem().getGoodsId()))) {
                action_share.setVisibility(View.GONE);
            }else {
                action_share.setVisibility(View.VISIBLE);
                if(getCurItem().getIs_cashback() == 1) {
                    action_share.setText("分享返现");
                    action_share.setCompoundDrawables(drawableFxfx, null, null, null);
                }else {
                    action_share.setText("分享作品");
                    action_share.setCompoundDrawables(drawableFxzp, null, null, null);
                }
            }

        }

        private void setItemNum() {
            String itemNum = getOrderData().getItemnum();
            // The item count string is parsed with NumberUtils.toInt and inserted into the
            // item_num format.
            tv_item_num.setText(mContext.getString(R.string.item_num,NumberUtils.toInt(itemNum)));
        }

        private void setOrderAmount() {
            // The order amount is shown through the price format string.
            float amout = Float.valueOf(getOrderData().getAmount());
            tv_order_amount.setText(mContext.getString(R.string.price, amout));
        }

        private void jumpToChoosePayment() {
            String orderId = getOrderData().getOrderId();
            Intent intent = new Intent(mContext,PaymentActivity.class);
            intent.putExtra("param_order_id", orderId);
            mContext.startActivity(intent);
        }

        private void cancelOrder() {
            // The order id and index are copied into finals when the dialog opens. The holder's
            // position can change if the row is recycled before the user confirms.
            final String orderId = getOrderData().getOrderId();
            final int orderIndex = getOrderIndex();
            // Only clickR, the second button, triggers cancellation. The other callbacks do
            // nothing, so dismissing the dialog leaves the order untouched.
            TipDialog tipDialog = new TipDialog(mContext, new TipDialog.TipDialogListener() {
                @Override
                public void clickL() {

                }

                @Override
                public void clickM() {

                }

                @Override
                public void clickR() {
                    // The loading dialog is shown in onStart and hidden in onFinish, and only a
                    // successful response posts the event.
                    OrderModule.cancelOrder(orderId, new StringHttpListener() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            UIHelper.showMaterLoading(mContext, "正在取消订单");
                        }

                        @Override
                        public void onSuccess(String response) {

                            logger.d("CancelOrderId_" + orderId + "_Success");
                            // The list itself is not changed here. Whoever subscribes to
                            // CancelOrderEvent receives the order index and updates the lists.
                            BusProvider.getInstance().post(new CancelOrderEvent(orderIndex));
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            UIHelper.hideMaterLoading();
                        }
                    });
                }
            }, TipDialog.CountBtn.TWO);
            // The button labels and message are set after show().
            tipDialog.show();
            tipDialog.setBtnContent("取消", "确定");
            tipDialog.setMessage("此操作将无法撤销，确定要取消订单？");
        }

        @Override
        public void onClick(View v) {

            // Other clicks reaching this listener are ignored.
            switch (v.getId()) {
                case R.id.btn_cancel_order:
                    cancelOrder();
                    break;
                case R.id.btn_pay:
                    jumpToChoosePayment();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Header row: adds creation time, order status and the red dot on top of the base item fields.
     * It has no pay or cancel buttons.
     */
    private class FirstItemHolder extends OrderViewHolder {
        TextView tv_create_time;
        TextView tv_order_status;

        ImageView iv_red_dot;
        /**
         * A second action_share field that hides the base one. It is bound to the same button id
         * in initView.
         */
        Button action_share;

        public FirstItemHolder(View view) {
            super(view);
        }

        @Override
        public void initListener() {
            // Replaces the base share listener with an identical one on this class's field.
            super.initListener();

            action_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderData orderData = getOrderData();
                    OrderItem orderItem = getCurItem();
                    WorkInfo workInfo = orderItem.getWorkInfo();
                    if (workInfo == null) {
                        return;
                    }
                    showShareDialog(orderData.getOrderId(),workInfo.getWorkId(),orderItem.getGoodsName(),
                            orderItem.getGoodsId(),orderItem.getIs_cashback());
                }
            });

        }

        @Override
        public void initView(View view) {
            super.initView(view);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
            iv_red_dot = (ImageView) view.findViewById(R.id.iv_red_point);
            action_share = (Button) view.findViewById(R.id.action_share);
        }

        @Override
        public void setData(int position) {
            // The header fields are bound after the base fields. Each header setter reads the
            // order through the position that the base setData just stored.
            super.setData(position);
            setCreateTime();
            setOrderStatus();
            setRedDot();

            // Calls this class's private copy, so the share button rule runs a second time, on
            // this class's field.
            setButtonState();
        }

        private void setButtonState() {
            if("363".equals(String.valueOf(getCurItem().getGoodsId()))) {
                action_share.setVisibility(View.GONE);
            }else {
                action_share.setVisibility(View.VISIBLE);
                if(getCurItem().getIs_cashback() == 1) {
                    action_share.setText("分享返现");
                    action_share.setCompoundDrawables(drawableFxfx, null, null, null);
                }else {
                    action_share.setText("分享作品");
                    action_share.setCompoundDrawables(drawableFxzp, null, null, null);
                }
            }
        }

        private void setRedDot() {
            // The red dot is shown only when the order data asks for it, and hidden otherwise so
            // recycled rows do not keep it.
            iv_red_dot.setVisibility(this.isShowRedDot() ? View.VISIBLE : View.GONE);
        }

        private void setCreateTime() {
            // The creation time object is converted to a date string through its own toDate.
            String createTime = getOrderData().getCreatetime().toDate();
            tv_create_time.setText(createTime);
        }

        private void setOrderStatus() {
            tv_order_status.setText(this.getOrderStatus());
        }
    }

    /**
     * Single-item order: inherits the whole footer from LastItemHolder, including pay, cancel and
     * tips, and adds the same header fields as FirstItemHolder.
     */
    private class OnlyItemHolder extends LastItemHolder implements View.OnClickListener {
        TextView tv_create_time;
        TextView tv_order_status;

        ImageView iv_red_dot;
        Button action_share;

        /**
         * Construction runs the full chain of initView overrides: base fields, footer fields, then
         * this class's header fields.
         */
        public OnlyItemHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            // Footer views are looked up first through super, then the header views, which must
            // exist in item_order_only_item.
            super.initView(view);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
            iv_red_dot = (ImageView) view.findViewById(R.id.iv_red_point);
            action_share = (Button) view.findViewById(R.id.action_share);
        }

        @Override
        public void setData(int position) {
            // Binds the base fields, then the footer through LastItemHolder, then the header
            // fields here.
            super.setData(position);
            setCreateTime();
            setOrderStatus();
            setRedDot();

            // This private copy reapplies the goods id and is_cashback share rule to this class's
            // action_share field.
            setButtonState();
        }

        private void setButtonState() {
            if("363".equals(String.valueOf(getCurItem().getGoodsId()))) {
                action_share.setVisibility(View.GONE);
            }else {
                action_share.setVisibility(View.VISIBLE);
                if(getCurItem().getIs_cashback() == 1) {
                    action_share.setText("分享返现");
                    action_share.setCompoundDrawables(drawableFxfx, null, null, null);
                }else {
                    action_share.setText("分享作品");
                    action_share.setCompoundDrawables(drawableFxzp, null, null, null);
                }
            }
        }

        private void setRedDot() {
            iv_red_dot.setVisibility(this.isShowRedDot() ? View.VISIBLE : View.GONE);
        }

        private void setCreateTime() {
            String createTime = getOrderData().getCreatetime().toDate();
            tv_create_time.setText(createTime);
        }

        private void setOrderStatus() {
            tv_order_status.setText(this.getOrderStatus());
        }


    }

}
