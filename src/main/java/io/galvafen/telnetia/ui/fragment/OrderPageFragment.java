/*
 * Shows the user's orders page by page in a pull-to-refresh list. Each page of OrderData is given
 * a display status and a needPay flag derived from its status strings. All orders loaded so far
 * are then flattened into orderItemList, one row per item, each tagged with its order's index and
 * first/last/only markers. The page field holds the next page to request. It rises after each
 * non-empty page and is reset to 1 by refresh and by login. Responses for a page other than the
 * current one are dropped. Cancel events void an order in place by its index.
 */
package io.galvafen.telnetia.ui.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.OrderDTO;
import io.galvafen.telnetia.dto.WorkInfo;
import io.galvafen.telnetia.entity.OrderData;
import io.galvafen.telnetia.entity.OrderItem;
import io.galvafen.telnetia.event.CancelOrderEvent;
import io.galvafen.telnetia.event.LoginSuccessEvent;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.adapter.OrderListAdapter;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import ui.SwipeRefreshView;

/**
 * 订单列表界面
 */
public class OrderPageFragment extends MainFragment implements SwipeRefreshView.OnRefreshListener {
    private static Logger logger = LoggerFactory.getLogger(OrderPageFragment.class);
    private SwipeRefreshView swipeRefreshView;
    private ListView lv_order;
    private View emptyView;
    private OrderListAdapter adapter;

    //订单基础数据，包含分页
    private List<OrderData> orderDataList = new ArrayList<>();
    //待展示的item数据，每个item元素对应一件商品
    private List<OrderItem> orderItemList = new ArrayList<>();
    //当前请求的页码
    private int page = 1;

    /**
     * Passed to OrderModule as the order status filter for every request here.
     */
    private final String MODE_ALL = "all";

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Resets paging and empties both lists, so the adapter shows nothing until the next fetch.
        page = 1;
        orderDataList.clear();
        orderItemList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initView() {
        swipeRefreshView = (SwipeRefreshView) getView().findViewById(R.id.swipe_refresh_view);
        swipeRefreshView.setColorSchemeColors(
                Color.parseColor("#009688"),
                Color.parseColor("#4CAF50"),
                Color.parseColor("#00BCD4"));
        emptyView = getView().findViewById(R.id.rly_empty_view);
        lv_order = (ListView) getView().findViewById(R.id.lv_order);
        // The adapter receives both list objects. Every later update mutates them in place and
        // then notifies.
        adapter = new OrderListAdapter(getActivity(), orderDataList, orderItemList);
        lv_order.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        swipeRefreshView.setOnRefreshListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is shown again, the list restarts from page 1.
            onRefresh();
        }
    }

    @Override
    protected void initData() {
        if (!AppContext.me().isLogined()) {
            MainActivity main = (MainActivity) getActivity();
            main.showMain();
            return;
        } else {
            onRefresh();
        }
    }

    /**
     * 获取订单的数据
     *
     * @param page        请求的页面
     * @param orderStatus 订单状态
     */
    private void getOrderList(int page, String orderStatus) {
        logger.d("allModepage_" + page);
        OrderModule.getList(page, orderStatus, new StringHttpListener() {

            @Override
            public void onSuccess(String jsonStr) {
                // The parameter page shadows the field. If a refresh resets the field to 1 while a
                // page-3 request is still running, the late page-3 reply is ignored. A second
                // page-1 reply is also ignored once the first one has advanced the field to 2.
                if (page != OrderPageFragment.this.page) {
                    return;
                }
                OrderDTO orderDTO = GsonUtils.fromJson(jsonStr, OrderDTO.class);
                // A null or empty page leaves the lists and the page counter unchanged, so the
                // next load-more asks for the same page again.
                List<OrderData> fullOrderList = orderDTO.getResult().getOrderData();
                if (fullOrderList != null && fullOrderList.size() > 0) {
                    handleListData(fullOrderList);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshView.onRefreshComplete();
                //显示空页面，说明没查询到数据
                boolean isEmptyOrder = orderDataList == null || orderDataList.size() == 0;
                // The empty view follows orderDataList, which this fragment never sets to null. It
                // is shown after any finished request, including a failed one.
                emptyView.setVisibility(isEmptyOrder ? View.VISIBLE : View.GONE);
            }

        });
    }

    private void handleListData(List<OrderData> fullOrderList) {
        // Page 1 replaces the orders already loaded. Later pages append to them.
        if (page == 1) {
            //第一页，清空原有的数据
            orderDataList.clear();
        }
        for (OrderData orderData : fullOrderList) {
            String payStatus = orderData.getPayStatus();
            String shipStatus = orderData.getShipStatus();
            String orderStatus = orderData.getStatus();
            // Active orders that are "未支付" or "部分付款" need payment and show that pay status. Refund
            // states show the pay status without payment. Other active orders show the ship
            // status, with needPay left as parsed. "已作废" orders show as voided, and every other
            // status shows as "已完成".
            if (StringUtils.equals(orderStatus, "活动订单")) {
                if (StringUtils.equals(payStatus, "未支付") || StringUtils.equals(payStatus, "部分付款")) {
                    //如果paystatus为未支付或部分付款，则显示去支付
                    //订单的状态显示为这个支付状态
                    orderData.setNeedPay(true);
                    orderData.setOrderStatus(payStatus);
                } else if (StringUtils.equals(payStatus, "部分退款") || StringUtils.equals(payStatus, "全额退款")) {
                    orderData.setNeedPay(false);
                    orderData.setOrderStatus(payStatus);
                } else {
                    orderData.setOrderStatus(shipStatus);
                }
            } else if (StringUtils.equals(orderStatus, "已作废")) {
                //已作废的订单不需要支付
                orderData.setNeedPay(false);
                orderData.setOrderStatus("已作废");
            } else {
                //非活动订单全部按照已完成处理
                orderData.setNeedPay(false);
                orderData.setOrderStatus("已完成");
            }
        }
        // processOrderData rebuilds the item list from every order loaded so far, not only from
        // this page.
        orderDataList.addAll(fullOrderList);
        //获取到订单列表数据后处理
        processOrderData(orderDataList);
        // Advanced only after a non-empty page has been merged, so the counter always names the
        // next unloaded page.
        page++;
        adapter.notifyDataSetChanged();
    }

    /**
     * index is each order's position in orderList, so OrderItem.orderIndex matches the
     * orderDataList index that cancelOrder uses. For example, order A with 2 items and order B
     * with 1 item give item indices 0, 0, 1. A's second item is marked last and B's item is marked
     * only. Each order must have at least one item, because get(0) runs on every item list.
     */
    private void processOrderData(List<OrderData> orderList) {
        //将所有订单包含的商品列表铺平
        orderItemList.clear();
        int index = 0;
        for (OrderData orderData : orderList) {
            List<OrderItem> itemList = orderData.getItem();
            String orderStatus = orderData.getOrderStatus();
            for (OrderItem orderItem : itemList) {
                //覆盖排序标号
                orderItem.setOrderIndex(index);
                WorkInfo workInfo = orderItem.getWorkInfo();
                // Voided orders still get their index and first/last flags but skip the red-dot
                // check.
                if (StringUtils.equals("已作废", orderStatus)) {
                    continue;
                }
                //查看是否有未完成的制作
                if (workInfo == null) {
                    continue;
                }
                String workState = workInfo.getWorkDataState();
                // The red dot is only ever set here, never cleared, so it stays on that OrderData
                // object across rebuilds.
                if (StringUtils.isNotEmpty(workState) && StringUtils.equals(workInfo.getWorkDataState(), "incomplete")) {
                    orderData.setShowRedDot(true);
                }
            }
            if (itemList.size() == 1) {
                //如果只有一件商品
                itemList.get(0).setIsOnlyItem(true);
            } else if (itemList.size() > 1) {
                //多个商品时标记最后一个item
                itemList.get(itemList.size() - 1).setIsLastItem(true);
            }
            //标记第一件商品
            itemList.get(0).setIsFirstItem(true);
            orderItemList.addAll(itemList);
            index++;
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page that the counter currently names, which is the next one not yet
        // loaded.
        getOrderList(page, MODE_ALL);
    }

    @Override
    public void onRefresh() {
        // The counter is reset at once, but the fetch is posted, so it reads page after this reset
        // even if a load-more changes nothing in between.
        page = 1;
        swipeRefreshView.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshView.setRefreshing(true);
                getOrderList(page, MODE_ALL);
            }
        });
    }

    /**
     * orderIndex is a position in orderDataList, as set by processOrderData. Only the order's own
     * fields change; the flattened item list is not rebuilt.
     */
    private void cancelOrder(int orderIndex) {
        OrderData orderData = orderDataList.get(orderIndex);
        orderData.setNeedPay(false);
        orderData.setOrderStatus("已作废");
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onCancelOrderEvent(CancelOrderEvent event) {
        int orderIndex = event.getOrderIndex();
        cancelOrder(orderIndex);
    }
}
