/*
 * Hosts a two-tab photo picker (SelectPhotoFragment1 and SelectPhotoFragment2 in a ViewPager) and
 * keeps a running count and list of the chosen photos from AddPhotoEvent and RemovePhotoEvent on
 * the bus. When a Goods extra is passed it works in multi-select mode: the template sets the
 * allowed counts, and the next button checks them, sorts the photos by date and hands them to one
 * of three follow-up screens. Without Goods it works in single-pick mode: template, goods and work
 * come from the shared TemplateHelper, the screen orientation follows the template, the next
 * button is hidden and the first added photo is posted as a SelectedPhotoEvent before the activity
 * closes. initData reads the fields filled in beforeInitView and must set the mode before the
 * pager is built, because each fragment's arguments capture it.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.ReloadBDPhotosEvent;
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.event.photo.RemovePhotoEvent;
import io.galvafen.telnetia.event.photo.SelectedPhotoEvent;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.activity.goods.photo.SelectPhotoFragment1;
import io.galvafen.telnetia.ui.activity.goods.photo.SelectPhotoFragment2;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.activity.work.ShowPhotosActivity;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.telnetia.util.Thumbnails;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.ui.adapter.CommonFPagerAdapter;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.ui.extend.BasePagerFragment;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 选择照片：单选（替换单张图片）或多选（制作作品）
 */
public class SelectPhotoActivity1 extends BaseFragmentActivity {

    public static final int REQUEST_CODE_ONE_PIC = 12000;

    private Logger logger = LoggerFactory.getLogger(SelectPhotoActivity1.class);

    private TabLayout mTabs;
    private ViewPager mViewPager;
    private TextView tv_title;
    private LinearLayout action_next;
    private LinearLayout action_back;

    private List<SysImageInfo> mAllImgs;
    private List<BasePagerFragment> fragments;

    private CommonFPagerAdapter commonFPagerAdapter;

    private Goods mGoods;
    private Template mTemplate;

    private Work mWork;

    /**
     * Photos in the order their AddPhotoEvent arrived; RemovePhotoEvent removes by equality, and
     * actionSelectMultiPic sorts this list in place by date.
     */
    private ArrayList<UserPhoto> mSelectedPhotos;


    private int mMinPhotos = 0; //最少选择照片张数
    private int mMaxPhotos = 0; //最多选择照片张数
    /**
     * Counts the currently selected photos, not pages: +1 per AddPhotoEvent, -1 per
     * RemovePhotoEvent, and compared against the template's page numbers and mMinPhotos.
     */
    private int mCurrentPage = 0;


    /**
     * True when the intent carried no Goods; it hides the next button, makes an added photo
     * forward at once, and adds the edit-mode transition on back.
     */
    private boolean isSelectOnePic = false;
    /**
     * Remembers the orientation chosen by setScreenOrientation so onConfigurationChanged can
     * request it again.
     */
    private boolean isHorizontalVis = false;

    private TemplateHelper mTemplateHelper;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_photo_select1);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));

        // Any of these extras may be absent; a null mGoods is what selects single-pick mode in
        // initData.
        mWork = (Work) getIntent().getSerializableExtra("param_work");
        mGoods = (Goods) getIntent().getSerializableExtra("param_goods");
        mTemplate = (Template) getIntent().getSerializableExtra("param_template");

    }

    @Override
    protected void initView() {
        mTabs = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        tv_title = (TextView) findViewById(R.id.tv_title);
        action_next = (LinearLayout) findViewById(R.id.action_next);
        action_back = (LinearLayout) findViewById(R.id.action_back);

    }


    @Override
    protected void initListener() {
        action_next.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Moves on only when checkPhotoLimit accepts the count; null is passed because the
                // multi-select path does not use the photo argument.
                if (checkPhotoLimit()) {
                    doActionNext(null);
                }
            }
        });

        action_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // onBackPressed may only open the confirm dialog, yet the transition below still
                // runs in single-pick mode.
                onBackPressed();

                if (isSelectOnePic) {
                    TemplateUI.showEditModeTransition(SelectPhotoActivity1.this);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // With at least one photo chosen the user must confirm before the selection is dropped;
        // with none the activity just finishes.
        if (mCurrentPage > 0) {
            showCancelOrderDialog();
        } else {
            finish();
        }
    }

    private void showCancelOrderDialog() {
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {

            }

            @Override
            public void clickM() {

            }

            // Only the right button ("放弃") finishes; the left and middle callbacks do nothing
            // here.
            @Override
            public void clickR() {
                finish();
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setBtnContent("取消", "放弃");
        tipDialog.setMessage("确定要放弃选择的照片吗？");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the thumbnail cache and schedules a GC when the picker goes away.
        Thumbnails.clear();
        //回收内存
        RecycleUtil.delayedSystemGC();
    }

    /**
     * 照片数量限制处理
     */
    private boolean checkPhotoLimit() {
        // Returns true when the count is acceptable and shows a toast otherwise. For a fixed-count
        // template the count must equal one of the page numbers: for pages [20, 30], pagesString
        // becomes "20 或 30 或 " and cutting the last two characters gives "只能选择 20 或 30  张".
        // Otherwise only the minimum is checked here.
        boolean isLimit = false;
        if (mTemplate.getTemplateInfo().isMaxEqualsMin()) {
            boolean pageNumPass = false;
            String pagesString = "";
            for (Integer pageNum : mTemplate.getTemplateInfo().getPageArray()) {
                pagesString += (pageNum + " 或 ");
                if (mCurrentPage == pageNum) {
                    pageNumPass = true;
                }
            }
            if (!pageNumPass) {
                UIHelper.toastMessageMiddle(getAppContext(), "只能选择 " + pagesString.substring(0, pagesString.length() - 2) + " 张");
            } else {
                isLimit = true;
            }
        } else {
            if (mCurrentPage < mMinPhotos) {
                UIHelper.toastMessageMiddle(getAppContext(), "至少选择" + mMinPhotos + "张");
            } else {
                isLimit = true;
            }
        }
        return isLimit;
    }

    private void setPageLimit() {
        // Fixed-count templates list their page numbers: count 3 with pages [20, 30] builds
        // "已选3张/可选20,30,", and the trailing comma is replaced to give "已选3张/可选20,30张".
        if (mTemplate.getTemplateInfo().isMaxEqualsMin() && mMaxPhotos != 1 && mMinPhotos != 1) {
            String currentTitle = "";
            String mCurrentTitle = "已选"+mCurrentPage+"张/";
            if (mCurrentPage ==0) {
                currentTitle = "可选";
            } else {
                currentTitle = mCurrentTitle + "可选";
            }

            for(Integer pageNum : mTemplate.getTemplateInfo().getPageArray()) {
                currentTitle += pageNum+",";
            }
            currentTitle = currentTitle.substring(0,currentTitle.length()-1) + "张";
            tv_title.setText(currentTitle);
        }else if (mMaxPhotos == 1 && mMinPhotos == 1) {
            tv_title.setText("可选" + mMinPhotos + "张");
        } else {
            // Range templates show "可选min-max张" until a photo is chosen; after that both branches
            // give the same "已选n张/可选min-max张" text.
            if (mCurrentPage == 0) {
                tv_title.setText("可选" + mMinPhotos + "-" + mMaxPhotos + "张");
            } else if (mCurrentPage > 0 && mCurrentPage < mMinPhotos) {
                tv_title.setText("已选" + mCurrentPage + "张" + "/" + "可选" + mMinPhotos + "-" + mMaxPhotos + "张");
            } else {
                tv_title.setText("已选" + mCurrentPage + "张" + "/" + "可选" + mMinPhotos + "-" + mMaxPhotos + "张");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initData() {
        mSelectedPhotos = new ArrayList<>();
        if (mGoods != null) {
            // Multi-select takes its bounds from the template passed in the intent.
            mMinPhotos = mTemplate.getTemplateInfo().getMinPhotos();
            mMaxPhotos = mTemplate.getTemplateInfo().getMaxPhotos();
            isSelectOnePic = false;
        } else {
            mMinPhotos = 1;
            mMaxPhotos = 1;

            mTemplateHelper = AppContext.me().getTemplateHelper();
            // Replaces whatever template, goods and work came in the intent with the ones held by
            // the shared TemplateHelper.
            mTemplate = mTemplateHelper.getTemplate();
            mGoods = mTemplateHelper.getGoods();
            mWork = mTemplateHelper.getWork();
            isSelectOnePic = true;

            //根据模板方向设置屏幕方向
            setScreenOrientation(mTemplate);
        }

        // The adapter is built once, after the mode and objects above are set, since setUpAdapter
        // copies them into the fragment arguments.
        if (commonFPagerAdapter == null) {
            commonFPagerAdapter = new CommonFPagerAdapter(getSupportFragmentManager());
            setUpAdapter(commonFPagerAdapter);
        }


        if (isSelectOnePic) {
            // Single-pick needs no next button because adding a photo forwards on its own.
            action_next.setVisibility(View.GONE);
        } else {
            action_next.setVisibility(View.VISIBLE);
        }

        setPageLimit();

    }

    /**
     * Landscape is requested only when the template says "horizontal" and height/width exceeds
     * 1.33; for example 1920/1080 ≈ 1.78 gives landscape, while 1280/1024 = 1.25 stays portrait.
     */
    private void setScreenOrientation(Template mTemplate) {
        float screenWidth = AndroidUtils.getScreenWidth(this);
        float screenHeight = AndroidUtils.getScreenHeight(this);
        float scale = screenHeight / screenWidth;

        if (StringUtils.equals(mTemplate.getTemplateInfo().getOrientation(), "horizontal") && scale > 1.33) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isHorizontalVis = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isHorizontalVis = false;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After any configuration change, waits 1000 ms and then asks again for the orientation
        // that setScreenOrientation picked.
        AppContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHorizontalVis) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }, 1000);
    }

    private void setUpAdapter(CommonFPagerAdapter adapter) {
        fragments = new ArrayList<BasePagerFragment>();
        fragments.add(new SelectPhotoFragment1());
        fragments.add(new SelectPhotoFragment2());
        for (BasePagerFragment baseThemeFragment : fragments) {
            // Each fragment gets its own Bundle with the same contents; param_pic_uuid is copied
            // from the intent and may be null.
            Bundle bundle = new Bundle();
            bundle.putSerializable("param_work", mWork);
            bundle.putSerializable("param_goods", mGoods);
            bundle.putSerializable("param_template", mTemplate);
            bundle.putBoolean("sign_photo_single",isSelectOnePic);

            String notifyId = getIntent().getStringExtra("param_pic_uuid");
            bundle.putString("param_pic_uuid",notifyId);

            baseThemeFragment.setArguments(bundle);

        }
        adapter.addAll(fragments);
        mViewPager.setAdapter(adapter);
        mTabs.setTabMode(TabLayout.MODE_FIXED);
        mTabs.setupWithViewPager(mViewPager);
    }


    private void asyncLoadPhotos(final boolean needRefreshList) {

        // Asks MediaStore for a single count(*) column over images of at least 40960 bytes.
        String[] columns = {"count(*) AS count"};
        String condition = MediaStore.Images.Media.SIZE + " >= 40960.0";
        Cursor countCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                condition, null, null);
        if (null == countCursor) {
            logger.e("failed to queryDbCount");

            clearAndNotify();
        } else {
            // Reads the one count row and closes the cursor before comparing it with the cached
            // list.
            countCursor.moveToFirst();
            int dbCount = countCursor.getInt(0);
            countCursor.close();

            List<SysImageInfo> cacheImageList = AppContext.me().getSysImageInfoList();
            logger.d("dbCount:" + dbCount + ", loaded count:" + cacheImageList.size());

            // No qualifying images clears the list; an empty cache with images present only logs
            // and waits; a different size posts a reload event; equal sizes hide the loading view
            // after 100 ms when needRefreshList is set.
            if (dbCount <= 0) {
                clearAndNotify();
            } else if (cacheImageList.size() == 0) {
                logger.e("empty ready images and dbCount:" + dbCount + ", wait for service.");
            } else if (dbCount != cacheImageList.size()) {
                notifyCheckPhotos(dbCount, cacheImageList.size());
            } else {
                logger.d("needRefreshList:" + needRefreshList);
                if (needRefreshList) {
                    AppContext.handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.hideMaterLoading();
                        }
                    }, 100);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onPhotoChangedEvent(AddPhotoEvent event) {
        // Bumps the count and refreshes the title before the photo is stored.
        mCurrentPage++;
        setPageLimit();
        mSelectedPhotos.add(event.getUserPhoto());
        //选择照片
        if (isSelectOnePic) {
            // In single-pick mode the first added photo ends the screen at once.
            doActionNext(event.getUserPhoto());//单选点击照片自动跳转
        }
    }

    @Subscribe
    public void onPhotoChangedEvent(RemovePhotoEvent event) {
        // Decrements the count and updates the title before removing the photo from the list.
        mCurrentPage--;
        setPageLimit();
        mSelectedPhotos.remove(event.getUserPhoto());
    }


    private void clearAndNotify() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAllImgs.clear();
                UIHelper.hideMaterLoading();
            }
        });
    }

    /**
     * Posts ReloadBDPhotosEvent on the UI thread; dbCount and loadedCount are only logged.
     */
    private void notifyCheckPhotos(final int dbCount, int loadedCount) {
        logger.e("images may be changed, try to notify service to reload them, dbCount:" + dbCount
                + ", loadedCount:" + loadedCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new ReloadBDPhotosEvent());
            }
        });
    }

    /**
     * Groups images by the name of their parent folder, skipping empty paths and files that no
     * longer exist; folders with the same name merge, so /a/Camera/x.jpg and /b/Camera/y.jpg both
     * land under "Camera".
     */
    private HashMap<String, List<SysImageInfo>> getFolderList(List<SysImageInfo> allImgs) {
        HashMap<String, List<SysImageInfo>> folderImg = new HashMap<String, List<SysImageInfo>>();
        for (SysImageInfo info : allImgs) {
            String path = info.getPath();
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    String folder = file.getParentFile().getName();
                    if (folderImg.containsKey(folder)) {
                        folderImg.get(folder).add(info);
                    } else {
                        List<SysImageInfo> list = new ArrayList<SysImageInfo>();
                        list.add(info);
                        folderImg.put(folder, list);
                    }
                }
            }
        }
        return folderImg;
    }

    private void doActionNext(UserPhoto userPhoto) {
        // Clears Glide's memory cache before leaving for the next screen.
        GGlide.clearMemory();
        if (isSelectOnePic) {//单张图片选择
            actionSelectOnePic(userPhoto);
        } else {
            actionSelectMultiPic();
        }
    }

    private void actionSelectOnePic(UserPhoto userPhoto) {
        // The uuid from the intent travels with the photo so the listener of SelectedPhotoEvent
        // can tell which picture to replace.
        String notifyId = getIntent().getStringExtra("param_pic_uuid");
        BusProvider.getInstance().post(new SelectedPhotoEvent(notifyId, userPhoto));
        finish();
        if (isSelectOnePic) {
            TemplateUI.showEditModeTransition(SelectPhotoActivity1.this);
        }
    }

    private void actionSelectMultiPic() {
        // An empty selection only shows a toast.
        if (CollectionUtils.isEmpty(mSelectedPhotos)) {
            UIHelper.toastMessageMiddle(this, "请选择照片");
        } else {
            // Sorts the selection in place, oldest date first, before it is passed on.
            Collections.sort(mSelectedPhotos, new Comparator<UserPhoto>() {
                @Override
                public int compare(UserPhoto lhs, UserPhoto rhs) {
                    return lhs.getDate().compareTo(rhs.getDate());
                }
            });
            // The work records how many photos were chosen.
            mWork.setWorkPhotos(mSelectedPhotos.size());

            // Template goods go to the template display; goods id "363" goes to
            // ShowPhotosActivity; everything else stores print data and opens OrderInfoActivity,
            // both started with REFRESH_REQUEST_CODE.
            if (mGoods.isTemplateDisplay()) {
                TemplateUI.displayTemplateContent(this, mGoods,mTemplate, mWork, mSelectedPhotos, false, false);
            } else if (StringUtils.equals(mGoods.getGoodsId(),"363")) {
                Intent in = new Intent(this, ShowPhotosActivity.class);
                in.putExtra("sign_in","sign_photo_make");
                in.putExtra("param_goods", mGoods);
                in.putExtra("param_work", mWork);
                in.putExtra("param_template", mTemplate);
                in.putExtra("param_photos", mSelectedPhotos);
                startActivityForResult(in, TemplateUI.REFRESH_REQUEST_CODE);
            } else {
                TemplateUI.setPhotoPrintsData(SelectPhotoActivity1.this, mWork, mGoods, mTemplate, mSelectedPhotos);
                Intent intent = new Intent();
                intent.putExtra("param_goods", mGoods);
                intent.putExtra("param_work_local_id", mWork.getLocalId());
                intent.putExtra("param_template", mTemplate);
                intent.setClass(this, OrderInfoActivity.class);
                startActivityForResult(intent, TemplateUI.REFRESH_REQUEST_CODE);
            }
        }
    }

    //////Interfaces
    public int getMaxPage() {
        // Returns the upper bound mMaxPhotos, which checkPhotoLimit itself never enforces.
        return mMaxPhotos;
    }

    public int getCurrentPage() {
        // Number of photos currently selected, not a page index.
        return mCurrentPage;
    }

    public boolean isSelectOnePic() {
        return isSelectOnePic;
    }
}
