/*
 * Shows one order's details and lets the user pay, cancel, chat, share or watch photo uploads. The
 * order id and other extras are read first, views and adapters are bound next, and the detail
 * request runs only for a logged-in user. setupStatus turns the three server status strings into
 * flags and a display status. Those flags then choose which panels appear before handleCommonData
 * fills the text and goods list. The flags also gate the upload-helper callbacks, and the goods'
 * WorkInfo entries feed both the UploadStatusHelper and the share request.
 */
package io.galvafen.telnetia.ui.activity.order;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.OrderDetailDTO;
import io.galvafen.telnetia.dto.ShareWorkDTO;
import io.galvafen.telnetia.dto.WorkInfo;
import io.galvafen.telnetia.entity.Consignee;
import io.galvafen.telnetia.entity.ConsigneeInfo;
import io.galvafen.telnetia.entity.ConsigneeStatus;
import io.galvafen.telnetia.entity.GoodsData;
import io.galvafen.telnetia.entity.GoodsInfo;
import io.galvafen.telnetia.entity.OrderDetailResult;
import io.galvafen.telnetia.event.CancelOrderEvent;
import io.galvafen.telnetia.event.ChatRedEvent;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.order.UploadStatusHelper;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.purchase.PaymentActivity;
import io.galvafen.telnetia.ui.adapter.DeliveryProgressListAdapter;
import io.galvafen.telnetia.ui.adapter.GoodsLinearListAdapter;
import io.galvafen.telnetia.ui.dialog.ShareDialog;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.ui.fragment.ChatOnlineActivity;
import io.galvafen.telnetia.ui.fragment.OrderPageActivity;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 订单详情页
 *
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, ShareDialog.ShareDialogListener, UploadStatusHelper.UploadStatusListener {
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private String orderId;
    /**
     * Stays null until a detail response is parsed; onFinish uses null to show the empty view
     * instead of the content, and the pay button reads it when clicked.
     */
    private OrderDetailResult orderDetailResult;
    private TextView tv_order_id, tv_order_status, tv_receiver_name, tv_receiver_phone_number, tv_receiver_address, tv_order_amount, tv_order_discount, tv_shipping_cost,
            tv_express_delivery_name, tv_shipping_id, tv_memo, tv_order_error;
    private TextView action_back;
    private RelativeLayout mRlChat;
    private View iv_red_point_chat;
    private Button btn_pay, btn_cancel_order;
    private LinearListView llv_order_goods, llv_delivery_progress;
    private DeliveryProgressListAdapter deliveryProgressListAdapter;
    private GoodsLinearListAdapter goodsLinerListAdapter;
    private RelativeLayout rly_payment_bar, rly_order_error, rly_logistics_progress, rly_logistics_info, rly_empty_view;
    private View scrollView;
    private LinearLayout lly_memo, lly_upload_status;
    /**
     * These two lists are passed by reference to the adapters in initView, so rows are added to
     * them in place and then the adapter is notified; replacing a list would detach it from its
     * adapter.
     */
    private List<GoodsData> orderItemList = new ArrayList<>();
    private List<ConsigneeStatus> mConsigneeStatuses = new ArrayList<>();
    /**
     * Display status chosen by setupStatus from one of the pay, ship or order status strings;
     * handleCommonData appends it to the status view.
     */
    private String status;
    /**
     * isActive, needPay, isShipped and isCancel are written only through the setters called from
     * setupStatus; the detail response handler and onUploadError branch on them.
     */
    private boolean isActive, isCancel, isShareMoney = false, isShipped = false, needPay = false, isLostPhoto = false;
    private UploadStatusHelper uploadStatusHelper;
    private String orderShareMoney;
    /**
     * orderIndex defaults to 0 and is echoed in CancelOrderEvent; from_activity is compared with
     * PAY_SUCCESS_ACTIVITY to decide where back navigation goes.
     */
    private int orderIndex, from_activity;
    private final String ERROR_PHONE_NUM = "40000000000";
    private final int PAY_SUCCESS_ACTIVITY = 234;
    /**
     * Filled from the first goods item's WorkInfo once details load; it stays "" when the order
     * has no goods or if sharing starts before loading ends.
     */
    private String shareWorkId = "";

    @Override
    protected void beforeInitView() {
        // Status bar colour and layout are set here, before initView looks up any view.
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        setContentView(R.layout.activity_order_detail);
        orderId = getIntent().getStringExtra("param_order_id");
        orderShareMoney = getIntent().getStringExtra("param_order_share_money");
        orderIndex = getIntent().getIntExtra("param_order_index", 0);
        from_activity = getIntent().getIntExtra("param_from_activity", 0);
        // Created before initView because the runnable posted there adds this helper's upload bar
        // to the layout.
        uploadStatusHelper = new UploadStatusHelper(OrderDetailActivity.this, this);
        logger.d("OrderId = " + orderId);
        // A null or empty share-money extra gives false; any other text gives true.
        if (TextUtils.isEmpty(orderShareMoney)) {
            isShareMoney = false;
        } else {
            isShareMoney = true;
        }
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scrollView);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_phone_number = (TextView) findViewById(R.id.tv_receiver_phone_number);
        tv_receiver_address = (TextView) findViewById(R.id.tv_receiver_address);
        tv_order_discount = (TextView) findViewById(R.id.tv_order_discount);
        tv_shipping_cost = (TextView) findViewById(R.id.tv_shipping_cost);
        tv_shipping_id = (TextView) findViewById(R.id.tv_shipping_id);
        tv_express_delivery_name = (TextView) findViewById(R.id.tv_express_delivery_name);
        tv_memo = (TextView) findViewById(R.id.tv_memo);
        action_back = (TextView) findViewById(R.id.action_back);
        mRlChat = (RelativeLayout) findViewById(R.id.action_my_msg);
        iv_red_point_chat = findViewById(R.id.iv_red_point_chat);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
        rly_order_error = (RelativeLayout) findViewById(R.id.rly_order_error);
        tv_order_error = (TextView) findViewById(R.id.tv_order_error);
        rly_logistics_info = (RelativeLayout) findViewById(R.id.rly_logistics_info);
        rly_logistics_progress = (RelativeLayout) findViewById(R.id.rly_logistics_progress);
        rly_payment_bar = (RelativeLayout) findViewById(R.id.rly_payment_bar);
        rly_empty_view = (RelativeLayout) findViewById(R.id.rly_empty_view);
        llv_order_goods = (LinearListView) findViewById(R.id.llv_order_goods);
        llv_delivery_progress = (LinearListView) findViewById(R.id.llv_delivery_progress);
        lly_memo = (LinearLayout) findViewById(R.id.lly_memo);
        goodsLinerListAdapter = new GoodsLinearListAdapter(this, orderItemList);
        llv_order_goods.setAdapter(goodsLinerListAdapter);
        deliveryProgressListAdapter = new DeliveryProgressListAdapter(this, mConsigneeStatuses);
        llv_delivery_progress.setAdapter(deliveryProgressListAdapter);
        lly_upload_status = (LinearLayout) findViewById(R.id.lly_upload_status);
        // Posted to the main thread's queue, so the upload bar is added after initView returns
        // rather than during it.
        lly_upload_status.post(new Runnable() {
            @Override
            public void run() {
                lly_upload_status.addView(uploadStatusHelper.getViewUploadBar());
            }
        });
    }

    @Override
    protected void initListener() {
        btn_pay.setOnClickListener(this);
        btn_cancel_order.setOnClickListener(this);
        mRlChat.setOnClickListener(this);
        action_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A logged-out user finishes the screen at once and no request is sent.
        if (!AppContext.me().isLogined()) {
            finish();
        } else {
            getOrderDetailData(orderId);
        }
    }

    /**
     * Otto delivers ChatRedEvent here; the red dot stays visible until the chat button is tapped.
     */
    @Subscribe
    public void onChatRedEvent(ChatRedEvent event) {
        Log.d("hh", "onChatRedEvent");
        iv_red_point_chat.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the order detail from the server and drives the whole display: a loading dialog
     * appears in onStart and is hidden in onFinish.
     */
    private void getOrderDetailData(String orderId) {
        OrderModule.getOrderDetail(orderId, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(OrderDetailActivity.this, "正在加载，请稍等...");
            }

            @Override
            public void onSuccess(String response) {
                OrderDetailDTO orderDetailDTO = GsonUtils.fromJson(response, OrderDetailDTO.class);
                orderDetailResult = orderDetailDTO.getResult();
                // setupStatus must run before the branches below, because they read the flags it
                // sets.
                String payStatus = orderDetailResult.getPayStatus(), shipStatus = orderDetailResult.getShipStatus(), orderStatus = orderDetailResult.getOrderStatus();
                setupStatus(payStatus, shipStatus, orderStatus);
                // Example: active and "未支付" gives the payment bar only; active, paid and "未发货"
                // gives logistics info; active, paid and any other ship state gives logistics
                // progress. An inactive order shows progress only if shipped.
                if (isActive) {
                    if (isNeedPay()) {
                        handleNeedPayOrder();
                    } else {
                        if (!isShipped()) handleNoShipOrder();
                        if (isShipped()) handleIsShipOrder(orderDetailResult);
                    }
                } else {
                    if (isShipped()) handleIsShipOrder(orderDetailResult);
                }
                // The adapter receives the whole result before handleCommonData adds the goods
                // rows and notifies it.
                goodsLinerListAdapter.setOrderDetail(orderDetailResult);
                handleCommonData(orderDetailDTO.getResult());
                // A cancelled order has isCancel set, and its upload bar is hidden after the
                // common data is filled.
                if (isCancel) handleDeadOrder();
            }

            @Override
            public void onFinish() {
                // Whether a result was parsed decides between the scroll content and the empty
                // view.
                scrollView.setVisibility(orderDetailResult == null ? View.GONE : View.VISIBLE);
                rly_empty_view.setVisibility(orderDetailResult != null ? View.GONE : View.VISIBLE);
                UIHelper.hideMaterLoading();
            }
        });
    }

    /**
     * On success, hides the upload and payment bars and sets the status text to "已作废", the same
     * string setupStatus treats as cancelled. It then posts CancelOrderEvent carrying orderIndex,
     * so subscribers can tell which list entry changed.
     */
    private void cancelOrder(final String orderId) {
        OrderModule.cancelOrder(orderId, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(OrderDetailActivity.this, "正在取消订单...");
            }

            @Override
            public void onSuccess(String response) {
                logger.d("CancelOrderId_" + orderId + "_Success");
                handleDeadOrder();
                rly_payment_bar.setVisibility(View.GONE);
                tv_order_status.setText("已作废");
                BusProvider.getInstance().post(new CancelOrderEvent(orderIndex));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }
        });
    }

    private void handleDeadOrder() {
        logger.d("handleDeadOrder*******************************");
        lly_upload_status.setVisibility(View.GONE);
    }

    /**
     * 处理未发货订单
     */
    private void handleNoShipOrder() {
        // Shown only for active, paid orders whose ship status is "未发货" or "生产中".
        rly_logistics_info.setVisibility(View.VISIBLE);
    }

    /**
     * 处理支付订单
     */
    private void handleNeedPayOrder() {
        rly_payment_bar.setVisibility(View.VISIBLE);
        // The cancel button is hidden when the pay status is "部分付款"; for any other unpaid state
        // both buttons show.
        btn_cancel_order.setVisibility(StringUtils.equals(orderDetailResult.getPayStatus(), "部分付款") ? View.GONE : View.VISIBLE);
        if (btn_cancel_order.getVisibility() == View.GONE) {
            // With cancel hidden, the pay button gets fresh params with the old width and height,
            // centred in the parent; any other rules from the old params are dropped.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_pay.getLayoutParams();
            int height = layoutParams.height, width = layoutParams.width;
            RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(width, height);
            newLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            btn_pay.setLayoutParams(newLayoutParams);
        }
    }

    /**
     * 处理已发货订单
     */
    private void handleIsShipOrder(OrderDetailResult result) {
        // The progress panel is made visible even when consignee info is missing; in that case it
        // stays empty and only a log line is written.
        rly_logistics_progress.setVisibility(View.VISIBLE);
        ConsigneeInfo consigneeInfo = result.getConsigneeInfo();
        if (consigneeInfo != null) {
            String conNum = consigneeInfo.getConsigneeNum();
            tv_express_delivery_name.setText(result.getShipping().getShippingName());
            tv_shipping_id.setText(getString(R.string.consignee_id, conNum));
            // Appends to the shared list without clearing it first, then refreshes the progress
            // adapter.
            mConsigneeStatuses.addAll(consigneeInfo.getConsigneeStatus());
            deliveryProgressListAdapter.notifyDataSetChanged();
        } else logger.d("consigneeInfo is null");
    }

    private void handleCommonData(OrderDetailResult result) {
        // append keeps the text the view already holds and adds the value after it, so each field
        // is written once per load.
        tv_order_id.append(orderId);
        tv_order_status.append(status);
        // Each money value is formatted through the R.string.price resource before being appended.
        String totalAmount = getString(R.string.price, result.getTotalAmount());
        tv_order_amount.append(totalAmount);
        String discount = getString(R.string.price, result.getTotal().getDiscountPrice());
        tv_order_discount.append(discount);
        String shippingCost = getString(R.string.price, result.getShipping().getCostShipping());
        tv_shipping_cost.append(shippingCost);
        Consignee consignee = result.getConsignee();
        setupConsignee(consignee);
        GoodsInfo goodsInfo = result.getGoodsinfo();
        setupGoodsList(goodsInfo);
        setupMemo(result.getMemo());
        // setupMissInfo runs before shareWorkId is read; both use the same goods list.
        setupMissInfo(goodsInfo.getGoods());
        // The size check skips an empty goods list; only the first item's work id is used for
        // sharing.
        if (goodsInfo.getGoods().size() > 0)
            shareWorkId = goodsInfo.getGoods().get(0).getWorkInfo().getWorkId();
    }

    /**
     * Only active orders feed the upload helper: one WorkInfo per goods entry, in list order.
     * onUpdateMissInfo calls this again with freshly fetched goods.
     */
    private void setupMissInfo(List<GoodsData> goodsDataList) {
        if (isActive) {
            List<WorkInfo> workInfoList = new ArrayList<>();
            for (GoodsData goodsData : goodsDataList)
                workInfoList.add(goodsData.getWorkInfo());
            uploadStatusHelper.setWorkInfos(workInfoList);
        }
    }

    private void setupGoodsList(GoodsInfo goodsInfo) {
        orderItemList.addAll(goodsInfo.getGoods());
        goodsLinerListAdapter.notifyDataSetChanged();
        // Also makes the content visible early; onFinish sets the final visibility after the
        // request ends.
        scrollView.setVisibility(View.VISIBLE);
    }

    private void setupMemo(String memo) {
        // An empty memo leaves the memo block at its layout visibility.
        if (StringUtils.isNotEmpty(memo)) {
            lly_memo.setVisibility(View.VISIBLE);
            tv_memo.setText(memo);
        }
    }

    private void setupConsignee(Consignee consignee) {
        String area = consignee.getArea();
        // The address is passed through replaceBlank before display; the area is used as received.
        String addr = TelnetiaUtils.replaceBlank(consignee.getAddr());
        String mobile = consignee.getMobile();
        String name = consignee.getName();
        tv_receiver_name.setText(getString(R.string.consignee_name, name));
        tv_receiver_phone_number.setText(mobile);
        // Name and address are formatted through string resources; the phone number is shown as
        // received.
        tv_receiver_address.setText(getString(R.string.consignee_addr, area, addr));
    }

    /**
     * @param payStatus   支付状态
     * @param shipStatus  配送状态
     * @param orderStatus 订单状态
     */
    private void setupStatus(String payStatus, String shipStatus, String orderStatus) {
        // Example: "活动订单" with "部分付款" gives isActive and needPay, with status "部分付款". "活动订单" with
        // "全额退款" and a ship state of "未发货" gives isActive only, with status "全额退款". Any other
        // order status clears needPay and isActive, and sets isCancel only for "已作废"; status is
        // then the order status. isShipped and isCancel are only ever set to true here.
        if (StringUtils.equals(orderStatus, "活动订单")) {
            setIsActive(true);
            if (StringUtils.equals(payStatus, "未支付") || StringUtils.equals(payStatus, "部分付款")) {
                setNeedPay(true);
                setStatus(payStatus);
            } else {
                // Any ship status other than "未发货" or "生产中" counts as shipped, including a null
                // one.
                if (!StringUtils.equals(shipStatus, "未发货") && !StringUtils.equals(shipStatus, "生产中"))
                    setIsShipped(true);
                if (StringUtils.equals(payStatus, "部分退款") || StringUtils.equals(payStatus, "全额退款")) {
                    setNeedPay(false);
                    setStatus(payStatus);
                } else
                    setStatus(shipStatus);
            }
        } else {
            setNeedPay(false);
            setIsActive(false);
            if (!StringUtils.equals(shipStatus, "未发货") && !StringUtils.equals(shipStatus, "生产中")) {
                setIsShipped(true);
                logger.d("已发货");
            }
            if (StringUtils.equals(orderStatus, "已作废")) {
                setIsCancel(true);
            }
            setStatus(orderStatus);
        }
    }

    /**
     * Requests share content for this order and the first work from the server, then hands the
     * result to the platform helper matching mode. Modes 0 to 3 match toWeiBo, toWeChat, toMoment
     * and toQQ; any other mode does nothing with the response.
     */
    private void getShareInfo(final int mode) {
        OrderModule.shareWork(orderId, shareWorkId, mode, new StringHttpListener() {
            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(OrderDetailActivity.this, "请稍后...");
            }

            @Override
            public void onSuccess(String response) {
                ShareWorkDTO shareWorkDTO = GsonUtils.fromJson(response, ShareWorkDTO.class);
                switch (mode) {
                    case 0:
                        TelnetiaUtils.weiBoShare(OrderDetailActivity.this, shareWorkDTO.getResult());
                        break;
                    case 1:
                        TelnetiaUtils.weChatShare(OrderDetailActivity.this, shareWorkDTO.getResult(), true);
                        break;
                    case 2:
                        TelnetiaUtils.momentShare(OrderDetailActivity.this, shareWorkDTO.getResult());
                        break;
                    case 3:
                        TelnetiaUtils.qqShare(OrderDetailActivity.this, shareWorkDTO.getResult(), true);
                        break;
                }
            }
        });
    }

    /**
     * Each ShareDialog callback maps to a fixed mode for getShareInfo.
     */
    @Override
    public void toWeiBo(String content) {
        getShareInfo(0);
    }

    @Override
    public void toWeChat(String content) {
        getShareInfo(1);
    }

    @Override
    public void toMoment(String content) {
        getShareInfo(2);
    }

    @Override
    public void toQQ(String content) {
        getShareInfo(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                backToOrderList();
                break;
            case R.id.action_my_msg:
                // Tapping chat clears the red dot before the chat screen opens with the
                // "sign_chat_order" extra.
                iv_red_point_chat.setVisibility(View.GONE);
                Intent intent1 = new Intent(this,ChatOnlineActivity.class);
                intent1.putExtra("sign_chat_order", "sign_chat_order");
                startActivity(intent1);
                break;
            case R.id.btn_cancel_order:
                showCancelOrderDialog(orderId);
                break;
            case R.id.btn_pay:
                // Sends the whole parsed result to PaymentActivity as JSON, with the order id
                // taken from the result and this class's name as the source. The button is shown
                // only by handleNeedPayOrder, which runs after a successful load, so
                // orderDetailResult is set by then.
                Intent intent = new Intent(this, PaymentActivity.class);
                String result = GsonUtils.toJson(orderDetailResult);
                intent.putExtra("param_order_id", orderDetailResult.getOrderId());
                intent.putExtra("param_order_result", result);
                intent.putExtra("param_from_activity", OrderDetailActivity.class.getName());
                startActivity(intent);
                break;
        }
    }

    private void showTipsDialog() {
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
            }

            @Override
            public void clickM() {

            }

            @Override
            public void clickR() {

            }
        }, TipDialog.CountBtn.ONE);
        tipDialog.show();
        tipDialog.setBtnContent("确定");
        tipDialog.setMessage(getResources().getString(R.string.is_not_chat_time));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backToOrderList();
    }

    private void backToOrderList() {
        // When opened from the screen marked by PAY_SUCCESS_ACTIVITY, goes back to MainActivity
        // with FLAG_ACTIVITY_CLEAR_TOP and the order page class as the home-page extra. Otherwise
        // it only finishes this screen.
        if(from_activity == PAY_SUCCESS_ACTIVITY) {
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("param_home_page", OrderPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            finish();
        }
    }

    private void showCancelOrderDialog(final String orderId) {
        // Only the right button, labelled "确定" below, calls cancelOrder; the other two callbacks
        // do nothing, so dismissing the dialog leaves the order untouched.
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
            }

            @Override
            public void clickM() {

            }

            @Override
            public void clickR() {
                cancelOrder(orderId);
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setBtnContent("取消", "确定");
        tipDialog.setMessage("此操作将无法撤销，确定要取消订单？");
    }

    @Override
    public void onUploadError() {
        // Only active orders that are not awaiting payment swap the upload bar for the error
        // panel; for others the error is ignored.
        if (isActive && !needPay) {
            lly_upload_status.setVisibility(View.GONE);
            rly_order_error.setVisibility(View.VISIBLE);
            tv_order_error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUploadFinish() {

    }

    /**
     * 上传图片前刷新数据
     */
    @Override
    public void onUpdateMissInfo() {
        // Refetches the detail with no loading dialog and refreshes only the helper's work list,
        // not the views. setupMissInfo still checks the isActive value from the first load. On
        // failure the helper is told to go ahead with uploadMissPhoto.
        OrderModule.getOrderDetail(orderId, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                OrderDetailDTO orderDetailDTO = GsonUtils.fromJson(response, OrderDetailDTO.class);
                setupMissInfo(orderDetailDTO.getResult().getGoodsinfo().getGoods());
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                logger.d("updateMissInfo_Failed");
                uploadStatusHelper.uploadMissPhoto();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before beforeInitView created the helper;
        // finish is called so the helper can stop its work.
        if (uploadStatusHelper != null)
            uploadStatusHelper.finish();
    }

    /**
     * These setters are called from setupStatus and hold the state that the handlers above branch
     * on.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsShipped(boolean isShipped) {
        this.isShipped = isShipped;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public boolean isShipped() {
        return isShipped;
    }

    public boolean isNeedPay() {
        return needPay;
    }
}
