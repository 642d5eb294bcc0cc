/*
 * Android screen for withdrawing an account balance to either an Alipay account or a UnionPay bank
 * card. On creation it requests the balance through UserModule.getwithdramals, parses the reply in
 * two JSON passes and shows the total, non-withdrawable and frozen amounts via setMoneys, which
 * also sets the withdrawable limit. The user picks a payout method and fills in its fields; the
 * submit handler checks the amount against that limit, runs the matching validator and calls
 * tixian. tixian sends the request, updates the shown amounts locally and broadcasts the new
 * balance on the event bus.
 */
package io.galvafen.telnetia.ui.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.BusEventData;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.bean.QuestionnaireBean;
import io.galvafen.telnetia.bean.WithdrawCashBean;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.telnetia.ui.dialog.EditTextDialog;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提现
 * @ClassName: WithdrawCashActivity
 */
public class WithdrawCashActivity extends BaseActivity {

	/**
	 * Bank names from a string array; picking its last entry opens a free-text dialog instead of
	 * using the label.
	 */
	private String [] banks;
	private int banksInt;
	/**
	 * Payout method labels; only index 0 (Alipay) and index 1 (UnionPay) change paysInt and panel
	 * visibility.
	 */
	private String [] pays;
	
	private Context mContext;
	
	private QuestionnaireBean product;
	private WithdrawCashBean mWithdrawCashBean;
	
	private RelativeLayout rl_alipay;
	private RelativeLayout rl_unionpay;
	private Button bt_bank;
	private Button bt_back;
	private Button bt_submit;
	
	private TextView tv_user_hello;
	private TextView tv_money;
	private TextView tv_money_in;
	private TextView tv_blocking_money;
	/**
	 * Currency symbol placed before every formatted amount in setMoneys.
	 */
	private String rmb;
	/**
	 * Each %s receives an amount with two decimals, wrapped in a font tag for the total and frozen
	 * lines so Html.fromHtml shows it in red.
	 */
	private String monies = "您的当前余额：%s";
	private String monies_in = "(包含不可提现金额%s元)";
	private String monies_blocking = "账户冻结余额：%s";
	/**
	 * Total balance parsed from the reply's advance field, then reduced locally after each
	 * successful withdrawal.
	 */
	private float moneyAtPresentFloat = 0l;
	private float moneyINFloat = 0l;
	private float moneyBlocking = 0l;
	//可提现金额
	private float moneyCanGetFloat = 0l;
	//提现金额
	private float monet2GetFloat = 0l;
	
	private EditText et_get_money;
	private String et_get_money_getString;
	
	//支付宝
	private EditText et_alipay_name;
	private EditText et_alipay_num;
	private RelativeLayout action_alipay_name;
	private RelativeLayout action_alipay_num;
	//银联
	private EditText et_unionpay_name;
	private EditText et_unionpay_num;
	private RelativeLayout action_unionpay_name;
	private RelativeLayout action_unionpay_num;
	
	private RelativeLayout action_get_money;
	
	private static final int REFRESH_COMPLETE = 0X110;
	private boolean isRefreshing = false;//是否在刷新
	
	
	
	
	private ArrayAdapter<String> arr_adapter;
	private Button spinner_pay;
	/**
	 * Defaults to 0, so Alipay is the method used on submit until the user picks another.
	 */
	private int paysInt;
	
	private EditTextDialog mDia;

	private String repay_account = "";
	private String open_account;
	private String open_bank;
	private String payment = "1";
	private String name = "";
	/**
	 * Set by tixian from the parsed float, so an input of 50 becomes "50.0" before it is sent.
	 */
	private String amount;
	
	/**
	 * These five values are filled by checkAlipay or checkUnionPay just before the submit handler
	 * passes them to tixian.
	 */
	private String alipay_name;
	private String alipay_num;
	private String unionpay_name;
	private String unionpay_num;
	private String bank_name;

	@Override
	protected void beforeInitView() {
		// 设置拓展状态栏为无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before initView looks up its views; the balance query is then
		// started asynchronously.
		setContentView(R.layout.withdraw_cash);
		AndroidUtils.setStatusColor(this,getResources().getColor(R.color.bg_title));

		banks = getResources().getStringArray(R.array.bank_arr);
		pays = getResources().getStringArray(R.array.pay_arr);
		
		mContext = this;
		
		rmb = getResources().getString(R.string.rmb);
		
		// 查余额
		getwithdramals();
	}

	/**
	 * Withdrawable amount is total minus non-withdrawable; the frozen amount is not subtracted.
	 * Example: total 100, non-withdrawable 30 gives a limit of 70, and the total line reads the
	 * currency symbol plus 100.00.
	 */
	private void setMoneys(float moneyAtPresent,float moneyIN,float moneyBlock){
		moneyCanGetFloat = moneyAtPresent - moneyIN;
		String monies2 = String.format(monies, "<font color=\"#FB5653\">" + rmb + String.format("%.2f", moneyAtPresent) + "</font>");
		tv_money.setText(Html.fromHtml(monies2));
		monies_in = String.format(monies_in, String.format("%.2f", moneyIN));
		tv_money_in.setText(monies_in);
		String monies_blocking2 = String.format(monies_blocking, "<font color=\"#FB5653\">" + rmb + String.format("%.2f", moneyBlock) + "</font>");
		tv_blocking_money.setText(Html.fromHtml(monies_blocking2));
	}
	
	@Override
	protected void initView() {
		
	tv_user_hello = (TextView) findViewById(R.id.tv_user_hello);
	LoginData cache = AppContext.me().getLoginData();
	// Falls back to a greeting without an account name when no cached login or account is
	// available.
	if (cache != null && cache.getLoginAccount() != null) {
		tv_user_hello.setText("尊敬的用户"+cache.getLoginAccount()+"，您好");
	} else {
		tv_user_hello.setText("尊敬的用户，您好");
	}
	
	tv_money = (TextView) findViewById(R.id.tv_money);
	tv_money_in = (TextView) findViewById(R.id.tv_money_in);
	tv_blocking_money = (TextView) findViewById(R.id.tv_blocking_money);
	
	
	et_get_money = (EditText) findViewById(R.id.et_get_money);
	et_alipay_name = (EditText) findViewById(R.id.et_alipay_name);
	et_alipay_num = (EditText) findViewById(R.id.et_alipay_num);
	et_unionpay_name = (EditText) findViewById(R.id.et_unionpay_name);
	et_unionpay_num = (EditText) findViewById(R.id.et_unionpay_num);
	
	action_get_money = (RelativeLayout) findViewById(R.id.action_get_money);
	action_alipay_name = (RelativeLayout) findViewById(R.id.action_alipay_name);
	action_alipay_num = (RelativeLayout) findViewById(R.id.action_alipay_num);
	action_unionpay_name = (RelativeLayout) findViewById(R.id.action_unionpay_name);
	action_unionpay_num = (RelativeLayout) findViewById(R.id.action_unionpay_num);
	
	
	spinner_pay =(Button) findViewById(R.id.spinner_pay);
	
	bt_bank = (Button) findViewById(R.id.bt_bank);
	bt_submit = (Button) findViewById(R.id.bt_submit);
	bt_back =  (Button) findViewById(R.id.bt_back);
	rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
	rl_unionpay =  (RelativeLayout) findViewById(R.id.rl_unionpay);
	
	// Keeps at most two decimal places. Example: "12.345" splits into "12" and "345" and is reset
	// to "12.34", with the cursor at 2 + 3 = 5, the end. That setText fires this watcher again,
	// but the fraction is now two digits so it stops. "12." splits into one part and text with
	// several dots into more than two, so neither is changed.
	et_get_money.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			et_get_money_getString = et_get_money.getText().toString();
			//只允许输入2位小数
			if(et_get_money_getString.indexOf(".") >= 0) {
				String[] sss = et_get_money_getString.split("\\.");
				if (sss!=null&&sss.length==2&&sss[1].length() > 2) {
					et_get_money.setText(sss[0] + "." + sss[1].substring(0, 2));
					et_get_money.setSelection(sss[0].length() + 3);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});
	
	
		onClickS();
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}
	
	/**
	 * The five action rows each clear their own input field; the other buttons open the pickers,
	 * close the screen or submit.
	 */
	private void onClickS(){
		action_get_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_get_money.setText("");
			}
		});
		action_alipay_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_alipay_name.setText("");
			}
		});
		action_alipay_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_alipay_num.setText("");
			}
		});
		action_unionpay_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_unionpay_name.setText("");
			}
		});
		action_unionpay_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_unionpay_num.setText("");
			}
		});
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shows the pays list; the chosen label always replaces the button text, and the Alipay
		// and UnionPay panels are swapped so only one is visible.
		spinner_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawCashActivity.this);
				builder.setItems(pays, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						spinner_pay.setText(pays[which]);
						if (which==0) {//支付宝
							paysInt = 0;
							rl_alipay.setVisibility(View.VISIBLE);
							rl_unionpay.setVisibility(View.GONE);
						}else if (which == 1) {//银联
							paysInt = 1;
							rl_alipay.setVisibility(View.GONE);
							rl_unionpay.setVisibility(View.VISIBLE);
						}
						dialog.dismiss();
					}
				});
				builder.setCancelable(true);
				builder.show();
				
			}
		});
		
		
		// The bank button's text is what checkUnionPay later reads as the bank name, so both the
		// list choice and the free-text entry end up there.
		bt_bank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawCashActivity.this);
				builder.setItems(banks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == banks.length - 1) {
							showEditDia();
						} else {
							bt_bank.setText(banks[which]);
						}
						dialog.dismiss();
					}
				});
				builder.setCancelable(true);
				builder.show();
				
			}
		});
		
		// Text that does not parse, such as an empty field, becomes 0 and is compared as 0. Only
		// an amount strictly above the limit is refused, so withdrawing exactly the limit passes.
		// Payment code "1" goes with Alipay and "2" with UnionPay; arguments map to open_account,
		// open_bank, repay_account, payment, name.
		bt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//提现金额
				try {
					monet2GetFloat = Float.parseFloat(et_get_money.getText() + "");
				}catch (Exception e){
					monet2GetFloat = 0;
					e.printStackTrace();
				}
				if (monet2GetFloat > moneyCanGetFloat) {
					showToast("提现金额大于可提现金额了");
				}else {
					//支付宝
					if (paysInt == 0) {
						if (checkAlipay()){
							tixian("", "", alipay_num, "1", alipay_name);
						}
					}else if (paysInt == 1) {//银联
						if (checkUnionPay()) {
							tixian(unionpay_name, bank_name, unionpay_num, "2", "");
						}
					}
				}
			}
			
		});
	}

	/**
	 * On confirm the typed text becomes the bank button label; cancel leaves the previous label
	 * unchanged.
	 */
	private void showEditDia() {
		mDia = new EditTextDialog(this,
				new EditTextDialog.ETDialogListener() {
					
					@Override
					public void sure() {
						bt_bank.setText(mDia.getEditText());
					}
					
					@Override
					public void cancle() {
						return;
					}
				});
		mDia.show();
		mDia.setTipText("请输入银行全称");
	}
	
	
	/**
	 * The reply is parsed twice: the outer object into QuestionnaireBean, then its result, turned
	 * back into a string, into WithdrawCashBean, whose three string amounts are parsed as floats.
	 * If any step throws, a toast is shown but setMoneys still runs. Any amount assigned before
	 * the failing step keeps its new value, and the rest keep their earlier ones.
	 */
	private void getwithdramals(){

		UIHelper.showMaterLoading(this, "正在查询...");
		UserModule.getwithdramals(new StringHttpListener() {

			@Override
			public void onFailure(HttpError error) {
				super.onFailure(error);
				UIHelper.hideMaterLoading();
			}

			@Override
			public void onSuccess(String response) {
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						product = gson.fromJson(response,
								QuestionnaireBean.class);
						mWithdrawCashBean = gson.fromJson(product.getResult()
								.toString(), WithdrawCashBean.class);
						moneyAtPresentFloat = Float.parseFloat(mWithdrawCashBean.getAdvance());
						moneyINFloat = Float.parseFloat(mWithdrawCashBean.getMoney_not_withdraw());
						moneyBlocking = Float.parseFloat(mWithdrawCashBean.getAdvance_freeze());
					} catch (Exception e) {
					UIHelper.toastMessageMiddle(WithdrawCashActivity.this,
								"查询失败");
					}
					setMoneys(moneyAtPresentFloat , moneyINFloat , moneyBlocking );
					UIHelper.hideMaterLoading();
				}
			}
		});
	}
	
	
	/**
	 * After success the shown amounts are changed locally instead of being queried again. Example:
	 * total 100, frozen 0, withdrawal 30 gives total 70 and frozen 30, and setMoneys lowers the
	 * limit to 70 minus the non-withdrawable amount. The bus event with the new total is posted
	 * for every non-empty reply, even when parsing failed.
	 */
	private void tixian(String open_account,String open_bank,String repay_account
			,String payment,String name){

		amount = monet2GetFloat+"";
		et_get_money.setText(amount+"");
		
		UIHelper.showMaterLoading(this, "正在提交...");
		
		UserModule.withdramals(new StringHttpListener() {

			@Override
			public void onFailure(HttpError error) {
				super.onFailure(error);
				UIHelper.hideMaterLoading();
			}

			@Override
			public void onSuccess(String response) {
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						product = gson.fromJson(response,
								QuestionnaireBean.class);
						UIHelper.hideMaterLoading();
						moneyAtPresentFloat = moneyAtPresentFloat - monet2GetFloat;
						moneyBlocking = moneyBlocking + monet2GetFloat;
						showTipsDialog(product.getMsg());
						setMoneys(moneyAtPresentFloat , moneyINFloat , moneyBlocking );
					} catch (Exception e) {
						UIHelper.hideMaterLoading();
						UIHelper.toastMessageMiddle(WithdrawCashActivity.this,
								"查询失败");
					}
					BusProvider.getInstance().post(new BusEventData(moneyAtPresentFloat+""));
				}
			}
		}, amount, open_account, open_bank, repay_account, payment, name);
	}
	
	/**
	 * 弹出提示dialog
	 * @param operatName
	 */
	private void showTipsDialog(final String operatName) {
		TipDialog tipDialog = new TipDialog(WithdrawCashActivity.this,
				new TipDialog.TipDialogListener() {

					@Override
					public void clickR() {
					}

					@Override
					public void clickM() {
					}

					@Override
					public void clickL() {
					}
				}, TipDialog.CountBtn.ONE);
		tipDialog.show();
		tipDialog.setBtnContent("确定");
		tipDialog.setCancelable(false);
		tipDialog.setMessage(operatName);
	}
	
	/**
	 * The name is checked first and only the first failing rule shows a toast. The account is
	 * accepted only when it matches the mobile or email pattern, and true needs both flags.
	 */
	private boolean checkAlipay(){
		boolean flagAliNum = false;
		boolean flagAliName = false;
		alipay_num = et_alipay_num.getText().toString();
		alipay_name = et_alipay_name.getText().toString();
		
		if (TextUtils.isEmpty(alipay_name)) {
			showToast("支付宝姓名不能为空");
		}else if (alipay_name.length() > 100){
			showToast("支付宝姓名过长");
		}else {
			flagAliName = true;
			if (TextUtils.isEmpty(alipay_num)) {
				showToast("支付宝帐号不能为空");
			}else if (!(checkMobileNumber(alipay_num) || checkEmail(alipay_num)) ){
				showToast("支付宝帐号必须是手机或邮箱");
			}else if ( checkMobileNumber(alipay_num) || checkEmail(alipay_num) ) {
				flagAliNum = true;
			}
		}
		return flagAliNum && flagAliName;
	}
	
	
	
	/**
	 * Checks run in order and stop at the first failure. The card number is only checked for being
	 * non-empty, while the bank name must contain the word for bank, which rejects a picker label
	 * that has no such word.
	 */
	private boolean checkUnionPay(){
		boolean flag = false;
		unionpay_name = et_unionpay_name.getText().toString();
		unionpay_num = et_unionpay_num.getText().toString();
		bank_name = bt_bank.getText().toString();
		
		if (TextUtils.isEmpty(unionpay_name)) {
			showToast("姓名不能为空");
		}else if (unionpay_name.length() > 100){
			showToast("姓名过长");
		}else if (TextUtils.isEmpty(unionpay_num)) {
			showToast("银联卡号码不能为空");
		}else if (!bank_name.contains("银行")) {
			showToast("请检测银行名称是否完整");
		}else {
			flag = true;
		}
		return flag;
	}
	
	
	
	public static boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^[a-z0-9A-Z](?:[-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 手机号验证
	 * 
	 * @param mobileNumber
	 * @return 验证通过返回true
	 */
	public static boolean checkMobileNumber(String mobileNumber) {
		boolean flag = false;
		try {
			Pattern regex = Pattern
					.compile("^1[345789]\\d{9}$");
			Matcher matcher = regex.matcher(mobileNumber);
			flag = matcher.matches();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	
	/**
	 * Short toast through mContext, which beforeInitView sets to this activity.
	 */
	private void showToast(String s) {
		Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
	}

}
