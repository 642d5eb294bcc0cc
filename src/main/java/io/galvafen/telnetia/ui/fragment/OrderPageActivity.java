/*
 * Displays the user's orders as a paged, pull-to-refresh list. Each page is fetched through
 * OrderModule in "all" mode and parsed into OrderData. Each order then gets a display status and
 * is flattened into orderItemList, where every item records its order's index and first, last or
 * only flags for the adapter. The field page holds the next page to fetch: onRefresh resets it to
 * 1, handleListData advances it after each non-empty page, and onLoadMore requests it. Bus events
 * clear the lists on login and mark an order voided locally when it is cancelled.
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
import io.galvafen.telnetia.ui.adapter.OrderListAdapter;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import ui.SwipeRefreshView;

public class OrderPageActivity extends BaseActivity implements SwipeRefreshView.OnRefreshListener {

    private static Logger logger = LoggerFactory.getLogger(OrderPageActivity.class);

    private ListView lv_order;

    /**
     * The adapter reads both lists; orderItemList is rebuilt from orderDataList after every page,
     * so the two stay in step.
     */
    private List<OrderData> orderDataList = new ArrayList<OrderData>();
    private List<OrderItem> orderItemList = new ArrayList<OrderItem>();
    private OrderListAdapter adapter;
    private View emptyView;
    private SwipeRefreshView swipeRefreshView;
    /**
     * The next page to request, starting at 1.
     */
    private int page = 1;
    private final String MODE_ALL = "all";

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent loginSuccessEvent) {
        // Starts over from the first page with empty lists, so the previous account's orders are
        // not shown.
        page = 1;
        orderDataList.clear();
        orderItemList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.fragment_order);
    }

    @Override
    protected void initView() {
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.swipe_refresh_view);
        swipeRefreshView.setColorSchemeColors(Color.parseColor("#009688"), Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"));
        emptyView = findViewById(R.id.rly_empty_view);
        lv_order = (ListView) findViewById(R.id.lv_order);
        // The adapter holds these same list objects, so later changes only need
        // notifyDataSetChanged.
        adapter = new OrderListAdapter(this, orderDataList, orderItemList);
        lv_order.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        swipeRefreshView.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        if (AppContext.me().isLogined()) {
            onRefresh();
        }
    }


    private void getOrderList(int page, final String orderStatus) {
        logger.d("allModepage_" + page);
        OrderModule.getList(page, orderStatus, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Drops a response whose page no longer matches the field. For example, if a
                // refresh resets page to 1 while a page-3 request is still pending, the page-3
                // result arrives as 3 != 1 and is ignored.
                if (page != OrderPageActivity.this.page) {
                    return;
                }
                OrderDTO orderDTO = GsonUtils.fromJson(response, OrderDTO.class);
                List<OrderData> fullOrderList = orderDTO.getResult().getOrderData();
                // A null or empty page leaves the lists and page unchanged, so the next load-more
                // asks for the same page again.
                if (fullOrderList != null && fullOrderList.size() > 0) {
                        handleListData(fullOrderList);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshView.onRefreshComplete();
                boolean isListEmpty;
                // The empty view appears only when no orders have been loaded.
                isListEmpty = orderDataList == null || orderDataList.size() == 0;
                emptyView.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 数据处理
     *
     * @param fullOrderList
     */

    private void handleListData(List<OrderData> fullOrderList) {

        // Page 1 means a refresh, so old orders are dropped; later pages are added to the end.
        if (page == 1) {
            orderDataList.clear();
        }

        // Builds the display status for each order. For an active order, unpaid or partly paid
        // sets needPay and shows the pay status. A partial or full refund shows the pay status
        // without needPay. Anything else shows the ship status. A voided order shows voided. Other
        // orders show completed.
        for (OrderData orderData : fullOrderList) {
            String payStatus = orderData.getPayStatus();
            String shipStatus = orderData.getShipStatus();
            String orderStatus = orderData.getStatus();

            //处理订单状态
            if (StringUtils.equals(orderStatus, "活动订单")) {
                if (StringUtils.equals(payStatus, "未支付") || StringUtils.equals(payStatus, "部分付款")) {
                    orderData.setNeedPay(true);
                    orderData.setOrderStatus(payStatus);
                } else if ((StringUtils.equals(payStatus, "部分退款") || StringUtils.equals(payStatus, "全额退款"))) {
                    orderData.setNeedPay(false);
                    orderData.setOrderStatus(payStatus);
                } else {
                    orderData.setOrderStatus(shipStatus);
                }
            } else {
                if (StringUtils.equals(orderStatus, "已作废")) {
                    orderData.setNeedPay(false);
                    orderData.setOrderStatus("已作废");
                } else {
                    orderData.setNeedPay(false);
                    orderData.setOrderStatus("已完成");
                }
            }
        }
        // After the new orders are added, items are flattened again from every loaded order, not
        // only the new page.
        orderDataList.addAll(fullOrderList);
        processOrderData(orderDataList);
        // The page advances only after a non-empty page has been handled.
        page++;
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加标记位
     *
     * @param orderList
     */
    private void processOrderData(List<OrderData> orderList) {
        // index counts orders, so each item's orderIndex equals its order's position in
        // orderDataList; cancelOrder later uses that position.
        int index = 0;
        orderItemList.clear();

        for (OrderData orderData : orderList) {
            List<OrderItem> itemList = orderData.getItem();
            String orderStatus = orderData.getOrderStatus();
            //处理工单状态，只显示incomplete未完成的工单的红点
            for (OrderItem orderItem : itemList) {
                orderItem.setOrderIndex(index);
                WorkInfo workInfo = orderItem.getWorkInfo();
                // Voided orders never get the red dot, even when a work item is incomplete.
                if (!StringUtils.equals("已作废", orderStatus)) {
                    if (workInfo != null) {
                        String workState = workInfo.getWorkDataState();
                        if (StringUtils.isNotEmpty(workState)) {
                            if (StringUtils.equals(workInfo.getWorkDataState(), "incomplete")) {
                                orderData.setShowRedDot(true);
                            }
                        }
                    }
                }
            }

            // For example, an order with three items marks the third as last, and an order with
            // one item marks it as only; the line below marks the first item in both cases.
            if (itemList.size() == 1) {
                itemList.get(0).setIsOnlyItem(true);
            } else if (itemList.size() > 1) {
                itemList.get(itemList.size() - 1).setIsLastItem(true);
            }

            // This requires every order to carry at least one item.
            itemList.get(0).setIsFirstItem(true);
            orderItemList.addAll(itemList);
            index++;

        }

    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one handled, with the same "all" mode.
        getOrderList(page, MODE_ALL);
    }

    @Override
    public void onRefresh() {
        // The page is reset before the request is posted, so any response still pending for a
        // later page fails the page check in onSuccess.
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
     * 在本地将订单标记为已作废
     *
     * @param orderIndex
     */
    private void cancelOrder(int orderIndex) {
        // orderIndex is the position that processOrderData stored in the item; only the local
        // display changes, and no request is sent.
        OrderData orderData = orderDataList.get(orderIndex);
        orderData.setNeedPay(false);
        orderData.setOrderStatus("已作废");
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onCancelOrderEvent(CancelOrderEvent cancelOrderEvent) {
        int orderIndex = cancelOrderEvent.getOrderIndex();
        cancelOrder(orderIndex);
    }

}
