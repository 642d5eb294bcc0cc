/*
 * Shows the user's saved addresses in a pull-to-refresh list that is fully replaced by each
 * AddressModule fetch. After a fetch, one address is cached in AppContext as the default: the one
 * flagged default, or else the first, which gets flagged. Request completion, not success,
 * switches between the list and the empty view and stops the spinner. The add and edit screens are
 * opened with REQUEST_CODE_TO_REFRESH, and a RESULT_OK result from either triggers a reload.
 * initView must run before initListener and initData, because both use the views it looks up.
 */
package io.galvafen.telnetia.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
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
import io.galvafen.telnetia.ui.activity.address.AddressActivity;
import io.galvafen.telnetia.ui.activity.address.EditAddressActivity;
import io.galvafen.telnetia.ui.adapter.AddressListAdapter;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

import ui.SwipeRefreshView;

public class AddressFragment extends MainFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Shared by the add and edit screens, so onActivityResult only needs this one code to know
     * that the list may have changed.
     */
    public static final int REQUEST_CODE_TO_REFRESH = 2222;
    private ListView lv_address;
    private TextView tv_add_address;
    private SwipeRefreshView swipeRefreshView;

    private RelativeLayout rly_empty_view;

    private Logger logger = LoggerFactory.getLogger(AddressFragment.class);

    private AddressListAdapter adapter;

    /**
     * Set only when the host is an AddressActivity; otherwise it stays null, and onItemClick
     * checks the host type before using it.
     */
    private AddressActivity mContext = null;

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        // The adapter is null until initData runs, so a login event before then is ignored;
        // otherwise the old account's rows are cleared before the refetch.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            getInfoData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AddressActivity) {
            mContext = (AddressActivity) activity;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_address;
    }

    @Override
    protected void initView() {
        lv_address = (ListView) getView().findViewById(R.id.lv_address);
        tv_add_address = (TextView) getView().findViewById(R.id.tv_add_address);
        rly_empty_view = (RelativeLayout) getView().findViewById(R.id.rly_empty_view);
        swipeRefreshView = (SwipeRefreshView) getView().findViewById(R.id.sw_address);
        // The whole list comes in one request, so load-more is off and onLoadMore below does
        // nothing.
        swipeRefreshView.enableLoadMore(false);
        swipeRefreshView.setColorSchemeColors(
                Color.parseColor("#009688"),
                Color.parseColor("#4CAF50"),
                Color.parseColor("#00BCD4"));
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
    }

    @Override
    protected void initData() {
        // The adapter is created here, not in initView, so any path that touches the adapter needs
        // initData to have run first.
        adapter = new AddressListAdapter(getActivity());
        lv_address.setAdapter(adapter);
        initAddressInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment becomes visible again, so edits made elsewhere show up.
        if (!hidden) {
            initAddressInfo();
        }
    }

    /**
     * The spinner starts before the network check. Both branches end in onLoadFinish: directly
     * when offline, or through the request's onFinish otherwise.
     */
    private void initAddressInfo(){
        swipeRefreshView.setRefreshing(true);
        boolean status = NetworkUtils.isNetworkConnected(getActivity());
        if (status) {
            getInfoData();
        } else {
            hasNoNetworkData();
        }
    }

    /**
     * Used both when offline and when the server returns no addresses. It also clears the cached
     * address in AppContext, so a stale default does not outlive the list.
     */
    private void hasNoNetworkData() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        AppContext.me().cleanAddressInfo();
        onLoadFinish();
    }

    /**
     * 从网络中获取地址信息
     */
    private void getInfoData() {
        // onFailure only defers to the base listener, so the previous rows stay. onFinish still
        // stops the spinner and updates the empty view.
        AddressModule.getAddressList(new StringHttpListener() {

            @Override
            public void onSuccess(String jsonStr) {
                handleData(jsonStr);
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoadFinish();
            }
        });
    }

    /**
     * The adapter is replaced only when the result list is non-null. A null or empty list goes to
     * hasNoNetworkData. For example, three addresses with none flagged makes the first one the
     * default.
     */
    private void handleData(String jsonStr) {
        AddressListDTO addressListDTO = GsonUtils.fromJson(jsonStr, AddressListDTO.class);
        List<Address> addresses = addressListDTO.getResult();
        if (adapter != null && addresses != null) {
            adapter.clear();
            adapter.addAll(addresses);
            adapter.notifyDataSetChanged();
        }
        if (addresses == null || addresses.size() == 0) {
            hasNoNetworkData();
        } else {
            boolean hasDefaultAddress = setDefaultAddress2Cache(addresses);
            if (!hasDefaultAddress) {
                Address address = addresses.get(0);
                setDefaultAddress(address);
            }
        }
    }

    /**
     * Scans in list order and breaks at the first flagged address. If two are flagged, the earlier
     * one is cached. Returns false when none is flagged.
     */
    private boolean setDefaultAddress2Cache(List<Address> addresses) {
        boolean hasDefaultAddress = false;
        //首先判断有没有默认地址
        for (int i = 0; i < addresses.size(); i++) {
            Address item = addresses.get(i);
            if (item.isDefault()) {
                hasDefaultAddress = true;
                AppContext.me().setDefaultAddress(item);
                break;
            }
        }
        return hasDefaultAddress;
    }

    /**
     * Mutates the Address object that the adapter holds, so notifying the adapter redraws it as
     * the default.
     */
    private void setDefaultAddress(Address address) {
        address.setIsDefault(true);
        AppContext.me().setDefaultAddress(address);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载完成的UI列表更新
     */
    private void onLoadFinish() {
        // The list and the empty view are always opposite, both decided by the adapter count after
        // the fetch.
        lv_address.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        rly_empty_view.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        swipeRefreshView.onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TO_REFRESH && resultCode == Activity.RESULT_OK) {
            // Posted to the view so the spinner and the request start from the view's message
            // queue after this callback returns.
            swipeRefreshView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshView.setRefreshing(true);
                    getInfoData();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_address: //添加地址
                // The add screen opens only when isAccountNotValid returns false.
                boolean isEmpty = AppContext.me().isAccountNotValid(getActivity());
                if (!isEmpty) {
                    addAddress();
                }
                break;
            default:
                break;
        }
    }

    public void addAddress() {
        Intent intent1 = new Intent(getActivity(), AddAddressActivity.class);
        startActivityForResult(intent1, REQUEST_CODE_TO_REFRESH);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() instanceof AddressActivity) {
            // The row id, cast to int, is used as the adapter index, so this relies on the adapter
            // returning positions as ids. mContext is non-null here because onAttach stored the
            // same AddressActivity host.
            mContext.back(adapter.getItem((int) id));
        } else {
            Intent intent = new Intent(getActivity(), EditAddressActivity.class);
            intent.putExtra("param_address_item", adapter.getItem((int) id));
            startActivityForResult(intent, REQUEST_CODE_TO_REFRESH);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press opens the editor even when the host is an AddressActivity. Returning true
        // consumes the event.
        Intent intent = new Intent(getActivity(), EditAddressActivity.class);
        intent.putExtra("param_address_item", adapter.getItem((int) id));
        startActivityForResult(intent, REQUEST_CODE_TO_REFRESH);
        return true;
    }
}
