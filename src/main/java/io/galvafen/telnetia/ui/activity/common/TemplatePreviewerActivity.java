/*
 * Shows a read-only preview of every page of the current work, rendered as bitmaps by the shared
 * TemplateHelper and grouped into list rows. initData picks a row adapter from the goods type and
 * full mode, then schedules one render per page, each 150 ms after the previous one, so pages
 * appear one by one under a loading indicator. handleBitmap renders a page, appends it to tempList
 * and moves each finished row into mPhotos, which the adapter displays. The indicator hides after
 * the last page. The buttons buy, add or save the work, or save and open a navigation dialog.
 * onDestroy drops renders that have not run and returns the bitmaps to GGlide.
 */
package io.galvafen.telnetia.ui.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ShowType;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.event.BitmapUpdateEvent;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.adapter.HorizontalModeAdapter;
import io.galvafen.telnetia.ui.adapter.PhotoBookModeAdapter;
import io.galvafen.telnetia.ui.adapter.VerticalModeAdapter;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.ui.fragment.HomeFragment;
import io.galvafen.telnetia.ui.fragment.ProductFragment;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class TemplatePreviewerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the "param_full_mode" extra. V_MODE pairs two pages per row and H_MODE puts one
     * per row.
     */
    public static final int V_MODE = 0;
    public static final int H_MODE = 1;
    private int fullMode;//竖屏0；横屏1；
    private ListView list_view;
    private TextView tv_add;//加入作品。
    private ImageView action_buy;
    private ImageView action_add_buy;
    private TemplateHelper mTemplateHelper;
    private Logger logger = LoggerFactory.getLogger(TemplatePreviewerActivity.class);
    private Goods mGoods;
    private BaseAdapter mAdapter;
    /**
     * Rows read by the adapter. Each inner list holds one or two Photo cells.
     */
    private List<List<Photo>> mPhotos = new ArrayList<>();
    private Runnable elementRunnable;
    /**
     * Kept so onDestroy can remove renders that have not run yet.
     */
    private List<Runnable> mPendingRunnables = new ArrayList<>();
    /**
     * Running delay in ms. Page i is posted at i × 150, so page 4 runs at 600 ms.
     */
    int delayer = 0;
    /**
     * The row being filled; it is cleared each time a row moves into mPhotos.
     */
    private List<Photo> tempList = new ArrayList<>();

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_photobook_fullmode);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        // getExtras() must be non-null, so this screen needs to be started with extras.
        mGoods = (Goods) getIntent().getExtras().get("param_goods");
        // The default -1 matches neither mode, so getAdapter rejects it for goods that are not
        // photobooks.
        fullMode = getIntent().getIntExtra("param_full_mode", -1);
        mTemplateHelper = AppContext.me().getTemplateHelper();
    }

    @Override
    protected void initView() {
        list_view = (ListView) findViewById(R.id.list_view);
        tv_add = (TextView) findViewById(R.id.tv_add);
        action_buy = (ImageView) findViewById(R.id.action_buy);
        action_add_buy = (ImageView) findViewById(R.id.action_add_buy);
        UIHelper.showMaterLoading(this, "正在加载中...");
    }

    @Override
    protected void initListener() {
        tv_add.setOnClickListener(this);//加入作品。
        action_buy.setOnClickListener(this);
        action_add_buy.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (mTemplateHelper == null) {
            finish();
        } else {

            if (mTemplateHelper.isEditMode()) {
                tv_add.setText("保存作品");
            } else {
                tv_add.setText("加入作品");
            }
            // getAdapter may finish the activity and leave mAdapter null. In that case no renders
            // are scheduled.
            list_view.setAdapter(getAdapter());
            if (mAdapter == null) {
                return;
            }
            GGlide.clearMemory();
            final String goodsId = mTemplateHelper.getGoods().getGoodsId();
            int count = mTemplateHelper.getPageCount();

            // For goods id "409" only page 0 is rendered, and the indicator hides after it.
            final boolean isBj = StringUtils.equals(goodsId, "409");

            if (isBj) {
                count = 1;
            }
            for (int i = 0; i < count; i++) {
                final int position = i;
                elementRunnable = new Runnable() {
                    @Override
                    public void run() {
                        handleBitmap(position, isBj);
                    }
                };
                mPendingRunnables.add(elementRunnable);
                // postDelayed runs each render on the main thread in page order, because the
                // delays grow by 150 ms.
                list_view.postDelayed(elementRunnable, delayer);
                delayer += 150;
            }

        }
    }

    private BaseAdapter getAdapter() {
        // The photobook layout wins first; fullMode only matters for other goods.
        if (isPhotoBook(mGoods)) {
            mAdapter = new PhotoBookModeAdapter(this, mPhotos);
        } else {

            if (fullMode == V_MODE) {
                mAdapter = new VerticalModeAdapter(this, mPhotos);
            } else if (fullMode == H_MODE) {
                mAdapter = new HorizontalModeAdapter(this, mPhotos);
            } else {
                // An unknown mode shows an error and finishes the activity, returning a null
                // adapter.
                UIHelper.toastMessageMiddle(this, "程序出错，请重试");
                finish();
            }
        }


        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_buy:
                mTemplateHelper.actionBuy(this);
                break;
            case R.id.tv_add:
                // Stops here when the account check fails.
                if (AppContext.me().isAccountNotValid(this)) {
                    return;
                }
                TemplateUI.addWork(this, mTemplateHelper.getPageContext());
                break;
            case R.id.action_add_buy:
                // Saves the current work data before offering where to go next.
                AppContext.me().getTemplateHelper().updateWorkData();
                showAddDialog();
                break;
        }
    }

    private void showAddDialog() {
        // The left and right buttons reopen MainActivity on HomeFragment or ProductFragment and
        // close this screen. The middle button does nothing.
        final TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
                Intent intent = new Intent(TemplatePreviewerActivity.this, MainActivity.class);
                intent.putExtra("param_home_page", HomeFragment.class);
                // CLEAR_TOP removes everything above an existing MainActivity. The extra picks
                // the fragment it shows.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }

            @Override
            public void clickM() {

            }

            @Override
            public void clickR() {
                Intent intent = new Intent(TemplatePreviewerActivity.this, MainActivity.class);
                intent.putExtra("param_home_page", ProductFragment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        }, TipDialog.CountBtn.THREE);
        tipDialog.show();

        // The text is set after show(), on the dialog that is already visible.
        tipDialog.setMessage("成功保存到购物车，接下来？");
        tipDialog.setBtnContent("返回首页", "去结算", "再看看");

    }

    private void handleBitmap(int position, boolean isBJ) {
        int width;
        // H_MODE renders at 90% of the screen width and the paired modes at 45%. On a 1080 px
        // screen that is 972 px or 486 px.
        if (fullMode == H_MODE) {
            width = (int) (AndroidUtils.getScreenWidth(this) * 0.9F);
        } else {
            width = (int) (AndroidUtils.getScreenWidth(this) * 0.5F * 0.9F);
        }
        //2011年的手机,处理内存大于分辨率
        int year = getAppContext().getDeviceYear();
        // Older devices render smaller pages: ×0.8 up to 2011 and ×0.9 for 2012. For example, 486
        // becomes 388 or 437.
        if (year <= 2011) {
            width = (int) (width * 0.8);
        } else if (year <= 2012) {
            width = (int) (width * 0.9);
        }
        Bitmap bitmap = mTemplateHelper.getPageBitmapByPosition(position, width,
                -1f, ShowType.MAIN);


        String title = mTemplateHelper.getTitleOfPage(position);

        if (isPhotoBook(mGoods)) {

                // In photobook layout, page 0 sits alone on its row, flushed below. Page 1 is
                // paired with a white 1x1 blank on its left. This branch refreshes the adapter
                // itself and then returns early.
                if (position == 1) {


                    // At position 1, tempList is empty because page 0 was already flushed as a row
                    // of its own.
                    List<Photo> photos = new ArrayList<>();


                    // A 1×1 bitmap from GGlide's pool, painted white by eraseColor whatever pixels
                    // it held.
                    Bitmap blankBitmap = GGlide.getBitmap(1,1, Bitmap.Config.RGB_565);

                    blankBitmap.eraseColor(Color.WHITE);

                    tempList.add(new Photo(blankBitmap, title, 1));
                    tempList.add(new Photo(bitmap, title, 1));


                    photos.addAll(tempList);
                    mPhotos.add(photos);
                    tempList.clear();
                    mAdapter.notifyDataSetChanged();
                    // Covers a two-page book, where page 1 is also the last page.
                    if (position + 1 == mTemplateHelper.getPageCount()) {
                        UIHelper.hideMaterLoading();
                    }
                    return;
                }

                tempList.add(new Photo(bitmap, title, 1));

                // With an odd page count, the last page gets a white blank on its right. Photobook
                // goods give the blank the goods title plus " 封底"; other goods give it an empty
                // title.
                if (position + 1 == mTemplateHelper.getPageCount() && mTemplateHelper.getPageCount() % 2 != 0) {

                    if (StringUtils.equals(mTemplateHelper.getGoods().getGoodsType(), "photobook")) {
                        title = mTemplateHelper.getGoods().getTitle() + " " + "封底";
                    } else {
                        title = "";
                    }

                    Bitmap blankBitmap = GGlide.getBitmap(1, 1, Bitmap.Config.RGB_565);

                    blankBitmap.eraseColor(Color.WHITE);

                    tempList.add(new Photo(blankBitmap, title, 1));
                }


                // Flushes a full pair, the last page or the lone page 0. For a 5-page photobook
                // the rows are [p0], [blank, p1], [p2, p3], [p4, blank]. With 4 pages they are
                // [p0], [blank, p1], [p2, p3].
                if (tempList.size() == 2 || (position + 1 == mTemplateHelper.getPageCount())||(position==0)) {

                    List<Photo> photos = new ArrayList<>();
                    photos.addAll(tempList);
                    mPhotos.add(photos);
                    tempList.clear();
                }



        } else if (fullMode == V_MODE) {
            // Pairs pages in order. Five pages give [p0, p1], [p2, p3], [p4]. The mode flag 0
            // marks these cells; every other layout uses 1.
            tempList.add(new Photo(bitmap, title, 0));
            if (tempList.size() == 2 || ((position + 1 == mTemplateHelper.getPageCount() && mTemplateHelper.getPageCount() % 2 != 0))) {
                List<Photo> photos = new ArrayList<>();
                photos.addAll(tempList);
                mPhotos.add(photos);
                tempList.clear();
            }
        } else {
            // Any other mode, here H_MODE, gives each page a row of its own.
            tempList.add(new Photo(bitmap, title, 1));
            if (tempList != null && tempList.size() == 1) {
                List<Photo> photos = new ArrayList<>();
                photos.addAll(tempList);
                mPhotos.add(photos);
                tempList.clear();
            }
        }

        mAdapter.notifyDataSetChanged();

        // Hides the indicator after the last page, or after the single page rendered for goods
        // "409".
        if ((position + 1 == mTemplateHelper.getPageCount() || isBJ)) {
            UIHelper.hideMaterLoading();
        }

    }

    /**
     * Redraws the rows when a BitmapUpdateEvent is posted on the bus.
     */
    @Subscribe
    public void onBitmapUpdateEvent(BitmapUpdateEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending renders first so none runs after the bitmaps below are released.
        for (Runnable r : mPendingRunnables) {
            list_view.removeCallbacks(r);
        }
        mPendingRunnables.clear();


        for (List<Photo> list :
                mPhotos) {

            // Each row has at least one cell. The blank fillers are returned to the pool along
            // with the rendered pages.
            GGlide.putBitmap(list.get(0).getBitmap());

            if (list.size() == 2) {
                GGlide.putBitmap(list.get(1).getBitmap());
            }


        }
        if (mPhotos != null) {
            mPhotos.clear();
        }

        GGlide.clearMemory();

        RecycleUtil.delayedSystemGC();

    }

    /**
     * One preview cell: a rendered page or a white blank, its caption, and a mode flag that is 0
     * in V_MODE and 1 otherwise.
     */
    public class Photo {
        private Bitmap bitmap;
        private String title;
        private int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public Photo(Bitmap bitmap, String title, int mode) {
            this.bitmap = bitmap;
            this.title = title;
            this.mode = mode;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * True only for the goods type "photobook" with a goods id other than "418". It is false for
     * calendars, cards, postcards, other types and null goods.
     */
    private boolean isPhotoBook(Goods mGoods) {
        boolean flag = false;
        if (mGoods != null) {
            if (StringUtils.equals(mGoods.getGoodsType(), "photobook")) {
                if (StringUtils.equals(mGoods.getGoodsId(), "418")) {
                    flag = false;
                } else {
                    flag = true;
                }
            } else if (StringUtils.equals(mGoods.getGoodsType(), "calendar")) {
                flag = false;
            } else if (StringUtils.equals(mGoods.getGoodsType(), "photocard")) {
                flag = false;
            } else if (StringUtils.equals(mGoods.getGoodsType(), "postcard")) {//明信片
                flag = false;
            }
        }
        return flag;
    }

}
