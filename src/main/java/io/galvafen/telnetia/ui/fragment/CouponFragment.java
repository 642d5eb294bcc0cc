/*
 * Lists the logged-in user's coupons and lets them add a coupon by code. Mode 1 is passed both to
 * CouponModule and to CouponAdapter. A footer row under the list, shown only once the first fetch
 * finishes, opens CouponNotActivity. Pull-to-refresh repeats the same fetch. If the user is not
 * logged in, initData sends the host back to its main view before the list or adapter exist.
 */
package io.galvafen.telnetia.ui.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.CouponCenterDTO;
import io.galvafen.telnetia.entity.Coupon;
import io.galvafen.telnetia.module.CouponModule;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.purchase.CouponNotActivity;
import io.galvafen.telnetia.ui.adapter.CouponAdapter;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import ui.SwipeRefreshView;

public class CouponFragment extends MainFragment implements View.OnClickListener, SwipeRefreshView.OnRefreshListener {

    private ListView mLvCoupon;

    private SwipeRefreshView mSwCoupon;

    private View mFootView;

    private EditText mEtCoupon;

    private Button mBtnSearch;

    private List<Coupon> mCoupons;

    private CouponAdapter mCouponAdapter;

    /**
     * Request code used when opening CouponNotActivity from the footer.
     */
    private final int REQUEST_COUPON = 10001;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_coupon;
    }

    @Override
    protected void initView() {
        mEtCoupon = (EditText) getView().findViewById(R.id.et_add_coupon);
        mBtnSearch = (Button) getView().findViewById(R.id.btn_add_coupon);
        mLvCoupon = (ListView) getView().findViewById(R.id.list_view);
        mSwCoupon = (SwipeRefreshView) getView().findViewById(R.id.sw_fragment_coupon);
        // Inflated without a parent. initData attaches it to the list as a footer.
        mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_scan_other,null);
    }

    @Override
    protected void initListener() {
        mBtnSearch.setOnClickListener(this);
        mSwCoupon.setOnRefreshListener(this);
        mLvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer comes after the coupon rows, so its position equals mCoupons.size().
                // For example, with 3 coupons the footer is at position 3. Taps on coupon rows do
                // nothing here.
                if(i == mCoupons.size()){
                    startActivityForResult(new Intent(getActivity(),CouponNotActivity.class),REQUEST_COUPON);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Returns before mCoupons and the adapter are created, so neither exists when the user is
        // not logged in.
        if (!AppContext.me().isLogined()) {
            MainActivity main = (MainActivity) getActivity();
            main.showMain();
            return;
        } else {
            mCoupons = new ArrayList<>();
            // getCouponList mutates this same list in place and then notifies, so it relies on the
            // adapter reading the list object passed here.
            mCouponAdapter = new CouponAdapter(getActivity(), mCoupons, 1);
            mLvCoupon.setAdapter(mCouponAdapter);
            ((TextView) mFootView.findViewById(R.id.tv_foot_first)).setText("没有更多可用的");
            ((TextView) mFootView.findViewById(R.id.tv_foot_second)).setText("查看过期优惠券");
            // Added after setAdapter and hidden right away, so the footer text does not show
            // before the first response.
            mLvCoupon.addFooterView(mFootView);
            mFootView.setVisibility(View.GONE);
            getCouponList();
        }

    }

    /**
     * 获取优惠券列表
     */
    private void getCouponList() {
        // Every success clears the list first, so an empty or null result empties the screen
        // instead of keeping the old coupons.
        CouponModule.getCouponList(1, new StringHttpListener() {
            @Override
            public void onSuccess(String jsonStr) {
                CouponCenterDTO result = GsonUtils.fromJson(jsonStr, CouponCenterDTO.class);
                mCoupons.clear();
                if (result != null && result.getResult() != null && result.getResult().size() > 0) {
                    mCoupons.addAll(result.getResult());
                }
                Log.d("hh", "mCoupons = " + mCoupons.size());
                mCouponAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mSwCoupon.onRefreshComplete();
                // The footer is shown after every finished request, successful or not.
                mFootView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_coupon://优惠券
                String couponStr = mEtCoupon.getText().toString();
                if (StringUtils.isEmpty(couponStr)) {
                    UIHelper.toastMessageMiddle(getActivity(), "请输入优惠券码");
                    return;
                }
                // The loading dialog is hidden in onFinish, and onFailure also hides it before the
                // base handling runs.
                UIHelper.showMaterLoading(getActivity(), "");
                addCoupon(couponStr);
                break;
            default:
                break;
        }
    }

    private void addCoupon(String couponStr) {
        CouponModule.addCoupon(couponStr, new StringHttpListener() {
            @Override
            public void onSuccess(String jsonStr) {
                // The coupon list is not refetched after an add. New coupons appear on the next
                // refresh.
                UIHelper.toastMessage(getActivity(), "添加成功");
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


    /**
     * Coupons come in one request, so there is no load-more.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        getCouponList();
    }
}
