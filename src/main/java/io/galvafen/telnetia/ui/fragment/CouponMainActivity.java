/*
 * Shows the logged-in user's coupons in a pull-to-refresh list, with a text box for adding a
 * coupon by code. initData builds the list, adapter and footer only when a user is logged in, then
 * fetches. Each getCouponList call replaces the list contents with page 1 and shows the footer
 * when it finishes. A successful add clears the field and refetches. Tapping the footer opens
 * CouponNotActivity, and an OK result from it also triggers a refetch.
 */
package io.galvafen.telnetia.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.CouponCenterDTO;
import io.galvafen.telnetia.entity.Coupon;
import io.galvafen.telnetia.event.LoginSuccessEvent;
import io.galvafen.telnetia.module.CouponModule;
import io.galvafen.telnetia.ui.activity.purchase.CouponNotActivity;
import io.galvafen.telnetia.ui.adapter.CouponAdapter;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import ui.SwipeRefreshView;

public class CouponMainActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshView.OnRefreshListener {
    private EditText mEtCoupon;
    private Button mBtnSearch;
    private ListView mLvCoupon;
    private SwipeRefreshView mSwCoupon;
    private List<Coupon> mCoupons;
    private CouponAdapter mCouponAdapter;
    private View mFootView;
    private View mDeleteView;
    /**
     * Request code for CouponNotActivity, matched in onActivityResult.
     */
    private final int REQUEST_COUPON = 10001;

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        // When a LoginSuccessEvent is delivered, the list is emptied and the adapter told to
        // redraw.
        mCoupons.clear();
        if (null != mCouponAdapter) {
            mCouponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.fragment_coupon);
    }

    @Override
    protected void initView() {
        mEtCoupon = (EditText) findViewById(R.id.et_add_coupon);
        mBtnSearch = (Button) findViewById(R.id.btn_add_coupon);
        mLvCoupon = (ListView) findViewById(R.id.list_view);
        mSwCoupon = (SwipeRefreshView) findViewById(R.id.sw_fragment_coupon);
        // Inflated with no parent; it is attached to the list in initData.
        mFootView = LayoutInflater.from(this).inflate(R.layout.foot_scan_other, null);
        mDeleteView = findViewById(R.id.action_account_clear);
    }

    @Override
    protected void initListener() {
        mBtnSearch.setOnClickListener(this);
        mSwCoupon.setOnRefreshListener(this);
        mLvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after every coupon row, so its position equals the coupon count:
                // with 3 coupons, rows 0 to 2 are coupons and the footer is at 3.
                if (position == mCoupons.size()) {
                    Intent intent = new Intent(CouponMainActivity.this, CouponNotActivity.class);
                    startActivityForResult(intent, REQUEST_COUPON);
                }
            }
        });
        // Only page 1 is ever fetched, so load-more stays off and onLoadMore does nothing.
        mSwCoupon.enableLoadMore(false);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtCoupon.setText("");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refetches only when the invalid-coupon screen returns OK for this request code.
        if (resultCode == RESULT_OK && requestCode == REQUEST_COUPON) {
            onRefresh();
        }
    }

    @Override
    protected void initData() {
        if (AppContext.me().isLogined()) {
            mCoupons = new ArrayList<>();
            mCouponAdapter = new CouponAdapter(this, mCoupons, 1);
            mLvCoupon.setAdapter(mCouponAdapter);
            ((TextView) mFootView.findViewById(R.id.tv_foot_first)).setText("没有更多可用的");
            ((TextView) mFootView.findViewById(R.id.tv_foot_second)).setText("查看失效优惠券");
            mLvCoupon.addFooterView(mFootView);
            // Kept hidden until the first fetch finishes, so the footer text does not show over an
            // empty list.
            mFootView.setVisibility(View.GONE);
            getCouponList();
        }
    }

    private void getCouponList() {
        // Always requests page 1; the list holds at most that page.
        CouponModule.getCouponList(1, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                CouponCenterDTO result = GsonUtils.fromJson(response, CouponCenterDTO.class);
                // Clears before adding, so each fetch replaces the list rather than appending; a
                // null or empty result leaves the list empty.
                mCoupons.clear();
                if (null != result && null != result.getResult() && result.getResult().size() > 0)
                    mCoupons.addAll(result.getResult());
                mCouponAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mSwCoupon.onRefreshComplete();
                // Runs after success or failure, so the swipe spinner always stops and the footer
                // always appears.
                mFootView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_coupon:
                String s = mEtCoupon.getText().toString();
                if (StringUtils.isEmpty(s)) {
                    UIHelper.toastMessageMiddle(this, "请输入优惠券码");
                } else {
                    // The loading dialog is hidden by addCoupon's listener when the request ends.
                    UIHelper.showMaterLoading(this, "请稍后....");
                    addCoupon(s);
                }
                break;
        }
    }

    private void addCoupon(String couponStr) {
        CouponModule.addCoupon(couponStr, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                mEtCoupon.setText("");
                // Refetches so the new coupon shows in the list.
                onRefresh();
                UIHelper.toastMessage(CouponMainActivity.this, "添加成功");
            }

            @Override
            public void onFailure(HttpError error) {
                UIHelper.hideMaterLoading();
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture, after a successful add and after an OK return from
        // CouponNotActivity.
        getCouponList();
    }
}
