/*
 * Registration screen: the user enters a phone number, password and SMS code, and can request a
 * code, which starts a 60-second countdown on the send button. Submitting sends these fields
 * through UserModule.register, together with the channel read from the UMENG_CHANNEL metadata. On
 * success it builds a LoginActivity intent carrying sign "regist", pnum and pwd. If LoginActivity
 * opened this screen with sign "login", that intent is returned as the result; otherwise
 * LoginActivity is started directly, and the screen then finishes. mCountDownTimer is shared by
 * sendSMS, restSendSMS and onDestroy, so the countdown is cancelled whenever the button is reset
 * or the screen closes.
 */
package io.galvafen.telnetia.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.telnetia.util.Utils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Logger logger = LoggerFactory.getLogger(RegisterActivity.class);
	private View	action_eye;
	private View	action_register;
	private View	action_phone_clear;
	private View	action_pwd_clear;
	private Button	action_send_sms;
	private EditText et_phone;
	private EditText  et_pwd;
	private EditText  et_code;
	private ImageView iv_eye;
	/**
	 * Countdown started after a code is sent; null until the first successful send.
	 */
	private CountDownTimer mCountDownTimer;
	private boolean mbDisplayFlg = false;
	
	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_register);
		MobclickAgent.onEvent(this, "reg_page");
		AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
	}

	@Override
	protected void initView() {
		action_eye = findViewById(R.id.action_eye);
		action_register = findViewById(R.id.action_register);
		action_phone_clear = findViewById(R.id.action_phone_clear);
		action_pwd_clear = findViewById(R.id.action_pwd_clear);
		// The send-code button uses the layout id action_send_email, which onClick also matches.
		action_send_sms = (Button) findViewById(R.id.action_send_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_code = (EditText) findViewById(R.id.et_code);
		iv_eye = (ImageView) findViewById(R.id.iv_eye);
	}

	@Override
	protected void initListener() {
		action_eye.setOnClickListener(this);
		action_send_sms.setOnClickListener(this);
		action_register.setOnClickListener(this);
		action_phone_clear.setOnClickListener(this);
		action_pwd_clear.setOnClickListener(this);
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
				sendSMS();
				break;
			case R.id.action_eye:
				hideShowPwd();
				break;
			case R.id.action_pwd_clear:
				clearPwdText();
				break;
			case R.id.action_register:
				register();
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
	 * Validates in the order phone, password, code, toasting only the first empty field. The
	 * channel name Internal is sent as Test.
	 */
	private void register() {
		String phone = et_phone.getText().toString();
		String pwd = et_pwd.getText().toString();
		String code = et_code.getText().toString();
		String packageFrom = Utils.getAppMetaData(this, "UMENG_CHANNEL");
        if(packageFrom.equals("Internal")) {
             packageFrom = "Test";
        }
		if(StringUtils.isEmpty(packageFrom) == true) {
			packageFrom = "";
		}
		if(StringUtils.isEmpty(phone)){
			UIHelper.toastMessageMiddle(this, "手机号不能为空");
			return;
		}
		if(StringUtils.isEmpty(pwd)){
			UIHelper.toastMessageMiddle(this, "密码不能为空");
			return;
		}
		if(StringUtils.isEmpty(code)){
			UIHelper.toastMessageMiddle(this, "验证码不能为空");
			return;
		}
		UIHelper.showMaterLoading(this, "注册中....");
		UserModule.register(phone, pwd, code,packageFrom, new HttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				action_register.setEnabled(false);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				action_register.setEnabled(true);
				UIHelper.hideMaterLoading();
			}
			
			@Override
			public void onSuccess(HttpResponse response) {
				UIHelper.toastMessageMiddle(getAppContext(), "注册成功");
				// The setResult inside login() takes effect because it runs before finish().
				login();
				finish();
			}
		});
		// Right after submitting, any running code countdown is cancelled and the send button is
		// enabled again.
		restSendSMS();
		
	}
	
	private void login() {
		MobclickAgent.onEvent(this, "login_page");
		Intent intent =new Intent(this , LoginActivity.class);
		intent.putExtra("sign", "regist");
		intent.putExtra("pnum", et_phone.getText().toString());
		intent.putExtra("pwd", et_pwd.getText().toString());
		if(isFromLogin() == true) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			startActivity(intent);
		}
	}
	
	/**
	 * True only when the starting intent has a sign extra equal to "login", as set by
	 * LoginActivity's register button; any other or missing sign gives false.
	 */
	private boolean isFromLogin() {
		boolean ret = false;
		if(getIntent().getExtras() != null && getIntent().getExtras().get("sign") != null) {
			String sign = getIntent().getStringExtra("sign");
			if("login".equals(sign)) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}
	/**
	 * Requires a phone number. The button is disabled when the request starts and stays disabled
	 * through the countdown. It is enabled again only by restSendSMS, which runs when the
	 * countdown finishes, the request fails or registration is submitted.
	 */
	private void sendSMS() {
		String phone = et_phone.getText().toString();
		if(StringUtils.isEmpty(phone)){
			UIHelper.toastMessageMiddle(this, "手机号不能为空");
			return;
		}
		UserModule.sendRegSMS(phone, new HttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				action_send_sms.setEnabled(false);
			}
			
			@Override
			public void onSuccess(HttpResponse response) {
				logger.d("response:" + response.getResponse());
				UIHelper.toastMessageMiddle(getAppContext(), "发送成功");
				action_send_sms.setText(getString(R.string.sent_sms_code , 60));
				// Runs 60000 ms in 1000 ms steps and shows the remaining whole seconds; for
				// example, 59500 ms left displays 59.
				mCountDownTimer = new CountDownTimer(60000L , 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						action_send_sms.setText(getString(R.string.sent_sms_code , millisUntilFinished / 1000));
					}
					
					@Override
					public void onFinish() {
						restSendSMS();
					}
				}.start();
			}

			@Override
			public void onFailure(HttpError error) {
				super.onFailure(error);
				restSendSMS();
			}
		});	
	}
	
	/**
	 * Cancelling first stops a later onTick from overwriting the reset label.
	 */
	private void restSendSMS() {
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		action_send_sms.setText(getString(R.string.send_sms_code));
		action_send_sms.setEnabled(true);
	}
	
	
	@Override
	protected void onDestroy() {
		// Cancelled so onTick does not update the button after the activity is destroyed.
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Toggles the password display as in LoginActivity and keeps the cursor after the last
	 * character.
	 */
	private void hideShowPwd() {
		if (!mbDisplayFlg) {//显示密码
			et_pwd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			iv_eye.setBackgroundResource(R.drawable.ic_input_eye_on);
		} else {//隐藏密码
			et_pwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			iv_eye.setBackgroundResource(R.drawable.ic_input_eye_hide);
		}
		mbDisplayFlg = !mbDisplayFlg;
		et_pwd.setSelection(et_pwd.getText().length());
		et_pwd.postInvalidate();
	}

}
