/*
 * Shows a prompt dialog with one, two or three buttons. The CountBtn given to the constructor
 * picks both the layout in beforeInitView and the view ids that initView binds. The setters return
 * the dialog for chaining. They accept either an Integer, used as a string resource id, or a
 * String, and they ignore any other type and null. They touch fields assigned in initView, so they
 * must run after the views exist. A button click hides the dialog and calls the matching listener
 * method when a listener is set.
 */
package io.telnetia.jianyin.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.galvafen.library.ui.extend.BaseDialog;
import io.telnetia.jianyin.R;

public class TipDialog extends BaseDialog implements View.OnClickListener {
    public enum CountBtn{ONE,TWO,THREE}
    /**
     * The THREE default is always overwritten by the constructor. The switch statements throw a
     * NullPointerException if this is null, so a non-null value must be passed.
     */
    private CountBtn countBtn = CountBtn.THREE;
    private TipDialogListener listener;
    /**
     * mBtnL is the only button in ONE mode, and mBtnM exists only in THREE mode. Buttons absent
     * from the chosen layout stay null.
     */
    private Button mBtnL,mBtnR,mBtnM;
    private TextView mTvTip;
    private TextView mTvMessage;
    private Activity mContext;
    public TipDialog(Activity context,TipDialogListener listener,CountBtn countBtn) {
        super(context);
        this.mContext = context;
        this.countBtn = countBtn;
        setTipListener(listener);
    }

    @Override
    protected void beforeInitView() {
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
        }

    }

    @Override
    protected void initView() {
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
     * The arguments go in the order left, right, middle, so the middle label is the third
     * argument. Example: in TWO mode, ("No", "Yes") gives a left "No" and a right "Yes". Pass no
     * more labels than the mode has buttons, since extra labels are written to buttons that are
     * still null.
     */
    public TipDialog setBtnContent(Object... objects){
        int size = objects.length;
        if(size>0){
            setBtnText(mBtnL,objects[0]);
            if(size>1){
                setBtnText(mBtnR,objects[1]);
                if(size>2){
                    setBtnText(mBtnM,objects[2]);
                }
            }
        }
        return this;
    }
    /**
     * Takes a Gravity constant for the message text. Like the other setters, it needs initView to
     * have run.
     */
    public TipDialog setMesGravity(int gravity){
        mTvMessage.setGravity(gravity);
        return this;
    }
    /**
     * An Integer goes through setText(int), which treats it as a resource id and not as a number
     * to display.
     */
    private void setBtnText(Button btn,Object obj){
        if(obj!=null){
            if(obj instanceof Integer){
                btn.setText((int)obj);
            }else if(obj instanceof String){
                btn.setText((String)obj);
            }
        }

    }
    /**
     * Follows the same rules as setBtnText: Integer is a resource id, String is literal text, and
     * anything else does nothing.
     */
    private void setTvText(TextView tv,Object obj){
        if(obj!=null){
            if(obj instanceof Integer){
                tv.setText((int)obj);
            }else if(obj instanceof String){
                tv.setText((String) obj);
            }
        }

    }
    @Override
    public void onClick(View v) {
        // The single button and both left buttons all map to clickL. The dialog is hidden before
        // the callback, so the callback can safely show another dialog.
        switch (v.getId()){
            case R.id.btn_dialog1:
            case R.id.btn_dialog2_l:
            case R.id.btn_dialog3_l:
                hide();
                if(listener!=null) listener.clickL();
                break;
            case R.id.btn_dialog2_r:
            case R.id.btn_dialog3_r:
                hide();
                if(listener!=null) listener.clickR();
                break;
            case R.id.btn_dialog3_m:
                hide();
                if(listener!=null) listener.clickM();
                break;
        }
    }

    public void setTipListener(TipDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Every method must be implemented, even the ones a mode never fires. clickR fires only in TWO
     * and THREE modes, and clickM only in THREE.
     */
    public interface TipDialogListener {
        public void clickL();
        public void clickR();
        public void clickM();
    }
}
