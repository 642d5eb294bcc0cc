/*
 * Lists the templates stored for a goods item as one BaseThemeFragment tab each, or shows an empty
 * view when there are none. While the list is being loaded from TemplateDao, one refresh request
 * per template category is started, and each response is saved to the database and its images
 * downloaded. The confirm callback reads the form values of the visible tab, rejects any empty
 * value, and creates a work from the goods and the template at that pager position.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.event.ConfirmBtnClickListener;
import io.galvafen.telnetia.module.TemplateModule;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.fragment.BaseThemeFragment;
import io.galvafen.telnetia.util.data.Data2DbHelper;
import io.galvafen.telnetia.util.data.DownloadImgUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.adapter.CommonFPagerAdapter;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.ui.extend.BasePagerFragment;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectTemplateActivity extends BaseFragmentActivity implements ConfirmBtnClickListener{
    private Logger logger = LoggerFactory.getLogger(SelectTemplateActivity.class);

    private TabLayout tabs;
    private ViewPager view_pager;
    private View empty_view;

    private List<BasePagerFragment> fragments;

    private CommonFPagerAdapter adapter;

    private Goods mGoods;

    /**
     * Filled in beforeInitView; its indices match the fragments list and the pager positions
     * because setUpAdapter adds the tabs in the same order.
     */
    private List<Template> templateList = new ArrayList<>();

    private TemplateDao mTemplateDao = new TemplateDao();

    private Data2DbHelper mData2DbHelper = new Data2DbHelper();



    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_photo_theme);

        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));

        mGoods = (Goods) getIntent().getSerializableExtra("param_goods");

        // Templates are read from the DAO before the views exist so initData can build the tabs
        // from them.
        List<Template> tempData = mTemplateDao.getItemsByGoodsId(mGoods.getGoodsId());
        logger.d("tempData:" + tempData.toString());
        templateList.addAll(tempData);
        // One refresh per template, so two templates sharing a category id send two requests for
        // it.
        for(int i=0;i<templateList.size();i++){
            updateTemplateData(templateList.get(i).getTemplateInfo().getCategoryId()); //模板下载
        }

    }

    @Override
    protected void initView() {
        tabs = (TabLayout)findViewById(R.id.tabs);
        view_pager = (ViewPager)findViewById(R.id.view_pager);
        // The empty view is inflated without a parent and inserted at the pager's index with the
        // pager's layout params, so it takes the same slot; it stays hidden unless the list is
        // empty.
        empty_view = getLayoutInflater().inflate(R.layout.empty_view, null);
        empty_view.setVisibility(View.GONE);
        ViewGroup pagerParent = (ViewGroup) view_pager.getParent();
        pagerParent.addView(empty_view, pagerParent.indexOfChild(view_pager), view_pager.getLayoutParams());

    }


    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        if (adapter == null) {
            adapter = new CommonFPagerAdapter(getSupportFragmentManager());
            setUpAdapter(adapter);
        }

    }

    private void setUpAdapter(CommonFPagerAdapter adapter) {
        // With no templates the pager is hidden and no fragments are made, which is why actionNext
        // checks the list size first.
        if (templateList.size() == 0) {
            view_pager.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        } else {
            fragments = new ArrayList<BasePagerFragment>();
            for(Template template : templateList) {
                BaseThemeFragment baseThemeFragment = new BaseThemeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param_template_title",template.getTemplateInfo().getCategoryName());
                bundle.putSerializable("param_template",template);

                baseThemeFragment.setArguments(bundle);
                fragments.add(baseThemeFragment);
            }
            adapter.addAll(fragments);
            view_pager.setAdapter(adapter);
            tabs.setTabMode(TabLayout.MODE_FIXED);
            tabs.setupWithViewPager(view_pager);
        }


    }

    @Override
    public void onConfirmBtnClick() {
        actionNext();
    }

    private void actionNext() {
        // The position chosen here picks both the fragment and the template, relying on the
        // matching order of the two lists.
        int current = view_pager.getCurrentItem();
        if(templateList.size() != 0) {
            BaseThemeFragment fragment = (BaseThemeFragment) fragments.get(view_pager.getCurrentItem());
            HashMap<String,String> workInfo = fragment.getUserInfos();
            // Any empty value stops with a toast; an empty map passes straight through to
            // createWork.
            for(Map.Entry<String, String> entry : workInfo.entrySet()) {
                String value = entry.getValue();
                if(StringUtils.isEmpty(value)) {
                    UIHelper.toastMessageMiddle(this, "请完善主题信息");
                    return ;
                }
            }
            Template template = templateList.get(current);
            TemplateUI.createWork(this, workInfo, mGoods, template);

        } else {
            UIHelper.toastMessageMiddle(this, "暂无主题");
        }
    }


    private void updateTemplateData(final String categoryId) {
        // Always 0, so every request asks for the category's data from the start.
        long lastUpdated = 0;
        TemplateModule.updateSoupAndBg(mGoods.getGoodsId(), categoryId, lastUpdated, new HttpResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                logger.d("response:"+response.getResponse());
                // The response is saved under the goods id and category, then its images are
                // downloaded; the tabs that are already built are not rebuilt.
                mData2DbHelper.saveSoup(response.getResponse(),mGoods.getGoodsId(),categoryId);
                DownloadImgUtils.asyncDownloadImg(response.getResponse());
            }
            @Override
            public void onFailure(HttpError error) {
                // A failed refresh is only logged, and the stored templates stay in use.
                logger.w(error);
            }
        });
    }



}
