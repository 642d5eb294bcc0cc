/*
 * Shows notification messages of the type carried by the MessageBean in the "sign_msg" extra, 20
 * per page, with pull-to-refresh and load-more. page is reset by onRefresh and advanced by
 * onLoadMore. getMsgList discards replies whose page no longer matches. Tapping an item opens
 * OrderDetailActivity for that message's order, and a long press asks whether to delete it.
 * isNeedRefresh is set by marking the category read, by a delete, or by RESULT_OK from the order
 * screen. When set, leaving this screen by either back path returns RESULT_OK to its caller.
 */
package io.galvafen.telnetia.ui.activity.msg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.MsgDTO;
import io.galvafen.telnetia.entity.MessageBean;
import io.galvafen.telnetia.module.MsgModule;
import io.galvafen.telnetia.ui.activity.order.OrderDetailActivity;
import io.galvafen.telnetia.ui.adapter.NotifyMsgAdapter;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import ui.SwipeRefreshView;

public class NotifyMsgActivity extends BaseActivity implements SwipeRefreshView.OnRefreshListener, AdapterView.OnItemLongClickListener {
    private NotifyMsgAdapter mMsgAdapter;
    private ListView mLv;
    private View mEmptyView;
    private SwipeRefreshView mSrview;
    private LinearLayout mLlBack;
    private MessageBean messageBean;


    /**
     * Request code for the order screen; onActivityResult ignores results for any other code.
     */
    private final int REQUESTCODE_NOTIFY_D = 10000;
    private List<MessageBean> messageBeans;
    /**
     * Page most recently requested; compared against each reply's own page to reject stale ones.
     */
    private int page = 1;
    /**
     * Replaced in beforeInitView by the passed message's type and used for listing and mark-read.
     */
    private int msgType = 0;
    private boolean isNeedRefresh = false;

    @Override
    protected void beforeInitView() {
        // Turns off Umeng's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        setContentView(R.layout.activity_notify);
        if (getIntent().getExtras().get("sign_msg") != null) {
            messageBean = (MessageBean) getIntent().getExtras().get("sign_msg");
        }
        // The passed message supplies the category and, in initData, the read flag.
        msgType = messageBean.getMsgType();
    }

    @Override
    protected void initView() {
        mSrview = (SwipeRefreshView) findViewById(R.id.swipe_refresh_msg_notify);
        mLv = (ListView) findViewById(R.id.lv_msg_notify);
        mLlBack = (LinearLayout) findViewById(R.id.action_back);
    }

    @Override
    protected void initListener() {
        mSrview.setOnRefreshListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageBean bean = messageBeans.get(position);
                    Intent intent = new Intent(NotifyMsgActivity.this, OrderDetailActivity.class);
                    // The order id extra is added only when the message has a non-empty one;
                    // otherwise OrderDetailActivity starts without it.
                    if (!StringUtils.isEmpty(bean.getOrderId())) {
                        intent.putExtra("param_order_id", bean.getOrderId());
                    }
                    startActivityForResult(intent, REQUESTCODE_NOTIFY_D);
            }
        });
        mLv.setOnItemLongClickListener(this);
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNeedRefresh) {
                    // RESULT_OK goes back only when data changed, letting the caller skip a
                    // needless reload.
                    setResult(RESULT_OK);
                }
                NotifyMsgActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isNeedRefresh) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void initData() {
        messageBeans = new ArrayList<>();
        mMsgAdapter = new NotifyMsgAdapter(this, messageBeans, false);
        mLv.setAdapter(mMsgAdapter);
        onRefresh();
        // Requests page 1, and marks the category read on the server when the passed message's
        // isRead is 0.
        if (messageBean.getIsRead() == 0) {
            setMsgRead();
        }
    }

    private void getMsgList() {
        // Freezes this request's page. Example: a load-more for page 3 is pending when a refresh
        // sets page to 1; the page-3 reply sees 3 != 1 and returns without touching the list.
        final int requestPage = page;
        MsgModule.getMsgList2(msgType, requestPage, 20, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                if (requestPage != page) {
                    return;
                }
                // Clearing only for page 1 makes a refresh replace the list and a load-more extend
                // it.
                if (requestPage == 1) {
                    messageBeans.clear();
                }
                MsgDTO msgDto = GsonUtils.fromJson(response, MsgDTO.class);
                List<MessageBean> allLists = msgDto.getResult();
                if (allLists != null && allLists.size() > 0) {
                    handleListData(allLists);
                } else {
                    // Even an empty page notifies the adapter, so a list cleared by a refresh is
                    // redrawn empty.
                    mMsgAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the refresh indicator once the request finishes.
                mSrview.onRefreshComplete();
            }
        });
    }

    private void handleListData(List<MessageBean> allLists) {
        messageBeans.addAll(allLists);
        mMsgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_NOTIFY_D) {
            isNeedRefresh = true;
            // A RESULT_OK from the order screen marks this screen as changed and reloads from page
            // 1.
            onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        getMsgList();
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Posting to the view defers setRefreshing and the fetch to its message queue.
        mSrview.post(new Runnable() {
            @Override
            public void run() {
                mSrview.setRefreshing(true);
                getMsgList();

            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final MessageBean bean = messageBeans.get(position);
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {

            }

            @Override
            public void clickM() {

            }

            @Override
            public void clickR() {
                // Only the right button deletes; the left and middle handlers are empty.
                deleteMsg(-1, bean.getMsgId());
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setBtnContent("暂不删除", "删除");
        tipDialog.setMessage("是否删除选中消息？");
        return true;
    }

    /**
     * The parameter hides the field of the same name, and the long-press caller passes -1 rather
     * than the screen's type.
     */
    private void deleteMsg(int msgType, String msgId) {
        MsgModule.deleteMsg(msgType, msgId, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                UIHelper.toastMessage(NotifyMsgActivity.this, "删除成功");
                isNeedRefresh = true;
                onRefresh();
            }
        });
    }

    private void setMsgRead() {
        // Passes null with this screen's type; a successful reply only flags the caller for a
        // reload.
        MsgModule.setMsgRead(null, msgType, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                isNeedRefresh = true;
            }
        });
    }
}
