/*
 * Shows the logged-in user's messages in a pull-to-refresh list, backed by mMsgBeans, which the
 * MsgAdapter displays and the network callbacks fill. A load starts with onRefresh, which posts to
 * the refresh view so the spinner shows and getMsgList runs. The JSON response replaces the list,
 * and handleListData posts a RedPointMsgEvent with the unread count. Tapping a message opens a
 * detail screen chosen by its type, a long press offers deletion, and the read-all bar marks every
 * message read. After a successful server call, or when a detail screen returns RESULT_OK, the
 * list is loaded again.
 */
package io.galvafen.telnetia.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.MsgDTO;
import io.galvafen.telnetia.entity.MessageBean;
import io.galvafen.telnetia.event.LoginSuccessEvent;
import io.galvafen.telnetia.event.RedPointMsgEvent;
import io.galvafen.telnetia.module.MsgModule;
import io.galvafen.telnetia.ui.activity.msg.FavMsgActivity;
import io.galvafen.telnetia.ui.activity.msg.NotifyMsgActivity;
import io.galvafen.telnetia.ui.adapter.MsgAdapter;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import ui.SwipeRefreshView;

/**
 * 推送消息段信息
 */
@Deprecated
public class MsgFragment extends MainFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshView.OnRefreshListener, AdapterView.OnItemLongClickListener {

    private static Logger logger = LoggerFactory.getLogger(MsgFragment.class);
    private ListView mLvMsg;
    private MsgAdapter mMsgAdapter;
    private List<MessageBean> mMsgBeans;
    /**
     * Both request codes lead to the same handling, because onActivityResult reloads on RESULT_OK
     * whatever the code is.
     */
    private final int REUQESTCODE_NOTIFY = 10001;
    private final int REQUESTCODE_FAV = 10002;

    private View mEmptyView;
    private SwipeRefreshView mSrView;
    /**
     * onRefresh sets this to true and onLoadMore sets it to false; when it is true, onSuccess
     * empties the list before parsing the response.
     */
    private boolean isRefresh = false;
    private RelativeLayout mRlReadAl;

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent loginSuccessEvent) {
        // Empties the previous account's messages so the list shows nothing until the next refresh
        // fills it.
        mMsgBeans.clear();
        if (mMsgAdapter != null)
            mMsgAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initView() {
        mSrView = (SwipeRefreshView) getView().findViewById(R.id.swipe_refresh_view_msg);
        mSrView.setColorSchemeColors(Color.parseColor("#009688"), Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"));

        mLvMsg = (ListView) getView().findViewById(R.id.lv_msg);
        mEmptyView = getView().findViewById(R.id.rly_empty_view_msg);
        mRlReadAl = (RelativeLayout) getView().findViewById(R.id.action_read_all);
    }

    @Override
    protected void initListener() {
        mLvMsg.setOnItemClickListener(this);
        mLvMsg.setOnItemLongClickListener(this);
        mSrView.setOnRefreshListener(this);

        mRlReadAl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllRead();
            }
        });
    }

    @Override
    protected void initData() {
        // When the user is not logged in, the list and adapter stay null and no request is sent.
        if (AppContext.me().isLogined()) {
            mMsgBeans = new ArrayList<MessageBean>();
            mMsgAdapter = new MsgAdapter(getActivity(), mMsgBeans, true);
            mLvMsg.setAdapter(mMsgAdapter);
            // Runs the first load once the adapter is attached, so the response has a list to
            // fill.
            onRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again, so read states changed elsewhere are
        // picked up.
        if (!hidden) {
            onRefresh();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mMsgBeans directly, because the adapter was built over this same
        // list.
        MessageBean bean = mMsgBeans.get(position);
        Intent intent = new Intent();
        intent.putExtra("sign_msg", bean);
        // Type 1 opens FavMsgActivity and every other type opens NotifyMsgActivity; both receive
        // the bean under "sign_msg".
        if (bean.getMsgType() == 1) {
            intent.setClass(getActivity(), FavMsgActivity.class);
            this.startActivityForResult(intent, REQUESTCODE_FAV);
        } else {
            intent.setClass(getActivity(), NotifyMsgActivity.class);
            this.startActivityForResult(intent, REUQESTCODE_NOTIFY);
        }
    }

    private void getMsgList() {
        MsgModule.getMsgList1(new StringHttpListener() {
            @Override
            public void onSuccess(String response) {

                if (isRefresh) {
                    mMsgBeans.clear();
                }
                // A null or empty result turns off the red point and redraws the list; after the
                // clear above, the list is then empty.
                MsgDTO msgDto = GsonUtils.fromJson(response, MsgDTO.class);
                List<MessageBean> allLists = msgDto.getResult();
                if (allLists != null && allLists.size() > 0) {
                    handleListData(allLists);
                } else {
                    BusProvider.getInstance().post(new RedPointMsgEvent(false));
                    mMsgAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after onSuccess has updated mMsgBeans, so the empty view matches the list
                // that is finally shown.
                boolean isListEmpty = mMsgBeans.size() <= 0;
                mSrView.onRefreshComplete();
                mEmptyView.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 处理消息集合里的数据
     *
     * @param allLists
     */
    private void handleListData(List<MessageBean> allLists) {

        // Counts messages whose isRead is 0; for example, three messages with isRead 0, 1 and 0
        // post RedPointMsgEvent(true, 2).
        boolean hasNotRead = false;
        int countMsg = 0;
        for (MessageBean bean : allLists) {
            if (bean.getIsRead() == 0) {
                //有未读消息，改变底部消息标签样式
                hasNotRead = true;
                countMsg++;
            }
        }
        BusProvider.getInstance().post(new RedPointMsgEvent(hasNotRead, countMsg));
        // Each response replaces the whole list rather than adding to it.
        mMsgBeans.clear();
        mMsgBeans.addAll(allLists);
        mMsgAdapter.notifyDataSetChanged();
    }

    /**
     * 一键已读
     */
    private void setAllRead() {
        // With nothing loaded there is nothing to mark, so no request is sent.
        if (mMsgBeans == null || mMsgBeans.size() <= 0)
            return;
        MsgModule.setMsgRead("", -1, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Reloads from the server so the list shows the new read states.
                onRefresh();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // Posting queues the work on the UI thread's message queue, so the spinner is switched on
        // from the view's own thread before the request starts.
        mSrView.post(new Runnable() {
            @Override
            public void run() {
                mSrView.setRefreshing(true);
                getMsgList();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The bean is captured as final so the dialog callback can read its type after this method
        // returns.
        final MessageBean bean = mMsgBeans.get(position);
        final TipDialog tipDialog = new TipDialog(getActivity(), new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickR() {
                // Only the right button deletes, and it passes the message's type to deleteMsg.
                deleteMsg(bean.getMsgType());
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setBtnContent("暂不删除", "删除");
        tipDialog.setMessage("是否删除选中消息？");
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }


    /**
     * 删除消息
     *
     * @param type
     */
    private void deleteMsg(int type) {
        MsgModule.deleteMsg(type, null, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                // After a successful delete, a toast is shown and the list is reloaded from the
                // server.
                UIHelper.toastMessage(getActivity(), "删除成功");
                onRefresh();
            }
        });
    }
}
