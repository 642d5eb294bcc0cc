/*
 * Lets the user pick gallery photos for a goods order or, when the intent carries no goods, a
 * single photo for a template slot. A background task compares a MediaStore count of images of at
 * least 40960 bytes with the image list cached in AppContext, then either builds a sorted grid for
 * the ListView adapter or re-marks earlier picks. The adapters report picks through the
 * PopWindowHandler callbacks onShow and onRemove. Each pick becomes a UserPhoto posted on the
 * event bus and kept in tempSaveUserSelectPhotos, while a bottom popup strip shows thumbnails and
 * mCurrentPage drives the title and the limit check. Next then opens the template display or the
 * order screen.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.Sense;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.ReloadBDPhotosEvent;
import io.galvafen.telnetia.event.ReloadBDPhotosSuccessEvent;
import io.galvafen.telnetia.event.SystemImageReadyEvent;
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.event.photo.RemovePhotoEvent;
import io.galvafen.telnetia.event.photo.SelectedPhotoEvent;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.adapter.HorizontalPhotoSelectAdapter;
import io.galvafen.telnetia.ui.adapter.PhotoSelectAdapter;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.ui.widget.PopWinPhotoView;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.PhotoSortUtil;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.telnetia.util.Thumbnails;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.Benchmark;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PopWindowHandler for its own adapters and exposes the pick limit, pick count and
 * single-photo flag through the public getters at the end.
 */
@Deprecated
public class SelectPhotoActivity extends BaseActivity implements PhotoSelectAdapter.PopWindowHandler {
    private Logger logger = LoggerFactory.getLogger(SelectPhotoActivity.class);

    private LinearLayout action_back;
    private ListView mListView;
    private TextView tv_title;

    private View popView;

    private HorizontalScrollView hsv_container;

    private LinearLayout lly_photos;
    private LinearLayout action_next;

    private PopupWindow popupWindow;
    /**
     * Gallery entries picked in this session, added in onShow and removed when their strip
     * thumbnail is removed.
     */
    private ArrayList<SysImageInfo> mSelectedPhotos = new ArrayList<SysImageInfo>();//选中照片列表
    /**
     * Backing list shared with the adapter; it is only replaced or cleared on the UI thread, then
     * the adapter is notified.
     */
    private List<SysImageInfo> mInfos = new ArrayList<SysImageInfo>();//图片列表

    private TemplateHelper mTemplateHelper;

    private BaseAdapter mAdapter;
    private Goods mGoods;//商品信息
    private Template mTemplate;
    /**
     * Set in initData: from the template info in goods mode, fixed at 1 and 1 in template mode.
     */
    private int mMinPhotos = 0;//可选最小数
    private int mMaxPhotos = 0;//可选最大数    
    /**
     * A count of current picks rather than a page index: onShow raises it in multi-photo mode,
     * onRemove lowers it, UICleaner zeroes it, and any value above zero makes back ask for
     * confirmation.
     */
    private int mCurrentPage = 0;
    private Work mWork;

    /**
     * Grid column count handed to PhotoSortUtil before sorting; setScreenOrientation makes it 5 in
     * landscape template mode and 3 otherwise.
     */
    private int column = 3;
    private boolean isHorizontalVis = false;

    /**
     * One UserPhoto per current pick, in pick order until actionSelectMultiPic sorts it by date.
     */
    private List<UserPhoto> tempSaveUserSelectPhotos = new ArrayList<UserPhoto>();
    /**
     * Copy of the last list sent on by actionSelectMultiPic, used by reselectPhotos to restore
     * picks after returning from the next screen.
     */
    private List<UserPhoto> tempFirstUserSelectPhotos = new ArrayList<UserPhoto>();

    /**
     * Only assigned in template mode, from TemplateHelper; computeImages marks these paths as
     * selected without animating the strip.
     */
    private List<UserPhoto> mUserPhotos;

    /**
     * While true, reselectPhotos restores from tempFirstUserSelectPhotos instead of from the rows
     * PhotoDao holds for the work.
     */
    private boolean useFirstSelectPhotos = true;

    /**
     * Kept as one instance so onShow can cancel, through removeCallbacks on the same handler, a
     * dismiss that onHide queued 200 ms earlier.
     */
    private final Runnable mDismissPopRunnable = new Runnable() {
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_select_photo);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        // In template mode param_goods is absent, so mGoods stays null here and initData replaces
        // these values with the TemplateHelper's state.
        mWork = (Work) getIntent().getSerializableExtra("param_work");
        mGoods = (Goods) getIntent().getSerializableExtra("param_goods");
        mTemplate = (Template) getIntent().getSerializableExtra("param_template");
    }

    @Override
    protected void initView() {
        initMainView();
        initPopUpWin();
    }

    @Override
    protected void initListener() {
        action_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
                // Runs after onBackPressed, which may already have called finish, so single-photo
                // mode still gets the edit-mode transition.
                if (isSelectOnePic) {
                    TemplateUI.showEditModeTransition(SelectPhotoActivity.this);
                }
            }
        });
        action_next.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Nothing happens unless the count passes the limit; onHide clears the list
                // padding and schedules the popup dismiss before leaving.
                if (checkPhotoLimit()) {
                    onHide();
                    doActionNext();
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image requests keep running while idle or while a finger drags the list, and
                // pause only during a fling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
                        AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    Glide.with(getAppContext()).resumeRequests();
                } else {
                    Glide.with(getAppContext()).pauseRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A confirmation is only needed once at least one photo is counted; with none the screen
        // closes at once.
        if (mCurrentPage > 0) {
            showCancelOrderDialog();
        } else {
            finish();
        }
    }

    private void showCancelOrderDialog() {
        // Only clickR finishes the activity; the other two callbacks are empty, so choosing them
        // leaves the selection intact.
        TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
            }

            @Override
            public void clickM() {
            }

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
    protected void initData() {
        // Goods mode reads the limits from mTemplate, so the intent must have supplied a template
        // along with the goods.
        if (mGoods != null) {//商品
            mMinPhotos = mTemplate.getTemplateInfo().getMinPhotos();
            mMaxPhotos = mTemplate.getTemplateInfo().getMaxPhotos();
            isSelectOnePic = false;
        } else {//模板
            mMinPhotos = 1;
            mMaxPhotos = 1;

            mTemplateHelper = AppContext.me().getTemplateHelper();
            mUserPhotos = mTemplateHelper.getSelectedPhotos();
            mTemplate = mTemplateHelper.getTemplate();
            mGoods = mTemplateHelper.getGoods();
            mWork = mTemplateHelper.getWork();

            isSelectOnePic = true;
            // Must run before the posted adapter creation below, because isHorizontalVis chooses
            // the adapter class and column feeds the later sort.
            setScreenOrientation(mTemplate);


        }

        if (isSelectOnePic) {
            action_next.setVisibility(View.GONE);
        } else {
            action_next.setVisibility(View.VISIBLE);
        }

        setPageLimit();

        // Posted so that the adapter, sized with the screen width, is created after layout; data
        // loading is posted 100 ms later, so mAdapter normally exists before loading callbacks
        // notify it.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                int mPhotoSize = AndroidUtils.getScreenWidth(getAppContext());
                if (isHorizontalVis) {
                    mAdapter = new HorizontalPhotoSelectAdapter(SelectPhotoActivity.this, mInfos, mGoods, SelectPhotoActivity.this, mPhotoSize);
                } else {
                    mAdapter = new PhotoSelectAdapter(SelectPhotoActivity.this, mInfos, mGoods, SelectPhotoActivity.this, mPhotoSize);
                }
                mListView.setAdapter(mAdapter);
            }
        });

        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoadData();
            }
        }, 100);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // One second after any configuration change, the orientation chosen by
        // setScreenOrientation is requested again, so rotation does not stay in effect.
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


    private MaterialDialog mMaterialDialog;

    /**
     * The loading dialog can be cancelled, which closes the popup and the screen. After 50 ms the
     * picks are reset, and needRefreshList is true only while mInfos is empty, so the first load
     * builds the sorted grid and later loads only re-mark picks.
     */
    private void startLoadData() {
        mMaterialDialog = UIHelper.showMaterLoading(this, "正在加载,请稍等...");
        mMaterialDialog.setCancelable(true);
        mMaterialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                logger.d("mMaterialDialog onCancel");
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                finish();
            }
        });

        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.d("onResume loadPhotosData");
                UICleaner();
                loadPhotosData(CollectionUtils.isEmpty(mInfos));
            }
        }, 50);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OrderInfoActivity is started with REFRESH_REQUEST_CODE; a RESULT_OK return reloads the
        // photos and restores the previous selection.
        if (requestCode == TemplateUI.REFRESH_REQUEST_CODE && resultCode == RESULT_OK) {
            logger.d("run refresh");
            startLoadData();
        }
    }

    @Override
    protected void onDestroy() {
        // The cached SysImageInfo list lives in AppContext and outlives this screen, so its
        // selected flags are cleared here; otherwise the next opening would start with stale
        // ticks.
        super.onDestroy();

        UICleaner();

        resetSelectPhotos();

        Thumbnails.clear();

        RecycleUtil.delayedSystemGC();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setScreenOrientation(Template mTemplate) {
        float width = (float) AndroidUtils.getScreenWidth(this);
        float height = (float) AndroidUtils.getScreenHeight(this);

        // Landscape is used only for a horizontal template on a tall screen: 1920/1080 gives 1.78
        // and passes, while the same screen measured in landscape gives 0.56 and falls to
        // portrait.
        float ratio = height / width;


        if (StringUtils.equals(mTemplate.getTemplateInfo().getOrientation(), "horizontal") && ratio > 1.33) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置为横屏
            isHorizontalVis = true;
            column = 5;
        } else {
            isHorizontalVis = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            column = 3;
        }
    }

    private void loadPhotosData(final boolean needRefreshList) {
        // Loading runs on a TaskUtil worker; any exception empties the grid and hides the loading
        // dialog through clearAndNotify.
        TaskUtil.submits(new Runnable() {
            @Override
            public void run() {
                try {
                    asyncLoadPhotos(needRefreshList);
                } catch (Exception ex) {
                    logger.e("failed to asyncLoadPhotos:", ex);
                    clearAndNotify();
                }
            }
        });
    }


    /**
     * True only in template mode: one pick immediately returns that photo to the caller and the
     * Next button is hidden.
     */
    private boolean isSelectOnePic = false;//是否只能选一张照片<一张模板一张照片的配置>


    private void initMainView() {
        tv_title = (TextView) findViewById(R.id.tv_title);

        action_next = (LinearLayout) findViewById(R.id.action_next);
        action_back = (LinearLayout) findViewById(R.id.action_back);
        mListView = (ListView) findViewById(R.id.list_view);

        setEmptyView(mListView);
    }

    private void setEmptyView(ListView listView) {
        // The empty-state layout is inflated full size into the list's parent and left hidden.
        View emptyView = getLayoutInflater().inflate(
                R.layout.view_select_photo_empty, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) listView.getParent()).addView(emptyView, lp);
        emptyView.setVisibility(View.GONE);
    }

    private void initPopUpWin() {
        popView = View.inflate(this, R.layout.popup_window_seleced_photo, null);
        lly_photos = (LinearLayout) popView.findViewById(R.id.lly_photos);
        hsv_container = (HorizontalScrollView) popView.findViewById(R.id.hsv_container);

        // Full width, with a height of dp_86 in pixels, which onShow also uses as the list's
        // bottom padding.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_86));
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    /**
     * When max equals min, the count must match one of the page array values, and the toast lists
     * them joined by " 或 " with the last separator trimmed; otherwise only the minimum is checked,
     * since the adapters enforce the upper bound through getMaxPage.
     */
    private boolean checkPhotoLimit() {
        boolean result = false;
        if (mTemplate.getTemplateInfo().isMaxEqualsMin()) {
            boolean checkPass = false;
            String showMsg = "";
            for (Integer num : mTemplate.getTemplateInfo().getPageArray()) {
                showMsg += num + " 或 ";
                if (mCurrentPage == num) {
                    checkPass = true;
                }
            }
            if (!checkPass) {
                showMsg = showMsg.substring(0, showMsg.length() - 2);
                UIHelper.toastMessageMiddle(getAppContext(), "只能选择 " + showMsg + " 张");
            } else {
                result = true;
            }
        } else {
            if (mCurrentPage < mMinPhotos) {
                UIHelper.toastMessageMiddle(getAppContext(), "至少选择" + mMinPhotos + "张");
            } else {
                result = true;
            }
        }
        return result;
    }

    private void doActionNext() {
        if (isSelectOnePic) {
            actionSelectOnePic();
        } else {
            actionSelectMultiPic();
        }
    }

    private void actionSelectOnePic() {
        //选择一张图片，后退刷新UI
        String notifyId = getIntent().getStringExtra("param_pic_uuid");
        BusProvider.getInstance().post(new SelectedPhotoEvent(notifyId, tempSaveUserSelectPhotos.get(0)));
        finish();
        if (isSelectOnePic) {
            TemplateUI.showEditModeTransition(this);
        }
    }

    private void setPageLimit() {
        // Example: page array {20, 40} with 5 picked gives "已选5张/可选20,40张", the trailing comma
        // being replaced by "张"; with min 10, max 20 and nothing picked the range form gives
        // "可选10-20张".
        if (mTemplate.getTemplateInfo().isMaxEqualsMin() && mMaxPhotos != 1 && mMinPhotos != 1) {
            String tmpVisContent = "已选" + mCurrentPage + "张/";

            String visContent;

            if (mCurrentPage == 0) {
                visContent = "可选";
            } else {
                visContent = tmpVisContent + "可选";
            }

            Integer[] pageArray = mTemplate.getTemplateInfo().getPageArray();

            for (Integer num : pageArray) {
                visContent += num + ",";
            }

            visContent = visContent.substring(0, visContent.length() - 1) + "张";
            tv_title.setText(visContent);

        } else if (mMaxPhotos == 1 && mMinPhotos == 1) {
            tv_title.setText("可选" + mMinPhotos + "张");
        } else {
            if (mCurrentPage == 0) {
                tv_title.setText("可选" + mMinPhotos + "-" + mMaxPhotos + "张");
            } else if (mCurrentPage > 0 && mCurrentPage < mMinPhotos) {
                tv_title.setText("已选" + mCurrentPage + "张/可选" + mMinPhotos + "-" + mMaxPhotos + "张");
            } else {
                tv_title.setText("已选" + mCurrentPage + "张/可选" + mMinPhotos + "-" + mMaxPhotos + "张");
            }

        }
    }

    private void actionSelectMultiPic() {
        if (CollectionUtils.isEmpty(tempSaveUserSelectPhotos)) {
            UIHelper.toastMessageMiddle(this, "请选择照片");
        } else {
            // Photos are ordered by getDate ascending whatever order they were tapped in, so every
            // selected UserPhoto needs a non-null date.
            Collections.sort(tempSaveUserSelectPhotos, new Comparator<UserPhoto>() {
                @Override
                public int compare(UserPhoto lhs, UserPhoto rhs) {
                    return lhs.getDate().compareTo(rhs.getDate());
                }
            });

            mWork.setWorkPhotos(tempSaveUserSelectPhotos.size());
            if (mGoods.isTemplateDisplay()) {
                TemplateUI.displayTemplateContent(this, mGoods, mTemplate, mWork, tempSaveUserSelectPhotos, false, false);
            } else {
                TemplateUI.setPhotoPrintsData(this, mWork, mGoods, mTemplate, tempSaveUserSelectPhotos);
                Intent intent = new Intent();
                intent.putExtra("param_goods", mGoods);
                intent.putExtra("param_work_local_id", mWork.getLocalId());
                intent.putExtra("param_template", mTemplate);
                intent.setClass(this, OrderInfoActivity.class);
                startActivityForResult(intent, TemplateUI.REFRESH_REQUEST_CODE);
            }

            // This snapshot is what reselectPhotos restores when the user returns from the
            // template or order screen.
            tempFirstUserSelectPhotos.clear();
            tempFirstUserSelectPhotos.addAll(tempSaveUserSelectPhotos);
        }
    }

    @Override
    public void onShow(SysImageInfo info) {
        // The pick is recorded and turned into a UserPhoto first, so single-photo mode finds it in
        // tempSaveUserSelectPhotos when doActionNext runs.
        mSelectedPhotos.add(info);
        addPicToDeque(info);
        logger.d("run1");


        if (isSelectOnePic) {
            doActionNext();
        } else {
            logger.d("run2");
            // Cancels a pending dismiss so a quick re-pick after the strip emptied keeps the popup
            // open.
            AppContext.handler().removeCallbacks(mDismissPopRunnable);
            // The popup is shown again if hidden or if onHide zeroed the padding; it sits above
            // the navigation bar on Lollipop and later, and the list gains bottom padding equal to
            // the popup height so the last row stays reachable.
            if (!popupWindow.isShowing() || mListView.getPaddingBottom() == 0) {
                int bottomSize = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomSize = TelnetiaUtils.getNavigationBarSize(this);
                }
                popupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, bottomSize);
                mListView.setPadding(0, 0, 0, popupWindow.getHeight());

                // If the last row was visible it is kept in view after the new padding is applied.
                if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            }
            logger.d("run 3");
            lly_photos.addView(initPopWinPhotoView(info));
            // Scrolling is posted so it runs after the new thumbnail is laid out; it keeps the
            // newest pick in view at the right end.
            lly_photos.post(new Runnable() {
                @Override
                public void run() {
                    hsv_container.fullScroll(ScrollView.FOCUS_RIGHT);
                }
            });
            mCurrentPage++;
            //更新可选数
            setPageLimit();
        }
    }

    @Override
    public void onRemove(SysImageInfo info, String url) {
        // The UserPhoto goes first, posting RemovePhotoEvent, then the strip view, then the count
        // and title are updated.
        removePicFromDeque(url);
        removePopWinView(url);
        mCurrentPage--;
        //更新可选数
        setPageLimit();
    }

    private PopWinPhotoView initPopWinPhotoView(final SysImageInfo info) {
        PopWinPhotoView imageView = new PopWinPhotoView(this, info);
        imageView.setTag(info);
        imageView.setImageUrl(info.getPath());
        // Tapping a strip thumbnail clears the grid cell's tick and then follows the same path as
        // deselecting in the grid.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setIsSelected(false);
                mAdapter.notifyDataSetChanged();
                onRemove(info, info.getPath());
            }
        });
        return imageView;
    }

    private void removePopWinView(String url) {
        PopWinPhotoView imageView;
        // Views are matched by image path; when the strip becomes empty the popup is hidden.
        for (int i = 0; i < lly_photos.getChildCount(); i++) {
            imageView = (PopWinPhotoView) lly_photos.getChildAt(i);
            if (imageView.getImageUrl().equals(url)) {
                mSelectedPhotos.remove(imageView.getTag());
                lly_photos.removeView(imageView);

                if (lly_photos.getChildCount() == 0)
                    onHide();
            }

        }
    }

    @Override
    public void onHide() {
        // Padding goes at once while the popup closes 200 ms later, leaving onShow a window to
        // cancel the dismiss.
        mListView.setPadding(0, 0, 0, 0);
        AppContext.handler().postDelayed(mDismissPopRunnable, 200);
    }


    private void asyncLoadPhotos(boolean needRefreshList) {
        // Counts MediaStore images of at least 40960 bytes (40 KB) and compares the count with the
        // cached list. No cursor or no images empties the grid; an empty cache returns and waits
        // for SystemImageReadyEvent; a mismatch asks for a reload; equal sizes build the grid or
        // re-mark picks.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"count(*) AS count"},
                MediaStore.Images.ImageColumns.SIZE + " >= 40960.0",//40k
                null, null);

        if (null == cursor) {
            logger.e("failed to queryDbCount");
            clearAndNotify();
            return;
        }

        // The aggregate query yields one row holding the count.
        cursor.moveToFirst();
        int dbCount = cursor.getInt(0);
        cursor.close();
        final List<SysImageInfo> cacheImageList = AppContext.me().getSysImageInfoList();
        logger.d("dbCount:" + dbCount + ", loaded count:" + cacheImageList.size());

        if (dbCount <= 0) {
            clearAndNotify();
            return;
        }

        if (cacheImageList.size() == 0) {
            logger.e("empty ready images and dbCount:" + dbCount + ", wait for service.");
            // The loading dialog stays up; onSystemImageReadyEvent later calls
            // loadPhotosData(true) once the cache is filled.
            return;
        }

        if (dbCount != cacheImageList.size()) {
            // The reply, ReloadBDPhotosSuccessEvent, is handled by onReloadBDPhotosEvent, which
            // starts a full reload.
            notifyCheckPhotos(dbCount, cacheImageList.size());
        } else {
            logger.d("needRefreshList:" + needRefreshList);
            if (needRefreshList) {
                computeImages(cacheImageList);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reselectPhotos(cacheImageList);
                    }
                });
            }
        }
    }

    /**
     * Callable from the worker thread; it switches to the UI thread before touching the adapter's
     * list.
     */
    private void clearAndNotify() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfos.clear();
                mAdapter.notifyDataSetChanged();
                UIHelper.hideMaterLoading();
            }
        });
    }

    private void notifyCheckPhotos(final int dbCount, final int loadedCount) {
        logger.e("images may be changed, try to notify service to reload them, dbCount:" + dbCount
                + ", loadedCount:" + loadedCount);
        // The bus post is made from the UI thread even when this is called from the loading
        // worker.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new ReloadBDPhotosEvent());
            }
        });
    }

    /**
     * 标注为已选中图片
     */
    private void setSelectPhotos(List<SysImageInfo> cacheImageList, List<UserPhoto> mUserPhotos, boolean showPopWin) {
        // Matches picks to gallery entries by path, first match only, so the cost is picks times
        // gallery size. The pick list is cleared first because onShow adds the matches back; with
        // showPopWin false only the ticks are set.
        if (!CollectionUtils.isEmpty(mUserPhotos)) {
            tempSaveUserSelectPhotos.clear();
            //曾选择过的照片
            for (UserPhoto userPhoto : mUserPhotos) {
                for (SysImageInfo sysImageInfo : cacheImageList) {
                    if (StringUtils.equals(sysImageInfo.getPath(), userPhoto.getPath())) {
                        sysImageInfo.setIsSelected(true);
                        if (showPopWin) {
                            onShow(sysImageInfo);//显示已选中动画  true:动画  false:不动画
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears the selected flag on every cached gallery entry; an empty or missing cache is
     * skipped.
     */
    private void resetSelectPhotos() {
        List<SysImageInfo> cacheImageList = AppContext.me().getSysImageInfoList();
        if (!CollectionUtils.isEmpty(cacheImageList)) {
            for (SysImageInfo info : cacheImageList) {
                info.setIsSelected(false);
            }
        }
    }

    @Subscribe
    public void onSystemImageReadyEvent(SystemImageReadyEvent evt) {
        // A filled cache always triggers the full sort, not just re-marking.
        loadPhotosData(true);
    }

    @Subscribe
    public void onReloadBDPhotosEvent(ReloadBDPhotosSuccessEvent evt) {
        logger.e("onReloadBDPhotosEvent");
        // Every pick is withdrawn with RemovePhotoEvent and the count is reduced once per strip
        // view, then the strip is cleared and the grid rebuilt from the reloaded cache.
        removeAllPicFromDeque();
        if (popupWindow.isShowing()) {
            PopWinPhotoView popWinPhotoView;
            for (int i = 0; i < lly_photos.getChildCount(); i++) {
                popWinPhotoView = (PopWinPhotoView) lly_photos.getChildAt(i);
                mSelectedPhotos.remove(popWinPhotoView.getTag());
                mCurrentPage -= 1;
            }
            //更新可选数
            setPageLimit();
        }
        lly_photos.removeAllViews();
        if (lly_photos.getChildCount() == 0)
            onHide();

        loadPhotosData(true);
    }

    private void reselectPhotos(List<SysImageInfo> cacheImageList) {
        // Runs on the UI thread. Every stored photo of this work is withdrawn with
        // RemovePhotoEvent first, because re-picking through onShow builds and posts a fresh
        // AddPhotoEvent for each.
        PhotoDao photoDao = PhotoDao.me();
        List<UserPhoto> mTempUserPhotos = new ArrayList<>();
        mTempUserPhotos.addAll(photoDao.getAllByWorkLocalId(mWork.getLocalId()));

        for (UserPhoto userPhoto : mTempUserPhotos) {
            BusProvider.getInstance().post(new RemovePhotoEvent(userPhoto));
        }

        if (useFirstSelectPhotos) {
            setSelectPhotos(cacheImageList, tempFirstUserSelectPhotos, true);//显示已选中动画 true:动画  false:不动画
        } else {
            setSelectPhotos(cacheImageList, mTempUserPhotos, true);//显示已选中动画 true:动画  false:不动画
        }

        // Already on the UI thread here, so this runs at once and hides the loading dialog after
        // re-marking.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                UIHelper.hideMaterLoading();
            }
        });
    }

    private void computeImages(List<SysImageInfo> cacheImageList) {
        //最耗时的计算
        synchronized (cacheImageList) {
            Benchmark.start("imgg_photos");
            try {
                //标注为已选中图片
                setSelectPhotos(cacheImageList, mUserPhotos, false);//显示已选中动画 true:动画  false:不动画

                PhotoSortUtil.setColumn(column);
                final HashMap<String, HashMap<String, List<SysImageInfo>>> mGsetMaps = PhotoSortUtil.initMap(cacheImageList);
                final List<SysImageInfo> newInfos = PhotoSortUtil.mergeMapAndSort(mGsetMaps);

                // Only the finished list is swapped into mInfos on the UI thread, so the adapter
                // never sees a half-built list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInfos.clear();
                        mInfos.addAll(newInfos);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception ex) {
                logger.e("failed to computeImages cause:", ex);
            } finally {
                // Runs even when sorting fails, so the loading dialog is always hidden about 100
                // ms later.
                AppContext.handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        UIHelper.hideMaterLoading();
                    }
                }, 100);
            }
            Benchmark.end("imgg_photos");
        }
    }

    private void addPicToDeque(SysImageInfo sysImageInfo) {
        //从数据库获取，将添加到bus的图片变成可用的UserPhoto对象
        PhotoDao photoDao = PhotoDao.me();
        List<UserPhoto> compressedImgList = null;
        // Looks up an existing row for the same work and path; only the first result is
        // considered.
        if (StringUtils.isNotEmpty(mWork.getLocalId(), sysImageInfo.getPath())) {
            compressedImgList = photoDao.getByWorkLocalIdAndImgPath(mWork.getLocalId(), sysImageInfo.getPath());
        }

        UserPhoto userPhoto = null;
        if (CollectionUtils.isNotEmpty(compressedImgList)) {
            //优先使用可用的
            UserPhoto foundUserPhoto = compressedImgList.get(0);
            // A row with no thumbnail path is dropped. A row with one is reused after its removed
            // flag is reset, and its database row is still deleted here.
            if (StringUtils.isEmpty(foundUserPhoto.getThumbPath())) {
                photoDao.removeItem(foundUserPhoto);
            } else {
                foundUserPhoto.getUserPhotoExtra1().setIsRemoved(false);
                photoDao.removeItem(foundUserPhoto);
                logger.d("found reusable userPhoto:" + foundUserPhoto);
                userPhoto = foundUserPhoto;
            }
        }

        // A new UserPhoto gets a random id, copies name, date, path, size, EXIF and location from
        // the gallery entry, and starts unsynced.
        if (null == userPhoto) {
            userPhoto = new UserPhoto();
            userPhoto.setId(TelnetiaUtils.randomUUID());
            userPhoto.setName(sysImageInfo.getName());
            userPhoto.setDate(sysImageInfo.getDate());
            userPhoto.setPath(sysImageInfo.getPath());

            userPhoto.setWorkId(this.mWork.getWorkId());
            userPhoto.setWorkLocalId(this.mWork.getLocalId());
            userPhoto.setSyncStatus(SyncStatus.NOT);
            userPhoto.setWidth(sysImageInfo.getWidth());
            userPhoto.setHeight(sysImageInfo.getHeight());
            userPhoto.setExifInfo(sysImageInfo.getExifInfo());
            userPhoto.setLocationInfo(sysImageInfo.getLocationInfo());
        }

        userPhoto.setSense(Sense.PHOTO);
        // Ad info is copied unless it is empty or the "null_distance_pic" marker.
        if (hasAdInfo(sysImageInfo)) {
            userPhoto.setInfo(sysImageInfo.getAdInfo());
        }

        tempSaveUserSelectPhotos.add(userPhoto);

        // The upload flag comes from isUploadPhoto, so photos picked in template edit mode are
        // posted as not to upload.
        BusProvider.getInstance().post(new AddPhotoEvent(userPhoto, mGoods, isUploadPhoto()));
    }

    private void removePicFromDeque(String url) {
        // Takes the last index whose path matches, so when paths repeat only that one entry is
        // withdrawn and removed.
        int temp = -1;
        for (int i = 0; i < tempSaveUserSelectPhotos.size(); i++) {
            if (StringUtils.equals(tempSaveUserSelectPhotos.get(i).getPath(), url)) {
                temp = i;
            }
        }
        if (temp != -1) {
            BusProvider.getInstance().post(new RemovePhotoEvent(tempSaveUserSelectPhotos.get(temp)));
            tempSaveUserSelectPhotos.remove(temp);
        }
    }

    private void removeAllPicFromDeque() {
        for (int i = 0; i < tempSaveUserSelectPhotos.size(); i++) {
            BusProvider.getInstance().post(new RemovePhotoEvent(tempSaveUserSelectPhotos.get(i)));
        }

        tempSaveUserSelectPhotos.clear();
    }

    private boolean isUploadPhoto() {
        // Goods mode has no TemplateHelper, so this returns true there; in template mode it is
        // false only while the helper is in edit mode.
        return mTemplateHelper == null || !mTemplateHelper.isEditMode();
    }

    private boolean hasAdInfo(SysImageInfo sysImageInfo) {
        return StringUtils.isNotEmpty(sysImageInfo.getAdInfo()) &&
                !StringUtils.equals(sysImageInfo.getAdInfo(), "null_distance_pic");
    }

    private void UICleaner() {
        // Resets the count and title and drops the picks without posting RemovePhotoEvent, then
        // unticks each strip entry before emptying the strip and closing the popup.
        mCurrentPage = 0;

        setPageLimit();

        if (tempSaveUserSelectPhotos != null && tempSaveUserSelectPhotos.size() != 0) {
            tempSaveUserSelectPhotos.clear();
        }

        if (popupWindow.isShowing() || lly_photos.getChildCount() != 0) {
            PopWinPhotoView popWinPhotoView;
            for (int i = 0; i < lly_photos.getChildCount(); i++) {
                popWinPhotoView = (PopWinPhotoView) lly_photos.getChildAt(i);
                popWinPhotoView.getInfo().setIsSelected(false);
            }
            lly_photos.removeAllViews();
            popupWindow.dismiss();
        }
    }

    /**
     * Returns the upper pick limit; in template mode this is 1.
     */
    public int getMaxPage() {
        return mMaxPhotos;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean isSelectOnePic() {
        return isSelectOnePic;
    }

}
