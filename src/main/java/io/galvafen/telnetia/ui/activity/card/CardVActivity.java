/*
 * Shows a card work page by page in a ViewPager, with buttons for buying, adding or saving the
 * work, changing the theme, rearranging pages and opening a full preview. The work, goods,
 * template and photos come from the intent, and the screen finishes at once if AppContext has no
 * TemplateHelper. Pages are not bound straight away: a loading dialog waits for a delay that grows
 * with the page count, then polls until the work's photo compression is done, and after 1200 ms
 * more it sets the CardAdapter. First-time users are then sent to a guide screen. The title shows
 * the work name and page number, and a toast warns when the user drags past the last page. A
 * result from request 123 refreshes the pages, and a result from request 100 saves the work.
 */
package io.galvafen.telnetia.ui.activity.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.FollowEvent;
import io.galvafen.telnetia.event.FullModeEvent;
import io.galvafen.telnetia.event.TemplateDestroyEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.activity.TemplateInterface;
import io.galvafen.telnetia.ui.activity.common.TemplatePreviewerActivity;
import io.galvafen.telnetia.ui.activity.work.MengbanActivity;
import io.galvafen.telnetia.ui.adapter.CardAdapter;
import io.galvafen.telnetia.ui.widget.MyScroller;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.telnetia.util.data.MyPreferences;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.event.extend.OnPageChangeAdapter;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TimerUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 制作明信片
 */
public class CardVActivity extends BaseActivity
        implements View.OnClickListener, TemplateInterface, CardAdapter.OnHandleIndex {
    private Logger logger = LoggerFactory.getLogger(CardVActivity.class);

    /**
     * The pager's private edge-effect objects, read by reflection in initView; rightEdge tells
     * when the user is overscrolling past the last page, and both stay null if reflection fails.
     */
    private EdgeEffectCompat leftEdge;
    private EdgeEffectCompat rightEdge;
    private View view_main_bg;
    private TextView action_add_product;
    private Button action_full_mode;
    private Button action_modify_theme;
    private Button action_buy;
    private Button action_template_rearrange;
    private TextView tv_title;

    private ViewPager vp_container;
    private CardAdapter mAdapter;
    private TemplateHelper mTemplateHelper;
    private PageContext mPageContext;
    private Template mTemplate;
    private Goods mGoods;
    private Work mWork;

    /**
     * Page index reported through getIndex; it is set from the edit-mode result and from
     * "photocard" FollowEvents.
     */
    private int index;
    private List<UserPhoto> mSelectedPhotos;
    private PopupWindow mPopupMore;
    /**
     * Read from "param_work_edit"; it chooses the add/save button label and where
     * getUserSelectedPhoto reads photos from.
     */
    private boolean isEditWork = false;
    private boolean isShowWorkOnly = false;
    /**
     * Becomes true once edit mode returns a page index, and is passed to actionBack.
     */
    private boolean isEdited = false;

    private String mGoodsType;

    /**
     * Limits the last-page toast to one per second, and is false while the activity is paused.
     */
    private boolean canShowToast = true;

    /**
     * Set in onDestroy; the polling timer and the delayed page binding check it so they do nothing
     * after the screen is gone.
     */
    private boolean mDestroyed = false;

    /**
     * Static, so its value is kept across instances of this activity; it is loaded from
     * preferences in beforeInitView and set true when the guide is opened.
     */
    private static boolean activityIsGuided = false;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_v_card);
        UIHelper.cancelToast();

        mWork = (Work) getIntent().getSerializableExtra("param_work");
        mGoods = (Goods) getIntent().getSerializableExtra("param_goods");
        mTemplate = (Template) getIntent().getSerializableExtra("param_template");
        mSelectedPhotos = (List<UserPhoto>) getIntent().getSerializableExtra("param_photos");

        isEditWork = getIntent().getBooleanExtra("param_work_edit", false);
        isShowWorkOnly = getIntent().getBooleanExtra("param_show_work_only", false);

        mTemplateHelper = AppContext.me().getTemplateHelper();

        // Without a helper the screen finishes; initData checks the same condition again so that
        // no loading starts.
        if (mTemplateHelper == null) {
            this.finish();
            return;
        }
        mGoodsType = mTemplateHelper.getGoods().getGoodsType();

        // The guide preference key depends on the goods type: "table" has its own key and every
        // other type shares "not_photo_book".
        if ("table".equals(mGoodsType)) {
            activityIsGuided = MyPreferences.activityIsGuided(this, "liuli_photo_set_table");
        } else {
            activityIsGuided = MyPreferences.activityIsGuided(this, "not_photo_book");
        }
        // Pages are sized to 80% of the screen width; for example, a 1080 px screen gives 864 px.
        int imageWidth = (int) (0.80f * AndroidUtils.getScreenWidth(this));
        AppContext.me().buildTemplateHelper(imageWidth, 0, isEditWork);
        mPageContext = mTemplateHelper.getPageContext();
        // The photo list from the intent is replaced by the helper's selected photos once the
        // helper is built.
        mSelectedPhotos = mTemplateHelper.getSelectedPhotos();

    }

    @Override
    protected void initView() {
        view_main_bg = findViewById(R.id.view_main_bg);
        vp_container = (ViewPager) findViewById(R.id.vp_container);
        action_modify_theme = (Button) findViewById(R.id.action_modify_theme);

        action_template_rearrange = (Button) findViewById(R.id.action_template_rearrange);

        action_full_mode = (Button) findViewById(R.id.action_full_mode);

        action_buy = (Button) findViewById(R.id.action_buy);

        action_add_product = (TextView) findViewById(R.id.action_add_product);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // 通过反射取得ViewPager的边缘效果，用于判断是否已滑到最后一页
        try {
            // getDeclaredField only finds fields declared by the pager's runtime class itself; any
            // exception leaves both edges null, and then the last-page toast never shows.
            Field filedLeft = vp_container.getClass().getDeclaredField("mLeftEdge");
            Field filedRight = vp_container.getClass().getDeclaredField("mRightEdge");
            if (filedLeft != null && filedRight != null) {
                filedLeft.setAccessible(true);
                filedRight.setAccessible(true);
                leftEdge = (EdgeEffectCompat) filedLeft.get(vp_container);
                rightEdge = (EdgeEffectCompat) filedRight.get(vp_container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyScroller myScroller = new MyScroller(this);
        myScroller.initViewPagerScroll(vp_container);
    }

    @Override
    protected void initListener() {
        action_modify_theme.setOnClickListener(this);
        action_template_rearrange.setOnClickListener(this);
        action_full_mode.setOnClickListener(this);
        action_buy.setOnClickListener(this);
        action_add_product.setOnClickListener(this);

        findViewById(R.id.action_back).setOnClickListener(this);

        vp_container.addOnPageChangeListener(new OnPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                logger.d("position:" + position);
                // Example title: with works_name "Trip", pageNo 0 and 5 pages, the result is "Trip
                // (1/5)".
                String title = mWork.getWorkInfo().get("works_name") + " (" + (mTemplateHelper
                        .getPageInfoByPosition(position).getPageNo() + 1) + "/"
                        + mTemplateHelper.getPageCount() + ")";

                tv_title.setText(title);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                // A right edge that is not finished means the last page is being overscrolled;
                // single-page works never get the toast, and canShowToast comes back after 1000
                // ms.
                if (rightEdge != null && !rightEdge.isFinished()
                        && canShowToast && mTemplateHelper.getPageCount() > 1) {
                    UIHelper.toastMessageMiddle(CardVActivity.this, "已是最后一页");
                    canShowToast = false;
                    vp_container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canShowToast = true;
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    protected void initData() {
        if (mTemplateHelper == null) {
            return;
        }
        intBg();
        initPageData();
    }

    private void intBg() {
        String title = mWork.getWorkInfo().get("works_name") + " (" + (mTemplateHelper
                .getPageInfoByPosition(0).getPageNo() + 1) + "/"
                + mTemplateHelper.getPageCount() + ")";

        tv_title.setText(title);

        // The edit background image is requested at half the screen width and height; a null
        // bitmap leaves the current background as it is.
        int width = AndroidUtils.getScreenWidth(this) / 2;
        int height = AndroidUtils.getScreenHeight(this) / 2;
        PhotoLoader.load(mTemplate.getTemplateInfo().getEditBgImgUrl(), width, height,
                new PhotoLoader.OnLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bm) {
                        if (bm != null) {
                            view_main_bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
                        }
                    }
                });

        // The same button either saves an edited work or adds a new one, depending on how the
        // screen was opened.
        if (isEditWork) {
            action_add_product.setText("保存作品");
        } else {
            action_add_product.setText("加入作品");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is requested again on resume and the last-page toast is re-armed, because
        // onPause turned it off.
        vp_container.requestLayout();
        canShowToast = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        canShowToast = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mTemplateHelper != null) {
            // Tears down the shared helper's pages when this screen goes away.
            mTemplateHelper.destroyAll();
        }

        AppContext.me();
        // The GC request runs 3000 ms later on the app-wide handler, so it still runs after this
        // activity is gone.
        AppContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecycleUtil.delayedSystemGC();
            }
        }, 3000);
    }

    private void initPageData() {
        UIHelper.showMaterLoading(this, "正在加载，请稍后....");

        // The first check waits PAGE_VIEW_DELAYER ms per page, so works with more pages wait
        // longer before polling starts.
        int timer = mTemplateHelper.getPageCount() * TemplateHelper.PAGE_VIEW_DELAYER;
        vp_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkThenShowData();
            }
        }, timer);
    }

    private void checkThenShowData() {
        TimerUtil.setInterval(new Runnable() {
            @Override
            public void run() {
                // This polls every 750 ms, starting at once, until the work's photo compression is
                // done or the activity is destroyed. killTimer is given this runnable so that only
                // this poll stops.
                if (mDestroyed) {
                    TimerUtil.killTimer(this);
                    return;
                }
                // Readiness is checked per work, by the work's local id.
                final boolean isReady = TemplateUtils.isWorkPhotoCompressFinished(mWork.getLocalId());
                logger.d("checkThenShowData:" + isReady);
                if (isReady) {
                    delayShowPage();
                    TimerUtil.killTimer(this);
                }
            }
        }, 0, 750);
    }

    private void delayShowPage() {
        // A further 1200 ms passes after compression finishes before the adapter is set; the
        // mDestroyed check covers the screen closing during that wait.
        AppContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                mAdapter = new CardAdapter(CardVActivity.this,
                        mTemplateHelper, CardVEditModeActivity.class, false, isShowWorkOnly);
                vp_container.setAdapter(mAdapter);
                UIHelper.hideMaterLoading();
                // The guide screen opens only once the pages are bound, and only if this goods
                // type's guide has not been shown yet.
                if (!activityIsGuided) {
                    gotoMbActivity();
                }
            }
        }, 1200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // Back goes through the helper with the edit flags, so the helper decides what
                // leaving the screen does for new and for edited works.
                mTemplateHelper.actionBack(this, isEditWork, isEdited);
                break;
            case R.id.action_buy:
                mTemplateHelper.actionBuy(this);
                break;
            case R.id.action_add_product:
                // Adding the work only goes ahead when the account check reports the account as
                // valid.
                if (!AppContext.me().isAccountNotValid(this)) {
                    TemplateUI.addWork(this, mPageContext);
                }
                break;
            case R.id.action_modify_theme:
                TemplateUI.modifyTheme(this);
                break;
            case R.id.action_template_rearrange:
                reloadTemplateData();
                break;
            case R.id.action_full_mode: {
                // FullModeEvent is posted to subscribers first, then the previewer opens with the
                // goods and param_full_mode 0.
                BusProvider.getInstance().post(new FullModeEvent());
                Intent intent = new Intent();
                intent.putExtra("param_goods", mTemplateHelper.getGoods());
                intent.putExtra("param_full_mode", 0);
                intent.setClass(getAppContext(), TemplatePreviewerActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    private void onTemplateDestroy() {
        BusProvider.getInstance().post(new TemplateDestroyEvent());
    }

    /**
     * The reload posts TemplateDestroyEvent so page views can release their state, then resets the
     * pages; a failure is only logged, and the refresh still runs 5000 ms later and returns to the
     * first page.
     */
    private void reloadTemplateData() {
        UIHelper.showMaterLoading(this, "页面加载中...");
        try {
            onTemplateDestroy();
            mTemplateHelper.resetPages();
        } catch (Exception e) {
            logger.e("failed to reloadTemplateData", e);
        }

        vp_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                vp_container.setCurrentItem(0);
                UIHelper.hideMaterLoading();
            }
        }, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 123 returns from edit mode with "params_index", where -1 means nothing to apply;
        // a real index is stored, marks the work as edited and redraws the pages.
        if (123 == requestCode && resultCode == RESULT_OK) {

            int index = data.getIntExtra("params_index", -1);
            if (index != -1) {
                this.index = index;
                isEdited = true;
                mAdapter.notifyDataSetChanged();
                vp_container.requestLayout();
            }
        } else if (100 == requestCode && resultCode == RESULT_OK) {
            mTemplateHelper.actionSaveWork(this);
        }
    }

    @Subscribe
    public void onFollowEvent(FollowEvent event) {
        // Only "photocard" follow events move this pager; events of other types are ignored.
        if (StringUtils.equals("photocard", event.getType())) {
            this.index = event.getPosition();
            vp_container.setCurrentItem(this.index);
        }
    }

    @Override
    public void onBackPressed() {
        mTemplateHelper.actionBack(this, isEditWork, isEdited);
    }

    /**
     * The popup is built on first use and then reused; its items send their clicks to onClick, and
     * the theme item is hidden.
     */
    private PopupWindow getPopupMore() {
        if (mPopupMore == null) {
            View view = View.inflate(this, R.layout.window_product_option, null);
            TextView temp = (TextView) view.findViewById(R.id.action_full_mode);
            temp.setText("预览模式");
            temp.setOnClickListener(this);

            view.findViewById(R.id.action_change_bg).setOnClickListener(this);
            view.findViewById(R.id.action_add_product).setOnClickListener(this);
            view.findViewById(R.id.action_template_rearrange).setOnClickListener(this);
            view.findViewById(R.id.action_modify_theme).setVisibility(View.GONE);
            int width = getResources().getDimensionPixelOffset(R.dimen.dp_110);
            int height = getResources().getDimensionPixelOffset(R.dimen.dp_152);
            mPopupMore = new PopupWindow(view, width, height);

            mPopupMore.setFocusable(true);
            mPopupMore.setTouchable(true);
            mPopupMore.setOutsideTouchable(true);

            // A background drawable, even one with no bitmap, is what lets a PopupWindow close on
            // an outside touch on older Android versions.
            mPopupMore.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }

        return mPopupMore;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public List<UserPhoto> getUserSelectedPhoto() {
        // When editing an existing work, photos are read from the database by the work's local id;
        // otherwise the helper's selected list is returned.
        return isEditWork ? PhotoDao.me().getAllByWorkLocalId(mWork.getLocalId()) : mSelectedPhotos;
    }

    public boolean isShowWorkOnly() {
        return isShowWorkOnly;
    }

    public void setIsShowWorkOnly(boolean isShowWorkOnly) {
        this.isShowWorkOnly = isShowWorkOnly;
    }

    private void gotoMbActivity() {
        if ("table".equals(mGoodsType)) {
            // The guided flag is saved under the same key that beforeInitView reads, before the
            // guide starts, so the guide opens only once for each goods type.
            MyPreferences.setIsGuided(getApplicationContext(), "liuli_photo_set_table");
        } else {
            MyPreferences.setIsGuided(getApplicationContext(), "not_photo_book");
        }
        Intent intent = new Intent(this, MengbanActivity.class);
        intent.putExtra("isShuPing", true);
        intent.putExtra("param_goods_type", mGoodsType);
        activityIsGuided = true;
        startActivity(intent);
    }
}
