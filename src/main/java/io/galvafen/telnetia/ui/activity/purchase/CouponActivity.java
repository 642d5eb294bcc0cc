/*
 * Lets the user pick a coupon for an order. An OrderInfo is built from the passed total and the
 * coupon goods, then serialized to JSON once. That JSON is sent both to fetch the usable coupons
 * shown in the list and, together with a typed code, to verify a single coupon. Tapping a row, or
 * entering a code the server accepts, returns the Coupon under "param_coupon_code" with RESULT_OK.
 * After each request finishes, either the list or the empty view is shown, depending on whether
 * couponList is empty.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.CouponsGoods;
import io.galvafen.telnetia.dto.CouponDTO;
import io.galvafen.telnetia.dto.CouponListDTO;
import io.galvafen.telnetia.entity.Coupon;
import io.galvafen.telnetia.entity.OrderInfo;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.ui.adapter.CouponAdapter;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private Logger logger = LoggerFactory.getLogger(CouponActivity.class);

    private ListView list_view;
    private View headerView;
    private TextView tv_action_disuse;
    private EditText et_add_coupon;
    private Button btn_add_coupon;

    private CouponAdapter adapter;
    private String mOrderInfo;
    private String totalAmount;

    /**
     * couponList backs the adapter and holds the usable coupons from the response; couponHashMap
     * maps each coupon's memc code to it, with a later coupon replacing an earlier one that has
     * the same code.
     */
    private List<Coupon> couponList = new ArrayList<Coupon>();
    private HashMap<String, Coupon> couponHashMap = new HashMap<String, Coupon>();
    private List<CouponsGoods> couponsGoodsList = new ArrayList<CouponsGoods>();
    private MySingleClickListener clickListener = new MySingleClickListener();
    private View emptyView;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_coupon);
        AndroidUtils.setStatusColor(this,getResources().getColor(R.color.bg_title));
        String amount = getIntent().getStringExtra(
                "param_total_amount");
        if (StringUtils.isEmpty(amount)) {
            // When the caller passes no total, "0.01" is sent as the order total.
            amount = "0.01";
        }
        totalAmount = amount;
        // The caller must supply "param_coupon_goods": a missing extra comes back as null, and
        // addAll then throws.
        List<CouponsGoods> goodsList = (List<CouponsGoods>) getIntent()
                .getSerializableExtra("param_coupon_goods");
        couponsGoodsList.addAll(goodsList);
    }

    @Override
    protected void initView() {
        headerView = View.inflate(this, R.layout.item_disuse_coupon, null);
        tv_action_disuse = (TextView) headerView
                .findViewById(R.id.tv_action_disuse);
        list_view = (ListView) findViewById(R.id.list_view);
        // The header takes list position 0, so onItemClick shifts positions down by one to index
        // couponList.
        list_view.addHeaderView(headerView);
        //设置emtyView
        emptyView = findViewById(R.id.rly_empty_view);
        et_add_coupon = (EditText) findViewById(R.id.et_add_coupon);
        btn_add_coupon = (Button) findViewById(R.id.btn_add_coupon);
    }

    @Override
    protected void initListener() {
        list_view.setOnItemClickListener(this);
        et_add_coupon.setOnEditorActionListener(this);
        tv_action_disuse.setOnClickListener(clickListener);
        btn_add_coupon.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        // The adapter is handed couponList, which onSuccess fills and handleCouponData refreshes
        // with notifyDataSetChanged.
        adapter = new CouponAdapter(this, couponList, 1);

        list_view.setAdapter(adapter);
        // 填充优惠券列表
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setTotal(totalAmount);
        orderInfo.setGoods(couponsGoodsList);
        // The JSON is kept in mOrderInfo so that verifyCouponCode sends exactly the same order as
        // the list request.
        mOrderInfo = GsonUtils.toJson(orderInfo);
        getDataFromService(mOrderInfo);
    }

    /**
     * 根据订单信息从网络获取优惠券列表
     *
     * @param orderInfo
     */
    private void getDataFromService(String orderInfo) {
        // 填充优惠券列表
        OrderModule.getCouponList(orderInfo, new StringHttpListener() {

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(CouponActivity.this, "正在加载优惠券列表...");
            }

            @Override
            public void onSuccess(String response) {
                // 获取优惠券数据存入couponList中
                CouponListDTO couponListDTO = GsonUtils.fromJson(response,
                        CouponListDTO.class);
                // Usable coupons are appended to the existing list rather than replacing it.
                couponList.addAll(couponListDTO.getResult().getUsefulCouponList());
                list_view.setVisibility(couponList.size() == 0 ? View.GONE : View.VISIBLE);
                handleCouponData(couponList);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Visibility is recomputed in onFinish as well as in onSuccess, so the empty view
                // appears whenever the list ends up empty.
                list_view.setVisibility(couponList.size() == 0 ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(couponList.size() != 0 ? View.GONE : View.VISIBLE);
                UIHelper.hideMaterLoading();
            }
        });
    }

    /**
     * 将网络数据处理并填充至list_view
     *
     * @param couponList
     */
    private void handleCouponData(List<Coupon> couponList) {

        for (Coupon couponItem : couponList) {
            couponHashMap.put(couponItem.getMemcCode(), couponItem);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * 根据输入框中的编码，从网络校验优惠券，校验成功则选中并返回
     *
     * @param couponCode
     */
    private void verifyCouponCode(String couponCode, String orderInfo) {
        // An empty code produces a toast and no request is sent.
        if (StringUtils.isEmpty(couponCode)) {
            UIHelper.toastMessageMiddle(this, "请输入优惠码");
            return;
        }
        AndroidUtils.hideSoftKeyBoard(getWindow());
        OrderModule.verifyCoupon(couponCode, orderInfo,
                new StringHttpListener() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        UIHelper.showMaterLoading(CouponActivity.this, "正在验证优惠券...");
                    }

                    @Override
                    public void onSuccess(String response) {
                        CouponDTO couponDto = GsonUtils.fromJson(response,
                                CouponDTO.class);
                        // The coupon is taken only when getMsg() equals the expected message; any
                        // other reply is just logged and the screen stays open.
                        if (StringUtils.equals(couponDto.getMsg(), "成功")) {
                            Coupon coupon = couponDto.getResult().getUseful();
                            selectCoupon(coupon);
                        }
                        logger.d("CouponDto = " + couponDto);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        list_view.setVisibility(couponList.size() == 0 ? View.GONE : View.VISIBLE);
                        emptyView.setVisibility(couponList.size() != 0 ? View.GONE : View.VISIBLE);
                        UIHelper.hideMaterLoading();
                    }
                });
    }

    /**
     * 选择优惠券，返回个上一个activity
     *
     * @param coupon
     */
    private void selectCoupon(Coupon coupon) {

        Intent intent = new Intent();
        // The caller reads the chosen coupon from "param_coupon_code" when the result code is
        // RESULT_OK.
        intent.putExtra("param_coupon_code", coupon);
        setResult(RESULT_OK, intent);

        // 关闭此界面
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Position 0 is the header row, so position 1 maps to couponList index 0.
        int index = position - 1;
        // 点击的是列表头部
        if (index < 0) {
            return;
        }
        Coupon coupon = couponList.get(index);
        AndroidUtils.hideSoftKeyBoard(getWindow());
        selectCoupon(coupon);
    }

    // 软键盘完成键校验优惠码
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isDone = false;
        // Only the Done action triggers verification. Returning true consumes it, while any other
        // action is left to the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            verifyCouponCode(et_add_coupon.getText().toString(), mOrderInfo);
            isDone = true;
        }

        return isDone;
    }

    private class MySingleClickListener extends OnSingleClickListener {

        @Override
        public void onSingleClick(View v) {

            switch (v.getId()) {
                case R.id.btn_add_coupon:
                    verifyCouponCode(et_add_coupon.getText().toString(),
                            mOrderInfo);
                    break;
                // The header row closes the screen without choosing a coupon.
                case R.id.tv_action_disuse:
                    AndroidUtils.hideSoftKeyBoard(getWindow());
                    finish();
                    setResult(RESULT_CANCELED);
                    break;

                default:
                    break;
            }

        }

    }
}
