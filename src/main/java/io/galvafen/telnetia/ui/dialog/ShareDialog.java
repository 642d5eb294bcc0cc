/*
 * Shows a share sheet with four target rows and an optional text box, and passes the chosen target
 * and the text to a ShareDialogListener. The rows and text field are looked up in initView, and
 * initListener then attaches clicks to them, so initListener depends on initView having run first.
 * Each click reads the text, hides the dialog and calls the matching listener method. Dismissing
 * or cancelling hides the soft keyboard.
 */
package io.galvafen.telnetia.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.extend.BaseDialog;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
	private Logger logger = LoggerFactory.getLogger(getClass()
			.getSimpleName());

	/**
	 * Kept as an Activity because the dismiss and cancel handlers need its window to hide the
	 * keyboard.
	 */
	private Activity mContext;
	private ShareDialogListener listener;
	private RelativeLayout action_share_moment;
	private RelativeLayout action_share_wx, action_share_weibo, action_share_qq;
	private EditText mEtContent;
	private boolean isShareWork;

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
		action_share_moment = (RelativeLayout) this
				.findViewById(R.id.action_share_moment);
		action_share_wx = (RelativeLayout) this
				.findViewById(R.id.action_share_wx);
		action_share_weibo = (RelativeLayout) this
				.findViewById(R.id.action_share_weibo);
		action_share_qq = (RelativeLayout) this
				.findViewById(R.id.action_share_qq);
		mEtContent = (EditText) this.findViewById(R.id.et_content);
		// The text box appears only when isShareWork is true, and the divider is then set to
		// INVISIBLE rather than GONE, so it still takes up its space.
		mEtContent.setVisibility(isShareWork ? View.VISIBLE : View.GONE);
		findViewById(R.id.view_line_horizontal).setVisibility(isShareWork ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void initListener() {
		action_share_moment.setOnClickListener(this);
		action_share_wx.setOnClickListener(this);
		action_share_weibo.setOnClickListener(this);
		action_share_qq.setOnClickListener(this);

		// Both dismiss and cancel close the keyboard, since the text field may still have focus
		// when the dialog goes away.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AndroidUtils.hideSoftKeyBoard(mContext.getWindow());
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AndroidUtils.hideSoftKeyBoard(mContext.getWindow());
			}
		});
	}

	/**
	 * mEtContent is null until initView has run, so this must be called after that; the hint also
	 * becomes the default share text in getContent.
	 */
	public void setEtHint(String content){
		mEtContent.setHint(content);
	}

	/**
	 * Falls back to the hint when nothing was typed: an empty field with the hint "Look" yields
	 * "Look". An empty hint ends up as "".
	 */
	private String getContent() {
		String content = mEtContent.getText().toString();
		if (StringUtils.isEmpty(content))
			content = mEtContent.getHint().toString();
		if (StringUtils.isEmpty(content))
			content = "";

		return content;
	}

	@Override
	protected void initData() {

	}

	public void setShareListener(ShareDialogListener moShareSuccCb) {
		listener = moShareSuccCb;
	}

	@Override
	public void onClick(View v) {
		// The text is read once per click, before the target is chosen; any id other than the four
		// rows does nothing.
		String content = getContent();
		switch (v.getId()) {
		case R.id.action_share_weibo:
			shareToWeiBo(content);
			break;
		case R.id.action_share_wx:
			shareToWeChat(content);
			break;
		case R.id.action_share_moment:
			shareToMoment(content);
			break;

		case R.id.action_share_qq:
			shareToQQ(content);
			break;

		default:
			break;
		}
	}

	/**
	 * Each share helper hides the dialog before calling the listener; hide keeps the dialog
	 * instance, so it can be shown again.
	 */
	private void shareToMoment(String content) {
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

	public interface ShareDialogListener {
		void toMoment(String content);
		void toWeChat(String content);
		void toWeiBo(String content);
		void toQQ(String content);
	}
}
