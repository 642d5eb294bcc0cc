/*
 * Builds the order confirmation screen for one or several works: the works and their goods are
 * loaded from the launching Intent and local DAOs, then shown with the receiver address, a
 * shipping selector, a coupon and a live total price. Each change of quantity, shipping, coupon or
 * address calls checkPrice, which cancels older price requests, sends a new one built by
 * prepareOrder, and schedules failed ones for retry through the Handler. Paying runs parseOrder:
 * it checks the form, then photo completeness, then upload state. If a work is not yet on the
 * server, an upload event is posted and onUploadWorkFinish re-enters parseOrder once it ends. A
 * created order locks its works and opens the payment screen.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.CouponsGoods;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.WorkLocalStatus;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.dto.PaymentInfoDTO;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.entity.Coupon;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Order;
import io.galvafen.telnetia.entity.OrderObject;
import io.galvafen.telnetia.entity.Promotion;
import io.galvafen.telnetia.entity.PromotionCoupon;
import io.galvafen.telnetia.entity.PromotionOrder;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.UploadWorkEvent;
import io.galvafen.telnetia.event.UploadWorkFinishEvent;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.fragment.AddressMainActivity;
import io.galvafen.telnetia.ui.widget.WorkInfoView;
import io.galvafen.telnetia.ui.widget.option.ShippingRadioView;
import io.galvafen.telnetia.util.GoodsUtil;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TimerUtil;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class OrderInfoActivity extends BaseActivity {
    private TextView tv_total_price;
    private TextView tv_coupon_info;
    private TextView tv_promotion;
    private TextView tv_number;
    private TextView tv_receiver_name;
    private TextView tv_receiver_address;
    private TextView tv_receiver_phone_number;
    /**
     * Request codes that onActivityResult uses to tell a returning coupon screen from a returning
     * address screen.
     */
    public static final int COUPON_REQUEST_CODE = 555;
    public static final int ADDRESS_REQUEST_CODE = 5544;
    private LinearLayout lly_work_list;
    private LinearLayout lly_back;
    private ProgressBar pb_price;
    private Button btn_pay;
    private EditText et_memo;
    private RelativeLayout rly_shipping;
    private RelativeLayout rly_receiver_address;
    private RelativeLayout rly_coupon;
    private ShippingRadioView shippingRadioView;
    private TextView action_reload_price;
    private TextView tv_price_symbol;

    private Address mAddress;
    private Coupon mCoupon;
    private int count;
    /**
     * The pending delayed UI update from refreshPrice; kept so a newer price or a new check can
     * cancel it before it shows a stale total.
     */
    private Runnable priceJob;
    /**
     * Start time of the newest checkPrice call; responses from older calls compare against it and
     * are dropped.
     */
    private long lastUpdateTime;
    private Logger logger = LoggerFactory.getLogger(OrderInfoActivity.class);
    /**
     * In-flight price requests; cancelCheckPriceRequest drains and cancels them all before each
     * new check, so normally at most one is live.
     */
    private Queue<HttpRequest> priceRequestQueue = new LinkedBlockingQueue<>();

    private List<Work> mWorkList = new ArrayList<>();
    private List<Goods> mGoodsList = new ArrayList<>();
    private List<WorkInfoView> mWorkInfoViewList = new ArrayList<>();
    private List<String> mLocalIdList = new ArrayList<>();

    private GoodsDao goodsDao = new GoodsDao();
    private WorkDao mWorkDao = new WorkDao();

    private Work mWork;

    /**
     * True when the Intent carries a single work local id; it selects between the single-work and
     * list code paths across the whole screen.
     */
    private boolean hasSingleWork = true;
    private boolean isAddressNotEmpty = false;
    /**
     * Stays true until the first pay attempt reaches checkWork, so upload-finish events arriving
     * before that are ignored.
     */
    private boolean isFirstCheckWork = true;
    /**
     * Set false on each pay tap and true once upload state is settled, so only one upload-finish
     * event per attempt re-runs parseOrder.
     */
    private boolean isUploadWorked = false;

    /**
     * Counts automatic price retries; it starts at 1 and is only incremented, so with
     * MAX_RELOAD_COUNT 3 at most two retries are ever scheduled before the manual reload link
     * appears.
     */
    private int reload_price_count = 1;
    private final int MSG_RELOAD_PRICE = 369;
    private final int TIME_OUT = 3000;
    private final int MAX_RELOAD_COUNT = 3;
    private final String STRING_NO_DELIVERY = "该地址暂无任何快递，请更换收货地址";
    private final String STRING_ERROR = "网络不可用，请点击重试";

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_order_info);
        MobclickAgent.onEvent(OrderInfoActivity.this, "submit_order_page");

        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        // The mode must be decided here, before initData builds views, because setWorksInfo and
        // setNumberAndTotalPrice both branch on it.
        hasSingleWork = isHasSingleWork();
        if (hasSingleWork) {
            getSingleWork();
        } else {
            getWorkList();
            getGoodList();
        }
    }

    private void getSingleWork() {
        // The goods for a single work come as a serialized extra instead of being looked up, so
        // mGoodsList holds exactly that one entry.
        String localId = getIntent().getStringExtra("param_work_local_id");
        mWork = mWorkDao.getWorkByLocalId(localId);
        Goods goods = (Goods) getIntent().getSerializableExtra("param_goods");
        mGoodsList.add(goods);
    }

    private boolean isHasSingleWork() {
        String localId = getIntent().getStringExtra("param_work_local_id");
        return StringUtils.isNotEmpty(localId);
    }

    private void getWorkList() {
        // Local ids are read from the Intent only while the list is still empty; each id is then
        // resolved to a Work through the DAO in list order.
        if (CollectionUtils.isEmpty(mLocalIdList)) {
            mLocalIdList = getIntent().getStringArrayListExtra("param_work_list");
        }
        if (CollectionUtils.isNotEmpty(mLocalIdList)) {
            mWorkList.clear();
            for (String localId : mLocalIdList) {
                mWorkList.add(mWorkDao.getWorkByLocalId(localId));
            }
        }
    }

    private void getGoodList() {
        // Builds one Goods entry per work in the same order as mWorkList, for the shipping
        // selector.
        for (Work work : mWorkList) {
            mGoodsList.add(GoodsUtil.getGoodsById(
                    work.getGoodsId(), goodsDao, new GoodsChildDao()));
        }
    }


    @Override
    protected void initView() {
        btn_pay = (Button) findViewById(R.id.btn_pay);
        et_memo = (EditText) findViewById(R.id.et_memo);
        tv_number = (TextView) findViewById(R.id.tv_number);
        pb_price = (ProgressBar) findViewById(R.id.pb_price);
        rly_coupon = (RelativeLayout) findViewById(R.id.rly_coupon);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_coupon_info = (TextView) findViewById(R.id.tv_coupon_info);
        tv_promotion = (TextView) findViewById(R.id.tv_promotion);
        lly_work_list = (LinearLayout) findViewById(R.id.lly_work_list);
        lly_back = (LinearLayout) findViewById(R.id.action_back);
        rly_shipping = (RelativeLayout) findViewById(R.id.rly_shipping);
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_address = (TextView) findViewById(R.id.tv_receiver_address);
        rly_receiver_address = (RelativeLayout) findViewById(R.id.rly_receiver_address);
        tv_receiver_phone_number = (TextView) findViewById(R.id.tv_receiver_phone_number);
        action_reload_price = (TextView) findViewById(R.id.action_reload_price);
        tv_price_symbol = (TextView) findViewById(R.id.tv_price_symbol);
    }

    @Override
    protected void initListener() {
        rly_receiver_address.setOnClickListener(mSingleClickListener);
        rly_coupon.setOnClickListener(mSingleClickListener);
        btn_pay.setOnClickListener(mSingleClickListener);
        action_reload_price.setOnClickListener(mSingleClickListener);
        lly_back.setOnClickListener(mSingleClickListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v instanceof EditText
                && ev.getAction() == MotionEvent.ACTION_DOWN
                && v.isFocused()) {
            Rect r = new Rect();
            v.getGlobalVisibleRect(r);
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            // Raw screen coordinates are compared with the global visible rectangle, so both sit
            // in screen space.
            if (!r.contains(x, y)) {
                v.clearFocus();
                AndroidUtils.hideSoftKeyBoard(getWindow());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initData() {
        // Order matters: the address must be loaded before the receiver text and shipping view use
        // it, and the work views must exist before the price check reads them through
        // prepareOrder.
        loadDefaultAddress();
        setReceiverInfo();
        initShippingView();
        setWorksInfo();
        setNumberAndTotalPrice();
    }

    private void loadDefaultAddress() {
        mAddress = AppContext.me().getDefaultAddress();
        isAddressNotEmpty = (mAddress != null);
    }

    /**
     * Overload used when an address comes back from the address screen; a null address clears the
     * not-empty flag.
     */
    private void loadDefaultAddress(Address address) {
        mAddress = address;
        isAddressNotEmpty = (mAddress != null);
    }

    private void initShippingView() {
        // The shipping view gets the current address and goods and calls checkPrice whenever its
        // selection changes the price.
        shippingRadioView = new ShippingRadioView(this, mAddress, mGoodsList,
                new ShippingRadioView.UpdatePriceCallBack() {
                    @Override
                    public void update() {
                        checkPrice();
                    }
                });
        rly_shipping.addView(shippingRadioView);
    }

    /**
     * Clears the shipping content and reloads options for the new address.
     */
    private void updateShipList() {
        shippingRadioView.cleanContent();
        shippingRadioView.refresh(mAddress);
    }

    private void setNumberAndTotalPrice() {
        // Initial item count: 1 in single mode, otherwise the number of works; quantity edits then
        // adjust it by offsets.
        count = hasSingleWork ? 1 : mWorkList.size();
        tv_number.setText(getString(R.string.item_num, count));
        checkPrice();
    }

    private void setReceiverInfo() {
        // With no address the receiver fields keep their layout defaults.
        if (isAddressNotEmpty) {
            tv_receiver_phone_number.setText(mAddress.getShipMobile());
            tv_receiver_name.setText(getString(R.string.consignee_name, mAddress.getShipName()));
            tv_receiver_address.setText(getString(R.string.consignee_addr,
                    mAddress.getAddress(), mAddress.getShipAddr()));
        }
    }

    private void setWorksInfo() {
        if (hasSingleWork) {
            mWorkInfoViewList.add(getWorkInfoView(mWork));
            lly_work_list.addView(mWorkInfoViewList.get(0));
        } else {
            for (Work work : mWorkList) {
                mWorkInfoViewList.add(getWorkInfoView(work));
            }
            for (WorkInfoView workInfoView : mWorkInfoViewList) {
                lly_work_list.addView(workInfoView);
            }
        }
    }

    /**
     * Each view resolves its own goods through GoodsUtil and reports quantity edits to
     * workInfoClickListener.
     */
    private WorkInfoView getWorkInfoView(Work work) {
        return new WorkInfoView(this, work,
                GoodsUtil.getGoodsById(work.getGoodsId(), goodsDao, new GoodsChildDao()),
                workInfoClickListener);
    }

    private class MySingleClickListener extends OnSingleClickListener {

        @Override
        public void onSingleClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.action_back:
                    // Back from the title bar reports RESULT_OK, matching onBackPressed.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.btn_pay:
                    // The loading dialog opened here is closed by checkOrder or checkPhoto
                    // failures, by createOrder's onFinish, or by a failed upload event; a pending
                    // upload keeps it open.
                    UIHelper.showMaterLoading(OrderInfoActivity.this, "正在创建订单...");
                    isUploadWorked = false;
                    parseOrder();
                    break;
                case R.id.rly_receiver_address:
                    intent = new Intent(OrderInfoActivity.this, AddressMainActivity.class);
                    intent.putExtra("sign_order_address", "sign_order_address");
                    startActivityForResult(intent, ADDRESS_REQUEST_CODE);
                    break;
                case R.id.rly_coupon:
                    jumpToCheckCouponList();
                    break;
                case R.id.action_reload_price:
                    action_reload_price.setVisibility(View.GONE);
                    // If the shipping selector shows the network-error text, shipping options are
                    // fetched again; otherwise only the price is rechecked.
                    boolean isNetwork = StringUtils.equals(shippingRadioView.getContent(), STRING_ERROR);
                    if (isNetwork) {
                        pb_price.setVisibility(View.VISIBLE);
                        shippingRadioView.refresh(mAddress);
                    } else {
                        checkPrice();
                    }
                    break;
            }
        }
    }

    private void jumpToCheckCouponList() {
        Intent intent = new Intent(OrderInfoActivity.this, CouponActivity.class);
        // The coupon screen receives the goods list and the currently shown total text so it can
        // filter usable coupons.
        intent.putExtra("param_coupon_goods", (Serializable) getGoodsInfoList());
        intent.putExtra("param_total_amount", tv_total_price.getText().toString());
        logger.d("tv_total_price_" + tv_total_price.getText().toString());
        startActivityForResult(intent, COUPON_REQUEST_CODE);
    }

    private WorkInfoView.WorkInfoClickListener workInfoClickListener = new WorkInfoView.WorkInfoClickListener() {

        @Override
        public void doEditAccount(double price, int accountOffset) {
            // Quantity edits arrive as offsets; for example count 2 with offset +1 becomes 3, and
            // the total is then re-queried.
            count += accountOffset;
            logger.d("count:" + count + " accountOffset:" + accountOffset);
            tv_number.setText("数量：" + count);
            checkPrice();
        }
    };

    /**
     * Shows the total after a 100 ms delay; a newer call kills the previous job first, so only the
     * latest amount reaches the screen.
     */
    private void refreshPrice(final String totalAmount) {
        if (priceJob != null) {
            TimerUtil.killTimer(priceJob);
        }
        priceJob = new Runnable() {
            @Override
            public void run() {
                tv_total_price.setText(totalAmount);
                pb_price.setVisibility(View.GONE);
                tv_price_symbol.setVisibility(View.VISIBLE);
                tv_total_price.setVisibility(View.VISIBLE);
            }
        };
        TimerUtil.setTimeout(priceJob, 100);
    }

    private MySingleClickListener mSingleClickListener = new MySingleClickListener();

    private void checkPrice() {
        // Older requests are cancelled and any queued display of an older total is killed before
        // the new request starts.
        cancelCheckPriceRequest();
        if (priceJob != null) {
            TimerUtil.killTimer(priceJob);
        }
        final Order mOrder = prepareOrder();
        // The captured time lets onSuccess see whether a newer check has started since; for
        // example a response for time 1000 is dropped once lastUpdateTime is 1200.
        final long currentTime = System.currentTimeMillis();
        lastUpdateTime = currentTime;
        HttpRequest httpRequest = OrderModule.checkOrderPrice(mOrder, new StringHttpListener() {

            @Override
            public void onStart() {
                super.onStart();
                action_reload_price.setVisibility(View.GONE);
                tv_total_price.setVisibility(View.GONE);
                pb_price.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String ret) {
                if (currentTime < lastUpdateTime) {
                    return;
                }
                PaymentInfoDTO paymentInfoDTO = GsonUtils.fromJson(ret, PaymentInfoDTO.class);
                // Only the success message counts as a valid price; any other reply is treated
                // like a network failure and goes to the retry path.
                if (StringUtils.equals(paymentInfoDTO.getMsg(), "成功")) {
                    logger.d("paymentInfoDTO__" + paymentInfoDTO.getResult().getPaymentDetail());
                    setShipText(paymentInfoDTO.getResult().getPaymentDetail().getCostFreight());
                    refreshPrice(paymentInfoDTO.getResult().getPaymentDetail().getTotalAmount());
                    Promotion promotion = paymentInfoDTO.getResult().getPaymentDetail().getPromotion();
                    if (promotion != null) {
                        refreshPromotion(promotion);
                    } else {
                        tv_promotion.setVisibility(View.GONE);
                        tv_promotion.setText("");
                    }
                } else {
                    // The handler is null after onDestroy, so no retry is queued for a finished
                    // screen.
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(MSG_RELOAD_PRICE));
                    }
                    pb_price.setVisibility(View.GONE);
                    tv_total_price.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_RELOAD_PRICE));
                }
                pb_price.setVisibility(View.GONE);
                tv_total_price.setVisibility(View.VISIBLE);
            }
        });
        priceRequestQueue.add(httpRequest);
    }


    /**
     * Updates the shipping label from the freight returned with the price, unless the address has
     * no delivery option or no freight is given.
     */
    private void setShipText(String costFreight) {
        if (StringUtils.equals(STRING_NO_DELIVERY, shippingRadioView.getContent())) {
            return;
        }
        if (StringUtils.isEmpty(costFreight)) {
            return;
        }
        try {
            double price = Double.parseDouble(costFreight);
            // A freight of zero (for example "0.00") shows the free-shipping label; any other
            // number restores the label of the chosen delivery. Unparsable text leaves the label
            // as it is.
            if (price == 0.00) {
                shippingRadioView.setContent("普通快递 免运费");
            } else {
                shippingRadioView.setCurrentDelivery();
            }
        } catch (NumberFormatException e) {
        }
    }

    private void refreshPromotion(Promotion promotion) {
        // Order-level promotions take precedence over coupon promotions, and only the first
        // entry's solution text is shown.
        List<PromotionOrder> pOrder = promotion.getOrder();
        List<PromotionCoupon> coupon = promotion.getCoupon();
        //订单优惠
        if (pOrder != null && pOrder.size() > 0) {
            String solution = pOrder.get(0).getSolution();
            // An empty solution leaves the promotion view unchanged instead of hiding it.
            if (StringUtils.isNotEmpty(solution)) {
                tv_promotion.setVisibility(View.VISIBLE);
                tv_promotion.setText(solution);
            }
        } else if (coupon != null && coupon.size() > 0) {//商品优惠
            String solution = coupon.get(0).getSolution();
            if (StringUtils.isNotEmpty(solution)) {
                tv_promotion.setVisibility(View.VISIBLE);
                tv_promotion.setText(solution);
            }
        } else {//无优惠
            tv_promotion.setVisibility(View.GONE);
            tv_promotion.setText("");
        }
    }

    private void cancelCheckPriceRequest() {
        while (!priceRequestQueue.isEmpty()) {
            HttpRequest httpRequest = priceRequestQueue.poll();
            if (httpRequest != null) {
                httpRequest.cancel();
            }
        }
    }

    /**
     * Checks run in order: form state, then photo completeness, then upload state; only when all
     * pass is the order built and sent.
     */
    private void parseOrder() {
        if (!checkOrder()) {
            UIHelper.hideMaterLoading();
            return;
        }
        if (!checkPhoto()) {
            return;
        }
        // A false result here means an upload was started; onUploadWorkFinish calls parseOrder
        // again when it ends, so the loading dialog stays open.
        if (!checkWork()) {
            return;
        }
        Order mOrder = prepareOrder();
        createOrder(mOrder);
    }

    private void createOrder(final Order order) {
        OrderModule.create(order, new StringHttpListener() {
            @Override
            public void onSuccess(String ret) {
                logger.i(" order create response:" + ret);
                JsonObject jsonObject = GsonUtils.fromJson(ret, JsonObject.class);
                try {
                    // The reply's "error" field decides the outcome; 0 means created and the
                    // result object carries the order id.
                    int errorCode = jsonObject.get("error").getAsInt();
                    if (errorCode == 0) {
                        // Works are locked before leaving for payment, and the screen finishes so
                        // it cannot submit the same works again.
                        lockWork();
                        Intent intent = new Intent(OrderInfoActivity.this, PaymentActivity.class);
                        JsonObject res = jsonObject.getAsJsonObject("result");
                        intent.putExtra("param_order_id", res.get("order_id").getAsString());
                        startActivity(intent);
                        finish();
                    } else {
                        UIHelper.toastMessageMiddle(OrderInfoActivity.this, "创建订单失败，请重试");
                    }
                } catch (NumberFormatException e) {
                    String errorMsg = jsonObject.get("msg").getAsString();
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        UIHelper.toastMessageMiddle(OrderInfoActivity.this, errorMsg);
                    }
                    logger.d("NumberFormatException error");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }
        });

    }

    /**
     * Stops at the first work that is not on the server and posts one upload event for it, so
     * later works are checked on the next pass.
     */
    private boolean checkWork() {
        isFirstCheckWork = false;
        int failCount = 0; // 异常的画作
        for (WorkInfoView workInfoView : mWorkInfoViewList) {
            Work work = workInfoView.getWork();
            // 获取最新的刚刚处理完的
            work = mWorkDao.getWorkByLocalId(work.getLocalId());

            String workId = work.getWorkId();
            SyncStatus syncStatus = work.getWorkStatus();
            // A work counts as not uploaded when it has no server id, or when its sync status is
            // set and is not OK; a null status alone does not count.
            boolean uploadFailed = (StringUtils.isEmpty(workId)) || (syncStatus != null && !syncStatus.equals(SyncStatus.OK));
            if (uploadFailed) { //说明该workid数据还未保存到服务器
                BusProvider.getInstance().post(new UploadWorkEvent(work));
                failCount += 1;

                break;
            }
        }

        // A clean pass marks the attempt settled so a later upload-finish event cannot re-run
        // parseOrder.
        isUploadWorked = (failCount == 0);
        return failCount == 0;
    }

    /**
     * Each work's local photos must be complete; the first failure hides the loading dialog, shows
     * a message and blocks the order.
     */
    private boolean checkPhoto() {
        for (WorkInfoView workInfoView : mWorkInfoViewList) {
            Work work = workInfoView.getWork();
            String localId = work.getLocalId();

            boolean passed = TemplateUtils.checkWorkComplete(localId);
            if (!passed) {
                UIHelper.hideMaterLoading();
                UIHelper.toastMessageMiddle(this, "照片数据丢失，创建订单失败");
                return false;
            }
        }

        return true;
    }


    // 订单创建成功后锁定已下单的作品
    private void lockWork() {
        // Marks each ordered work LOCKED in the local DAO by its local id.
        for (WorkInfoView workInfoView : mWorkInfoViewList) {
            Work work = workInfoView.getWork();
            mWorkDao.updateWorkLocalState(work.getLocalId(), WorkLocalStatus.LOCKED.name());
        }
    }


    /**
     * Builds an '&'-joined list of key:value pairs with device model, Android version, app name
     * and app version, sent with each order.
     */
    public String getVersion() {
        StringBuffer sb = new StringBuffer();
        sb.append("ProductModel:").append(AndroidUtils.getDriverModel()).append("&")
                .append("AndroidVersion:").append(AndroidUtils.getDriverVersionName()).append("&")
                .append("AppName:").append("jianyin").append("&")
                .append("AppVersion:").append(AndroidUtils.getAppVersionName(this));
        return sb.toString();
    }

    /**
     * Used both for price checks and for the final order, so the price always reflects the current
     * shipping, coupon, address, memo and quantities.
     */
    private Order prepareOrder() {
        Order order = new Order();
        order.setVersion(getVersion());
        // Missing shipping or coupon choices are sent as empty strings rather than left unset.
        if (shippingRadioView.getDelivery() != null) {
            order.setShippingId(shippingRadioView.getDelivery().getDtId());
        } else {
            order.setShippingId("");
        }
        if (mCoupon != null) {
            order.setCoupon(mCoupon.getMemcCode());
        } else {
            order.setCoupon("");
        }
        // Without an address the name, area, address, mobile and zip fields stay unset.
        if (isAddressNotEmpty) {
            order.setName(mAddress.getShipName());
            order.setArea(mAddress.getShipArea());
            order.setAddr(mAddress.getShipAddr());
            order.setMobile(mAddress.getShipMobile());
            order.setZip(mAddress.getShipZip());
        }
        order.setMemo(et_memo.getText().toString());
        order.setObjects(createProductInfo());
        return order;
    }

    private boolean checkOrder() {
        // A hidden total with a visible progress bar means a price check is still running, so
        // submitting is refused.
        if (tv_total_price.getVisibility() == View.GONE && pb_price.getVisibility() == View.VISIBLE) {
            UIHelper.toastMessageMiddle(this, "正在查询价格，请稍后...");
            return false;
        } else if (mAddress == null) {
            UIHelper.toastMessageMiddle(this, "请填写收货地址信息");
            return false;
        } else if (StringUtils.equals("未选", shippingRadioView.getContent())) {
            shippingRadioView.actionClick();
            return false;
        } else if (StringUtils.equals(STRING_NO_DELIVERY, shippingRadioView.getContent())
                || StringUtils.equals(STRING_ERROR, shippingRadioView.getContent())) {
            UIHelper.toastMessageMiddle(this, "请选择配送方式");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Serializes one object per work view to JSON; for example goods id 12 and product id 34 give
     * the identifier "goods_12_34".
     */
    private String createProductInfo() {
        List<OrderObject> objects = new ArrayList<>();

        for (WorkInfoView workInfoView : mWorkInfoViewList) {
            OrderObject orderObject = new OrderObject();
            Work work = workInfoView.getWork();
            orderObject.setProduct_id(work.getWorkSkus().getProductId());
            orderObject.setGoods_id(work.getWorkSkus().getGoods_id());
            orderObject.setQuantity(workInfoView.getQuantity() + "");
            orderObject.setCopies(workInfoView.getAccount());
            orderObject.setObj_ident("goods_" + work.getWorkSkus().getGoods_id()
                    + "_" + work.getWorkSkus().getProductId());
            // The work is reloaded from the DAO because its server id may have been set by an
            // upload after the view was built.
            work = mWorkDao.getWorkByLocalId(work.getLocalId());
            String workId = work.getWorkId();
            orderObject.setWork_id(workId);
            objects.add(orderObject);
        }
        return GsonUtils.toJson(objects);
    }

    /**
     * Same goods, product and quantity data as createProductInfo, but without work ids or copies,
     * for the coupon screen.
     */
    private List<CouponsGoods> getGoodsInfoList() {
        List<CouponsGoods> couponsGoodsList = new ArrayList<>();
        for (WorkInfoView workInfoView : mWorkInfoViewList) {
            CouponsGoods goods = new CouponsGoods();
            Work work = workInfoView.getWork();
            goods.setProduct_id(work.getWorkSkus().getProductId());
            goods.setGoods_id(work.getWorkSkus().getGoods_id());
            goods.setQuantity(workInfoView.getQuantity() + "");
            couponsGoodsList.add(goods);
        }
        return couponsGoodsList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.d("requestCode_" + requestCode + ",resultCode_" + resultCode);
        // Any coupon result, including cancel, re-queries the price; an address result is used
        // only on RESULT_OK.
        if (requestCode == COUPON_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle mBundle = data.getExtras();
                Coupon coupon = (Coupon) mBundle.getSerializable("param_coupon_code");
                mCoupon = coupon;
                // A coupon with an empty name is still applied but leaves the old label in place.
                if (StringUtils.isNotEmpty(coupon.getCpnsName())) {
                    tv_coupon_info.setText(coupon.getCpnsName());
                }
            } else if (resultCode == RESULT_CANCELED) {
                mCoupon = null;
                tv_coupon_info.setText("不使用");
            } else {
                logger.e("Error request code.");
            }
            checkPrice();
        } else if (requestCode == ADDRESS_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle mBundle = data.getExtras();
            Address address = (Address) mBundle.getSerializable("param_address_item");
            updateAddress(address);
        }
    }

    /**
     * Stores the new address, redraws the receiver text, then reloads shipping options for it.
     */
    private void updateAddress(Address address) {
        loadDefaultAddress(address);
        setReceiverInfo();
        updateShipList();
    }

    /**
     * Receives upload results from the event bus; it acts only while a pay attempt is waiting and
     * no other upload task is still running.
     */
    @Subscribe
    public void onUploadWorkFinish(UploadWorkFinishEvent event) {
        if (isUploadWorked || event.isHasUploadTask() || isFirstCheckWork) {
            return;
        }
        isUploadWorked = true;
        if (event.isSuccess()) {
            // Re-enters the checks, so the next non-uploaded work, if any, gets its own upload
            // pass.
            parseOrder();
        } else {
            UIHelper.hideMaterLoading();
            UIHelper.toastMessageMiddle(OrderInfoActivity.this, "创建订单失败，请重试");
        }
    }

    /**
     * Uses the default constructor, so messages run on the thread that created the activity.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RELOAD_PRICE:
                    // For example the first failure schedules a retry after 3000 ms and raises the
                    // count to 2; the second does the same and raises it to 3; the third shows the
                    // reload link and hides the total and currency symbol.
                    if (reload_price_count < MAX_RELOAD_COUNT) {
                        logger.d("Reload_Price_" + reload_price_count);
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                checkPrice();
                            }
                        }, TIME_OUT);
                        reload_price_count++;
                    } else {
                        action_reload_price.setVisibility(View.VISIBLE);
                        tv_total_price.setVisibility(View.GONE);
                        tv_price_symbol.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retry messages and callbacks are removed and the handler dropped, so onFailure
        // stops posting retries.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onBackPressed() {
        // The system back key reports RESULT_OK, the same as the title-bar back button.
        setResult(RESULT_OK);
        finish();
    }
}
