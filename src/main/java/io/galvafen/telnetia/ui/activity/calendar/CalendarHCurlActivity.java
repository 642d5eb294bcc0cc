/*
 * Shows a calendar work as a stack of flip pages, drawing every page bitmap from the shared
 * TemplateHelper held by AppContext. beforeInitView reads the work, goods, template and photos
 * from the intent and sizes the helper. setFolderLayoutMargins must run before initFoldableLayout,
 * because it fixes containerVisibleHeight, which all the page and bottom-strip math scales by.
 * Loading waits at least 6000 ms, then polls photo compression every 750 ms, then 1200 ms later
 * builds the bottom strip, the closed-page generator and the adapter. Rearranging or a matching
 * ThemeChangeEvent rebuilds the pages, and onDestroy cancels the activity's pending callbacks and
 * returns bitmaps.
 */
package io.galvafen.telnetia.ui.activity.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ShowType;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.FullModeEvent;
import io.galvafen.telnetia.event.TemplateDestroyEvent;
import io.galvafen.telnetia.event.ThemeChangeEvent;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.activity.card.CardHEditModeActivity;
import io.galvafen.telnetia.ui.activity.common.TemplatePreviewerActivity;
import io.galvafen.telnetia.ui.activity.goods.ChangeWorkInfoActivity;
import io.galvafen.telnetia.ui.activity.work.MengbanActivity;
import io.galvafen.telnetia.ui.adapter.FoldableListAdapter;
import io.galvafen.telnetia.ui.widget.foldablelayout.FoldableListLayout;
import io.galvafen.telnetia.ui.widget.foldablelayout.ReverseInfo;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.telnetia.util.data.MyPreferences;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.TimerUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

/**
 * Calendar preview screen that also handles its own buttons, page-flip callbacks and bus events.
 */
public class CalendarHCurlActivity extends BaseActivity implements View.OnClickListener {

    private Work mWork;
    private Goods mGoods;
    private Template mTemplate;
    private List<UserPhoto> mSelectedPhotos;
    private TemplateHelper mTemplateHelper;
    private PageContext mPageContext;
    private Logger logger = LoggerFactory.getLogger(CalendarHCurlActivity.class);
    /**
     * Taken from the "param_work_edit" extra; it goes to buildTemplateHelper and actionBack, and
     * picks the label of the add-product button.
     */
    private boolean isEditWork = false;
    private Handler handler = new Handler();
    /**
     * Kept so onDestroy can kill the polling timer; it stays null until checkThenShowData runs.
     */
    private Runnable checkDataRunnable;
    /**
     * Half the foldable list's height after its margins are applied; 0 until
     * setFolderLayoutMargins runs.
     */
    private int containerVisibleHeight = 0;
    /**
     * Passed to each adapter when it is built, so changing it only affects adapters created
     * afterwards.
     */
    private boolean isShowWorkOnly = false;
    // 是否编辑标志
    private boolean isEdited = false;
    /**
     * Static, so it is shared by every instance in the process; once true, later page flips never
     * open the guide overlay again.
     */
    private static boolean activityIsGuided = false;
    private View rly_bottom_design;
    private ImageView iv_bottom;

    private View view_main_bg;
    private Button action_buy, action_add_product, action_full_mode, action_modify_theme, action_template_rearrange;
    private TextView tv_title;
    /**
     * Replaced each time initFoldableLayout runs; onDestroy recycles whichever one is current.
     */
    private FoldableListLayout.IReverseBitmapGenerator mBitmapGenerator;
    /**
     * Rebuilt by every refreshPages call, which first recycles the previous adapter.
     */
    private FoldableListAdapter mAdapter;
    private FoldableListLayout foldableListLayout;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_calendar_hcurl);
        Log.e("logcat", "CalendarHCurlActivity");
        // Reads the guide flag under the same "not_photo_book" key that gotoMbActivity writes.
        activityIsGuided = MyPreferences.activityIsGuided(this, "not_photo_book");
        UIHelper.cancelToast();
        mWork = (Work) getIntent().getSerializableExtra("param_work");
        mGoods = (Goods) getIntent().getSerializableExtra("param_goods");
        mTemplate = (Template) getIntent().getSerializableExtra("param_template");
        // This value is overwritten below from the helper whenever a helper exists.
        mSelectedPhotos = (List<UserPhoto>) getIntent().getSerializableExtra("param_photos");
        isEditWork = getIntent().getBooleanExtra("param_work_edit", false);
        isShowWorkOnly = getIntent().getBooleanExtra("param_show_work_only", false);
        mTemplateHelper = AppContext.me().getTemplateHelper();

        if (mTemplateHelper == null) {
            // Without a shared helper nothing can be drawn, so the screen closes; the later hooks
            // check for the null helper.
            finish();
        } else {//此处调节日历尺寸
            float topMargin = 0;
            // Example: on a 1920 px tall screen the helper gets a bottom margin of 1536 px.
            int bottomMargin = (int) (AndroidUtils.getScreenHeight(this) * 0.80f);
            AppContext.me().buildTemplateHelper(topMargin, bottomMargin, isEditWork);
            mPageContext = mTemplateHelper.getPageContext();
            // The helper's photo list replaces the one passed in the intent.
            mSelectedPhotos = mTemplateHelper.getSelectedPhotos();

        }
    }

    @Override
    protected void initView() {

        rly_bottom_design = findViewById(R.id.rly_bottom_design);
        iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
        view_main_bg = findViewById(R.id.view_main_bg);


        action_buy = (Button) findViewById(R.id.action_buy);
        action_full_mode = (Button) findViewById(R.id.action_full_mode);
        action_modify_theme = (Button) findViewById(R.id.action_modify_theme);
        action_template_rearrange = (Button) findViewById(R.id.action_template_rearrange);
        action_add_product = (Button) findViewById(R.id.action_add_product);

        tv_title = (TextView) findViewById(R.id.tv_title);
        foldableListLayout = (FoldableListLayout) findViewById(R.id.foldable_list);
        // Needs foldableListLayout, so it must follow the lookup above.
        setFolderLayoutMargins();
    }

    @Override
    protected void initListener() {

        action_buy.setOnClickListener(this);
        action_add_product.setOnClickListener(this);
        action_full_mode.setOnClickListener(this);
        action_modify_theme.setOnClickListener(this);
        action_template_rearrange.setOnClickListener(this);


        findViewById(R.id.action_back).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Guards the case where beforeInitView found no helper and called finish.
        if (mTemplateHelper == null) {
            return;
        }
        initBg();
        initPageData();


    }

    public boolean isShowWorkOnly() {
        return isShowWorkOnly;
    }

    /**
     * Always measures against page 0; the bottom strip and the closed page come from the first
     * page only.
     */
    private void initFoldableLayout() {
        PageInfo pageInfo = mTemplateHelper.getPageInfoByPosition(0);

        // Scales the frame so the top part fills the visible height. Example:
        // containerVisibleHeight 1000 with the bottom at 0.2 of the full height gives 1000 / 0.8 =
        // 1250.
        float transFrameHeight = containerVisibleHeight / (1f - pageInfo.getBottomHeight() / pageInfo.getFullHeight());
        Bitmap bottomBitmap = mTemplateHelper.getPageBitmapByPosition(0, 0, transFrameHeight, ShowType.BOTTOM);

        iv_bottom.setImageBitmap(bottomBitmap);
        // Continuing the example, 0.2 × 1250 = 250 px of bottom strip.
        int bottomHeight = (int) (pageInfo.getBottomHeight() / pageInfo.getFullHeight() * transFrameHeight);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) rly_bottom_design.getLayoutParams();
        bottomParams.setMargins(0, 0, 0, -bottomHeight);//底部设计区载体整体上移，露出底部设计区图片

        mBitmapGenerator = new FoldableListLayout.IReverseBitmapGenerator() {

            // Cached by generateClosed, so the closed bitmap is built at most once per generator.
            private ReverseInfo reverseInfo;

            @Override
            public void recycleAll() {
                if (reverseInfo != null) {
                    // Returns the cached closed bitmap to the GGlide pool instead of freeing it.
                    GGlide.putBitmap(reverseInfo.getReverseClosed());
                }
            }

            private Bitmap genTemplate(PageInfo pageInfo) {
                // Share of the page above the bottom strip that the top design takes. Example: top
                // 400, full 1200, bottom 200 gives 400 / 1000 = 0.4, so with a visible height of
                // 1000 the top renders 400 px tall.
                float transRatio = pageInfo.getTopHeight() / (pageInfo.getFullHeight() - pageInfo.getBottomHeight());
                Bitmap template = mTemplateHelper.getPageBitmapByPosition(0, 0, containerVisibleHeight * transRatio, ShowType.TOP);

                // Same proportion for the offset: offsetY 300 of 1000 gives y = 300 when the
                // visible height is 1000.
                int y = (int) (pageInfo.getOffsetY() / (pageInfo.getFullHeight() - pageInfo.getBottomHeight()) * containerVisibleHeight);
                //填充图片
                Bitmap bitmap = GGlide.getBitmap(template.getWidth(), containerVisibleHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                Rect rect = new Rect();
                // Fills white from y down to the bitmap's bottom, under the template that is drawn
                // next; with y 300 and height 1000 that is rows 300 to 1000.
                rect.set(0, y, template.getWidth(), bitmap.getHeight());
                canvas.drawRect(rect, paint);
                canvas.drawBitmap(template, 0, 0, null);

                return bitmap;
            }

            @Override
            public ReverseInfo generateClosed() {
                // Later calls return the same ReverseInfo, so the bitmap is never regenerated for
                // this generator.
                if (reverseInfo != null) {
                    return reverseInfo;
                }

                int screenWidth = AndroidUtils.getScreenWidth(CalendarHCurlActivity.this);
                Bitmap baseBitmap = genTemplate(pageInfo);
                // Centers the page horizontally. Example: a 1080 px screen and a 900 px bitmap
                // give a 90 px margin on each side.
                int margin = (int) ((screenWidth - baseBitmap.getWidth()) / 2f);
                int y = (int) (pageInfo.getOffsetY() / (pageInfo.getFullHeight() - pageInfo.getBottomHeight()) * containerVisibleHeight);

                // Twice the offset less 2dp. Example: y 300 and a 4 px dp_2 give 596.
                float offset = y * 2 - getResources().getDimensionPixelSize(R.dimen.dp_2);

                Bitmap rvsClosed = TelnetiaUtils.addPaddindToBitmap(baseBitmap, margin, (int) (containerVisibleHeight - offset));

                // The padded bitmap is already built, so the base bitmap goes back to the pool.
                GGlide.putBitmap(baseBitmap);

                reverseInfo = new ReverseInfo(rvsClosed, offset);
                return reverseInfo;
            }
        };
        foldableListLayout.setReverseBitmapGenerator(mBitmapGenerator);
    }

    private void setFolderLayoutMargins() {
        int screenHeight = AndroidUtils.getScreenHeight(this);
        // Pulls the list up by 58% of the screen. Example: a 2000 px screen gives a top margin of
        // -1160.
        int topMargin = -(int) (screenHeight * 0.58f);
        // Negating a negative value makes this margin positive: -(int)(-185.6) = 185.
        int bottomMargin = -(int) (topMargin * 0.16f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foldableListLayout.getLayoutParams();

        // Continuing the example: (2000 + 1160 - 185) / 2 = 1487 px.
        containerVisibleHeight = (screenHeight - topMargin - bottomMargin) / 2;
        params.setMargins(0, topMargin, 0, bottomMargin);
        logger.d("containerVisibleHeight:" + containerVisibleHeight);
    }

    private void initPageData() {
        UIHelper.showMaterLoading(this, "正在加载，请稍后...");
        //至少等待6秒再检查页面数据
        int extraDelay = mTemplateHelper.getPageCount() * TemplateHelper.PAGE_VIEW_DELAYER;

        // The wait grows with the page count but never drops below 6000 ms.
        extraDelay = Math.max(6000, extraDelay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkThenShowData();
            }
        }, extraDelay);
    }

    /**
     * Position 0 is the cover; any other position is a month page.
     */
    FoldableListLayout.NextPageRemind nextPageRemind = new FoldableListLayout.NextPageRemind() {
        @Override
        public void nextPage(int position) {//从0开始，0为第一页
            String title;
            if (position == 0) {
                title = mGoods.getTitle() + " 封面";
            } else {
                // The first flip past the cover opens the guide overlay, unless it was already
                // shown.
                if (!activityIsGuided) gotoMbActivity();

                // Builds the month title from the work's stored start date, offset by the page
                // position.
                title = TelnetiaUtils.getYearMonth(mWork.getWorkInfo().get("hitachi_start_date"), position);

            }

            tv_title.setText(title);
            // mAdapter is already set, because refreshPages assigns it before registering this
            // listener.
            mAdapter.createBitmap(position);
        }

        @Override
        public void lastPageToMessage() {
            UIHelper.toastMessageMiddle(CalendarHCurlActivity.this, "已是最后一页");
        }
    };

    private void checkThenShowData() {
        // Polls every 750 ms with no upper limit; the timer is stopped once compression
        // reports finished, or when the screen is destroyed.
        TimerUtil.setInterval(checkDataRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isReady = TemplateUtils.isWorkPhotoCompressFinished(mWork.getLocalId());
                logger.d("checkThenShowData:" + isReady);
                if (isReady) {
                    delayShowPage();
                    // Stops the timer only after delayShowPage is posted, so a ready check fires
                    // it once.
                    TimerUtil.killTimer(this);
                }
            }
        }, 0, 750);
    }

    private void delayShowPage() {
        AppContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Installs the closed-page generator on the layout before refreshPages attaches
                // the adapter.
                initFoldableLayout();
                refreshPages();
                UIHelper.hideMaterLoading();
            }
        }, 1200);
    }

    private void refreshPages() {
        if (mAdapter != null) {
            // Releases the previous adapter's bitmaps before it is replaced.
            mAdapter.recycleAll();
        }
        // Edits of a page open CardHEditModeActivity through this adapter.
        mAdapter = new FoldableListAdapter(this, mTemplateHelper, foldableListLayout, CardHEditModeActivity.class, isShowWorkOnly);

        foldableListLayout.setNextPageRemind(nextPageRemind);//监听翻到第几页
        foldableListLayout.setAdapter(mAdapter);
    }

    private void initBg() {
        // Decodes the background at half the screen size in each dimension.
        int width = AndroidUtils.getScreenWidth(this) / 2;
        int height = AndroidUtils.getScreenHeight(this) / 2;
        PhotoLoader.load(mTemplate.getTemplateInfo().getEditBgImgUrl(), width, height, new PhotoLoader.OnLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // A failed load leaves the current background unchanged.
                if (bitmap != null)
                    view_main_bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        });
        if (isEditWork) {
            action_add_product.setText("保存作品");
        } else {
            action_add_product.setText("加入作品");
        }
    }

    private void reloadPageData() {
        UIHelper.showMaterLoading(this, "页面加载中...");
        try {
            // Posts TemplateDestroyEvent before the helper resets its pages; a failure in either
            // step is only logged, and the reload still goes ahead.
            onTemplateDestroy();
            mTemplateHelper.resetPages();
        } catch (Exception e) {
            logger.e("failed to reloadPageData", e);
        }
        // Same minimum-6000 ms wait as the first load, but it skips compression polling and keeps
        // the existing closed-page generator.
        int extraDelay = mTemplateHelper.getPageCount() * TemplateHelper.PAGE_VIEW_DELAYER;
        extraDelay = Math.max(6000, extraDelay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPages();
                // Resets the stack to the first page after the rebuild.
                foldableListLayout.setFoldRotation(0);
                UIHelper.hideMaterLoading();
            }
        }, extraDelay);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending post on the activity's handler, including a page load that has not
        // run yet.
        handler.removeCallbacksAndMessages(null);
        if (checkDataRunnable != null) {
            TimerUtil.killTimer(checkDataRunnable);
        }
        if (mTemplateHelper != null) {
            mTemplateHelper.destroyAll();
        }
        if (foldableListLayout != null) {
            foldableListLayout.recycleAll();
        }
        if (mBitmapGenerator != null) {
            mBitmapGenerator.recycleAll();
        }
        if (mAdapter != null) {
            mAdapter.recycleAll();
        }
        // Posted on the app-wide handler, so the delayed GC still runs after this activity is
        // gone.
        AppContext.me().handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecycleUtil.delayedSystemGC();
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.action_back:
                mTemplateHelper.actionBack(CalendarHCurlActivity.this, isEditWork, isEdited);
                break;
            case R.id.action_buy:
                mTemplateHelper.actionBuy(CalendarHCurlActivity.this);
                break;
            case R.id.action_add_product:
                // Adds the work only when the account check passes.
                if (!AppContext.me().isAccountNotValid(this))
                    TemplateUI.addWork(this, mPageContext);
                break;
            case R.id.action_modify_theme:
                actionModifyTheme();
                break;
            case R.id.action_template_rearrange:
                reloadPageData();
                break;
            case R.id.action_full_mode:
                // Announces full mode on the bus before opening the previewer with the goods and a
                // full-mode flag of 1.
                BusProvider.getInstance().post(new FullModeEvent());
                intent = new Intent();
                intent.putExtra("param_goods", mTemplateHelper.getGoods());
                intent.putExtra("param_full_mode", 1);
                intent.setClass(getAppContext(), TemplatePreviewerActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 修改主题相关信息(制作单)
     */
    private void actionModifyTheme() {
        // Started without a request code, so onActivityResult never receives its result.
        Intent intent = new Intent(CalendarHCurlActivity.this, ChangeWorkInfoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 12312 returns the index of the edited page; -1 means no index came back and nothing is
        // refreshed.
        if (requestCode == 12312 && resultCode == RESULT_OK) {
            // Without the extra the position stays -1 and nothing is refreshed.
            int position = data.getIntExtra("params_index", -1);
            logger.d("save, position:" + position);
            if (position != -1) {
                isEdited = true;
                refreshPages();
                // Each page is one full turn of fold rotation: position 2 rotates to 720.
                foldableListLayout.setFoldRotation(position * 360);
            }
        } else if (100 == requestCode && resultCode == RESULT_OK) {
            // A successful result for request 100 saves the work through the helper.
            mTemplateHelper.actionSaveWork(CalendarHCurlActivity.this);
        }
    }

    @Subscribe
    public void onThemeChangeEvent(ThemeChangeEvent event) {

        // Reloads only when the event is about this screen's work, compared with equals.
        if (mWork.equals(event.getWork())) {
            reloadPageData();
        }
    }


    public void setIsShowWorkOnly(boolean isShowWorkOnly) {
        // Takes effect at the next refreshPages, when a new adapter is built.
        this.isShowWorkOnly = isShowWorkOnly;
    }

    private void onTemplateDestroy() {
        // Posted on the shared bus; reloadPageData sends it before the pages are reset.
        BusProvider.getInstance().post(new TemplateDestroyEvent());
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the helper's actionBack decides whether the screen closes.
        mTemplateHelper.actionBack(this, isEditWork, isEdited);
    }

    private void gotoMbActivity() {
        // Saves the flag before showing the overlay, so later launches read it as already guided.
        MyPreferences.setIsGuided(getApplicationContext(), "not_photo_book");
        Intent intent = new Intent(this, MengbanActivity.class);
        intent.putExtra("param_goods_type", mTemplateHelper.getGoods().getGoodsType());
        startActivity(intent);
        // Updates the static flag too, so flips in this process skip the overlay without reading
        // preferences again.
        activityIsGuided = true;

    }
}
