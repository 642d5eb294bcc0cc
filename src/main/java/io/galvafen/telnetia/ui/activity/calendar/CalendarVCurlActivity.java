/*
 * Shows a calendar work as a foldable stack of pages rendered by the shared TemplateHelper, with
 * actions to buy, save or add the work, change its theme, rearrange pages and open a full preview.
 * beforeInitView reads the work, goods and template from the intent and builds the helper;
 * initView sizes the foldable container. initData then loads the background and waits before
 * showing pages. It waits a fixed delay, then polls until photo compression for the work has
 * finished, then waits once more before it builds the fold's cover images and the page adapter.
 * Pending tasks, timers and pooled bitmaps are released in onDestroy.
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
import io.galvafen.telnetia.ui.activity.card.CardVEditModeActivity;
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
 * Page titles, the one-time guide and rebuilt adapters are driven from the layout's NextPageRemind
 * callback and from results of the activities this screen starts.
 */
public class CalendarVCurlActivity extends BaseActivity implements View.OnClickListener {

    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    private TemplateHelper mTemplateHelper;
    private PageContext mPageContext;
    private FoldableListAdapter mAdapter;
    private boolean isEditWork = false;
    private Handler handler = new Handler();
    private Work mWork;
    private Goods mGoods;
    private Template mTemplate;
    private List<UserPhoto> mSelectedPhotos;
    private Runnable mCheckTask;
    private Runnable mShowPageTask;

    private View rly_bottom_design;
    private ImageView iv_bottom;
    private View view_main_bg;

    private Button action_buy;
    private Button action_full_mode;
    private Button action_modify_theme;
    private Button action_template_rearrange;

    private TextView tv_title;

    private TextView action_add_product;


    /**
     * Height of one half of the foldable container, set by setFolderLayoutMargins and used as the
     * target height of every generated cover bitmap.
     */
    private int containerVisibleHeight = 0;

    private FoldableListLayout foldableListLayout;
    private FoldableListLayout.IReverseBitmapGenerator mBitmapGenerator;


    /**
     * Runs before the views exist. It ends the activity when no TemplateHelper is available, which
     * is why initData checks the helper for null again.
     */
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_calendar_vcurl);
        UIHelper.cancelToast();

        // Refreshed from preferences on each creation, so a guide already shown in an earlier
        // session is not shown again.
        activityIsGuided = MyPreferences.activityIsGuided(this, "not_photo_book");

        mWork = (Work) getIntent().getSerializableExtra("param_work");
        mGoods = (Goods) getIntent().getSerializableExtra("param_goods");
        mTemplate = (Template) getIntent().getSerializableExtra("param_template");
        mSelectedPhotos = (List<UserPhoto>) getIntent().getSerializableExtra("param_photos");
        isEditWork = getIntent().getBooleanExtra("param_work_edit", false);
        isShowWorkOnly = getIntent().getBooleanExtra("param_show_work_only", false);

        mTemplateHelper = AppContext.me().getTemplateHelper();
        if (mTemplateHelper == null) {
            finish();
            return;
        }
        // Pages are built at 80% of the screen width; a 1080 px screen gives 864.
        int targetWidth = (int) ((AndroidUtils.getScreenWidth(this)) * 0.8f);
        AppContext.me().buildTemplateHelper(targetWidth, 0, isEditWork);

        mPageContext = mTemplateHelper.getPageContext();
        // Replaces the photo list read from the intent with the helper's own list.
        mSelectedPhotos = mTemplateHelper.getSelectedPhotos();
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
        tv_title = (TextView) findViewById(R.id.tv_title);
        action_add_product = (TextView) findViewById(R.id.action_add_product);
        foldableListLayout = (FoldableListLayout) findViewById(R.id.foldable_list);

        // Must run here, after the layout is found, so containerVisibleHeight is known before
        // initFoldableLayout uses it.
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
        if (mTemplateHelper == null) {
            return;
        }
        initBg();
        initPageData();
    }

    /**
     * Builds the bottom image and the closed-cover generator from the page at position 0. Called
     * only after compression has finished and containerVisibleHeight is set.
     */
    private void initFoldableLayout() {
        PageInfo pageInfo = mTemplateHelper.getPageInfoByPosition(0);
        // Scales the whole page so that the part above the bottom strip fills
        // containerVisibleHeight: with a bottom of one fifth of the full height, 1261 becomes
        // about 1576 and the strip about 315 px.
        float allHeight = (containerVisibleHeight) / (1 - pageInfo.getBottomHeight() / pageInfo.getFullHeight());
        Bitmap bottomBitmap = mTemplateHelper.getPageBitmapByPosition(0, 0, allHeight, ShowType.BOTTOM);

        iv_bottom.setImageBitmap(bottomBitmap);
        int bottomHeight = (int) (pageInfo.getBottomHeight() / pageInfo.getFullHeight() * allHeight);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) rly_bottom_design.getLayoutParams();
        // A negative bottom margin shifts the bottom design down by the height of the strip.
        bottomParams.setMargins(0, 0, 0, -bottomHeight);

        mBitmapGenerator = new FoldableListLayout.IReverseBitmapGenerator() {

            // Cached result of generateClosed; it is built at most once per generator.
            private ReverseInfo reverseInfo;

            // Returns the cached closed bitmap to the GGlide pool. The padded bitmap is released
            // here, not in generateClosed, because the layout keeps using it.
            @Override
            public void recycleAll() {
                if (reverseInfo != null) {
                    GGlide.putBitmap(reverseInfo.getReverseClosed());
                }
            }

            // Draws the TOP part of the page onto a pooled bitmap that is containerVisibleHeight
            // tall. It fills white from the scaled Y offset down to the bottom edge, then draws
            // the template over it, so the template covers the white where they overlap.
            private Bitmap genTemplate(PageInfo pageInfo) {
                // The TOP part takes the same share of containerVisibleHeight as it takes of the
                // page height above the bottom strip.
                float topPercent = pageInfo.getTopHeight() / (pageInfo.getFullHeight() - pageInfo.getBottomHeight());
                Bitmap template = mTemplateHelper.getPageBitmapByPosition(0, 0, containerVisibleHeight * topPercent, ShowType.TOP);
                int topOffset = (int) (containerVisibleHeight * (pageInfo.getOffsetY() / (pageInfo.getFullHeight() - pageInfo.getBottomHeight())));

                Bitmap bitmap = GGlide.getBitmap(template.getWidth(), containerVisibleHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);

                Rect rect = new Rect();
                rect.set(0, topOffset, template.getWidth(), bitmap.getHeight());
                canvas.drawRect(rect, paint);

                canvas.drawBitmap(template, 0, 0, null);
                return bitmap;
            }

            @Override
            public ReverseInfo generateClosed() {
                if (reverseInfo != null) {
                    return reverseInfo;
                }

                int containerWidth = AndroidUtils.getScreenWidth(CalendarVCurlActivity.this);
                Bitmap baseBitmap = genTemplate(pageInfo);
                // Centres the page horizontally: a 1080 px screen and an 864 px page give 108.
                int leftOffset = (int) ((containerWidth - baseBitmap.getWidth()) / 2.0f);
                int topTransFrame = (int) (containerVisibleHeight * (pageInfo.getOffsetY() / (pageInfo.getFullHeight() - pageInfo.getBottomHeight())));
                // Twice the scaled Y offset, less 2 dp, is the vertical offset stored in
                // ReverseInfo; the same figure reduces the padding passed below.
                float vOffset = topTransFrame * 2 - getResources().getDimensionPixelSize(R.dimen.dp_2);
                Bitmap rvsClosed = TelnetiaUtils.addPaddindToBitmap(baseBitmap, leftOffset, (int) (containerVisibleHeight - vOffset));
                // The padded copy returned by addPaddindToBitmap is what is kept, so the base
                // bitmap goes back to the pool at once.
                GGlide.putBitmap(baseBitmap);

                reverseInfo = new ReverseInfo(rvsClosed, vOffset);
                return reverseInfo;
            }
        };
        foldableListLayout.setReverseBitmapGenerator(mBitmapGenerator);
    }

    /**
     * 设置封套高度
     */
    private void setFolderLayoutMargins() {
        int screenHeight = AndroidUtils.getScreenHeight(this);

        int marginTop = -((int) (screenHeight * 0.47f));
        int marginBottom = -((int) (marginTop * 0.3333f));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foldableListLayout.getLayoutParams();

        containerVisibleHeight = (screenHeight - marginTop - marginBottom) / 2;

        params.setMargins(0, marginTop, 0, marginBottom);
        logger.d("containerVisibleHeight:" + containerVisibleHeight);
    }

    private void initPageData() {
        UIHelper.showMaterLoading(this, "正在加载，请稍后....");
        // The wait grows with the page count but is never under 6000 ms; a product of 5000 still
        // waits 6000.
        int delay = mTemplateHelper.getPageCount() * TemplateHelper.PAGE_VIEW_DELAYER;
        delay = delay >= 6000 ? delay : 6000;
        // Posted on the activity's own handler, so onDestroy's removeCallbacksAndMessages cancels
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkThenShowData();

            }
        }, delay);
    }

    private void checkThenShowData() {
        // Polls every 750 ms and stops once compression for this work has finished, or when the
        // screen is destroyed. The loading dialog stays up until then.
        TimerUtil.setInterval(mCheckTask = new Runnable() {
            @Override
            public void run() {
                boolean isReady = TemplateUtils.isWorkPhotoCompressFinished(mWork.getLocalId());
                logger.d("checkThenShowData:" + isReady);
                if (isReady) {
                    delayShowPage();
                    TimerUtil.killTimer(this);
                }
            }
        }, 0, 750);
    }

    private void delayShowPage() {
        // Posted on the application handler, not the activity's, so mShowPageTask is stored for
        // onDestroy to remove explicitly. initFoldableLayout runs before refreshPages, so the
        // generator and bottom image are set before the adapter is attached; the loading dialog is
        // hidden last.
        AppContext.handler().postDelayed(mShowPageTask = new Runnable() {
            @Override
            public void run() {
                initFoldableLayout();
                refreshPages();
                UIHelper.hideMaterLoading();
            }
        }, 1200);
    }

    /**
     * Recycles the old adapter before replacing it. The page listener is set before setAdapter.
     */
    private void refreshPages() {
        if (mAdapter != null) {
            mAdapter.recycleAll();
        }
        mAdapter = new FoldableListAdapter(this, mTemplateHelper, foldableListLayout, CardVEditModeActivity.class, isShowWorkOnly);
        foldableListLayout.setNextPageRemind(nextPageRemind);
        foldableListLayout.setAdapter(mAdapter);
    }

    private void initBg() {
        // The background is requested at half the screen size in each dimension; a null result
        // leaves the background unchanged.
        int width = AndroidUtils.getScreenWidth(this) / 2;
        int height = AndroidUtils.getScreenHeight(this) / 2;
        PhotoLoader.load(mTemplate.getTemplateInfo().getEditBgImgUrl(), width, height, new PhotoLoader.OnLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    view_main_bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }
        });

        // The add button's label depends on whether an existing work is being edited.
        if (isEditWork) {
            action_add_product.setText("保存作品");
        } else {
            action_add_product.setText("加入作品");
        }
    }


    /**
     * Used by rearrange and by a theme change. It posts TemplateDestroyEvent, then resets the
     * helper's pages; a failure here is only logged, and the reload still runs.
     */
    private void reloadPageData() {
        UIHelper.showMaterLoading(this, "页面加载中...");
        try {
            onTemplateDestroy();
            mTemplateHelper.resetPages();
        } catch (Exception e) {
            logger.e("failed to reloadPageData", e);
        }

        int delay = mTemplateHelper.getPageCount() * TemplateHelper.PAGE_VIEW_DELAYER;
        delay = delay >= 6000 ? delay : 6000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPages();
                // Rotation 0 matches position 0 under the position * 360 rule used in
                // onActivityResult.
                foldableListLayout.setFoldRotation(0);
                UIHelper.hideMaterLoading();
            }
        }, delay);
    }

    /**
     * Static, so once it is set it stays true for every later instance in the same process.
     */
    private static boolean activityIsGuided = false;

    FoldableListLayout.NextPageRemind nextPageRemind = new FoldableListLayout.NextPageRemind() {

        // Position 0 is titled with the goods title plus a cover suffix. Any later position gets a
        // year-month title derived from the work's start date and the position. The first move
        // past the cover opens the guide if it has not been shown.
        @Override
        public void nextPage(int position) {
            String title;
            if (position == 0) {
                title = mGoods.getTitle() + " 封面";
            } else {
                if (!activityIsGuided) {
                    gotoMbActivity();
                }
                title = TelnetiaUtils.getYearMonth(mWork.getWorkInfo().get("hitachi_start_date"), position);
            }
            tv_title.setText(title);

            // Asks the adapter to render the bitmap for the page just reached.
            mAdapter.createBitmap(position);
        }

        @Override
        public void lastPageToMessage() {
            UIHelper.toastMessageMiddle(CalendarVCurlActivity.this, "已是最后一页");
        }
    };

    /**
     * Records the guide as shown in preferences and in the static flag before the flag can be read
     * again.
     */
    private void gotoMbActivity() {
        MyPreferences.setIsGuided(getApplicationContext(), "not_photo_book");
        Intent intent = new Intent(CalendarVCurlActivity.this, MengbanActivity.class);
        intent.putExtra("param_goods_type", mTemplateHelper.getGoods().getGoodsType());
        intent.putExtra("isShuPing", true);
        startActivity(intent);
        activityIsGuided = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears delayed tasks on the activity handler. The application-handler task and the
        // interval timer need their own removal below.
        handler.removeCallbacksAndMessages(null);
        if (mCheckTask != null) {
            TimerUtil.killTimer(mCheckTask);
        }
        if (mShowPageTask != null) {
            AppContext.handler().removeCallbacks(mShowPageTask);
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

        // The GC request goes through the application handler, so it still runs 3000 ms after this
        // activity is gone.
        AppContext.me().handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecycleUtil.delayedSystemGC();
            }
        }, 3000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // isEdited tells the helper whether a page was saved during this session.
                mTemplateHelper.actionBack(this, isEditWork, isEdited);
                break;
            case R.id.action_buy:
                mTemplateHelper.actionBuy(this);
                break;
            case R.id.action_add_product:
                // Adds the work only when the account check passes.
                if (!AppContext.me().isAccountNotValid(this)) {
                    TemplateUI.addWork(this, mPageContext);
                }
                break;
            case R.id.action_modify_theme:
                actionModifyTheme();
                break;
            case R.id.action_template_rearrange:
                reloadPageData();
                break;
            case R.id.action_full_mode:
                // Subscribers are notified before the previewer opens; full mode 0 and the
                // helper's goods are passed along.
                BusProvider.getInstance().post(new FullModeEvent());
                Intent intent = new Intent();
                intent.putExtra("param_goods", mTemplateHelper.getGoods());
                intent.putExtra("param_full_mode", 0);
                intent.setClass(getAppContext(), TemplatePreviewerActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void actionModifyTheme() {
        Intent intent = new Intent(this, ChangeWorkInfoActivity.class);
        startActivity(intent);
    }

    private boolean isEdited = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12312 is the page-edit result. A missing index (-1) leaves the pages untouched.
        if (requestCode == 12312 && resultCode == RESULT_OK) {
            int position = data.getIntExtra("params_index", -1);
            logger.d("save, position:" + position);
            if (position != -1) {
                isEdited = true;
                refreshPages();
                // Each page step is 360 degrees of fold rotation, so position 3 turns to 1080.
                foldableListLayout.setFoldRotation(position * 360);
            }
        } else if (100 == requestCode && resultCode == RESULT_OK)
            mTemplateHelper.actionSaveWork(this);

    }

    /**
     * Otto subscriber. It reloads only when the event's work equals this screen's work.
     */
    @Subscribe
    public void onThemeChangeEvent(ThemeChangeEvent event) {
        if (mWork.equals(event.getWork())) {
            reloadPageData();
        }
    }

    /**
     * Read from the intent and passed to each new FoldableListAdapter. A later set only affects
     * adapters built after it.
     */
    private boolean isShowWorkOnly = false;

    public boolean isShowWorkOnly() {
        return isShowWorkOnly;
    }


    public void setIsShowWorkOnly(boolean isShowWorkOnly) {
        this.isShowWorkOnly = isShowWorkOnly;
    }

    private void onTemplateDestroy() {
        BusProvider.getInstance().post(new TemplateDestroyEvent());
    }

    /**
     * super is not called; back is routed to the same helper call as the back button, with the
     * same flags.
     */
    @Override
    public void onBackPressed() {
        mTemplateHelper.actionBack(this, isEditWork, isEdited);
    }

}
