/*
 * Hosts a horizontally paged card editor: it reads the work, goods, template and photos from the
 * launching intent and takes the shared TemplateHelper from AppContext, then fills a ViewPager
 * with a CardAdapter once photo compression for the work has finished. The pages are shown only
 * after a fixed delay, a polling timer and one more delay. The volatile mDestroyed flag lets those
 * pending callbacks stop after onDestroy. Page changes update the title and may open the
 * MengbanActivity guide once per goods key. Toolbar clicks made while the custom scroller is still
 * moving are held and replayed when the pager goes idle.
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
import io.galvafen.telnetia.util.LogUtil;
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
import java.util.Timer;
import java.util.TimerTask;

public class CardHActivity extends BaseActivity implements View.OnClickListener, TemplateInterface, CardAdapter.OnHandleIndex {

    private TemplateHelper mTemplateHelper;
    private PageContext mPageContext;
    private Work mWork;
    /**
     * Read from the intent in beforeInitView and used for the title text in onPageSelected and
     * intBg.
     */
    private Goods mGoods;                                                          //作品对应的商品实体
    private Button action_buy, action_modify_theme, action_add_product, action_template_rearrange, action_full_mode;
    private TextView tv_title;
    private String title;
    private View view_main_bg;
    private PopupWindow mPopupMore;
    private Template mTemplate;
    /**
     * Page index reported through getIndex. It is set from an edit result (onActivityResult) or
     * from a "postcard" FollowEvent.
     */
    private int index;
    private ViewPager vp_container;
    private Logger logger = LoggerFactory.getLogger(CardHActivity.class);
    private CardAdapter mAdapter;
    private List<UserPhoto> mSelectedPhotos;
    /**
     * False only for "table" goods whose id is not "409". The value is passed to the guide screen
     * as "is_show_add_word".
     */
    private boolean isShowAddWord=true;
    private boolean isEditWork = false;
    private boolean isShowWorkOnly = false;
    private String mGoodsType, mGoodsId;
    /**
     * Set once an edit returns a valid index. It is passed to actionBack so leaving can react to
     * unsaved changes.
     */
    private boolean isEdited = false;
    /**
     * Holds the last button clicked while myScroller was still moving. Only the latest click is
     * kept, and it is replayed once the pager reaches SCROLL_STATE_IDLE.
     */
    private View holdClickView;
    /**
     * Limits the "last page" toast to once per second and stays off while the activity is paused.
     */
    private boolean canShowToast = true;
    /**
     * Written on the UI thread in onDestroy and read from timer and handler callbacks, so it is
     * volatile to make the write visible to them.
     */
    private volatile boolean mDestroyed = false;

    /**
     * Taken from the ViewPager by reflection in initView. They stay null if that lookup fails, and
     * then the last-page toast check is skipped.
     */
    private EdgeEffectCompat leftEdge;
    private EdgeEffectCompat rightEdge;
    /**
     * Static, so it is shared by every instance of this activity. It is reloaded in beforeInitView
     * from the preference key that matches the goods.
     */
    private static boolean activityIsGuided = false;
    MyScroller myScroller;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_h_card);
        UIHelper.cancelToast();
        mWork = (Work) getIntent().getSerializableExtra("param_work");
        mGoods = (Goods) getIntent().getSerializableExtra("param_goods");
        mTemplate = (Template) getIntent().getSerializableExtra("param_template");
        mSelectedPhotos = (List<UserPhoto>) getIntent().getSerializableExtra("param_photos");
        // The photos from the intent are only logged here. mSelectedPhotos is replaced below by
        // the helper's own selection.
        if (mSelectedPhotos != null && mSelectedPhotos.size() > 0) {
            for (int i = 0; i < mSelectedPhotos.size(); i++) {
                LogUtil.d("getIntent:" + mSelectedPhotos.get(i).getThumbPath());
            }
        }
        isEditWork = getIntent().getBooleanExtra("param_work_edit", false);
        isShowWorkOnly = getIntent().getBooleanExtra("param_show_work_only", false);
        mTemplateHelper = AppContext.me().getTemplateHelper();
        if(mTemplateHelper==null){
            finish();
        }else{
            mGoodsType = mTemplateHelper.getGoods().getGoodsType();
            mGoodsId = mTemplateHelper.getGoods().getGoodsId();
            // Key choice: "table" goods use one of two table keys split on id "409", id "418" uses
            // "cd_photo_set", and every other goods uses "not_photo_book". gotoMbActivity later
            // marks the same keys.
            if ("table".equals(mGoodsType)) {
                //当是台历的时候才判断商品id
                if("409".equals(mGoodsId)){
                    isShowAddWord = true;
                    activityIsGuided = MyPreferences.activityIsGuided(this, "bojin_photo_set_table");
                }else{
                    //409之外的所有台历都不显示加字，新的引导
                    isShowAddWord = false;
                    activityIsGuided = MyPreferences.activityIsGuided(this, "liuli_photo_set_table");
                }

            } else if("418".equals(mGoodsId)){
                isShowAddWord = true;
                activityIsGuided = MyPreferences.activityIsGuided(this, "cd_photo_set");
            } else{
                isShowAddWord = true;
                activityIsGuided = MyPreferences.activityIsGuided(this, "not_photo_book");
            }
            // Caps page height at 80% of the screen; for example, a 1920 px tall screen gives
            // maxHeight 1536.
            int maxHeight = (int) (AndroidUtils.getScreenHeight(this) * 0.8f);
            AppContext.me().buildTemplateHelper(0f, maxHeight, isEditWork);
            mPageContext = mTemplateHelper.getPageContext();
            mSelectedPhotos = mTemplateHelper.getSelectedPhotos();
            if(mSelectedPhotos!=null && mSelectedPhotos.size()>0){
                for(int i=0;i<mSelectedPhotos.size();i++) {
                    LogUtil.e("mTemplateHelper.getSelectedPhotos:" + mSelectedPhotos.get(i).getThumbPath());
                }
            }
        }

    }


    @Override
    protected void initView() {
        view_main_bg = findViewById(R.id.view_main_bg);
        vp_container = (ViewPager) findViewById(R.id.vp_container);
        action_buy = (Button) findViewById(R.id.action_buy);
        action_modify_theme = (Button) findViewById(R.id.action_modify_theme);
        action_template_rearrange = (Button) findViewById(R.id.action_template_rearrange);
        action_full_mode = (Button) findViewById(R.id.action_full_mode);
        action_add_product = (Button) findViewById(R.id.action_add_product);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Reads the pager's private edge-effect fields so the scroll-state listener can tell when
        // the user pulls past the last page. Any failure is only printed.
        try {
            Field leftEdgeField = vp_container.getClass().getDeclaredField("mLeftEdge");
            Field rightEdgeField = vp_container.getClass().getDeclaredField("mRightEdge");
            if (leftEdgeField != null && rightEdgeField != null) {
                leftEdgeField.setAccessible(true);
                rightEdgeField.setAccessible(true);
                leftEdge = (EdgeEffectCompat) leftEdgeField.get(vp_container);
                rightEdge = (EdgeEffectCompat) rightEdgeField.get(vp_container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // MyScroller takes over the pager's scrolling. Its isFinished state is what onClick checks
        // before acting.
        myScroller = new MyScroller(this);
        myScroller.initViewPagerScroll(vp_container);
    }

    @Override
    protected void initListener() {
        action_buy.setOnClickListener(this);
        action_modify_theme.setOnClickListener(this);
        action_template_rearrange.setOnClickListener(this);
        action_full_mode.setOnClickListener(this);
        action_add_product.setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);

        vp_container.addOnPageChangeListener(new OnPageChangeAdapter() {

            // Updates the title for every goods except "409". For example, with 1 cover page, 13
            // pages in total and a page whose pageNo is 3, countIn is 12 and inNum is 3+1-1=3,
            // giving "(3/12)". Position 0 shows the cover label when covers exist.
            @Override
            public void onPageSelected(int position) {
                String goodId = mWork.getGoodsId();
                if(!StringUtils.equals(goodId,"409")){
                    int coverPages    = mTemplateHelper.getCoverPageNo();
                    int countIn = mTemplateHelper.getPageCount()-coverPages;
                    //减掉封面数量后，纯内页的实际当前页码，从 1 开始
                    int inNum = mTemplateHelper.getPageInfoByPosition(position).getPageNo()+1-coverPages;
                    if(coverPages>0 && position==0){
                        title = mGoods.getTitle() + " (封底/封面)";
                    }else{
                        title = mGoods.getTitle() + " (" + inNum + "/" + countIn + ")";
                        // For goods "418", the guide is triggered from here, on inner page 1,
                        // rather than in delayShowPage.
                        if(StringUtils.equals(goodId,"418")){
                            showMb(inNum);
                        }
                    }
                    tv_title.setText(title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Replays a click that onClick deferred during scrolling, then clears it so it
                // runs only once.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if(holdClickView!=null){
                        onClick(holdClickView);
                        holdClickView =null;
                    }
                }
                if (rightEdge != null) {
                    // An unfinished right edge effect means the user is dragging past the end. The
                    // toast needs more than one page, and canShowToast is turned back on 1000 ms
                    // later.
                    if (!rightEdge.isFinished() && canShowToast && mTemplateHelper.getPageCount()>1) {
                        UIHelper.toastMessageMiddle(CardHActivity.this, "已是最后一页");
                        canShowToast = false;
                        vp_container.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canShowToast = true;
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
    }

    /**
     * 显示蒙版引导页
     * @param thisNum
     */
    private void showMb(int thisNum) {
        // Opens the guide only when it has not been shown for this goods key and the page is inner
        // page 1. The Timer delays it by 110 ms and cancels itself when it fires.
        if(!activityIsGuided){
            if(thisNum==1){
                final Timer timer = new Timer();
                TimerTask task = new TimerTask(){
                    public void run() {
                        timer.cancel();
                        gotoMbActivity();
                    }
                };
                timer.schedule(task, 110);
            }
        }
    }


    @Override
    protected void initData() {
        // Guards against the early finish() in beforeInitView, when no template helper exists.
        if (mTemplateHelper == null) return;
        intBg();
        initPageData();
    }

    /**
     * Sets the first title, loads the background image at half the screen size, and labels the add
     * button by edit mode.
     */
    private void intBg() {

        // Defaults to page 1 if looking up position 0 throws.
        int thisNum = 1;
        try {
            thisNum = mTemplateHelper.getPageInfoByPosition(0).getPageNo()+1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String title = mGoods.getTitle() + " (" + thisNum + "/" + mTemplateHelper.getPageCount() + ")";
        // Goods "409" always shows a total of 1. A cover page overrides both forms with the cover
        // label.
        if (StringUtils.equals(mWork.getGoodsId(), "409")) {
            title = mGoods.getTitle() + " (" + thisNum + "/" + 1 + ")";
        }
        if(mTemplateHelper.getCoverPageNo()>0){
            title = mGoods.getTitle() + " (封底/封面)";
        }

        tv_title.setText(title);

        //main bg
        int w = AndroidUtils.getScreenWidth(this)/2;
        int h = AndroidUtils.getScreenHeight(this)/2;
        PhotoLoader.load(mTemplate.getTemplateInfo().getEditBgImgUrl(), w, h,  new PhotoLoader.OnLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // A null bitmap leaves the current background in place.
                if (bitmap != null) {
                    view_main_bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }
        });
        if (isEditWork) {
            action_add_product.setText("保存作品");
        } else {
            action_add_product.setText("加入作品");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the last-page toast that onPause turned off.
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
        // Set before releasing the helper so the polling timer and delayed page setup see it and
        // stop.
        mDestroyed = true;
        if (mTemplateHelper != null) mTemplateHelper.destroyAll();
        // Requests a delayed GC through RecycleUtil 3000 ms after teardown, on the app handler
        // rather than on this activity's views.
        AppContext.me().handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecycleUtil.delayedSystemGC();
            }
        }, 3000);
    }

    private void initPageData() {
        // Shows the loading dialog, waits a time that grows with page count, then starts polling.
        // For example, 10 pages wait 10 × PAGE_VIEW_DELAYER + 1000 ms.
        UIHelper.showMaterLoading(this,"正在加载，请稍后....");
        int delay = mTemplateHelper.getPageCount()* TemplateHelper.PAGE_VIEW_DELAYER +1000;
        vp_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkThenShowData();
            }
        }, delay);

    }

    private void checkThenShowData() {
        // Polls every 750 ms, starting at once, until compression of this work's photos is
        // reported finished or the activity is destroyed. Each branch kills its own timer so it
        // stops.
        TimerUtil.setInterval(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    TimerUtil.killTimer(this);
                    return;
                }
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
        // Waits another 1200 ms before creating the adapter. The loading dialog is hidden only
        // here, so it stays up until pages are attached. Goods "418" skip the guide here and get
        // it from onPageSelected instead.
        AppContext.me().handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) return;
                mAdapter = new CardAdapter(CardHActivity.this, mTemplateHelper,
                        CardHEditModeActivity.class, true, isShowWorkOnly);
                vp_container.setAdapter(mAdapter);
                UIHelper.hideMaterLoading();
                if(!activityIsGuided){
                    if(!"418".equals(mGoodsId)){
                        gotoMbActivity();
                    }

                }
            }
        }, 1200);
    }


    @Override
    public void onClick(View v) {
        // While the scroller is moving, the click is stored rather than run, so actions do not act
        // on a page still in motion.
        if(!myScroller.isFinished()){
            holdClickView = v;
            return;
        }
        logger.d("isComplete:" + myScroller.isFinished());
        switch (v.getId()) {
            case R.id.action_back:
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
                TemplateUI.modifyTheme(this);
                break;
            case R.id.action_template_rearrange:
                reloadTemplateData();
                break;
            case R.id.action_full_mode:
                // Posts FullModeEvent on the bus before opening the previewer in full mode with
                // the current goods.
                BusProvider.getInstance().post(new FullModeEvent());
                Intent intent = new Intent();
                intent.putExtra("param_goods", mTemplateHelper.getGoods());
                intent.putExtra("param_full_mode", 1);
                intent.setClass(getAppContext(), TemplatePreviewerActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void onTemplateDestroy() {
        BusProvider.getInstance().post(new TemplateDestroyEvent());
    }

    /**
     * Posts TemplateDestroyEvent and resets the helper's pages, then refreshes the adapter and
     * returns to page 0 after a fixed 5000 ms. A reset failure is logged, and the refresh still
     * runs.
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
        // Request 123 carries the edited page index in "params_index". Only an index other than -1
        // marks the work as edited and redraws the pages. Request 100 saves the work.
        if (123 == requestCode && resultCode == RESULT_OK) {
            int index = data.getIntExtra("params_index",-1);
            if(index!=-1){
                this.index =index;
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
        if (StringUtils.equals("postcard", event.getType())) {
            index = event.getPosition();
            vp_container.setCurrentItem(index);
        }
    }


    @Override
    public void onBackPressed() {
        // Back follows the same helper path as the back button, so edit mode and unsaved state are
        // handled alike.
        mTemplateHelper.actionBack(this, isEditWork, isEdited);
    }

    /**
     * Builds the options popup once and reuses it. Its buttons route through onClick, the
     * modify-theme entry is hidden, and the empty bitmap background is set together with
     * outside-touch handling on the popup.
     */
    private PopupWindow getPopupMore() {
        if (mPopupMore == null) {
            View view = View.inflate(this, R.layout.window_product_option, null);
            TextView textView = (TextView) view.findViewById(R.id.action_full_mode);
            textView.setText("预览模式");
            textView.setOnClickListener(this);
            view.findViewById(R.id.action_change_bg).setOnClickListener(this);
            view.findViewById(R.id.action_add_product).setOnClickListener(this);
            view.findViewById(R.id.action_template_rearrange).setOnClickListener(this);
            view.findViewById(R.id.action_modify_theme).setOnClickListener(this);
            view.findViewById(R.id.action_modify_theme).setVisibility(View.GONE);
            int width = getResources().getDimensionPixelOffset(R.dimen.dp_110);
            int height = getResources().getDimensionPixelOffset(R.dimen.dp_152);
            mPopupMore = new PopupWindow(view, width, height);
            mPopupMore.setFocusable(true);
            mPopupMore.setTouchable(true);
            mPopupMore.setOutsideTouchable(true);
            mPopupMore.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }
        return mPopupMore;
    }

    @Override
    public List<UserPhoto> getUserSelectedPhoto() {
        // When editing, photos are reloaded from PhotoDao by the work's local id. Otherwise the
        // helper's selection read in beforeInitView is returned.
        return isEditWork ? PhotoDao.me().getAllByWorkLocalId(mWork.getLocalId()) : mSelectedPhotos;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public boolean isShowWorkOnly() {
        return isShowWorkOnly;
    }

    public void setIsShowWorkOnly(boolean isShowWorkOnly) {
        this.isShowWorkOnly = isShowWorkOnly;
    }

    //打开蒙版引导页
    private void gotoMbActivity() {
        Intent intent = new Intent(this, MengbanActivity.class);
        if ("table".equals(mGoodsType)) {
            if("409".equals(mGoodsId)){
                MyPreferences.setIsGuided(getApplicationContext(), "bojin_photo_set_table");

            }else{
                MyPreferences.setIsGuided(getApplicationContext(), "liuli_photo_set_table");
            }

        }
        if("418".equals(mGoodsId)){
            MyPreferences.setIsGuided(getApplicationContext(), "cd_photo_set");
            // Only goods "418" pass the "isPhofoBook" extra to the guide.
            intent.putExtra("isPhofoBook", true) ;
        }else{
            MyPreferences.setIsGuided(getApplicationContext(), "not_photo_book");
        }

        intent.putExtra("is_show_add_word", isShowAddWord);
        activityIsGuided = true;
        startActivity(intent);
    }


}
