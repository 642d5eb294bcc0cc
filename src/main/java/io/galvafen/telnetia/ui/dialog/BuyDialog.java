/*
 * Two-button prompt whose message comes from a string resource, with "继续购买" and "取消" as the button
 * labels. The BaseDialog hooks set the layout, bind the two buttons and message, register this
 * dialog as the click handler and fill in the texts. Each button hides the dialog and then calls
 * its listener method: the left one calls editBack and the right one calls buy.
 */
package io.galvafen.telnetia.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.extend.BaseDialog;

public class BuyDialog extends BaseDialog implements View.OnClickListener{

	private Activity mContext;
	private Button mBtnBack;
	private Button mBtnBuy;

    private TextView mTvContent;

    private BuyDialogListener listener;

	public BuyDialog(Activity context,BuyDialogListener listener) {
		super(context);
		mContext = context;
		
		// The listener is stored through the public setter, so a caller can replace it later. It
		// must be non-null before any click.
		setBuyListener(listener);
	}

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.dialog_tip_btn2);
	}

	@Override
	protected void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_dialog2_l);
        mBtnBuy = (Button) findViewById(R.id.btn_dialog2_r);
        mTvContent = (TextView) findViewById(R.id.tv_dialog2_message);
	}

	@Override
	protected void initListener() {
	    mBtnBack.setOnClickListener(this);
	    mBtnBuy.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	    mTvContent.setText(mContext.getResources().getString(R.string.work2buy));
	    mBtnBuy.setText("继续购买");
	    mBtnBack.setText("取消");
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog2_l:
            	// The dialog is hidden before the callback, so the listener runs with the prompt
            	// already off screen.
            	this.hide();
            	listener.editBack();
                break;
            case R.id.btn_dialog2_r:
                this.hide();
                listener.buy();
                break;
            default:
                break;
        }

	}

	public interface  BuyDialogListener{
		 public  void editBack();
	     public  void buy();
	}

	public void setBuyListener(BuyDialogListener listener) {
		this.listener = listener;
	}

}
