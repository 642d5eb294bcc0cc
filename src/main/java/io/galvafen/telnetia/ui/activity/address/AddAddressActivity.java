/*
 * Collects a new shipping address from a form and sends it to the server through AddressModule.
 * The area row opens AreaSelectDialog, whose callback stores the chosen names and region id and
 * builds the area string that goes into the request. Save first checks the required fields, then
 * builds an Address from the current widget values and the stored area fields. When the reply's
 * message equals the success text, the address goes back in one of two ways: as an
 * UpdateAddressEvent on the bus, if the launching intent carries the list-page marker, or as
 * RESULT_OK with the launching intent; the screen then closes shortly after.
 */
package io.galvafen.telnetia.ui.activity.address;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.AddressDTO;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.event.UpdateAddressEvent;
import io.galvafen.telnetia.module.AddressModule;
import io.galvafen.telnetia.ui.dialog.AreaSelectDialog;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 添加收货地址 Activity
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    private Logger logger = LoggerFactory.getLogger(AddAddressActivity.class);
    /**
     * 是否从地址列表页面打开
     */
    private boolean isFromAddressActivity = false;
    /**
     * Compared against the param_from_activity extra; AddressActivity sends the same number, so
     * the two constants must stay equal for the event path to be taken.
     */
    private final int FROM_ACTIVITY = 6756;
    private TextView action_save;
    private RelativeLayout action_select_address;
    private EditText et_receiver_name;//收货人姓名
    private EditText et_receiver_phone;//手机号码
    private EditText et_receiver_zip;//邮政编码
    private TextView tv_receiver_address;//省市区
    private EditText et_receiver_detail_address;//详细地址
    /**
     * Set only in the dialog callback; until an area is picked, this field, zipCode and
     * areMainland stay null, and any Address built then carries null area fields.
     */
    private String[] areResults;//城市选择器选择的结果
    private String zipCode;//城市选择器返回的地区编码
    /**
     * Has the form mainland:province/city/district:id; for example, results {A, B, C} with id 12
     * give mainland:A/B/C:12.
     */
    private String areMainland;//服务器所需的省市区

    @Override
    protected void initData() {

    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_add_address);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        // The default 0 applies when the extra is absent, so a plain launch returns through
        // setResult instead of posting the bus event.
        if (getIntent().getIntExtra("param_from_activity", 0x0000) == FROM_ACTIVITY) {
            isFromAddressActivity = true;
        }
    }

    @Override
    protected void initView() {
        this.action_save = (TextView) findViewById(R.id.action_save);
        this.et_receiver_name = (EditText) findViewById(R.id.et_receiver_name);
        this.et_receiver_phone = (EditText) findViewById(R.id.et_receiver_phone);
        this.et_receiver_zip = (EditText) findViewById(R.id.et_receiver_zip);
        this.tv_receiver_address = (TextView) findViewById(R.id.tv_receiver_address);
        this.et_receiver_detail_address = (EditText) findViewById(R.id.et_receiver_detail_address);
        this.action_select_address = (RelativeLayout) findViewById(R.id.action_select_address);
    }

    @Override
    protected void initListener() {
        action_select_address.setOnClickListener(this);
        action_save.setOnClickListener(this);
        //键盘监听回车按钮事件
        et_receiver_detail_address.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //拦截回车键，详细地址不换行
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    /**
     * 使编辑框失去焦点
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        //to check whether the currently focused item is an EditText
        if (v instanceof EditText) {
            //the current focused item is of EditText type and the action is 'ACTION_DOWN'
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.isFocused()) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    // Raw coordinates are screen-based, as is getGlobalVisibleRect, so the test
                    // holds wherever the field sits in the layout.
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        //hide the keyboard when clicked outside the EditText
                        AndroidUtils.hideSoftKeyBoard(getWindow());
                    }
                }
            }
        }
        // Always forwarded, so the touched view still gets the event after focus is cleared and
        // the keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_save:
                saveAddress();
                break;
            case R.id.action_select_address:
                showAreaSelectDialog();
                break;
        }
    }

    /**
     * 弹出城市选择器
     */
    private void showAreaSelectDialog() {
        final AreaSelectDialog areaSelectDialog = new AreaSelectDialog(this, tv_receiver_address.getText().toString());
        areaSelectDialog.setOnAreaSelectClickListener(new AreaSelectDialog.OnAreaSelectClickListener() {
            @Override
            public void onPositive(String[] results, String id) {
                AddAddressActivity.this.areResults = results;
                AddAddressActivity.this.zipCode = id;
                int length = areResults.length;
                // Empty entries become a single space so the joined strings keep every separator;
                // for example, {A, B, ""} yields mainland:A/B/ :id and the label "A B  ".
                for (int i = 0; i < length; i++) {
                    if (StringUtils.isEmpty(areResults[i])) {
                        areResults[i] = " ";
                    }
                }
                // Indexes 0 to 2 are read, so the dialog must return at least three entries.
                areMainland = "mainland:" + areResults[0] + "/" + areResults[1] + "/" + areResults[2] + ":" + zipCode;
                tv_receiver_address.setText(areResults[0] + " " + areResults[1] + " " + areResults[2]);
            }

            @Override
            public void onNegative() {
                areaSelectDialog.cancel();
            }
        }).show();
    }

    /**
     * 保存地址
     */
    private void saveAddress() {
        // A failed check only shows a toast, and no request is sent.
        if (checkNullInfo()) {
            AddressModule.addAddress(getAddressObjSaveInfo(), new StringHttpListener() {
                @Override
                public void onStart() {
                    UIHelper.showMaterLoading(AddAddressActivity.this, "地址保存中，请稍等");
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {
                    AddressDTO addressDTO = GsonUtils.fromJson(result, AddressDTO.class);
                    logger.d("baseDTO:" + addressDTO.toString() + " addressDTO.getMsg()：" + addressDTO.getMsg());
                    // Success is judged by the message text alone; any other message is shown to
                    // the user as it came.
                    if (StringUtils.equals(addressDTO.getMsg(), "成功")) {
                        if (isFromAddressActivity) {
                            // A fresh Address is built from the form here; AddressActivity's
                            // subscriber passes it back to its own caller and closes the list
                            // screen.
                            UpdateAddressEvent appEvent = new UpdateAddressEvent(getAddressObjSaveInfo());
                            BusProvider.getInstance().post(appEvent);
                        } else {
                            AddAddressActivity.this.setResult(RESULT_OK, getIntent());
                        }
                        //没有默认地址时，把当前地址设为默认地址
                        if (AppContext.me().getDefaultAddress() == null) {
                            AppContext.me().setDefaultAddress(getAddressObjSaveInfo());
                        }
                        UIHelper.hideMaterLoading();
                        // The finish is delayed 300 ms on the app handler, after the loading
                        // dialog has already been hidden.
                        AppContext.handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300);
                    } else {
                        UIHelper.hideMaterLoading();
                        UIHelper.toastMessageMiddle(AddAddressActivity.this, addressDTO.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                    // The loading dialog is hidden and the error text shown, while the form stays
                    // filled so the user can retry.
                    super.onFailure(error);
                    logger.d("保存失败理由:" + error.getMessage());
                    UIHelper.hideMaterLoading();
                    UIHelper.toastMessageMiddle(AddAddressActivity.this, error.getMessage());
                }
            });
        }
    }

    /**
     * 获取保存的地址属性
     */
    private Address getAddressObjSaveInfo() {
        // Each call reads the widgets again, so every call returns a separate Address holding the
        // values at that moment.
        Address address = new Address();
        address.setShipMobile(et_receiver_phone.getText().toString());
        address.setShipName(et_receiver_name.getText().toString());
        address.setShipArea(areMainland);
        address.setShipAddr(TelnetiaUtils.replaceBlank(et_receiver_detail_address.getText().toString()));
        address.setShipZip(et_receiver_zip.getText().toString());
        address.setCode(zipCode);
        address.setIsDefault(false);
        return address;
    }

    /**
     * 检测输入的信息是否都不为空
     */
    private boolean checkNullInfo() {
        // Fields are checked in form order and only the first empty one is reported; the area
        // check reads the label text, not areMainland.
        boolean isResult = false;
        if (StringUtils.isEmpty(this.et_receiver_name.getText().toString())) {
            UIHelper.toastMessage(this, "收货人姓名不能为空");
        } else if (StringUtils.isEmpty(this.et_receiver_phone.getText().toString())) {
            UIHelper.toastMessage(this, "手机号码不能为空");
        } else if (StringUtils.isEmpty(this.tv_receiver_address.getText().toString())) {
            UIHelper.toastMessage(this, "省市区不能为空");
        } else if (StringUtils.isEmpty(this.et_receiver_detail_address.getText().toString())) {
            UIHelper.toastMessage(this, "详细地址不能为空");
        } else {
            isResult = true;
        }
        return isResult;
    }

}
