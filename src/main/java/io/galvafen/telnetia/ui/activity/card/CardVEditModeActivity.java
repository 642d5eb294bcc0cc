/*
 * Runs a page-by-page editor for the work held by the shared TemplateHelper. It uses a ViewPager
 * for the pages, a sliding horizontal strip of background choices, and header buttons that change
 * with the type of page shown. beforeInitView reads the page to open from the intent, recovers
 * goodsType, refreshes the work data and starts auto-saving. The view fields are set in initView
 * and are used by the listeners and initData. Paging updates the header through showByType and
 * posts a FollowEvent. The save button and Back both run actionSave, which stores the work and
 * returns the current page to the caller. onDestroy cancels the auto-save.
 */
package io.galvafen.telnetia.ui.activity.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.BackgroundDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.telnetia.event.FlyPageEvent;
import io.galvafen.telnetia.event.FollowEvent;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.PageType;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.adapter.BackgroundAdapter;
import io.galvafen.telnetia.ui.adapter.CardEditModeAdapter;
import io.galvafen.telnetia.ui.widget.HorizontalListView;
import io.galvafen.telnetia.util.AlarmUtils;
import io.galvafen.telnetia.util.LogUtil;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

/**
 * 方卡编辑界面
 * @package io.galvafen.telnetia.ui.activity.card
 */
public class CardVEditModeActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager vp_edit;
    private TextView tv_save;
    private TextView tv_title;
    private TextView tv_change_group;
    private View tv_change_bg;
    /**和模版相关的帮助类*/
    private TemplateHelper mTemplateHelper;
    /**
     * Page to open first. It is -1 when the intent has no "param_work_page" extra, and initData
     * then sets the header for position 0.
     */
    private int mIndex;
    private Logger logger = LoggerFactory.getLogger(CardVEditModeActivity.class);
    /**
     * Whether the background strip is showing. showBackground and hideBackground check it so each
     * slide animation runs only on a real change.
     */
    private boolean isShowBackground = false;
    private HorizontalListView lv_background;
    private BackgroundAdapter mBackgroundAdapter;
    private CardEditModeAdapter adapter;
    /**
     * Written under the "goodsType" key in onSaveInstanceState and read back in beforeInitView and
     * onRestoreInstanceState.
     */
    private String goodsType;
    private Bundle savedInstanceState;
    /** 自动存储--管理类 */
    private AlarmUtils alarmUtils;
    /**
     * Set by loadBackgrounds when the database returned background rows. When it is false,
     * showByType never reveals tv_change_bg, so the button stays GONE.
     */
    private boolean hasBackground = false;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_card_v_edit_mode);
        mIndex = getIntent().getIntExtra("param_work_page", -1);
        mTemplateHelper = AppContext.me().getTemplateHelper();
        this.savedInstanceState = getMySavedInstanceState();
        // A saved value takes priority over the helper's goods. The emptiness check keeps a value
        // that is already set.
        if (savedInstanceState != null && TextUtils.isEmpty(goodsType)) {
            goodsType = savedInstanceState.getString("goodsType");
            LogUtil.v("savedInstanceState.getString(\"goodsType\")=" + savedInstanceState.getString("goodsType"));
        }
        // Falls back to the goods type of the current goods when nothing was saved.
        if (TextUtils.isEmpty(goodsType) && mTemplateHelper.getGoods() != null) {
            goodsType = mTemplateHelper.getGoods().getGoodsType();
            LogUtil.v("mTemplateHelper.getGoods().getGoodsType()=" + mTemplateHelper.getGoods().getGoodsType());
        }


        logger.d("mIndex:" + mIndex);
        AppContext.me().getTemplateHelper().updateWorkData();
        // 初始话自动保存工具类
        alarmUtils = new AlarmUtils(this, new Handler());
        // Passes 60000 ms, one minute, to the auto-save timer. onDestroy cancels it.
        alarmUtils.startSaveAuto(60000L);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.v(savedInstanceState.getString("goodsType"));
        // The two-argument getString keeps the current goodsType when the bundle has no such key.
        goodsType = savedInstanceState.getString("goodsType", goodsType);
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.v("onRestoreInstanceState");
    }

    /**
     * 界面异常保存内容getMySavedInstanceState
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("goodsType", goodsType);
        super.onSaveInstanceState(outState);
        Log.v("GifHeaderParser", "onSaveInstanceState");
    }


    @Override
    protected void initView() {
        tv_change_bg = findViewById(R.id.tv_change_bg);
        vp_edit = (ViewPager) findViewById(R.id.vp_edit);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_change_group = (TextView) findViewById(R.id.tv_change_group);
        lv_background = (HorizontalListView) findViewById(R.id.lv_background);
    }

    @Override
    protected void initListener() {
        tv_save.setOnClickListener(this);
        tv_change_bg.setOnClickListener(this);
        tv_change_group.setOnClickListener(this);
        // Selecting a page updates the header and posts a "photocard" FollowEvent with the
        // position. A swipe that starts settling hides the background strip.
        vp_edit.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showByType(position);
                BusProvider.getInstance().post(new FollowEvent(position, "photocard"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // SETTLING is reported once the finger lifts and the pager animates towards its
                // final page, so the strip closes before the new page arrives.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    hideBackground();
                }
            }
        });

    }

    @Override
    protected void initData() {
        adapter = new CardEditModeAdapter(this, mTemplateHelper, false);
        vp_edit.setAdapter(adapter);
        // Posting the notify defers a second refresh until the pager's message queue runs, after
        // the adapter has been attached.
        vp_edit.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        // Must run before showByType, because showByType reads hasBackground.
        loadBackgrounds();
        // showByType is called directly so the header matches the opening page even without a
        // page-change callback.
        if (mIndex != -1) {
            vp_edit.setCurrentItem(mIndex);
            showByType(mIndex);
        } else {
            showByType(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 加载背景图时
     */
    private void loadBackgrounds() {
         // The adapter is created even when there are no rows, so lv_background always gets an
         // adapter.
         mBackgroundAdapter = new BackgroundAdapter(this, lv_background, R.layout.item_bg_card_v);
        Goods goods = mTemplateHelper.getGoods();
        BackgroundDao templateBgDao = new BackgroundDao();
        // Looks up backgrounds by goods id and the template's category id. getGoods() must not be
        // null here.
        List<TemplateBg> templateBgs = templateBgDao.getByGoodsIdAndCategoryId(goods.getGoodsId(), mTemplateHelper.getTemplate().getTemplateInfo().getCategoryId());
        if (CollectionUtils.isNotEmpty(templateBgs)) {
            String goodsId = mTemplateHelper.getGoods().getGoodsId();
            String templateId = mTemplateHelper.getTemplate().getTemplateId();
            // The default background, built from goods id and template id, goes first. For
            // example, three stored rows give the adapter a count of 4.
            mBackgroundAdapter.add(TemplateUtils.getDefaultTemplateBg(goodsId, templateId));
            mBackgroundAdapter.addAll(templateBgs);
            tv_change_bg.setVisibility(View.VISIBLE);
            hasBackground = true;
        } else {
            tv_change_bg.setVisibility(View.GONE);
            hasBackground = false;
        }
        lv_background.setAdapter(mBackgroundAdapter);
        logger.d("loadBackgrounds:" + mBackgroundAdapter.getCount());
    }

    /**
     * 显示背景图
     */
    private void showBackground() {
        if (!isShowBackground) {
            // The X offset goes from -1.0 to 0.0 of the strip's own width, so it slides in from
            // the left over 300 ms.
            TranslateAnimation mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            mShowAction.setDuration(300);
            lv_background.startAnimation(mShowAction);
            lv_background.setVisibility(View.VISIBLE);
            isShowBackground = true;
        }
    }

    /**
     * 背景图隐藏
     */
    private void hideBackground() {
        if (isShowBackground) {
            // The reverse of the show animation: the X offset goes from 0 to -1 of the strip's
            // width, sliding it out to the left.
            TranslateAnimation mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            mShowAction.setDuration(300);
            lv_background.startAnimation(mShowAction);
            lv_background.setVisibility(View.GONE);
            isShowBackground = false;
        }
    }

    /**
     * 加載內容的时候
     *
     * @param type
     */
    private void showByType(int type) {
        // Positions at or beyond the page count leave the header as it was.
        if (type < mTemplateHelper.getPageCount()) {
            PageInfo pageInfo = mTemplateHelper.getPageInfoByPosition(type);
            // Cover pages hide the layout button, the background button and the page counter.
            if (pageInfo.getType() == PageType.COVER) {
                tv_change_group.setVisibility(View.GONE);
                tv_change_bg.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
            } else if (pageInfo.getType() == PageType.FLY) {
                // Fly pages offer the layout change, except for the template types "life" and
                // "paternity".
                if (StringUtils.equals("life", mTemplateHelper.getTemplate().getType()) ||
                        StringUtils.equals("paternity", mTemplateHelper.getTemplate().getType())) {
                    tv_change_group.setVisibility(View.GONE);
                } else {
                    tv_change_group.setVisibility(View.VISIBLE);
                }
                tv_change_bg.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
            } else {
                // Every other page is a content page. It shows the counter and, when backgrounds
                // exist, the background button.
                tv_change_group.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                if (hasBackground) {
                    tv_change_bg.setVisibility(View.VISIBLE);
                }
                // Numbers content pages from 1 and skips cover and fly pages. For example, with 1
                // cover, 1 fly page and 22 pages in all, position 2 gives front 2, index 1 and
                // count 20, shown as "1/20".
                int front = mTemplateHelper.getCoverPageNo() + mTemplateHelper.getFlyPageNo();
                int index = type - front + 1;
                int count = mTemplateHelper.getPageCount() - front;
                tv_title.setText(index + "/" + count);
                logger.d("front:" + front + " index:" + index + " count:" + count);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecycleUtil.delayedSystemGC();
        if (alarmUtils != null) {
            alarmUtils.cancelSaveAuto();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save://返回
                actionSave();
                break;
            case R.id.tv_change_group://页面切换
                // 更换排版
                BusProvider.getInstance().post(new FlyPageEvent());
                break;
            case R.id.tv_change_bg://背景切换
                // The same button both opens and closes the strip, based on isShowBackground.
                if (isShowBackground) {
                    hideBackground();
                } else {
                    showBackground();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; actionSave finishes the activity itself, so Back always saves and
        // returns a result.
        actionSave();
    }

    private void actionSave() {
        mTemplateHelper.updateWorkData(); // 【界面返回数据】--对书籍内容进行保存！重要！！！
        vp_edit.setVisibility(View.GONE); // 【界面返回数据】--让用户觉得界面变化起来很快
        Intent intent = new Intent();
        // Sends the page being viewed back under "params_index" so the caller can return to it.
        intent.putExtra("params_index", vp_edit.getCurrentItem());
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Runs after finish() to set the exit transition.
        TemplateUI.showEditModeTransition(this);
    }

}
