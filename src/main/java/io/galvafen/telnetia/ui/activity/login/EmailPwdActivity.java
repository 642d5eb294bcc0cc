/*
 * Resets a forgotten password by email in two steps: sendEmail requests a code, and restPwd
 * submits the email, new password and code. sendEmail checks the address format, disables the send
 * button and, on success, runs a 60-second countdown in the button label. restSendEmail cancels
 * that timer and restores the button; it is called on send failure, when the countdown ends and
 * right after a reset is submitted. The eye button toggles password masking.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc 验证修改密码界面
 */
public class EmailPwdActivity extends BaseActivity implements View.OnClickListener {
    private Logger logger = LoggerFactory.getLogger(EmailPwdActivity.class);
    private View action_eye, action_phone_clear, action_pwd_clear, action_sure;
    private Button action_send_email;
    private EditText et_email, et_pwd, et_code;
    private ImageView iv_eye;
    /**
     * True while the password is shown in plain text.
     */
    private boolean mbDisplayFlg = false;
    /**
     * 定时器
     */
    private CountDownTimer mCountDownTimer;
    private static final String EMAIL_REGEX = "^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

    @Override
    protected void beforeInitView() {
        // The layout is set here so that findViewById in initView finds the views.
        setContentView(R.layout.activity_emailpwd);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
    }

    @Override
    protected void initView() {
        action_eye = findViewById(R.id.action_eye);
        action_phone_clear = findViewById(R.id.action_phone_clear);
        action_pwd_clear = findViewById(R.id.action_pwd_clear);
        action_sure = findViewById(R.id.action_sure);
        action_send_email = (Button) findViewById(R.id.action_send_email);
        et_email = (EditText) findViewById(R.id.et_email);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
    }

    @Override
    protected void initListener() {
        action_eye.setOnClickListener(this);
        action_phone_clear.setOnClickListener(this);
        action_pwd_clear.setOnClickListener(this);
        action_sure.setOnClickListener(this);
        action_send_email.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_phone_clear:
                clearPhoneText();
                break;
            case R.id.action_send_email:
                sendEmail();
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
            default:
                break;
        }
    }

    private void clearPwdText() {
        et_pwd.setText("");
    }

    private void clearPhoneText() {
        et_email.setText("");
    }

    /**
     * Only checks that the three fields are non-empty; unlike sendEmail, it does not check the
     * email format.
     */
    private void restPwd() {
        String email = et_email.getText().toString();
        String pwd = et_pwd.getText().toString();
        String code = et_code.getText().toString();
        if (StringUtils.isEmpty(email)) {
            UIHelper.toastMessageMiddle(this, "邮箱不能为空");
        } else if (StringUtils.isEmpty(pwd)) {
            UIHelper.toastMessageMiddle(this, "密码不能为空");
        } else if (StringUtils.isEmpty(code)) {
            UIHelper.toastMessageMiddle(this, "验证码不能为空");
        } else {
            logger.d("email=" + email);
            UserModule.restPwd(email, pwd, code, new HttpResponseListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The submit button stays disabled from request start to finish, which blocks
                    // duplicate submits.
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
                    // Waits 1000 ms so the toast is visible, then closes this screen and
                    // ResetPwdActivity through AppManager.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AppManager.getInstance().finishActivity(EmailPwdActivity.class);
                            AppManager.getInstance().finishActivity(ResetPwdActivity.class);
                        }
                    }, 1000);

                }
            });
            // Runs as soon as the request is issued, not when it completes. It stops any countdown
            // and re-enables the send button.
            restSendEmail();
        }
    }

    /**
     * Starts LoginActivity carrying an intent for MainActivity with HomeFragment as the page,
     * under "param_to_activity".
     */
    private void login() {
        Intent targetIntent = new Intent(this, MainActivity.class);
        targetIntent.putExtra("param_home_page", HomeFragment.class);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("param_to_activity", targetIntent);
        startActivity(intent);
    }

    private void sendEmail() {
        String email = et_email.getText().toString();
        if (StringUtils.isEmpty(email)) {
            UIHelper.toastMessageMiddle(this, "邮箱不能为空");
        } else if (!isValidEmail(email)) {
            UIHelper.toastMessageMiddle(this, "邮箱格式不正确");
        } else {
            // Disabled before the request. Only restSendEmail re-enables it, either on failure or
            // when the countdown finishes.
            action_send_email.setEnabled(false);
            UserModule.sendForgotEmail(email, new HttpResponseListener() {
                @Override
                public void onSuccess(HttpResponse response) {
                    UIHelper.toastMessageMiddle(getAppContext(), "发送成功,请注意查收");
                    // The first label shows 60 right away. Each tick then shows whole seconds
                    // left, for example 59400 ms gives 59.
                    action_send_email.setText(getString(R.string.sent_sms_code, 60));
                    mCountDownTimer = new CountDownTimer(60000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            action_send_email.setText(getString(R.string.sent_sms_code, millisUntilFinished / 1000));
                        }

                        public void onFinish() {
                            restSendEmail();
                        }
                    }.start();
                }

                @Override
                public void onFailure(HttpError error) {
                    super.onFailure(error);
                    restSendEmail();
                }
            });
        }
    }

    /**
     * matches() requires the entire string to fit the pattern, not just a substring.
     */
    private boolean isValidEmail(String email) {
        Matcher emailMatcher = EMAIL_PATTERN.matcher(email);
        return emailMatcher.matches();
    }

    private void restSendEmail() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        action_send_email.setText(getString(R.string.send_sms_code));
        action_send_email.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the button after the activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * A false flag means the text is masked, so this shows it and switches the icon; true masks it
     * again.
     */
    private void hideShowPwd() {
        if (!mbDisplayFlg) {
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_eye.setBackgroundResource(R.drawable.ic_input_eye_on);
        } else {
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_eye.setBackgroundResource(R.drawable.ic_input_eye_hide);
        }
        mbDisplayFlg = !mbDisplayFlg;
        // Moves the cursor back to the end of the text after the transformation method has been
        // swapped.
        et_pwd.setSelection(et_pwd.getText().length());
        et_pwd.postInvalidate();
    }
}
