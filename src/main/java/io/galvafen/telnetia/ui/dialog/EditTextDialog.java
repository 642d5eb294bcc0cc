/*
 * Input dialog with a tip line, a text field and two buttons labelled "确定" and "取消". The
 * BaseDialog hooks set the layout, bind the views, register this dialog for clicks and label the
 * buttons. Either button hides the dialog and then calls cancle or sure on the listener. The
 * caller can read the typed text with getEditText, usually from inside sure.
 */
package io.galvafen.telnetia.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.extend.BaseDialog;

public class EditTextDialog extends BaseDialog implements View.OnClickListener{

	private Activity mContext;
	private Button mBtnBack;
	private Button mBtnBuy;
	private TextView tv_dialog2_tip;
	private EditText et_input;
    private ETDialogListener listener;

	public EditTextDialog(Activity context, ETDialogListener listener) {
		super(context);
		mContext = context;
		setETDialogListener(listener);
	}

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.dialog_edittext2btn);
	}

	@Override
	protected void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_dialog2_l);
        mBtnBuy = (Button) findViewById(R.id.btn_dialog2_r);
		tv_dialog2_tip=(TextView)findViewById(R.id.tv_dialog2_tip);
		et_input=(EditText)findViewById(R.id.et_input);
	}

	@Override
	protected void initListener() {
	    mBtnBack.setOnClickListener(this);
	    mBtnBuy.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	    mBtnBuy.setText("确定");
	    mBtnBack.setText("取消");
	}

	/**
	 * @param str
	 * @return 返回自己：this
	 */
	public EditTextDialog setTipText(String str){
		// The view is looked up again instead of relying on the field, so this does not depend on
		// initView having already assigned it. It returns this, so calls can be chained.
		tv_dialog2_tip=(TextView)findViewById(R.id.tv_dialog2_tip);
		tv_dialog2_tip.setText(str);
		return this;
	}

	public  String getEditText() {
		// Concatenating with "" turns the field's Editable into a String.
		return  et_input.getText() +"";
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog2_l:
            	// hide keeps the dialog and its views, so getEditText still returns the typed text
            	// during and after the callback.
            	this.hide();
            	listener.cancle();
                break;
            case R.id.btn_dialog2_r:
                this.hide();
                listener.sure();
                break;
            default:
                break;
        }

	}

	public interface  ETDialogListener{
		 public  void cancle();
	     public  void sure();
	}

	public void setETDialogListener(ETDialogListener listener) {
		this.listener = listener;
	}

}
