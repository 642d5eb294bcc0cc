/*
 * Screen for editing one delivery address that arrives as the Serializable extra
 * "param_address_item". The fields are pre-filled from that Address, and the area dialog can
 * replace the province/city/district and zip code. Save, delete and set-as-default each go through
 * a two-button TipDialog and then an AddressModule HTTP call. The Address object is changed in
 * place before saving, and RESULT_OK is set when the server message equals "成功".
 */
package io.galvafen.telnetia.ui.activity.address;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.AddressDTO;
import io.galvafen.telnetia.dto.BaseDTO;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.module.AddressModule;
import io.galvafen.telnetia.ui.dialog.AreaSelectDialog;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/***
 * 编辑收货人地址
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener{
    private Logger logger = LoggerFactory.getLogger(EditAddressActivity.class);
    private TextView action_save; // 保存地址
    private ProgressBar pb_loading; // 加载设为默认的控件
    private EditText et_receiver_name; // 收货人姓名
    private EditText et_receiver_phone; // 收货人联系电话
    private EditText et_receiver_zip;
    private TextView tv_receiver_address; // 收货人所在地址
    private EditText et_receiver_detail_address; // 收货人详细地址
    private TextView tv_delete; // 删除
    private TextView tv_set_default; // 设为默认
    /**
     * Last confirmed area picks from AreaSelectDialog, with empty entries replaced by a single
     * space; null until the dialog is confirmed.
     */
    private String[] areResults;
    /**
     * Zip code returned by the area dialog; it only overwrites the Address code when it is
     * non-empty.
     */
    private String zipCode; // 地址代码

    private Address mAddress; // 地址
    /**
     * Area string built from the dialog picks in the form "mainland:a/b/c:zip"; it stays null
     * until the user confirms an area, so a save without touching the area keeps the old ship
     * area.
     */
    private String areMainland;

    /**
     * Mirrors the server-side default state; it blocks a repeated set-default tap and is copied
     * into the Address on save.
     */
    private boolean isDefaultAddress = false; // 设为默认地址标记

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_edit_address);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        // The extra must be present, because mAddress is dereferenced on the next lines and in
        // initData.
        mAddress = (Address) getIntent().getSerializableExtra("param_address_item");
        logger.d("mAddress.isDefault():" + mAddress.isDefault());
        if (mAddress.isDefault()) { // 默认地址的某些操作不可用
            isDefaultAddress = true;
        } else {
            isDefaultAddress = false;
        }
    }

    @Override
    protected void initView() {
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        action_save = (TextView) findViewById(R.id.action_save);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_set_default = (TextView) findViewById(R.id.tv_set_default);
        et_receiver_name = (EditText) findViewById(R.id.et_receiver_name);
        et_receiver_phone = (EditText) findViewById(R.id.et_receiver_phone);
        et_receiver_zip = (EditText) findViewById(R.id.et_receiver_zip);
        tv_receiver_address = (TextView) findViewById(R.id.tv_receiver_address);
        et_receiver_detail_address = (EditText) findViewById(R.id.et_receiver_detail_address);
    }

    @Override
    protected void initListener() {
        action_save.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_set_default.setOnClickListener(this);
        tv_receiver_address.setOnClickListener(this);
    }

    /***
     * 点击Edittext外部隐藏输入法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard when a touch goes down outside the focused EditText; for example, a
        // tap on the title bar while typing the name clears focus.
        View view = getCurrentFocus();
        if (view instanceof EditText && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.isFocused()) {
                Rect outRect = new Rect();
                // The global visible rect is in screen coordinates, so it is compared with
                // getRawX/getRawY rather than the view-relative getX/getY.
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    AndroidUtils.hideSoftKeyBoard(getWindow());
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the tap meant for a
        // button.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_save: // 保存
                showSaveDialog();
                break;

            case R.id.tv_receiver_address:
                showAreaSelectDialog();
                break;

            case R.id.tv_delete: // 删除
                showDeleteDialog();
                break;

            case R.id.tv_set_default: // 设为默认
                // Once the address is default, the tap is ignored and no dialog is shown.
                if (!isDefaultAddress) showSetDefault();
                break;

            default:
                break;
        }
    }

    private void showAreaSelectDialog() {
        // The current address text is passed so the dialog can start from the existing selection.
        final AreaSelectDialog areaSelectDialog = new AreaSelectDialog(EditAddressActivity.this, tv_receiver_address.getText().toString());
        areaSelectDialog
                .setOnAreaSelectClickListener(new AreaSelectDialog.OnAreaSelectClickListener() {
                    @Override
                    public void onPositive(String[] results, String zipCode) {
                        areResults = results;
                        EditAddressActivity.this.zipCode = zipCode;
                        // The loop and the reads of indexes 0 to 2 assume the dialog returns at
                        // least three results.
                        int length = areResults.length;
                        for (int i = 0; i < length; i++) {
                            if (StringUtils.isEmpty(areResults[i])) {
                                areResults[i] = " ";
                            }
                        }
                        // Example: results {"A","B",""} with zip "123" become {"A","B"," "}, so
                        // areMainland is "mainland:A/B/ :123" and the label shows "A B  ".
                        areMainland = "mainland:" + areResults[0] + "/" + areResults[1] + "/" + areResults[2] + ":" + EditAddressActivity.this.zipCode;
                        tv_receiver_address.setText(areResults[0] + " " + areResults[1] + " " + areResults[2]);
                    }

                    @Override
                    public void onNegative() {
                        areaSelectDialog.cancel();
                    }
                }).show();
    }

    private void showDeleteDialog() {
        // Only the right (confirm) button does any work; the left and middle callbacks are empty.
        TipDialog deleteDialog = new TipDialog(EditAddressActivity.this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {

            }

            @Override
            public void clickM() {

            }

            @Override
            public void clickR() {
                deleteAddress();
            }
        }, TipDialog.CountBtn.TWO);
        deleteDialog.show();
        deleteDialog.setBtnContent("取消", "确定");
        deleteDialog.setMessage("确定删除该地址？");
    }

    private void showSaveDialog() {
        // Same two-button confirm pattern as the delete dialog; the right button starts
        // saveAddress.
        TipDialog deleteDialog = new TipDialog(EditAddressActivity.this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {

            }

            @Override
            public void clickM() {

            }

            @Override
            public void clickR() {
                saveAddress();
            }
        }, TipDialog.CountBtn.TWO);
        deleteDialog.show();
        deleteDialog.setBtnContent("取消", "确定");
        deleteDialog.setMessage("确定保存修改地址？");
    }

    private void showSetDefault() {
            // Confirm dialog for making this address the default.
            TipDialog deleteDialog = new TipDialog(EditAddressActivity.this, new TipDialog.TipDialogListener() {
                @Override
                public void clickL() {

                }

                @Override
                public void clickM() {

                }

                @Override
                public void clickR() {
                    // The request is sent directly; the flag is set only once the server confirms.
                    updateDefaultAddress(mAddress);
                }
            }, TipDialog.CountBtn.TWO);
            deleteDialog.show();
            deleteDialog.setBtnContent("取消", "确定");
            deleteDialog.setMessage("确定设置为默认地址？");

    }

    private void saveAddress() {
        // Nothing is sent unless all four required fields are filled; checkNullInfo has already
        // shown the toast for the first empty one.
        if (checkNullInfo()) {
            // getAddressObjSaveInfo writes the form values into mAddress itself, so the in-memory
            // object is changed even if the request fails.
            AddressModule.updateAddress(getAddressObjSaveInfo(mAddress), new StringHttpListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    UIHelper.showMaterLoading(EditAddressActivity.this, "正在保存地址");
                }

                @Override
                public void onSuccess(String response) {
                    logger.d("response:" + response);
                    AddressDTO addressDTO = GsonUtils.fromJson(response, AddressDTO.class);
                    logger.d("baseDTO:" + addressDTO.toString());
                    // The loading dialog is hidden here and in onFailure rather than in onFinish;
                    // a reply whose message is not "成功" hides it but leaves the screen open.
                    UIHelper.hideMaterLoading();
                    if (StringUtils.equals(addressDTO.getMsg(), "成功")) {
                        setResult(RESULT_OK, getIntent());
                        // Finishing is posted 300 ms later on the app handler, so the result is
                        // set before the activity closes.
                        AppContext.handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300L);
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                    super.onFailure(error);
                    UIHelper.hideMaterLoading();
                }
            });
        }
    }

    private boolean checkNullInfo() {
        // Fields are checked in order: name, phone, area, detail address. Only the first empty one
        // is toasted, and the zip code is not required.
        if (StringUtils.isEmpty(et_receiver_name.getText().toString())) {
            UIHelper.toastMessage(EditAddressActivity.this, "收货人姓名不能为空");
        } else if (StringUtils.isEmpty(et_receiver_phone.getText().toString())) {
            UIHelper.toastMessage(EditAddressActivity.this, "手机号码不能为空");
        } else if (StringUtils.isEmpty(tv_receiver_address.getText().toString())) {
            UIHelper.toastMessage(EditAddressActivity.this, "省市区不能为空");
        } else if (StringUtils.isEmpty(et_receiver_detail_address.getText().toString())) {
            UIHelper.toastMessage(EditAddressActivity.this, "详细地址不能为空");
        } else {
            return true;
        }
        return false;
    }
    private void deleteAddress() {
        // Deletes the original mAddress, not the edited form values; the loading dialog is hidden
        // in onFinish, which covers success and failure alike.
        AddressModule.deleteAddress(mAddress, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(EditAddressActivity.this, "正在删除，请稍后");
            }

            @Override
            public void onSuccess(String response) {
                logger.d("response:" + response);
                BaseDTO baseDTO = GsonUtils.fromJson(response, BaseDTO.class);
                // Only a "成功" message closes the screen with RESULT_OK; any other reply leaves it
                // open with no toast.
                if (StringUtils.equals(baseDTO.getMsg(), "成功")) {
                    UIHelper.toastMessageMiddle(EditAddressActivity.this, "删除成功");
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }
        });
    }


    private void updateDefaultAddress(final Address address) {
        AddressModule.setDefaultAddress(address, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                // While the request runs, the progress bar takes the place of the set-default
                // label.
                pb_loading.setVisibility(View.VISIBLE);
                tv_set_default.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                // The label is restored here and again in onFinish, so it reappears whichever
                // callback runs.
                pb_loading.setVisibility(View.GONE);
                tv_set_default.setVisibility(View.VISIBLE);
                BaseDTO baseDTO = GsonUtils.fromJson(response, BaseDTO.class);
                logger.d("baseDTO_" + baseDTO);
                if(StringUtils.equals(baseDTO.getMsg(), "成功")) {
                    // The app-wide default is updated before the local flag, so other screens
                    // reading AppContext see the new default.
                    AppContext.me().setDefaultAddress(address);
                    isDefaultAddress = true;
                    tv_set_default.setClickable(false);
                    tv_set_default.setText("已为默认地址");
                    tv_set_default.setTextColor(getResources().getColor(R.color.main_good_list_item_text_black));
                    // Unlike save and delete, this sets RESULT_OK without returning the launching
                    // Intent and keeps the screen open.
                    setResult(RESULT_OK);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pb_loading.setVisibility(View.GONE);
                tv_set_default.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * For a non-default address this shows the pink "set as default" label. For a default one it
     * sends the set-default request, and the success path then switches the label to the black
     * "already default" state and disables it.
     */
    private void setDefaultAddress() {
        if (!isDefaultAddress) {
            tv_set_default.setText("设置为默认地址");
            tv_set_default.setTextColor(getResources().getColor(R.color.main_good_list_item_text_pink));
        } else {
            updateDefaultAddress(mAddress);
        }
    }

    @Override
    protected void initData() {
        initDefaultAddressSwitch();
        // Relies on mAddress from beforeInitView and the views from initView; the "" prefix turns
        // each getter value into a String whatever its type.
        et_receiver_name.setText("" + mAddress.getShipName());
        et_receiver_phone.setText("" + mAddress.getShipMobile());
        et_receiver_zip.setText("" + mAddress.getShipZip());
        // This area text is also what checkNullInfo tests and what the area dialog receives as its
        // starting value.
        tv_receiver_address.setText("" + mAddress.getAddress());
        et_receiver_detail_address.setText("" + mAddress.getShipAddr());
    }

    private void initDefaultAddressSwitch() {
        setDefaultAddress();
    }

    private Address getAddressObjSaveInfo(Address address) {
        // The detail address goes through TelnetiaUtils.replaceBlank before it is stored, while
        // name, phone and zip are stored exactly as typed.
        String detailAddress = TelnetiaUtils.replaceBlank(et_receiver_detail_address.getText().toString());
        address.setShipMobile(et_receiver_phone.getText().toString());
        address.setShipName(et_receiver_name.getText().toString());
        address.setShipAddr(detailAddress);
        address.setShipZip(et_receiver_zip.getText().toString());
        // The default flag comes from this screen's state, so a save after a confirmed set-default
        // sends true.
        address.setIsDefault(isDefaultAddress);

        // Code and ship area are overwritten only after an area was confirmed in the dialog;
        // otherwise the values already in the passed-in Address stay.
        if (StringUtils.isNotEmpty(zipCode)) {
            address.setCode(zipCode);
        }
        if (StringUtils.isNotEmpty(areMainland)) {
            address.setShipArea(areMainland);
        }
        // The same instance that was passed in is returned, here always mAddress.
        return address;
    }
}
