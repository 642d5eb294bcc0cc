/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list. Tapping an address either
 * opens it for editing or, when the screen was opened from order confirmation, returns it as the
 * result. initData creates the adapter and starts the first load. getInfoData asks AddressModule
 * for the list, handleData fills the adapter and makes sure AppContext holds a default address,
 * and onLoadFinish switches between the list and the empty view and stops the spinner. A RESULT_OK
 * coming back from the add or edit screens reloads the list, and a login event clears and reloads
 * it; the isFromOrderInfo flag decides what a row tap does and what the back button sets.
 */
package io.galvafen.telnetia.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.AddressListDTO;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.event.LoginSuccessEvent;
import io.galvafen.telnetia.module.AddressModule;
import io.galvafen.telnetia.ui.activity.address.AddAddressActivity;
import io.galvafen.telnetia.ui.activity.address.EditAddressActivity;
import io.galvafen.telnetia.ui.adapter.AddressListAdapter;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

import ui.SwipeRefreshView;

public class AddressMainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
    /**
     * Request code used for every add and edit screen; a RESULT_OK coming back with it triggers a
     * reload.
     */
    public static final int REQUEST_CODE_TO_REFRESH = 2222;
    private LinearLayout action_back;
    private ListView lv_address;
    private TextView tv_add_address;
    private RelativeLayout rly_empty_view;
    private SwipeRefreshView swipeRefreshView;

    private AddressListAdapter adapter;
    private Logger logger = LoggerFactory.getLogger(AddressMainActivity.class);

    /**
     * True when the screen is picking an address for an order, set either from the launching
     * intent or by request code 5544.
     */
    private boolean isFromOrderInfo = false;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.fragment_address);
        // Selection mode is turned on only when the extra named sign_order_address carries that
        // same string.
        if (getIntent().getExtras() != null && StringUtils.equals(getIntent().getStringExtra("sign_order_address"),"sign_order_address")) {
            isFromOrderInfo = true;
        }

    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        // The adapter exists only after initData, so a login event arriving earlier is ignored and
        // the first load covers it.
        if ( adapter != null ) {
            adapter.clear();
            adapter.notifyDataSetChanged();

            getInfoData();
        }
    }

    @Override
    protected void initView() {
        action_back = (LinearLayout) findViewById(R.id.action_back);
        lv_address = (ListView) findViewById(R.id.lv_address);
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        rly_empty_view = (RelativeLayout) findViewById(R.id.rly_empty_view);

        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.sw_address);
        swipeRefreshView.enableLoadMore(false);//取消加载更多功能
        swipeRefreshView.setColorSchemeColors(
                Color.parseColor("#009688"),
                Color.parseColor("#4CAF50"),
                Color.parseColor("#00BCD4")
        );
    }

    @Override
    protected void initListener() {
        tv_add_address.setOnClickListener(this);
        lv_address.setOnItemClickListener(this);
        lv_address.setOnItemLongClickListener(this);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshView.setRefreshing(true);
                getInfoData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        action_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = new AddressListAdapter(this);
        lv_address.setAdapter(adapter);
        // Must come after the views are found and the adapter is set, since initAddressInfo
        // touches both the spinner and the adapter.
        initAddressInfo();
    }

    private void initAddressInfo() {
        //先去第一次请求数据
        swipeRefreshView.setRefreshing(true);
        // Without a connection no request is made: the list and the cached address info are
        // cleared and the empty view shows at once.
        boolean isConnected = NetworkUtils.isNetworkConnected(this);
        if ( isConnected ) {
            getInfoData();
        } else {
            hasNoNetworkData();
        }
    }

    /**
     * Used both when offline and when the server returns no addresses; clearing AppContext's
     * address info keeps a stale default from outliving an empty list.
     */
    private void hasNoNetworkData() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        AppContext.me().cleanAddressInfo();
        onLoadFinish();
    }

    private void getInfoData() {
        AddressModule.getAddressList(new StringHttpListener() {
            @Override
            public void onSuccess(String content) {
                handleData(content);
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Visibility update and spinner stop are tied to onFinish rather than onSuccess,
                // so a failed request that reaches onFinish still ends the refresh.
                onLoadFinish();
            }
        });
    }

    private void handleData(String content) {
        AddressListDTO addressListDTO = GsonUtils.fromJson(content, AddressListDTO.class);


        List<Address> addresses = addressListDTO.getResult();
        // A null result leaves the adapter untouched here, but the empty branch below clears it
        // anyway.
        if ( adapter != null && addresses != null) {
            adapter.clear();
            adapter.addAll(addresses);
            adapter.notifyDataSetChanged();
        }
        if ( addresses == null || addresses.size() == 0 ) {
            hasNoNetworkData();
            return;
        } else {
            //遍历列表查看是否设置了默认收货地址，如果没有需要地址列表中的第一项数据进行设置
            boolean hasDefaultAddress = setDefaultAddress2Cache(addresses);
            // Example: for [A, B] with neither marked default, A is marked default, cached and
            // redrawn; if B were marked, B would be cached and A left as it is.
            if ( !hasDefaultAddress ) {
                setDefaultAddress(addresses.get(0));
            }
        }
    }

    /**
     * Caches the first address whose isDefault is true and stops there, so with several marked
     * defaults only the earliest counts; returns false when none is marked.
     */
    private boolean setDefaultAddress2Cache(List<Address> addresses) {
        boolean hasDefaultAddress = false;
        for (int i = 0; i < addresses.size(); i++) {
            Address address = addresses.get(i);
            if ( address.isDefault() ) {
                hasDefaultAddress = true;
                //保存默认地址
                AppContext.me().setDefaultAddress(address);
                break;
            }
        }
        return hasDefaultAddress;
    }

    private void setDefaultAddress(Address address) {
        // Marks the address only in the local list object and in the AppContext cache;
        // notifyDataSetChanged redraws the row with its new default state.
        address.setIsDefault(true);
        AppContext.me().setDefaultAddress(address);
        adapter.notifyDataSetChanged();
    }

    private void onLoadFinish(){
        //列表为空时显示空白界面
        lv_address.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        rly_empty_view.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);

        swipeRefreshView.onRefreshComplete();//停止刷新
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == REQUEST_CODE_TO_REFRESH ) {//如果是刷新收货地址列表
                // Posting runs the reload later on the view's message queue, after
                // onActivityResult returns, rather than inside it.
                swipeRefreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshView.setRefreshing(true);
                        getInfoData();
                    }
                });
            } else if ( requestCode == 5544) {
                isFromOrderInfo = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // RESULT_CANCELED is set explicitly only in selection mode.
                if ( isFromOrderInfo ) {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.tv_add_address:
                // isAccountNotValid is given this activity and gates the add screen; the screen
                // opens only when it returns false.
                if (!AppContext.me().isAccountNotValid(this)) {
                    addAddress();
                }
                break;
        }
    }

    public void addAddress() {
        startActivityForResult(new Intent(this, AddAddressActivity.class), REQUEST_CODE_TO_REFRESH);
    }

    /**
     * Hands the chosen address back under param_address_item with RESULT_OK and closes the screen.
     */
    public void back(Address address) {
        Intent intent = new Intent();
        intent.putExtra("param_address_item",address);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ( isFromOrderInfo ) {//如果是从确认订单中进来，则点击地址时切换地址
            // The row id is used as the adapter index, so the adapter's ids must equal row
            // positions.
            back(adapter.getItem((int) id));
        } else {//点击后进入地址编辑页面
            Intent intent = new Intent(this, EditAddressActivity.class);
            intent.putExtra("param_address_item",adapter.getItem((int) id));
            startActivityForResult(intent,REQUEST_CODE_TO_REFRESH);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press opens the editor in either mode; returning true consumes the press so
        // onItemClick does not also fire.
        Intent intent = new Intent(this, EditAddressActivity.class);
        intent.putExtra("param_address_item",adapter.getItem((int) id));
        startActivityForResult(intent,REQUEST_CODE_TO_REFRESH);
        return true;
    }

}
