/*
 * Runs payment for one order. It first loads the member's prepaid balance, then the order detail,
 * unless the launching Intent already carried the order as JSON, and compares the two to decide
 * how far the balance can cover the order. Checkbox changes and row clicks write payMode and
 * isUseDeposit. The buy button then either pays from the balance or dispatches on payMode to
 * Alipay, WeChat or the Taobao form. A balance payment that leaves an unpaid remainder goes on to
 * the selected third-party mode, and every success path ends in jumpToPaySuccess, which opens
 * PaySuccessActivity and finishes this screen.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.dto.BalanceDTO;
import io.galvafen.telnetia.dto.DepositDTO;
import io.galvafen.telnetia.dto.OrderDetailDTO;
import io.galvafen.telnetia.entity.DepositResult;
import io.galvafen.telnetia.entity.GoodsData;
import io.galvafen.telnetia.entity.GoodsInfo;
import io.galvafen.telnetia.entity.OrderDetailResult;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.pay.OnPayStatusListener;
import io.galvafen.telnetia.pay.PayManager;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.order.OrderDetailActivity;
import io.galvafen.telnetia.ui.fragment.OrderPageActivity;
import io.galvafen.library.AppManager;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

/**
 * 描述：支付页面
 */
public class PaymentActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private LinearLayout ly_payment_it;
    private EditText et_payment_num_taobao, et_payment_num_order_taobao;
    private RelativeLayout rly_alipay, rly_wepay, rly_taobao;
    private View mActionNumClear, mActiconOrderClear, action_back;
    private Button btn_buy;
    private TextView tv_balance, tv_price, tv_discount;
    private CheckBox cb_alipay, cb_wepay, cb_taobao, cb_deposit;
    private ProgressBar pb_balance;
    private Logger logger = LoggerFactory.getLogger(PaymentActivity.class);

    /**
     * Prepaid balance parsed from the balance response. It stays 0 until a response with a
     * non-empty advance value arrives.
     */
    private float mBalance;
    /**
     * Unpaid amount of the order, taken from getNotPayed in handleOrderResultData. A value of 0
     * sends the user straight to the success screen.
     */
    private float mTotalAmout = 0;
    /**
     * True when the order holds zero or one goods entry, as set by setCanUseTbPay. It decides
     * whether the Taobao row is shown.
     */
    private boolean canUseTbPay = false;
    private OrderDetailResult orderDetailResult;
    /**
     * When true, the buy button calls depositPay instead of actionPay.
     */
    private boolean isUseDeposit = false;
    private String orderId;
    /**
     * Holds one of the MODE_* payment constants. 0 means nothing has been chosen yet, and
     * initPayment then picks MODE_ALIPAY. MODE_EMPTY makes actionPay ask the user to choose.
     */
    private int payMode;
    /**
     * Result of comparing the balance with the unpaid amount: MODE_ZERO, MODE_LESS or MODE_LARGE.
     * It stays 0 until initPayment runs, and onCheckedChanged matches no case while it is 0.
     */
    private int balanceMode;
    private final int MODE_ALIPAY = 455;
    private final int MODE_WXPAY = 466;
    private final int MODE_TAOBAO = 477;
    /**
     * actionPay matches this value through the literal 1 rather than the constant, so a change
     * here needs that case changed too.
     */
    private final int MODE_EMPTY = 1;
    /**
     * Message that retries getOrderDetail, TIME_OUT milliseconds (3 × 1000 = 3000) after a failed
     * request.
     */
    private final int MSG_GET_ORDER_DETAIL = 645;
    private final int MODE_LESS = 678;
    private final int MODE_LARGE = 786;
    private final int MODE_ZERO = 567;
    private final int TIME_OUT = 3 * 1000;

    private MySingleClickListener mySingleClickListener = new MySingleClickListener();

    private class MySingleClickListener extends OnSingleClickListener {
        /**
         * Handles back, the two Taobao clear buttons and the buy button.
         */
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    onBackPressed();
                    break;
                case R.id.action_num_clear:
                    clearNumTxt();
                    break;
                case R.id.action_order_clear:
                    clearOrderTxt();
                    break;
                case R.id.btn_buy:
                    // The balance path takes priority over any selected third-party mode, and
                    // actionPay is reached later only if the balance leaves a remainder.
                    if (isUseDeposit) {
                        depositPay(orderId);
                    } else {
                        actionPay(payMode);
                    }
                    break;
            }
        }
    }

    /**
     * Created on the thread that builds the activity and used only for the delayed order-detail
     * retry. onDestroy nulls it, which is why getOrderDetail checks it for null before posting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_ORDER_DETAIL:
                    getOrderDetail(orderId);
                    break;
            }
        }
    };

    //阿里支付回调
    private OnPayStatusListener aliPayStatusListener = new OnPayStatusListener() {
        @Override
        public void onSuccess() {
            logger.d("AliPayOnSuccess");
            // The success screen gets the order as held now, with no further check of the order.
            jumpToPaySuccess(orderDetailResult);
        }

        @Override
        public void onFailure() {
            logger.d("AliPayOnFailure");
            UIHelper.toastMessageMiddle(AppContext.me(), "支付失败，请重新操作");
        }
    };

    //微信支付回调
    private OnPayStatusListener wxPayStatusListener = new OnPayStatusListener() {
        @Override
        public void onSuccess() {
            logger.d("WxPayOnSuccess");
            // The order query runs without waiting for its result, and the jump to the success
            // screen follows at once.
            wxSearchOrder(orderId);
            jumpToPaySuccess(orderDetailResult);
        }

        @Override
        public void onFailure() {
            logger.d("WxPayOnFailure");
            UIHelper.toastMessageMiddle(AppContext.me(), "支付失败，请重新操作");
        }
    };

    /**
     * Zero or one goods entry allows Taobao, and more entries forbid it. For example, an order
     * with 2 goods gives false.
     */
    private void setCanUseTbPay(OrderDetailResult odResult) {
        // 获取到订单列表，判断是否为1单 1单即可以使用淘宝支付，2单以上不支持
        GoodsInfo goodsInfo = odResult.getGoodsinfo();
        List<GoodsData> goodsDatas = goodsInfo.getGoods();
        int goodsCount = goodsDatas.size();
        if (goodsCount > 1) {
            canUseTbPay = false;
        } else {
            canUseTbPay = true;
        }
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_payment);
        MobclickAgent.onEvent(this, "order_pay_page");
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        orderId = getIntent().getStringExtra("param_order_id");
        String result = getIntent().getExtras().getString("param_order_result");
        // Without a passed-in result, the order is fetched later from orderId once the balance has
        // loaded.
        if (StringUtils.isNotEmpty(result)) {
            orderDetailResult = GsonUtils.fromJson(result, OrderDetailResult.class);
            setCanUseTbPay(orderDetailResult);
        }

    }

    @Override
    protected void initView() {
        ly_payment_it = (LinearLayout) findViewById(R.id.ly_payment_it);
        et_payment_num_taobao = (EditText) findViewById(R.id.et_payment_num_taobao);
        et_payment_num_order_taobao = (EditText) findViewById(R.id.et_payment_num_order_taobao);
        rly_alipay = (RelativeLayout) findViewById(R.id.rly_alipay);
        rly_wepay = (RelativeLayout) findViewById(R.id.rly_wepay);
        rly_taobao = (RelativeLayout) findViewById(R.id.rly_taobao);
        mActionNumClear = findViewById(R.id.action_num_clear);
        mActiconOrderClear = findViewById(R.id.action_order_clear);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        tv_balance = (TextView) findViewById(R.id.tv_blance);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
        cb_wepay = (CheckBox) findViewById(R.id.cb_wepay);
        cb_taobao = (CheckBox) findViewById(R.id.cb_taobao);
        cb_deposit = (CheckBox) findViewById(R.id.cb_deposit);
        pb_balance = (ProgressBar) findViewById(R.id.pb_balance);
        action_back = findViewById(R.id.action_back);
        // Only shows the row here. If the order arrives later, getOrderDetail sets the visibility
        // in both directions.
        if (canUseTbPay && orderDetailResult != null) {
            rly_taobao.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        rly_alipay.setOnClickListener(this);
        rly_taobao.setOnClickListener(this);
        rly_wepay.setOnClickListener(this);
        mActionNumClear.setOnClickListener(mySingleClickListener);
        mActiconOrderClear.setOnClickListener(mySingleClickListener);
        btn_buy.setOnClickListener(mySingleClickListener);
        cb_deposit.setOnCheckedChangeListener(this);
        cb_alipay.setOnCheckedChangeListener(this);
        cb_wepay.setOnCheckedChangeListener(this);
        cb_taobao.setOnCheckedChangeListener(this);
        action_back.setOnClickListener(mySingleClickListener);
    }

    @Override
    protected void initData() {
        // Starts the chain: balance first, then order detail, then initPayment.
        getMemberBalance();
    }

    /**
     * 描述：请求会员预付款
     */
    private void getMemberBalance() {
        OrderModule.getMemberBalance(new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed by whichever branch below ends the chain, or
                // inside handleOrderResultData.
                UIHelper.showMaterLoading(PaymentActivity.this, "正在获取订单信息...");
                tv_balance.setVisibility(View.GONE);
                pb_balance.setVisibility(View.VISIBLE);
            }

            // The balance loads before the order detail, so initPayment can compare the two. An
            // empty advance value hides the loading dialog, otherwise leaves the views as onStart
            // set them and does not load the order.
            @Override
            public void onSuccess(String response) {
                BalanceDTO balanceDTO = GsonUtils.fromJson(response, BalanceDTO.class);
                String balance = balanceDTO.getResult().getAdvance();
                if (StringUtils.isNotEmpty(balance)) {
                    mBalance = NumberUtils.toFloat(balance);
                    pb_balance.setVisibility(View.GONE);
                    tv_balance.setClickable(false);
                    tv_balance.setOnClickListener(null);
                    tv_balance.setVisibility(View.VISIBLE);
                    if (StringUtils.isNotEmpty(balance))
                        tv_balance.setText(getString(R.string.user_balance, mBalance));
                    // If no order came with the Intent, it is fetched now. With no order id
                    // either, the chain stops and the dialog is closed.
                    if (orderDetailResult == null) {
                        if (StringUtils.isNotEmpty(orderId)) {
                            getOrderDetail(orderId);
                        } else {
                            UIHelper.hideMaterLoading();
                        }
                    } else {
                        handleOrderResultData(orderDetailResult);
                    }
                } else {
                    UIHelper.hideMaterLoading();
                }
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                UIHelper.hideMaterLoading();
                // Turns the balance text into a retry button that reruns the whole chain. The
                // order detail is not loaded on this path.
                tv_balance.setText("获取余额信息失败，点击重试");
                tv_balance.setClickable(true);
                tv_balance.setBackgroundResource(R.drawable.ripple_button_white);
                pb_balance.setVisibility(View.GONE);
                tv_balance.setVisibility(View.VISIBLE);
                tv_balance.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        getMemberBalance();
                    }
                });
            }
        });
    }

    /**
     * Classifies the balance against the amount. For example, balance 30 with amount 50 gives
     * MODE_LESS, and payMode defaults to Alipay if unset. Balance 50 with amount 50 gives
     * MODE_LARGE and checks the deposit box. A negative balance with a positive amount matches no
     * branch and leaves both modes unchanged.
     */
    private void initPayment() {
        if (mBalance == 0) {
            balanceMode = MODE_ZERO;
            if (payMode == 0) payMode = MODE_ALIPAY;
        } else if (mBalance > 0 && mBalance < mTotalAmout) {
            balanceMode = MODE_LESS;
            if (payMode == 0) payMode = MODE_ALIPAY;
        } else if (mBalance >= mTotalAmout) {
            // balanceMode is assigned before the checkboxes change, so the onCheckedChanged calls
            // those changes fire already see MODE_LARGE.
            balanceMode = MODE_LARGE;
            isUseDeposit = true;
            cb_deposit.setChecked(isUseDeposit);
            cb_alipay.setChecked(false);
            cb_wepay.setChecked(false);
            cb_taobao.setChecked(false);
            showPayTaobao(MODE_EMPTY);
        }
        logger.d("mBalance_" + mBalance + " mTotalAmount_" + mTotalAmout + " balanceMode_" + balanceMode);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the deposit checkbox has logic here. The other checkboxes are registered but fall
        // through. Unchecking the box in code re-enters this method with isChecked false.
        switch (buttonView.getId()) {
            case R.id.cb_deposit:
                switch (balanceMode) {
                    case MODE_ZERO:
                        // With a zero balance the box cannot stay checked. The re-entry with false
                        // does nothing in this mode.
                        if (isChecked) {
                            UIHelper.toastMessageMiddle(this, "余额为零，请使用第三方支付");
                            cb_deposit.setChecked(false);
                        }
                        break;
                    case MODE_LESS:
                        // The Taobao path cannot be combined with the balance, so the box is
                        // rejected when Taobao is selected. The re-entry then clears isUseDeposit
                        // through the else branch.
                        if (isChecked && payMode == MODE_TAOBAO) {
                            UIHelper.toastMessageMiddle(this, "该支付方式不能进行混合支付。");
                            cb_deposit.setChecked(false);
                        } else {
                            isUseDeposit = isChecked;
                        }
                        break;
                    case MODE_LARGE:
                        isUseDeposit = isChecked;
                        // The balance covers everything, so all third-party boxes are cleared and
                        // the Taobao fields hidden.
                        if (isChecked) {
                            cb_alipay.setChecked(false);
                            cb_wepay.setChecked(false);
                            cb_taobao.setChecked(false);
                            showPayTaobao(MODE_EMPTY);
                        } else {
                            // With nothing else selected, the buy button will ask the user to
                            // choose a method.
                            if (!cb_alipay.isChecked() && !cb_wepay.isChecked() && !cb_taobao.isChecked()) {
                                payMode = MODE_EMPTY;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 描述：获取订单详情
     *
     * @param orderId
     */
    private void getOrderDetail(String orderId) {
        // The loading dialog is closed in onFinish. Each failure schedules another attempt 3
        // seconds later, so retries continue until a success or onDestroy.
        OrderModule.getOrderDetail(orderId, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                OrderDetailDTO orderDetailDTO = GsonUtils.fromJson(response, OrderDetailDTO.class);
                orderDetailResult = orderDetailDTO.getResult();
                setCanUseTbPay(orderDetailResult);
                // Unlike initView, this sets the Taobao row both visible and hidden, because the
                // order may differ from the one passed in.
                rly_taobao.setVisibility(canUseTbPay ? View.VISIBLE : View.GONE);
                handleOrderResultData(orderDetailResult);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                if (handler != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_GET_ORDER_DETAIL), TIME_OUT);
                }
            }
        });
    }

    /**
     * orderId is replaced with the id from the server result. The unpaid string is rewritten in
     * the price_no_symbol format, so the payment calls and the success screen receive the
     * formatted amount.
     */
    private void handleOrderResultData(OrderDetailResult result) {
        orderId = result.getOrderId();
        mTotalAmout = NumberUtils.toFloat(result.getNotPayed());
        String sTotalAmount = getString(R.string.price_no_symbol, mTotalAmout);
        float discount = NumberUtils.toFloat(result.getTotal().getDiscountPrice());
        result.setNotPayed(sTotalAmount);
        tv_price.setText(getString(R.string.work_price, sTotalAmount));
        tv_discount.setText(getString(R.string.discount_price, discount));

        //如果支付的价格等于零，则直接跳转支付成功界面
        if (mTotalAmout == 0) {
            UIHelper.hideMaterLoading();
            jumpToPaySuccess(orderDetailResult);
        } else {
            // initPayment runs before the dialog closes, so the checkbox state is already set when
            // the screen becomes usable.
            initPayment();
            UIHelper.hideMaterLoading();
        }
    }

    /**
     * 描述：调起支付
     */
    private void actionPay(int payMode) {
        // Without order data no payment is started. The detail is fetched instead, and the user
        // must press buy again.
        if (orderDetailResult != null) {
            switch (payMode) {
                case 1:
                    UIHelper.toastMessageMiddle(this, "请选择支付方式");
                    break;
                case MODE_ALIPAY:
                    PayManager.alipay(AppManager.getInstance().currentActivity(), orderDetailResult, aliPayStatusListener);
                    break;
                case MODE_WXPAY:
                    PayManager.wxpay(AppManager.getInstance().currentActivity(), orderDetailResult, wxPayStatusListener);
                    break;
                case MODE_TAOBAO:
                    // Both Taobao fields must be non-empty. The account field is checked first, so
                    // only one prompt shows at a time.
                    String tbNum = et_payment_num_taobao.getText().toString();
                    String tbOrderNum = et_payment_num_order_taobao.getText().toString();
                    if (TextUtils.isEmpty(tbNum)) {
                        UIHelper.toastMessageMiddle(this, "请输入淘宝旺旺号");
                    } else if (TextUtils.isEmpty(tbOrderNum)) {
                        UIHelper.toastMessageMiddle(this, "请输入淘宝订单号");
                    } else {
                        doTaobaoPay(tbNum, tbOrderNum);
                    }
                    break;
            }
        } else {
            getOrderDetail(orderId);
        }
    }

    /**
     * 描述：淘宝支付
     *
     * @param tbNum
     * @param tbOrderNum
     */
    private void doTaobaoPay(String tbNum, String tbOrderNum) {
        // Sends the order id with the two user entries. Success opens the success screen, and
        // errors are only logged beyond the base handling.
        OrderModule.taobaoPay(orderDetailResult.getOrderId(), tbNum, tbOrderNum, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(PaymentActivity.this, "正在支付中，请稍后...");
            }

            @Override
            public void onSuccess(String response) {
                jumpToPaySuccess(orderDetailResult);
            }

            @Override
            public void handleError(HttpError httpError) {
                super.handleError(httpError);
                logger.d("淘宝支付结果handleError---->httpError = " + httpError.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }
        });
    }

    /**
     * 描述：跳转到支付成功界面
     *
     * @param result
     */
    private void jumpToPaySuccess(OrderDetailResult result) {
        // The activity reads the same "param_order_result" key, so the JSON the success screen
        // receives has the same shape. The start and finish are posted 300 ms later on the
        // application handler, after the toast and the dialog close.
        UIHelper.toastMessageMiddle(AppContext.me(), "支付成功");
        final Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("param_order_result", GsonUtils.toJson(result));
        UIHelper.hideMaterLoading();
        AppContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PaymentActivity.this.startActivity(intent);
                PaymentActivity.this.finish();
            }
        }, 300);
    }

    /**
     * 描述：微信支付订单查询
     */
    private void wxSearchOrder(String orderId) {
        // Both callbacks ignore the response, and the caller never waits for it.
        OrderModule.wxSerchOrder(orderId, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                //do nothing
            }

            @Override
            public void onFailure(HttpError error) {
                //do nothing
            }
        });
    }

    /**
     * 描述：余额支付
     *
     * @param orderId
     */
    private void depositPay(String orderId) {
        // The dialog opens in onStart and closes in onFinish. A remainder after the balance
        // payment is handled in handleDepositResult.
        OrderModule.depositPay(orderId, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(PaymentActivity.this, "正在支付中，请稍后...");
            }

            @Override
            public void onSuccess(String response) {
                DepositDTO depositDTO = GsonUtils.fromJson(response, DepositDTO.class);
                logger.d("DepositDTO = " + depositDTO);
                handleDepositResult(depositDTO.getResult());
            }

            @Override
            public void handleError(HttpError httpError) {
                super.handleError(httpError);
                // Only the server's insufficient-balance message falls through to the selected
                // third-party mode. Other errors get only the base handling.
                if (StringUtils.equals(httpError.getMessage(), "账户余额不足")) {
                    actionPay(payMode);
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
     * The balance refresh is asynchronous. Its response arrives after setNotPayed and reruns
     * handleOrderResultData on the updated order, and a zero remainder then reaches the success
     * screen.
     */
    private void handleDepositResult(DepositResult result) {
        getMemberBalance();
        String notPay = result.getNotPayed();
        orderDetailResult.setNotPayed(notPay);
        //订单尚未完全支付，继续支付
        if (Float.valueOf(notPay) > 0) {
            actionPay(payMode);
        }
    }

    @Override
    public void onClick(View v) {
        // Row clicks select a mode. changePayType also unchecks the deposit box, which in
        // MODE_LESS or MODE_LARGE clears isUseDeposit through onCheckedChanged.
        switch (v.getId()) {
            case R.id.rly_alipay:
                payMode = MODE_ALIPAY;
                changePayType(payMode);
                showPayTaobao(payMode);
                break;
            case R.id.rly_wepay:
                payMode = MODE_WXPAY;
                changePayType(payMode);
                showPayTaobao(payMode);
                break;
            case R.id.rly_taobao:
                payMode = MODE_TAOBAO;
                changePayType(payMode);
                showPayTaobao(payMode);
                break;
        }
    }

    private void clearNumTxt() {
        et_payment_num_taobao.setText("");
    }

    private void clearOrderTxt() {
        et_payment_num_order_taobao.setText("");
    }

    /**
     * Leaves at most one of the three third-party boxes checked, none when payMode is not one of
     * them, and always clears the deposit box.
     */
    private void changePayType(int payMode) {
        cb_alipay.setChecked(payMode == MODE_ALIPAY);
        cb_wepay.setChecked(payMode == MODE_WXPAY);
        cb_taobao.setChecked(payMode == MODE_TAOBAO);
        cb_deposit.setChecked(false);
    }

    /**
     * The Taobao account and order fields are visible only for MODE_TAOBAO. Any other value,
     * including MODE_EMPTY, hides them.
     */
    private void showPayTaobao(int payMode) {
        ly_payment_it.setVisibility(payMode == MODE_TAOBAO ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Coming from the order detail screen, this activity just closes. Coming from anywhere
        // else, the main screen opens on the order page.
        String from = getIntent().getStringExtra("param_from_activity");
        if (StringUtils.equals(from, OrderDetailActivity.class.getName())) {
            finish();
        } else {
            backToOrderList();
        }
    }

    /**
     * 描述：支付确认：返回刷新订单列表
     */
    private void backToOrderList() {
        // Clears selection flags on the shared image list, then brings MainActivity to the top
        // with the order page class as its extra.
        resetSelectPhotos();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("param_home_page", OrderPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 描述：重置所有图片的选中状态
     */
    private void resetSelectPhotos() {
        // A null or empty cache is skipped.
        List<SysImageInfo> cacheImageList = AppContext.me().getSysImageInfoList();
        if (!CollectionUtils.isEmpty(cacheImageList)) {
            for (SysImageInfo info : cacheImageList) {
                info.setIsSelected(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending retry and nulls the handler, so a request that fails after destruction
        // schedules nothing.
        handler.removeMessages(MSG_GET_ORDER_DETAIL);
        handler = null;
    }
}
