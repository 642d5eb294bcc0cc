/*
 * Shows a list of coupons fetched with CouponModule.getCouponList(0, ...), followed by a footer
 * that appears once the request finishes. Tapping the footer, pressing the back key or tapping the
 * back view all set RESULT_OK and close the screen; tapping a coupon row does nothing. Umeng's
 * automatic activity-duration tracking is turned off before the layout is set.
 */
package io.galvafen.telnetia.ui.activity.purchase;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.CouponCenterDTO;
import io.galvafen.telnetia.entity.Coupon;
import io.galvafen.telnetia.module.CouponModule;
import io.galvafen.telnetia.ui.adapter.CouponAdapter;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponNotActivity extends BaseActivity{
    private ListView mLv;
    private View mFootView;
    private List<Coupon> mCoupons;
    private CouponAdapter mCouponAdapter;


    @Override
    protected void beforeInitView() {
        MobclickAgent.openActivityDurationTrack(false);
        AndroidUtils.setStatusColor(this,getResources().getColor(R.color.bg_title));

        setContentView(R.layout.activity_not_coupon);
    }

    @Override
    protected void initView() {
        mLv = (ListView) findViewById(R.id.list_view);
        mFootView = LayoutInflater.from(this).inflate(R.layout.foot_scan_other,
                null);
    }

    @Override
    public void onBackPressed() {
        // The back key reports RESULT_OK before the default back handling closes the screen.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void initListener() {
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after every coupon row, so its position equals mCoupons.size();
                // with 3 coupons, rows 0 to 2 are ignored and position 3 is the footer.
                if(position==mCoupons.size()){
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        mCoupons = new ArrayList<Coupon>();
        mCouponAdapter = new CouponAdapter(this,mCoupons,0);
        mLv.setAdapter(mCouponAdapter);
        ((TextView)mFootView.findViewById(R.id.tv_foot_first)).setText("没有更多失效的");
        ((TextView)mFootView.findViewById(R.id.tv_foot_second)).setText("查看可用优惠券");
        mLv.addFooterView(mFootView);
        // The footer stays hidden until the request finishes, so its prompt does not appear above
        // an unloaded list.
        mFootView.setVisibility(View.GONE);
        getCouponNotList();
    }

    /**
     * 获取不可用的优惠券列表
     */
    private void getCouponNotList() {
        CouponModule.getCouponList(0,
                new StringHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        CouponCenterDTO result = GsonUtils.fromJson(response,
                                CouponCenterDTO.class);
                        // The list is cleared first, so a reply replaces earlier contents; a null
                        // or empty result leaves the list empty.
                        mCoupons.clear();
                        if (result != null && result.getResult() != null
                                && result.getResult().size() > 0) {
                            mCoupons.addAll(result.getResult());
                        }
                        mCouponAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The footer is revealed in onFinish rather than onSuccess, so it appears
                        // regardless of what onSuccess found.
                        mFootView.setVisibility(View.VISIBLE);
                    }
                });
    }

}
