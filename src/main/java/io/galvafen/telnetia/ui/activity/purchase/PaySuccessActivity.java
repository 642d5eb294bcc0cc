/*
 * Shows the confirmation screen after a payment. The order detail comes in as JSON on the
 * launching intent, and its receiver, price and goods fill the views. Each goods item's work info
 * goes to an upload-status helper, whose bar is added to the layout. Half a second after the data
 * loads, a questionnaire screen opens for the order. Share actions fetch share content from the
 * server for the chosen channel, then call the matching platform share. The order id, work id and
 * goods name set while loading are read later by the share, refresh and questionnaire code.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.OrderDetailDTO;
import io.galvafen.telnetia.dto.ShareWorkDTO;
import io.galvafen.telnetia.dto.WorkInfo;
import io.galvafen.telnetia.entity.Consignee;
import io.galvafen.telnetia.entity.GoodsData;
import io.galvafen.telnetia.entity.GoodsInfo;
import io.galvafen.telnetia.entity.OrderDetailResult;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.order.ShareHelper;
import io.galvafen.telnetia.order.UploadStatusHelperPay;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.QuestionnaireActivity;
import io.galvafen.telnetia.ui.adapter.GoodsLinearListAdapter;
import io.galvafen.telnetia.ui.dialog.ShareDialog;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to both the share dialog, which reports the channel picked, and the upload-status
 * helper, which reports upload and missing-info events.
 */
public class PaySuccessActivity extends BaseActivity implements ShareDialog.ShareDialogListener, UploadStatusHelperPay.UploadStatusListener {

    // 页面组件
    private LinearListView llv_order_goods;
    private TextView tv_share_tips;//分享送现金提示
    private View view_order_tips;
    private View btn_back_to_home;
    private TextView tv_receiver_name;
    private TextView tv_receiver_phone_number;
    private TextView tv_receiver_address;
    private TextView tv_price;
    private LinearLayout action_share;//点击分享
    private LinearLayout lly_upload_status;// 显示状态

    // 页面参数
    private String orderId; //支付成功之后的，订单id
    private Logger logger = LoggerFactory.getLogger(PaySuccessActivity.class);
    /**
     * Both stay at their initial values when the order has no goods, because only
     * handleOrderResultData assigns them.
     */
    private String shareWorkId = "";
    private String mGoodsName = "";

    private MySingleClickListener mySingleClickListener = new MySingleClickListener();
    private boolean isShareMoney = false;
    private UploadStatusHelperPay uploadStatusHelper;
    private OrderDetailResult result;
    private final int PAY_SUCCESS_ACTIVITY = 234;
    /**
     * Kept as a field so onDestroy can cancel the pending questionnaire launch.
     */
    private Timer timer;


    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_pay_success);

        MobclickAgent.onEvent(this, "pay_success_page");
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));



        // The parsed result is the only source for everything initData shows, so it must be set
        // here before initData runs.
        String resultJson = getIntent().getStringExtra("param_order_result");
        result = GsonUtils.fromJson(resultJson, OrderDetailResult.class);//订单信息

        // Built here because both the runnable posted in initView and setupMissInfo, called from
        // initData, use this helper.
        uploadStatusHelper = new UploadStatusHelperPay(this, this);
    }

    @Override
    protected void initView() {
        llv_order_goods = (LinearListView) findViewById(R.id.llv_order_goods);
        tv_share_tips = (TextView) findViewById(R.id.tv_share_tips);
        view_order_tips = findViewById(R.id.view_order_tips);
        btn_back_to_home = findViewById(R.id.btn_back_to_home);   //返回首页
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_phone_number = (TextView) findViewById(R.id.tv_receiver_phone_number);
        tv_receiver_address = (TextView) findViewById(R.id.tv_receiver_address);
        tv_price = (TextView) findViewById(R.id.tv_price);
        action_share = (LinearLayout) findViewById(R.id.action_share);
        lly_upload_status = (LinearLayout) findViewById(R.id.lly_upload_status);

        // Posting defers adding the upload bar until the queued runnable runs, instead of adding
        // it while initView is still executing.
        lly_upload_status.post(new Runnable() {
            @Override
            public void run() {
                lly_upload_status.addView(uploadStatusHelper.getViewUploadBar());
            }
        });
    }

    @Override
    protected void initListener() {
        btn_back_to_home.setOnClickListener(mySingleClickListener);
        action_share.setOnClickListener(mySingleClickListener);
    }

    @Override
    protected void initData() {
        // handleOrderResultData assigns orderId before the questionnaire task is scheduled, so the
        // task reads the real id when it fires.
        setShareTips(result.getShareMoneyTips());
        setWorkList(result);
        handleOrderResultData(result);
        startToQuestionnaireActivity();
    }

    private void startToQuestionnaireActivity() {
        // Delay in milliseconds before the questionnaire screen opens.
        long delayTime = 500;
        TimerTask task = new TimerTask() {
            // TimerTask.run executes on the Timer's own background thread, so startActivity is
            // called from there rather than from the UI thread.
            public void run() {
                Intent intent = new Intent(PaySuccessActivity.this, QuestionnaireActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        };
        timer = new Timer();
        timer.schedule(task, delayTime);

    }

    private void setWorkList(OrderDetailResult result) {

        // The adapter gets the goods list for its rows and the full result for order-level
        // details.
        GoodsLinearListAdapter adapter = new GoodsLinearListAdapter(this, result.getGoodsinfo().getGoods());

        adapter.setOrderDetail(result);
        llv_order_goods.setAdapter(adapter);
    }

    private void setShareTips(String shareTips) {
        // Non-empty tips show the tips block. Otherwise the text is cleared and the block is
        // hidden, and isShareMoney records which case applied.
        if (StringUtils.isNotEmpty(shareTips)) {
            isShareMoney = true;
            tv_share_tips.setText(shareTips);
            view_order_tips.setVisibility(View.VISIBLE);
        } else { //如果分享送现金的提示为空的话，则不显示
            isShareMoney = false;
            tv_share_tips.setText("");
            view_order_tips.setVisibility(View.GONE);
        }
    }

    /**
     * 显示补充信息
     *
     * @param goodsDataList
     */
    private void setupMissInfo(List<GoodsData> goodsDataList) {
        // One WorkInfo per goods item, in the same order as the goods list, is handed to the
        // helper as a whole list.
        List<WorkInfo> workInfoList = new ArrayList<>();
        for (GoodsData goodsData : goodsDataList) {
            workInfoList.add(goodsData.getWorkInfo());
        }
        logger.d("workInfo_" + workInfoList);
        uploadStatusHelper.setWorkInfos(workInfoList);
    }


    private void handleOrderResultData(OrderDetailResult result) {
        orderId = result.getOrderId(); //支付成功的订单id

        // The total amount is formatted through the price_no_symbol string resource.
        String amount = getString(R.string.price_no_symbol, result.getTotalAmount());
        Consignee consignee = result.getConsignee();
        // The street address has its whitespace removed by replaceBlank, then is combined with the
        // area in the consignee_addr resource.
        String addr = TelnetiaUtils.replaceBlank(consignee.getAddr());

        tv_price.setText(amount);

        tv_receiver_name.setText(getString(R.string.consignee_name, consignee.getName()));
        tv_receiver_phone_number.setText(result.getConsignee().getMobile());
        tv_receiver_address.setText(getString(R.string.consignee_addr, consignee.getArea(), addr));

        // 设置补充信息
        GoodsInfo goodsInfo = result.getGoodsinfo();
        setupMissInfo(goodsInfo.getGoods());
        // Only the first goods item supplies the share work id and name. An order with three items
        // shares only item 0's work.
        if (goodsInfo.getGoods().size() > 0) {
            shareWorkId = goodsInfo.getGoods().get(0).getWorkInfo().getWorkId();
            mGoodsName = goodsInfo.getGoods().get(0).getGoodsName();
        }
    }

    private void getShareInfo(final int mode) {
        // mode picks the channel: 0 Weibo, 1 WeChat friend, 2 Moments, 3 QQ, matching toWeiBo
        // through toQQ. A loading dialog is shown in onStart and hidden in onFinish.
        OrderModule.shareWork(orderId, shareWorkId, mode, new StringHttpListener() {
            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(PaySuccessActivity.this, "请稍后");
            }

            @Override
            public void onSuccess(String response) {
                ShareWorkDTO shareWorkDTO = GsonUtils.fromJson(response, ShareWorkDTO.class);
                // For any mode other than 0 to 3, the response is still parsed but nothing is
                // shared.
                switch (mode) { //微博， 微信好友，微信朋友圈，qq等
                    case 0:
                        TelnetiaUtils.weiBoShare(PaySuccessActivity.this, shareWorkDTO.getResult());
                        break;
                    case 1:
                        TelnetiaUtils.weChatShare(PaySuccessActivity.this, shareWorkDTO.getResult(), true);
                        break;
                    case 2:
                        TelnetiaUtils.momentShare(PaySuccessActivity.this, shareWorkDTO.getResult());
                        break;
                    case 3:
                        TelnetiaUtils.qqShare(PaySuccessActivity.this, shareWorkDTO.getResult(), true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onUploadError() {

    }

    @Override
    public void onUpdateMissInfo() {
        // Refetches the order detail and rebuilds the helper's work info list from it. If the
        // request fails, it asks the helper to upload the missing photos instead.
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
    public void onUploadFinish() {

    }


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
    public void onBackPressed() { //按手机返回键，重置首页页签给首页
        super.onBackPressed();

        startActivity(new Intent(PaySuccessActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadStatusHelper != null)
            uploadStatusHelper.finish();
        // Cancelling stops the questionnaire from opening if this screen is destroyed within the
        // 500 ms delay.
        if (timer != null)
            timer.cancel();
    }

    /**
     * The home button and the back key do the same thing. Share opens the dialog with the order
     * id, first work id and goods name, and the dialog's callbacks come back through toWeiBo
     * through toQQ.
     */
    private class MySingleClickListener extends OnSingleClickListener {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back_to_home:
                    startActivity(new Intent(PaySuccessActivity.this, MainActivity.class));
                    finish();
                    break;
                case R.id.action_share:
                    ShareHelper.showShareDialog(PaySuccessActivity.this, orderId, shareWorkId, mGoodsName);
                    break;
            }
        }
    }

}
