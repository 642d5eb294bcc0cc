/*
 * Provides a swipeable page-by-page editor over the shared template helper from the app context,
 * and closes at once when no helper exists. On every page change, showByType uses the position and
 * page type to choose the title and to decide whether the cover rail, the background list and the
 * fly-group button are visible. Covers whose default flag is "0" fill the rail, and backgrounds
 * come from the local DAO for the current goods and category. An auto-save timer runs from
 * creation until onDestroy. Saving, from the button or the back key, writes the work data, returns
 * the current page as "params_index" and finishes after a short delay.
 */
package io.galvafen.telnetia.ui.activity.photobook;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.BackgroundDao;
import io.galvafen.telnetia.entity.Cover;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.telnetia.event.FlyPageEvent;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.PageType;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.adapter.BackgroundAdapter;
import io.galvafen.telnetia.ui.adapter.HorizontalEditModeAdapter;
import io.galvafen.telnetia.ui.adapter.RailAdapter;
import io.galvafen.telnetia.util.AlarmUtils;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.library.BaseContext;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

public class PhotoBookEditModeActivity extends BaseActivity implements View.OnClickListener {

    private Logger logger = LoggerFactory.getLogger(PhotoBookEditModeActivity.class);

    private ViewPager vp_edit;
    private TextView tv_save, tv_title, tv_change_group;

    private HorizontalEditModeAdapter adapter;
    public static final int EDIT_REQUEST_CODE = 123;
    private TemplateHelper mTemplateHelper;
    private ListView lv_rail, lv_background;
    private RailAdapter mRailAdapter;
    /**
     * isShowRail and isShowBackground record whether each list is currently slid in, so repeated
     * show or hide calls do not replay the animation; hasBackground is set by loadBackgrounds and
     * gates the background list on regular pages.
     */
    private boolean isShowRail = false, isShowBackground = false,hasBackground=false;
    /**
     * mIndex is the page to open on; it is -1 when the intent carries no "param_work_page", and
     * initData then starts at position 0.
     */
    private int mIndex;//与模版库预览关联
    private BackgroundAdapter mBackgroundAdapter;
    private  AlarmUtils  alarmUtils;
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_photobook_edit_mode);
        mIndex=getIntent().getIntExtra("param_work_page", -1);
        mTemplateHelper = AppContext.me().getTemplateHelper();
        // Every later step reads the shared helper, so the screen closes immediately when the app
        // context has none.
        if (mTemplateHelper == null) {
            finish();
        } else {
            logger.d("mIndex:"+mIndex);
            // updateWorkData is called on the helper before initData builds the pager adapter from
            // it.
            AppContext.me().getTemplateHelper().updateWorkData();
            alarmUtils=new AlarmUtils(this,new Handler());
            // The auto-save is started with 60 * 1000 = 60,000 ms (one minute) and is cancelled in
            // onDestroy.
            alarmUtils.startSaveAuto(60*1000L);
        }
    }

    @Override
    protected void initView() {
        vp_edit = (ViewPager) findViewById(R.id.vp_edit);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_change_group = (TextView) findViewById(R.id.tv_change_group);
        lv_rail = (ListView) findViewById(R.id.lv_rail);
        lv_background = (ListView) findViewById(R.id.lv_background);
    }

    @Override
    protected void initListener() {
        tv_save.setOnClickListener(this);
        tv_change_group.setOnClickListener(this);
        vp_edit.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showByType(position);
                logger.d("onPageSelected=" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                logger.d("onPageScrollStateChanged=" + state);
                // The background list is hidden as soon as a swipe starts settling, before
                // onPageSelected reconfigures the new page.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    hideBackground();
                }
            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 根据位置设置标题等
     */
    private void showByType(int position) {
        // Positions run from 0 to getPageCount(). The extra slot at getPageCount() is the back
        // cover, which has no PageInfo, so it is handled before getPageInfoByPosition is called.
        if (position == mTemplateHelper.getPageCount()) {
            lv_background.setVisibility(View.GONE);
            tv_change_group.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText("封底");
            hideRail();
            hideBackground();
        } else {
            PageInfo pageInfo = mTemplateHelper.getPageInfoByPosition(position);
            if (pageInfo.getType() == PageType.COVER) {
                lv_background.setVisibility(View.GONE);
                tv_change_group.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("封面");
                hideBackground();

                // The rail slides in only when loadCovers found at least one cover.
                if (mRailAdapter.getCount() > 0) {
                    showRail();
                }
            } else if (pageInfo.getType() == PageType.FLY) {
                tv_title.setVisibility(View.VISIBLE);
                lv_background.setVisibility(View.GONE);
                //摄影、生活、亲子类没有飞图项功能
                if(StringUtils.equals("photography",mTemplateHelper.getTemplate().getType())||
                        StringUtils.equals("life",mTemplateHelper.getTemplate().getType())||
                        StringUtils.equals("paternity",mTemplateHelper.getTemplate().getType())) {
                    tv_change_group.setVisibility(View.GONE);
                }else {
                    tv_change_group.setVisibility(View.VISIBLE);
                }
                hideRail();
                //飞图页没有背景
                hideBackground();

                setPageIndex();
            } else {
                tv_change_group.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                // Regular pages show the background list only when loadBackgrounds found entries.
                if (hasBackground) lv_background.setVisibility(View.VISIBLE);
                hideRail();
                setPageIndex();
            }
        }
    }

    private void setPageIndex() {
        // The title counts only pages after the cover pages and uses the pager's current item, not
        // the selected position. For example, with getCoverPageNo() 1, getPageCount() 11 and
        // current item 3, it reads (3+1-1)/(11-1) = "3/10".
        tv_title.setText((vp_edit.getCurrentItem() + 1 - mTemplateHelper.getCoverPageNo()) + "/" + (mTemplateHelper.getPageCount() - mTemplateHelper.getCoverPageNo()));
    }

    @Override
    protected void initData() {
        adapter = new HorizontalEditModeAdapter(this, mTemplateHelper);
        vp_edit.setAdapter(adapter);

        // The posted refresh runs on the UI thread after the current pass finishes, once the
        // adapter has been attached.
        vp_edit.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        mRailAdapter = new RailAdapter(this);
        mBackgroundAdapter = new BackgroundAdapter(this, lv_background, R.layout.item_bg_photobook);
        lv_background.setAdapter(mBackgroundAdapter);
        lv_rail.setAdapter(mRailAdapter);
        // The rail and background adapters must be filled before showByType runs, because it reads
        // mRailAdapter.getCount() and hasBackground.
        loadCovers();
        loadBackgrounds();
        if (mIndex >= 0) {
            vp_edit.setCurrentItem(mIndex);
            showByType(mIndex);
        } else {
            showByType(0);
        }
        //有封面时，且可显示，则隐藏飞图项功能
        if (mIndex == 0&&mRailAdapter.getCount()!=0) {
            tv_change_group.setVisibility(View.GONE);
            showRail();
        }

    }

    private void loadCovers() {
        List<Cover> coverList = mTemplateHelper.getTemplate().getContent().getCover();
        for (Cover cover : coverList) {
            if (StringUtils.equals(cover.getDefault(), "0")) {
                mRailAdapter.add(cover);
            }
        }
    }

    private void loadBackgrounds() {
        List<TemplateBg> backgroundList;
        Goods goods = mTemplateHelper.getGoods();
        backgroundList = new BackgroundDao().getByGoodsIdAndCategoryId(goods.getGoodsId(),mTemplateHelper.getTemplate().getTemplateInfo().getCategoryId());
        if (CollectionUtils.isNotEmpty(backgroundList)) {
            String goodsId=mTemplateHelper.getGoods().getGoodsId();
            String templateId=mTemplateHelper.getTemplate().getTemplateId();

            // When the DAO returns backgrounds, a default background for this goods and template
            // is placed first, ahead of them.
            mBackgroundAdapter.add(TemplateUtils.getDefaultTemplateBg(goodsId,templateId));
            mBackgroundAdapter.addAll(backgroundList);
            lv_background.setVisibility(View.VISIBLE);
            hasBackground=true;
        } else {
            lv_background.setVisibility(View.GONE);
            hasBackground=false;
        }
    }

    /**
     * 显示封面栏
     */
    private void showRail() {
        if (!isShowRail) {
            // makeInAnimation with true slides in from the left; makeOutAnimation with false
            // slides out to the left.
            lv_rail.startAnimation(AnimationUtils.makeInAnimation(this, true));
            lv_rail.setVisibility(View.VISIBLE);
            isShowRail = true;
        }
    }

    /**
     * 隐藏封面栏
     */
    private void hideRail() {
        if (isShowRail) {
            lv_rail.startAnimation(AnimationUtils.makeOutAnimation(this, false));
            lv_rail.setVisibility(View.GONE);
            isShowRail = false;
        }
    }

    private void showBackground() {
        if (!isShowBackground) {
            lv_background.startAnimation(AnimationUtils.makeInAnimation(this, true));
            lv_background.setVisibility(View.VISIBLE);
            isShowBackground = true;
        }
    }

    private void hideBackground() {
        if (isShowBackground) {
            lv_background.startAnimation(AnimationUtils.makeOutAnimation(this, false));
            lv_background.setVisibility(View.GONE);
            isShowBackground = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecycleUtil.delayedSystemGC();
        // alarmUtils stays null when beforeInitView finished early for lack of a helper, so the
        // cancel is guarded.
        if(alarmUtils!=null){
            alarmUtils.cancelSaveAuto();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                actionSave();
                break;
            case R.id.tv_change_group:
                BusProvider.getInstance().post(new FlyPageEvent());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the screen directly; it goes through actionSave so the
        // edited page index is returned.
        actionSave();
    }

    private void actionSave() {
        logger.d("save,mIndex:" + vp_edit.getCurrentItem());
        hideRail();
        getAppContext();
        // The 300 ms delay lets the rail's slide-out run before the pager fades and the screen
        // finishes.
        BaseContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vp_edit.setVisibility(View.GONE);
                vp_edit.setAnimation(getGoneAnimation(80));
                // Work data is written before setResult and finish, so the caller sees the saved
                // state when it receives "params_index".
                mTemplateHelper.updateWorkData();
                Intent intent = new Intent();
                intent.putExtra("params_index", vp_edit.getCurrentItem());
                setResult(RESULT_OK, intent);
                finish();
                TemplateUI.showEditModeTransition(PhotoBookEditModeActivity.this);
            }
        }, 300);
    }
    /**
     * Builds a fade from fully opaque to transparent over the given number of milliseconds.
     */
    private Animation getGoneAnimation(long duration) {
        Animation animationClose;
        animationClose = new AlphaAnimation(1.0f, 0.0f);
        animationClose.setDuration(duration);
        return animationClose;
    }
}
