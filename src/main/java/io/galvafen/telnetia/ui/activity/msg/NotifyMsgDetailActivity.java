package io.galvafen.telnetia.ui.activity.msg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.MessageBean;
import io.galvafen.telnetia.module.MsgModule;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.log.Logger;

/**
 * Shows one message passed in by the starting intent and reports back to the caller whether that
 * message was unread.
 */
public class NotifyMsgDetailActivity extends BaseActivity {

    private MessageBean messageBean;

    private TextView mTvTitle;

    private TextView mTvContent;

    private LinearLayout mLlBack;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_msg_detail);
        // Every other method reads messageBean, so the intent must carry a MessageBean under
        // "sign_msg_notify".
        messageBean = (MessageBean) getIntent().getExtras().get("sign_msg_notify");
    }

    @Override
    protected void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_msg_detail_title);
        mTvContent = (TextView) findViewById(R.id.tv_msg_detail_content);
        mLlBack = (LinearLayout) findViewById(R.id.action_back);
    }

    @Override
    protected void initListener() {
        mLlBack.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                // RESULT_OK is set only when the read flag is 0. Otherwise the activity finishes
                // with the default result, RESULT_CANCELED.
                if (messageBean.getIsRead() == 0) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        mTvTitle.setText(messageBean.getTitle());
        mTvContent.setText(messageBean.getContent());
    }

    private void setMsgRead() {
        MsgModule.setMsgRead(messageBean.getMsgId(), -1, new StringHttpListener() {
            @Override
            public void onSuccess(String jsonStr) {
                Logger logger = new Logger(NotifyMsgDetailActivity.class.getName());
                logger.d(messageBean.getMsgId() + "设置已读状态成功");
            }
        });
    }
}
