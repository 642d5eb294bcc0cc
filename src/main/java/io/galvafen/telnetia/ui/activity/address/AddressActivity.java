/*
 * Shows the address list screen with back and add actions and returns a chosen address to its
 * caller. Add starts AddAddressActivity for a result with the shared marker extra, which makes
 * that screen report a saved address through an UpdateAddressEvent instead of its own result. The
 * subscriber method hands that event's address to back, which puts it in the result intent under
 * param_address_item with RESULT_OK and closes this screen. The back button closes with
 * RESULT_CANCELED instead.
 */
package io.galvafen.telnetia.ui.activity.address;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.event.UpdateAddressEvent;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 地址列表管理 Activity
 */
@Deprecated
public class AddressActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Logger logger = LoggerFactory.getLogger(AddressActivity.class);
    private LinearLayout action_back;
    private TextView action_add;
    /**
     * Serves as both the marker extra and the request code, and must equal AddAddressActivity's
     * FROM_ACTIVITY for the event path to be used.
     */
    private final int FROM_ACTIVITY = 6756;

    @Override
    protected void initData() {

    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_address);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
    }

    @Override
    protected void initView() {
        this.action_back = (LinearLayout) findViewById(R.id.action_back);
        this.action_add = (TextView) findViewById(R.id.action_add);
    }

    @Override
    protected void initListener() {
        action_back.setOnClickListener(this);
        action_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.action_add:
                add();
                break;
        }
    }

    private void add() {
        Intent intent = new Intent(this, AddAddressActivity.class);
        intent.putExtra("param_from_activity", FROM_ACTIVITY);
        startActivityForResult(intent, FROM_ACTIVITY);
    }

    /**
     * 将选中的地址值返回
     */
    public void back(Address address) {
        Intent intent = new Intent();
        intent.putExtra("param_address_item", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 添加完地址后，将新地址返回并关闭当前Activity
     */
    @Subscribe
    public void onFinishAddressEvent(UpdateAddressEvent event) {
        back(event.getAddress());
    }
}
