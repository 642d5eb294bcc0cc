/*
 * Lets the user edit a work's info through a BaseThemeFragment hosted in this screen. The template
 * and the work come from the shared TemplateHelper and are passed to the fragment as serialized
 * arguments. On confirmation, by the next button or the fragment's confirm callback, the
 * fragment's user infos are written into the work. A ThemeChangeEvent then carries the work over
 * the bus, and the screen closes.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.ConfirmBtnClickListener;
import io.galvafen.telnetia.event.ThemeChangeEvent;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.fragment.BaseThemeFragment;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class ChangeWorkInfoActivity extends BaseFragmentActivity implements View.OnClickListener, ConfirmBtnClickListener {

    Logger logger = LoggerFactory.getLogger(ChangeWorkInfoActivity.class);

    private TextView tv_title;
    private BaseThemeFragment baseThemeFragment;
    private Template mTemplate;
    private Work mWork;
    private TemplateHelper mTemplateHelper;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_change_work_info);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        mTemplateHelper = AppContext.me().getTemplateHelper();
        // Without a helper the screen finishes, and initView and initData return early so the null
        // template is never read.
        if (mTemplateHelper == null) {
            finish();
        } else {
            mTemplate = mTemplateHelper.getTemplate();
            mWork = mTemplateHelper.getWork();
            logger.d("mWork:" + mWork.getWorkInfo().toString());
        }
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (mTemplateHelper == null) {
            return;
        }
        initFrameLayout();
    }

    private void initFrameLayout() {
        baseThemeFragment = new BaseThemeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment gets the category name, the template and the work under these keys.
        bundle.putString("param_template_title", mTemplate.getTemplateInfo().getCategoryName());
        bundle.putSerializable("param_template", mTemplate);
        bundle.putSerializable("param_work_info", mWork);
        baseThemeFragment.setArguments(bundle);
        transaction.add(R.id.frame_layout, baseThemeFragment);
        transaction.commit();
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_next:
                actionNext();
                break;
        }
    }

    /**
     * 确定当前输入
     */
    private void actionNext() {
        // Overwrites the work's info with what the fragment holds now, so the posted work carries
        // the edits.
        mWork.setWorkInfo(baseThemeFragment.getUserInfos());
        BusProvider.getInstance().post(new ThemeChangeEvent(mWork));
        finish();
    }

    /**
     * 设置作品信息
     *
     * @param work
     */
    public void setWork(Work work) {
        // Replaces the work that actionNext later updates and posts.
        mWork = work;
    }

    @Override
    protected void initData() {
        if (mTemplateHelper == null) {
            return;
        }
        // The title shows the same category name that is passed to the fragment.
        tv_title.setText(mTemplate.getTemplateInfo().getCategoryName());
    }

    @Override
    public void onConfirmBtnClick() {
        // The fragment's confirm button takes the same path as a click on action_next.
        actionNext();
    }
}
