/*
 * Shows a dialog of four share rows. A click on any row reads the text to share, hides the dialog
 * and passes the text to the matching callback of the listener. The isShareWork flag decides
 * whether an editable text box is shown. The shared text is the typed text, or else the box's
 * hint, or else an empty string. initView looks views up with findViewById, so the layout set in
 * beforeInitView must already be in place. Dismissing or cancelling the dialog hides the soft
 * keyboard of the owning activity.
 */
package io.telnetia.jianyin.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import io.galvafen.library.ui.extend.BaseDialog;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.R;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    private Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
    private RelativeLayout action_share_moment;
    private RelativeLayout action_share_wx;
    private RelativeLayout action_share_weibo;
    private RelativeLayout action_share_qq;
    private Activity mContext;
    private EditText mEtContent;
    private ShareDialogListener listener;
    /**
     * When true, the text box is shown and the divider becomes INVISIBLE, so it still keeps its
     * space. When false, the box is GONE and the divider is shown.
     */
    private boolean isShareWork;
    /**
     * The listener can be replaced later through setShareListener. The share methods call it
     * without a null check, so it must be non-null before any row is clicked.
     */
    public ShareDialog(Activity context, boolean isShareWork, ShareDialogListener listener) {
        super(context);
        this.mContext = context;
        this.isShareWork = isShareWork;
        setShareListener(listener);
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.dialog_order_share);
    }

    @Override
    protected void initView() {
        action_share_moment = (RelativeLayout) findViewById(R.id.action_share_moment);
        action_share_wx = (RelativeLayout) findViewById(R.id.action_share_wx);
        action_share_weibo = (RelativeLayout) findViewById(R.id.action_share_weibo);
        action_share_qq = (RelativeLayout) findViewById(R.id.action_share_qq);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtContent.setVisibility(isShareWork? View.VISIBLE : View.GONE);
        findViewById(R.id.view_line_horizontal).setVisibility(isShareWork? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    protected void initListener() {
        action_share_moment.setOnClickListener(this);
        action_share_wx.setOnClickListener(this);
        action_share_weibo.setOnClickListener(this);
        action_share_qq.setOnClickListener(this);
        //dialog消失时 隐藏键盘
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AndroidUtils.hideSoftKeyBoard(mContext.getWindow());

            }
        });
        // Cancel is handled too, so a back press or an outside touch also hides the keyboard.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AndroidUtils.hideSoftKeyBoard(mContext.getWindow());

            }
        });
    }

    /**
     * mEtContent is only assigned in initView, so this must be called after the views exist. The
     * hint also serves as the fallback share text.
     */
    public void setEtHint(String content){
        mEtContent.setHint(content);
    }

    /**
     * Example: with nothing typed and a hint of "Hi", the result is "Hi". With both empty, the
     * result is "". For a non-empty typed text, the text itself is returned.
     */
    private String getContent(){
        String  content = mEtContent.getText().toString();
        if(StringUtils.isEmpty(content)){
            content = mEtContent.getHint().toString();
        }
        if(StringUtils.isEmpty(content))content = "";
        return  content;
    }
    @Override
    protected void initData() {

    }
    public void setShareListener(ShareDialogListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        // The text is resolved once, before the branch, so all four targets receive the same
        // value.
        String content = getContent();
        switch (v.getId()){
            case R.id.action_share_weibo://微博
                shareToWeiBo(content);
                break;
            case R.id.action_share_wx://分享到微信
                shareToWeChat(content);
                break;
            case R.id.action_share_moment://分享到朋友圈
                shareToMoment(content);
                break;
            case R.id.action_share_qq://QQ
                shareToQQ(content);
                break;

        }
    }

    private void shareToMoment(String content) {
        // Dialog.hide() only hides the window and does not dismiss it, so the dismiss listener and
        // its keyboard hiding do not run on this path.
        hide();
        listener.toMoment(content);
    }
    private void shareToWeiBo(String content) {
        hide();
        listener.toWeiBo(content);
    }

    private void shareToWeChat(String content) {
        hide();
        listener.toWeChat(content);
    }

    private void shareToQQ(String content) {
        hide();
        listener.toQQ(content);
    }

    /**
     * Each callback receives a non-null string from getContent, which may be empty.
     */
    public interface ShareDialogListener {
        void toWeiBo(String content);

        void toWeChat(String content);

        void toMoment(String content);
        void toQQ(String content);
    }
}
