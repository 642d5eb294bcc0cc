/*
 * A tip dialog with a title, a message and one, two or three buttons, chosen by CountBtn. The same
 * choice picks both the layout in beforeInitView and the view ids in initView, so the two switches
 * must stay in step. The fluent setters fill the views and must run after initView. Each button
 * hides the dialog and reports left, right or middle to the listener, if one is set.
 */
package io.galvafen.telnetia.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.extend.BaseDialog;

public class TipDialog extends BaseDialog implements View.OnClickListener {

	private Activity mContext;
	private TipDialogListener listener;
	private Button mBtnL;
	private Button mBtnR;
	private Button mBtnM;
	private TextView mTvTip;
	private TextView mTvMessage;
	public enum CountBtn {
		ONE, TWO, THREE
	}
	/**
	 * THREE is only the field default, because the constructor always overwrites it with the
	 * caller's value.
	 */
	private CountBtn countBtn = CountBtn.THREE;

	public TipDialog(Activity context, TipDialogListener listener, CountBtn countBtn) {
		super(context);
		this.mContext = context;
		this.countBtn = countBtn;
		setTipListener(listener);
	}

	@Override
	protected void beforeInitView() {
		// Each count has its own layout, and initView looks up the ids that belong to that layout.
		switch (countBtn) {
		case ONE:
			setContentView(R.layout.dialog_tip_btn1);
			break;
		case TWO:
			setContentView(R.layout.dialog_tip_btn2);
			break;
		case THREE:
			setContentView(R.layout.dialog_tip_btn3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		// With ONE, only mBtnL is set and the right and middle buttons stay null; with TWO, the
		// middle button stays null.
		switch (countBtn) {
		case ONE:
			mBtnL = (Button) findViewById(R.id.btn_dialog1);
			mTvTip = (TextView) findViewById(R.id.tv_dialog1_tip);
			mTvMessage = (TextView) findViewById(R.id.tv_dialog1_message);

			mBtnL.setOnClickListener(this);
			break;
		case TWO:
			mBtnL = (Button) findViewById(R.id.btn_dialog2_l);
			mBtnR = (Button) findViewById(R.id.btn_dialog2_r);
			mTvTip = (TextView) findViewById(R.id.tv_dialog2_tip);
			mTvMessage = (TextView) findViewById(R.id.tv_dialog2_message);

			mBtnL.setOnClickListener(this);
			mBtnR.setOnClickListener(this);
			break;
		case THREE:
			mBtnL = (Button) findViewById(R.id.btn_dialog3_l);
			mBtnM = (Button) findViewById(R.id.btn_dialog3_m);
			mBtnR = (Button) findViewById(R.id.btn_dialog3_r);
			mTvTip = (TextView) findViewById(R.id.tv_dialog3_tip);
			mTvMessage = (TextView) findViewById(R.id.tv_dialog3_message);

			mBtnL.setOnClickListener(this);
			mBtnM.setOnClickListener(this);
			mBtnR.setOnClickListener(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}
	
	public TipDialog setTipText(Object obj){
		setTvText(mTvTip,obj);
		return this;
	}
	public TipDialog setMessage(Object obj){
		setTvText(mTvMessage,obj);
		return this;
	}
	/**
	 * Texts map in the order left, right, middle, not the on-screen order. For example, ("No",
	 * "Yes", "Later") puts "Later" on the middle button. Pass no more texts than the dialog has
	 * buttons.
	 */
	public TipDialog setBtnContent(Object... objects){
		int size = objects.length;
		if (size > 0) {
			setBtnText(mBtnL, objects[0]);
			
			if (size > 1) {
				setBtnText(mBtnR, objects[1]);
				
				if (size > 2) {
					setBtnText(mBtnM, objects[2]);
				}
			}
		}
		return this;
	}
	/**
	 * An Integer is treated as a string resource id and a String as literal text; null or any
	 * other type leaves the button unchanged.
	 */
	private void setBtnText(Button btn, Object obj) {
		if (obj != null) {
			if (obj instanceof Integer)
				btn.setText((Integer) obj);
			else if (obj instanceof String)
				btn.setText((String) obj);
		}
	}
	/**
	 * Uses the same rule for the title and the message: an Integer is a resource id, a String is
	 * shown as is, and anything else is ignored.
	 */
	private void setTvText(TextView tv, Object obj) {
		if (obj != null) {
			if (obj instanceof Integer)
				tv.setText((Integer) obj);
			else if (obj instanceof String)
				tv.setText((String) obj);
		}
	}

	@Override
	public void onClick(View v) {
		// The single button in the ONE layout counts as left, so it reports clickL like the other
		// left buttons.
		switch (v.getId()) {

		case R.id.btn_dialog2_l:
		case R.id.btn_dialog1:
		case R.id.btn_dialog3_l:
			// The dialog is hidden before the callback runs, and a missing listener just means the
			// click only hides it.
			hide();
			if (listener != null) {
				listener.clickL();
			}
			break;
		case R.id.btn_dialog2_r:
		case R.id.btn_dialog3_r:
			hide();
			if (listener != null) {
				listener.clickR();
			}
			break;
		case R.id.btn_dialog3_m:
			hide();
			if (listener != null) {
				listener.clickM();
			}
			break;

		default:
			break;
		}
	}

	public void setTipListener(TipDialogListener moShareSuccCb) {
		listener = moShareSuccCb;
	}

	public interface TipDialogListener {
		void clickL();

		void clickR();

		void clickM();
	}
}
