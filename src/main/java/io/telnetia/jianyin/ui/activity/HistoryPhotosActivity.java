/*
 * Lists the user's order works page by page, with pull-to-refresh and load-more on a
 * SwipeRefreshView. Each return to the screen calls onRefresh, which clears the list and loads
 * page 1; onLoadMore asks getOrderWork for the next page. Each successful response is appended to
 * UploadHistorylist, the adapter's only data source. Rows in status 0 can be deleted after a
 * confirmation dialog, or reopened in UploadPhotosActivity to go on uploading; other statuses show
 * a grayed label.
 */
package io.telnetia.jianyin.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.galvafen.library.core.http.api.HttpResponseYZListener;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.gson.GsonUtils;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.dto.UploadHistoryDTO;
import io.telnetia.jianyin.entity.UploadHistory;
import io.telnetia.jianyin.rquest.RequestData;
import io.telnetia.jianyin.ui.dialog.TipDialog;
import ui.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

public class HistoryPhotosActivity extends BaseActivity implements SwipeRefreshView.OnRefreshListener {
    private SwipeRefreshView swiperefresh;
    private ListView mListView;
    private HistoryPhotosAdapter historyAdapter;
    /**
     * Rows the adapter shows, gathered across pages and cleared on each refresh.
     */
    private List<UploadHistory> UploadHistorylist = new ArrayList<>();
    /**
     * Holds only the page from the latest successful response.
     */
    private List<UploadHistory> Historylist = new ArrayList<>();
    /**
     * Last page loaded successfully; onLoadMore asks for the one after it.
     */
    private int page = 1;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_history_photos);
    }

    @Override
    protected void initView() {
        swiperefresh = (SwipeRefreshView) findViewById(R.id.histrory_swipe_refresh);
        swiperefresh.setColorSchemeColors(Color.parseColor("#009688"), Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"));
        mListView = (ListView) findViewById(R.id.history_listview);
    }

    @Override
    protected void initListener() {
        swiperefresh.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        mListView.setAdapter(historyAdapter = new HistoryPhotosAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again each time the screen comes back to the front, for example
        // after returning from UploadPhotosActivity.
        onRefresh();
    }

    public void getData(int page) {
        RequestData.requestOrderWork(page, new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                UploadHistoryDTO uploadHistory = GsonUtils.fromJson(response.getResponse(), UploadHistoryDTO.class);

            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page advances once the request succeeds, and results are appended to the list.
        getOrderWork(page + 1);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Load-more is turned back on here because a short last page turns it off.
        swiperefresh.enableLoadMore(true);
        UploadHistorylist.clear();
        // The list is emptied and the adapter told at once, so old rows disappear before the new
        // first page arrives.
        historyAdapter.notifyDataSetChanged();
        swiperefresh.post(new Runnable() {
            @Override
            public void run() {
                swiperefresh.setRefreshing(true);
                getOrderWork(page);
            }
        });
    }

    /***
     * 获取订单列表
     *
     * @param page
     */
    public void getOrderWork(final int page) {
        RequestData.requestOrderWork(page, new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                Historylist = GsonUtils.fromJson(response.getResponse(), UploadHistoryDTO.class).getData();
                // The page field moves only on success, so after a failed load-more the next
                // attempt asks for the same page again.
                HistoryPhotosActivity.this.page = page;

                if (Historylist.size() > 0) {
                    for (UploadHistory uploadhistsry : Historylist) {
                        UploadHistorylist.add(uploadhistsry);
                    }
                }
                // A page with fewer than 10 entries counts as the last one; 7 entries turns
                // load-more off, while exactly 10 leaves it on, so one more, empty page is fetched
                // before it turns off.
                if (Historylist.size() < 10) {
                    swiperefresh.enableLoadMore(false);
                }
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The indicator is stopped in the finish callback rather than in onSuccess, and
                // the same call ends both a refresh and a load-more.
                swiperefresh.onRefreshComplete();
            }
        });
    }

    public void getRemoveOrderWork(final int order_work_id, final int position) {
        RequestData.requestRemoveOrderWork(order_work_id, new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                // Removes the row with the deleted work's id, after the server confirms the
                // deletion.
                for (int i = 0; i < UploadHistorylist.size(); i++) {
                    if (UploadHistorylist.get(i).getId() == order_work_id) {
                        UploadHistorylist.remove(i);
                        break;
                    }
                }
                historyAdapter.notifyDataSetChanged();
            }
        });

    }

    /***
     * 弹窗
     */
    private void showAddDialog(final int id, final int position) {
        // Only the left button, labelled for deletion, acts; the middle and right callbacks do
        // nothing.
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
                getRemoveOrderWork(id, position);
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickR() {
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setMessage("确定要删除订单吗？");
        tipDialog.setBtnContent("删除", "取消");
    }

    /**
     * Builds each row from UploadHistorylist; getView inflates a new row on every call rather than
     * reusing convertView.
     */
    class HistoryPhotosAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return UploadHistorylist.size();
        }

        @Override
        public Object getItem(int position) {
            return UploadHistorylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(HistoryPhotosActivity.this).inflate(R.layout.item_history_order, parent, false);
            TextView history_order_number = (TextView) view.findViewById(R.id.history_order_number);
            TextView history_order_detel = (TextView) view.findViewById(R.id.history_order_detel);
            TextView history_order_serial = (TextView) view.findViewById(R.id.history_order_serial);
            TextView history_order_continue = (TextView) view.findViewById(R.id.history_order_continue);
            final UploadHistory uploadHistory = UploadHistorylist.get(position);
            history_order_number.setText("单号:" + uploadHistory.getOrder_sn());
            // The serial shown is work_id plus one, so work_id 0 shows as work 1.
            history_order_serial.setText("序号:作品" + (uploadHistory.getWork_id() + 1));
            // Status 0 rows offer delete and continue; other statuses hide delete and gray the
            // continue label, and statuses 1, 2 and 3 also replace its text with the matching
            // state, while any other status keeps the layout's text.
            if (uploadHistory.getStatus() == 0) {
                history_order_detel.setVisibility(View.VISIBLE);
                history_order_continue.setVisibility(View.VISIBLE);

            } else {
                history_order_detel.setVisibility(View.GONE);
                history_order_continue.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                if (uploadHistory.getStatus() == 1) {
                    history_order_continue.setText("等待接单");
                } else if (uploadHistory.getStatus() == 2) {
                    history_order_continue.setText("已接单");
                } else if (uploadHistory.getStatus() == 3) {
                    history_order_continue.setText("已处理");
                }

            }
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.history_order_detel:
                            showAddDialog(uploadHistory.getId(), position);
                            break;
                        case R.id.history_order_continue:
                            // Continue only acts for status 0, passing the row's id, order number,
                            // work id, image limit and iswork true to UploadPhotosActivity.
                            if (uploadHistory.getStatus() == 0) {
                                Intent intent = new Intent(HistoryPhotosActivity.this, UploadPhotosActivity.class);
                                intent.putExtra("order_work_id", uploadHistory.getId());
                                intent.putExtra("order_sn", uploadHistory.getOrder_sn());
                                intent.putExtra("work_id", uploadHistory.getWork_id());
                                intent.putExtra("countnum", uploadHistory.getMax_image_number());
                                intent.putExtra("iswork", true);
                                startActivity(intent);
                            }
                            break;
                    }
                }
            };
            history_order_continue.setOnClickListener(onClickListener);
            history_order_detel.setOnClickListener(onClickListener);
            return view;
        }


    }
}
