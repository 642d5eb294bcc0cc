/*
 * Resets an account password from a phone number, a new password and an SMS code. Every control's
 * click goes through the single onClick dispatcher. From there it is routed to clearing a field,
 * toggling password visibility, requesting a code, submitting the reset or opening the email
 * verification screen. A successful code request starts a 60-second countdown on the send button,
 * held in mCountDownTimer. restSendSMS cancels that countdown and restores the button, and it runs
 * after a reset is submitted, after a failed code request and when the countdown ends; onDestroy
 * also cancels the countdown.
 */
package io.galvafen.telnetia.ui.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.fragment.HomeFragment;
import io.galvafen.library.AppManager;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    private Logger logger = LoggerFactory.getLogger(ResetPwdActivity.class);
    private View action_eye,
            action_phone_clear,
            action_pwd_clear,
            action_sure;
    private Button action_send_sms;

    private EditText et_phone,
            et_pwd,
            et_code;

    private ImageView iv_eye;

    //密码可视控制
    private boolean mbDisplayFlg = false;
    /**
     * Holds the countdown created after a code is sent; it stays null until the first successful
     * send, so each use checks for null first.
     */
    private CountDownTimer mCountDownTimer;
    private TextView tv_email_verify;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_resetpwd);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
    }

    @Override
    protected void initView() {
        // These lookups need the layout set in beforeInitView to already be in place, or
        // findViewById returns null.
        action_eye = findViewById(R.id.action_eye);
        action_phone_clear = findViewById(R.id.action_phone_clear);
        action_pwd_clear = findViewById(R.id.action_pwd_clear);
        action_sure = findViewById(R.id.action_sure);
        // The send-code button is bound to the action_send_email id, and onClick matches that same
        // id to call sendSMS.
        action_send_sms = (Button) findViewById(R.id.action_send_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_email_verify = (TextView) findViewById(R.id.tv_email_verify);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);

    }

    @Override
    protected void initListener() {
        action_eye.setOnClickListener(this);
        action_phone_clear.setOnClickListener(this);
        action_pwd_clear.setOnClickListener(this);
        action_sure.setOnClickListener(this);
        action_send_sms.setOnClickListener(this);
        tv_email_verify.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click from any id not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.action_phone_clear:
                clearPhoneText();
                break;
            case R.id.action_send_email:
                sendSMS();
                break;
            case R.id.action_eye:
                hideShowPwd();
                break;
            case R.id.action_pwd_clear:
                clearPwdText();
                break;
            case R.id.action_sure:
                restPwd();
                break;
            case R.id.tv_email_verify:
                startActivity(new Intent(this, EmailPwdActivity.class));
                break;
        }
    }

    private void clearPwdText() {
        et_pwd.setText("");
    }

    private void clearPhoneText() {
        et_phone.setText("");
    }

    /**
     * Checks phone, password and code in that order and shows only the first empty field's
     * message, so nothing is sent until all three are filled.
     */
    private void restPwd() {
        String phone = et_phone.getText().toString();
        String pwd = et_pwd.getText().toString();
        String code = et_code.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            UIHelper.toastMessageMiddle(this, "手机号不能为空");
        } else if (StringUtils.isEmpty(pwd)) {
            UIHelper.toastMessageMiddle(this, "密码不能为空");
        } else if (StringUtils.isEmpty(code)) {
            UIHelper.toastMessageMiddle(this, "验证码不能为空");
        } else {
            logger.d("phone=" + phone);
            UserModule.restPwd(phone, pwd, code, new HttpResponseListener() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Disabling the confirm button while the request is in flight stops a second
                    // tap from sending a duplicate reset; onFinish enables it again.
                    action_sure.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    action_sure.setEnabled(true);
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    UIHelper.toastMessageMiddle(getAppContext(), "重置成功");
                    // Waits 1000 ms before finishing this screen, so the success toast is seen
                    // first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.getInstance().finishActivity(ResetPwdActivity.class);
                        }
                    }, 1000);
                }
            });
            // Runs right after the reset request is issued, not after its response: it stops any
            // running countdown and puts the send button back to its idle label and enabled state.
            restSendSMS();
        }
    }

    private void login() {
        Intent targetIntent = new Intent(this, MainActivity.class);
        targetIntent.putExtra("param_home_page", HomeFragment.class);
        Intent intent1 = new Intent(this, LoginActivity.class);
        intent1.putExtra("param_to_activity", targetIntent);
        startActivity(intent1);
    }

    /**
     * Only the phone field is needed to ask for a code; the button stays disabled from onStart
     * through the whole countdown on success, and is restored at once on failure.
     */
    private void sendSMS() {
        String phone = et_phone.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            UIHelper.toastMessageMiddle(this, "手机号不能为空");
        } else {
            UserModule.sendForgotSMS(phone, new HttpResponseListener() {

                @Override
                public void onStart() {
                    super.onStart();
                    action_send_sms.setEnabled(false);
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    logger.d("response：" + response);
                    UIHelper.toastMessageMiddle(getAppContext(), "发送成功");
                    int time = 60;
                    action_send_sms.setText(getString(R.string.sent_sms_code, time));
                    // For time = 60 the timer runs 60000 ms and ticks every 1000 ms; each tick
                    // shows whole seconds left by integer division, so 59400 ms shows 59.
                    mCountDownTimer = new CountDownTimer(time * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            action_send_sms.setText(getString(R.string.sent_sms_code, millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown ends the send button gets its idle label back and
                            // can be tapped again.
                            restSendSMS();
                        }
                    };
                    mCountDownTimer.start();
                }

                @Override
                public void onFailure(HttpError error) {
                    super.onFailure(error);
                    restSendSMS();
                }
            });
        }
    }

    /**
     * Shared reset for the send button, callable whether or not a countdown was ever created.
     */
    private void restSendSMS() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        action_send_sms.setText(getString(R.string.send_sms_code));
        action_send_sms.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so its ticks stop touching the button once the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * mbDisplayFlg is read before it flips, so false means the text is masked now and this call
     * reveals it; the next call masks it again.
     */
    private void hideShowPwd() {
        //设置输入框隐藏显示
        if (!mbDisplayFlg) {    //显示密码
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_eye.setBackgroundResource(R.drawable.ic_input_eye_on);
        } else {  //隐藏密码
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_eye.setBackgroundResource(R.drawable.ic_input_eye_hide);
        }
        mbDisplayFlg = !mbDisplayFlg;
        // Moves the cursor back to the end of the text after the transformation method is swapped.
        et_pwd.setSelection(et_pwd.getText().length());
        et_pwd.postInvalidate();
    }

}
