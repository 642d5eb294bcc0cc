/*
 * A single-target share sheet: one row sends the typed text, or the hint when nothing was typed,
 * to ShareDialogWxListener.toMoment. The row and the text field are found in initView and wired in
 * initListener, which relies on initView running first. Dismissing or cancelling hides the soft
 * keyboard on the owning activity's window.
 */
package io.galvafen.telnetia.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.extend.BaseDialog;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class ShareWxDialog extends BaseDialog implements View.OnClickListener {
	private Logger logger = LoggerFactory.getLogger(getClass()
			.getSimpleName());

	private Activity mContext;
	private ShareDialogWxListener listener;
	/**
	 * A plain View is enough here because the row is only used as a click target.
	 */
	private View action_share_moment;
	private EditText mEtContent;
	private boolean isShareWork;

	public ShareWxDialog(Activity context, boolean isShareWork, ShareDialogWxListener listener) {
		super(context);
		this.mContext = context;
		this.isShareWork = isShareWork;
		setShareListener(listener);
	}

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.dialog_order_share_wx);
	}

	@Override
	protected void initView() {
		action_share_moment = this
				.findViewById(R.id.action_share_moment);
		mEtContent = (EditText) this.findViewById(R.id.et_content);
		// The text box shows only when isShareWork is true, while the divider becomes INVISIBLE so
		// the layout keeps its spacing.
		mEtContent.setVisibility(isShareWork ? View.VISIBLE : View.GONE);
		findViewById(R.id.view_line_horizontal).setVisibility(isShareWork ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void initListener() {
		action_share_moment.setOnClickListener(this);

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
	 * Call this only after initView; the hint set here is also what gets shared when the field is
	 * left empty.
	 */
	public void setEtHint(String content){
		mEtContent.setHint(content);
	}

	/**
	 * Typed text wins over the hint; for example, "" with the hint "Hi" gives "Hi", and an empty
	 * hint gives "".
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

	public void setShareListener(ShareDialogWxListener moShareSuccCb) {
		listener = moShareSuccCb;
	}

	@Override
	public void onClick(View v) {
		// Only the one row is handled; other ids fall through without hiding the dialog.
		String content = getContent();
		switch (v.getId()) {
		case R.id.action_share_moment:
			shareToMoment(content);
			break;

		default:
			break;
		}
	}

	private void shareToMoment(String content) {
		// Hidden first, so the sheet is off screen before the listener runs.
		hide();
		listener.toMoment(content);
	}

	public interface ShareDialogWxListener {
		void toMoment(String content);
	}
}
