/*
 * Shows the product list fragment as its own screen, with the fragment's menu button hidden and a
 * back button shown, then hands the Work from the launching intent to the event bus as an
 * UploadWorkEvent. initView depends on the layout set in beforeInitView, because the fragment is
 * found there by its id.
 */
package io.galvafen.telnetia.ui.activity.work;

import android.view.View;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.UploadWorkEvent;
import io.galvafen.telnetia.ui.fragment.ProductFragment;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class WorkListActivity extends BaseFragmentActivity {
    private Logger logger = LoggerFactory.getLogger(WorkListActivity.class);

    private ProductFragment mProductFragment;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_product_list);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
    }

    @Override
    protected void initView() {
        // getView() is used directly, so the fragment's view must already exist when this runs.
        mProductFragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_product);
        // 隐藏菜单按钮
        mProductFragment.getView().findViewById(R.id.action_menu).setVisibility(View.GONE);
        // 显示返回按钮
        mProductFragment.getView().findViewById(R.id.action_back).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The launching intent must carry a serializable Work under "param_work", because the log
        // line below dereferences it at once.
        Work newWork = (Work) getIntent().getSerializableExtra("param_work");
        logger.d("newWorkID_" + newWork.getLocalId() + "newWorkLocalID_" + newWork.getLocalId());
        BusProvider.getInstance().post(new UploadWorkEvent(newWork));
    }
}
