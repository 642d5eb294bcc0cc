/*
 * Shows the device's gallery images in a list, lets the user pick photos for a work, and mirrors
 * the picks as thumbnails in a bottom popup strip. initData reads the arguments and posts adapter
 * creation. After a short delay, startLoadData shows a loading dialog and runs asyncLoadPhotos on
 * a background task, which compares the MediaStore image count with AppContext's cached
 * SysImageInfo list. Depending on that comparison it clears the list, waits, asks for a reload,
 * re-sorts, or only reselects. The adapter reports picks through onShow and onRemove, which build
 * or drop UserPhoto records and post bus events. Selection lives in the isSelected flags of the
 * shared cached infos, in mSelectedPhotos, which follows the strip, and in
 * tempSaveUserSelectPhotos, which holds this session's UserPhoto records.
 */
package io.galvafen.telnetia.ui.activity.goods.photo;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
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
import io.galvafen.telnetia.event.photo.PhotoCountChangeEvent;
import io.galvafen.telnetia.event.photo.RemovePhotoEvent;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.adapter.HorizontalPhotoSelectAdapter;
import io.galvafen.telnetia.ui.adapter.PhotoSelectAdapter;
import io.galvafen.telnetia.ui.widget.PopWinPhotoView;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.PhotoSortUtil;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.telnetia.util.Thumbnails;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BasePagerFragment;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.Benchmark;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectPhotoFragment1 extends BasePagerFragment implements PhotoSelectAdapter.PopWindowHandler {
    private Logger logger = LoggerFactory.getLogger(SelectPhotoFragment1.class);
    private HorizontalScrollView hsv_container;
    private LinearLayout lly_photos;
    private MaterialDialog mMaterialDialog;
    private ListView mListView;
    private BaseAdapter mAdapter;

    private Work mWork;
    private Goods mGoods;
    private Template mTemplate;

    /**
     * Photos already attached to the work: in single mode they come from TemplateHelper, and in
     * multi mode onResume reloads them from PhotoDao.
     */
    private List<UserPhoto> mUserPhotoList;
    /**
     * Infos currently shown as thumbnails in the popup strip, kept in step with lly_photos'
     * children.
     */
    private List<SysImageInfo> mSelectedPhotos = new ArrayList<>();
    /**
     * Backing list of the adapter; computeImages replaces it as a whole and clearAndNotify empties
     * it.
     */
    private List<SysImageInfo> mInfos = new ArrayList<>();

    /**
     * Columns passed to PhotoSortUtil before sorting; setScreenOrientation sets 5 for the
     * horizontal layout and 3 otherwise.
     */
    private int column = 3;
    private boolean isSelectOnePic = false;
    private boolean isHorizontalVis = false;
    /**
     * While resumed, this page ignores PhotoCountChangeEvent, so picks it made itself are not
     * applied a second time.
     */
    private boolean isCurrentPage = false;//判断是否是当前页面

    private View popView;
    private PopupWindow popupWindow;
    private TemplateHelper mTemplateHelper;


    /**
     * One UserPhoto per addPicToDeque call; removePicFromDeque finds entries here by path.
     */
    private List<UserPhoto> tempSaveUserSelectPhotos = new ArrayList<>();//存储选中的图片信息
    private List<UserPhoto> tempFirstUserSelectPhotos = new ArrayList<>();//存储首次选择的图片信息
    private SysImageInfo mRemoveInfo;
    /**
     * Set by removePicFromDeque just before onRemove puts it into the removal event, so those two
     * calls must stay in that order.
     */
    private UserPhoto mRemoveUserPhoto;
    private boolean useFirstSelectPhotos = true;
    /**
     * Posted with a 200 ms delay by onHide and cancelled by loadPopupWindow, so a pick made within
     * that delay keeps the popup open.
     */
    private final Runnable mDismissPopRunnable = new Runnable() {
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_select_photo1;
    }

    @Override
    public String getTitle() {
        return "时刻";
    }

    @Override
    protected void initView() {
        initMainView();
        initPopUpWin();
    }

    @Override
    protected void initListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pauses Glide only while flinging, because that state is neither idle nor touch
                // scroll, and resumes it as soon as scrolling slows or is finger-driven.
                if (scrollState != SCROLL_STATE_IDLE && SCROLL_STATE_TOUCH_SCROLL != scrollState) {

                    Glide.with(getAppContext()).pauseRequests();
                } else {
                    Glide.with(getAppContext()).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void initData() {
        // The arguments must be present, since a null bundle would fail on the first get.
        Bundle bundle = getArguments();

        mWork = (Work) bundle.get("param_work");
        mGoods = (Goods) bundle.get("param_goods");
        mTemplate = (Template) bundle.get("param_template");
        isSelectOnePic = bundle.getBoolean("sign_photo_single");// true 只能选一张 false 可选多张
        // Only single mode reads the template helper and the orientation, so isHorizontalVis and
        // column keep their defaults in multi mode.
        if (isSelectOnePic) {
            mTemplateHelper = AppContext.me().getTemplateHelper();
            mUserPhotoList = mTemplateHelper.getSelectedPhotos();
            setScreenOrientation(mTemplate);
        }
        // Runs before the 100 ms delayed load below, so mAdapter exists by the time the loading
        // code calls notifyDataSetChanged on it.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = AndroidUtils.getScreenWidth(getAppContext());
                if (isHorizontalVis) {
                    mAdapter = new HorizontalPhotoSelectAdapter(getActivity(), mInfos, mGoods, SelectPhotoFragment1.this, screenWidth);
                } else {
                    mAdapter = new PhotoSelectAdapter(getActivity(), mInfos, mGoods, SelectPhotoFragment1.this, screenWidth);
                }
                mListView.setAdapter(mAdapter);
            }
        });
        /**
         * 等待一会后再加载图片
         */
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoadData();
            }
        }, 100);
    }

    private void startLoadData() {
        // The dialog can be cancelled, but cancelling only closes the popup; the background load
        // keeps running and later hides the dialog itself.
        mMaterialDialog = UIHelper.showMaterLoading(getActivity(), "正在加载,请稍等...");
        mMaterialDialog.setCancelable(true);
        mMaterialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                logger.d("mMaterialDialog onCancel");
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        //强制延时初始加载数据
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.d("onResume loadPhotosData");
                // Drops any leftover session picks and strip thumbnails first. The full sort then
                // runs only when mInfos is empty, and later loads only restore selections.
                UICleaner();
                loadPhotosData(CollectionUtils.isEmpty(mInfos));

            }
        }, 50);
    }

    @Override
    public void onResume() {
        //这个方法每次做自己的工作之前看看当前页面有没有存着图片信息
        super.onResume();
        isCurrentPage = true;

        // Multi mode only, and only after the adapter has been posted, because the flags and the
        // strip are rebuilt from the database on every resume.
        if (!isSelectOnePic && mAdapter != null) {
            mUserPhotoList = PhotoDao.me().getAllByWorkLocalId(mWork.getLocalId());//当前编辑作品已存在的照片列表
            List<SysImageInfo> cachList = AppContext.me().getSysImageInfoList();
            //mSelectedPhotos只用来存页面显示的PopInfo
            if (mSelectedPhotos != null) {
                mSelectedPhotos.clear();
            } else {
                mSelectedPhotos = new ArrayList<>();
            }
            //首先对储存的图片集合循环
            for (UserPhoto userPhoto : mUserPhotoList) {
                //然后对手机图片的cache循环
                for (SysImageInfo info : cachList) {
                    if (StringUtils.equals(userPhoto.getPath(), info.getPath())) {
                        info.setIsSelected(true);
                        mSelectedPhotos.add(info);
                        break;
                    }
                }
            }
            //再次对储存的图片集合循环
            for (UserPhoto userPhoto : mUserPhotoList) {
                //然后对手机图片列表循环
                for (SysImageInfo info : mInfos) {
                    if (StringUtils.equals(userPhoto.getPath(), info.getPath())) {
                        info.setIsSelected(true);
                        break;
                    }
                }
            }

            // The strip is emptied and the popup closed before rebuilding, so thumbnails are not
            // duplicated; loadPopupWindow shows the popup again.
            lly_photos.removeAllViews();
            popupWindow.dismiss();
            mAdapter.notifyDataSetChanged();
            if (mSelectedPhotos.size() == 0) {
                onHide();
            } else {
                //在进行循环，显示在popwindow
                for (SysImageInfo info : mSelectedPhotos) {
                    loadPopupWindow(info);//显示在popwindow
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isCurrentPage = false; //当前fragment进入离开状态，设置当前页面标示为false
    }

    /**
     * 如果选择图片是要在多活动共享，用此事件进行处理
     */
    @Subscribe
    public void onPhotoCountChangedEvent(PhotoCountChangeEvent event) {
        // Applies a pick made on another page: flags are matched by path, while both lists add or
        // remove the event's own objects.
        if (!isCurrentPage) {
            //改变当前页面图片选择状态
            for (SysImageInfo info : mInfos) {
                if (StringUtils.equals(event.getSysImageInfo().getPath(), info.getPath())) {
                    info.setIsSelected(event.isAdd());
                }
            }
            if (event.isAdd()) {
                mSelectedPhotos.add(event.getSysImageInfo());
                tempSaveUserSelectPhotos.add(event.getUserPhoto());
            } else {
                mSelectedPhotos.remove(event.getSysImageInfo());
                tempSaveUserSelectPhotos.remove(event.getUserPhoto());
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isSelected flags live on the list shared through AppContext, so they are reset here
        // to keep them from carrying into the next use.
        UICleaner(); //清楚界面视图
        resetSelectPhotos(); // 清除flag标记
        Thumbnails.clear();
        RecycleUtil.delayedSystemGC(); //提醒Gc清理内存
    }

    private void setScreenOrientation(Template mTemplate) {
        float screenWidth = (float) AndroidUtils.getScreenWidth(getActivity());
        float screenHeight = (float) AndroidUtils.getScreenHeight(getActivity());
        // Height over width, for example 1920 / 1080 ≈ 1.78. Together with a "horizontal"
        // template, any ratio above 1.33 selects the horizontal adapter and 5 columns.
        float scale = screenHeight / screenWidth; //获取屏幕方向判断是横屏还是竖屏
        if (StringUtils.equals(mTemplate.getTemplateInfo().getOrientation(), "horizontal") && scale > 1.33) {
            isHorizontalVis = true;
            column = 5;
        } else {
            isHorizontalVis = false;
            column = 3;
        }
    }

    private void loadPhotosData(final boolean needRefreshList) {

        // Loading runs off the UI thread. Any exception empties the list and hides the loading
        // dialog instead of leaving it spinning.
        TaskUtil.submits(new Runnable() {
            @Override
            public void run() {
                try {
                    asyncLoadPhotos(needRefreshList);
                } catch (Exception e) {
                    logger.e("failed to asyncLoadPhotos:", e);
                    clearAndNotify();
                }
            }
        });
    }

    /**
     * 初始化照片列表
     */
    private void initMainView() {
        // Looked up through the activity's view hierarchy, so the layout must already be attached
        // when initView runs.
        mListView = (ListView) getActivity().findViewById(R.id.list_view);
        setEmptyView(mListView);
    }

    private void setEmptyView(ListView listView) {
        // Inflated and added hidden to the list's parent, filling it.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_select_photo_empty, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) listView.getParent()).addView(emptyView, lp);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 初始化弹窗
     */
    private void initPopUpWin() {
        popView = View.inflate(getActivity(), R.layout.popup_window_seleced_photo, null);
        lly_photos = (LinearLayout) popView.findViewById(R.id.lly_photos);
        hsv_container = (HorizontalScrollView) popView.findViewById(R.id.hsv_container);
        // Full width, with its height taken from the dp_86 resource; loadPopupWindow reuses this
        // height as the list's bottom padding.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_86));
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }


    @Override
    public void onShow(final SysImageInfo info) {
        mSelectedPhotos.add(info);
        addPicToDeque(info);
        logger.d("run1");
        if (!isSelectOnePic) {
            logger.d("run2");
            loadPopupWindow(info);

        }
    }

    private void loadPopupWindow(final SysImageInfo info) {
        // Cancelling the pending dismiss lets a pick that follows a removal within 200 ms keep the
        // popup.
        AppContext.handler().removeCallbacks(mDismissPopRunnable);
        // Zero padding means onHide already ran, so the popup is shown again even though a pending
        // dismiss may still report it as showing.
        if (!popupWindow.isShowing() || mListView.getPaddingBottom() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the popup is lifted by the navigation bar size so it sits
                // above that bar.
                int offset = TelnetiaUtils.getNavigationBarSize(getActivity());
                popupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, offset);
            } else {
                popupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
            }
            mListView.setPadding(0, 0, 0, popupWindow.getHeight());//为了滑动起来不遮挡
            // If the last row was visible, the list jumps to it so the new bottom padding does not
            // hide it.
            if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) { //最后一项可视，setSelection滚到最后一项
                mListView.setSelection(mListView.getCount() - 1);
            }
        }

        logger.d("run 3");
        lly_photos.addView(initPopWinPhotoView(info));
        // Scrolled after layout so the strip's width already includes the new thumbnail and it
        // ends at the newest pick.
        lly_photos.post(new Runnable() {
            @Override
            public void run() {
                hsv_container.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onRemove(SysImageInfo info, String url) {
        removePicFromDeque(url);
        removePopWinView(url);
        BusProvider.getInstance().post(new PhotoCountChangeEvent(false, info, mRemoveUserPhoto));//图片移除事件 false 移除
    }

    private PopWinPhotoView initPopWinPhotoView(final SysImageInfo info) {
        PopWinPhotoView imageView = new PopWinPhotoView(getActivity(), info);
        // The tag carries the info back to removePopWinView and onReloadBDPhotosEvent.
        imageView.setTag(info);
        imageView.setImageUrl(info.getPath());
        // Tapping a thumbnail deselects the photo in the list and removes it exactly as a tap in
        // the list would.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                info.setIsSelected(false);
                mAdapter.notifyDataSetChanged();
                onRemove(info, info.getPath());
            }
        });
        return imageView;
    }


    /**
     * Removes the matching thumbnail together with its mSelectedPhotos entry, and starts the
     * delayed hide once the strip is empty.
     */
    private void removePopWinView(String url) {
        for (int i = 0; i < lly_photos.getChildCount(); i++) {
            PopWinPhotoView imageView = (PopWinPhotoView) lly_photos.getChildAt(i);
            if (imageView.getImageUrl().equals(url)) {
                mRemoveInfo = (SysImageInfo) imageView.getTag();
                mSelectedPhotos.remove(imageView.getTag());
                lly_photos.removeView(imageView);
                if (lly_photos.getChildCount() == 0) {
                    onHide();
                }
            }
        }
    }

    @Override
    public void onHide() {
        // Padding is reset at once, while the dismiss waits 200 ms so loadPopupWindow can still
        // cancel it.
        mListView.setPadding(0, 0, 0, 0);
        AppContext.handler().postDelayed(mDismissPopRunnable, 200);
    }

    private void asyncLoadPhotos(final boolean needRefreshList) {
        // Counts only images of at least 40960 bytes so the count can be compared with the cached
        // list's size.
        Cursor countCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"count(*) AS count"}, MediaStore.Images.Media.SIZE + " >= 40960.0", null, null);
        if (null == countCursor) {
            logger.e("failed to queryDbCount");
            clearAndNotify();
        } else {
            countCursor.moveToFirst();
            final int dbCount = countCursor.getInt(0);
            countCursor.close();

            final List<SysImageInfo> cacheImageList = AppContext.me().getSysImageInfoList();
            logger.d("dbCount:" + dbCount + ", loaded count:" + cacheImageList.size());
            // Cases in order: no images clears the view; an empty cache only logs and leaves the
            // dialog until SystemImageReadyEvent triggers a load. A size mismatch (for example 120
            // against 118) asks for a reload, and equal sizes either re-sort or only restore
            // selections.
            if (dbCount <= 0) {
                // clear view.
                clearAndNotify();
            } else if (cacheImageList.size() == 0) {
                logger.e("empty ready images and dbCount:" + dbCount + ", wait for service.");
            } else if (dbCount != cacheImageList.size()) {
                notifyCheckPhotos(dbCount, cacheImageList.size());
            } else {
                logger.d("needRefreshList:" + needRefreshList);
                if (needRefreshList) {
                    computeImages(cacheImageList);
                } else {
                    // reselectPhotos therefore runs on the UI thread, where its own runOnUiThread
                    // call runs at once.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                         reselectPhotos(cacheImageList);
                        }
                    });
                }
            }
        }
    }

    private void clearAndNotify() {
        // Shared failure and empty path, used from background threads, so list and dialog changes
        // are moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfos.clear();
                mAdapter.notifyDataSetChanged();
                UIHelper.hideMaterLoading();
            }
        });
    }

    /**
     * Posts a reload request; the matching success event lands in onReloadBDPhotosEvent, which
     * loads again with a full sort.
     */
    private void notifyCheckPhotos(final int dbCount, final int loadedCount) {
        logger.e("images may be changed, try to notify service to reload them, dbCount:" + dbCount + ", loadedCount:" + loadedCount);

        // The bus event is posted from the UI thread rather than from the loader thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new ReloadBDPhotosEvent());
            }
        });
    }

    /**
     * For each user photo, the first cached info with the same path is flagged. With showPopWin
     * true, onShow also rebuilds the UserPhoto and reposts the add events. The session list is
     * cleared only when there is something to restore.
     */
    private void setSelectPhotos(List<SysImageInfo> cacheImageList, List<UserPhoto> mUserPhotoList, boolean showPopWin) {
        if (!CollectionUtils.isEmpty(mUserPhotoList)) {
            tempSaveUserSelectPhotos.clear();
            for (UserPhoto userPhoto : mUserPhotoList) {
                for (SysImageInfo sysImageInfo : cacheImageList) {

                    //将选择情况复原到全量图片中
                    if (StringUtils.equals(sysImageInfo.getPath(), userPhoto.getPath())) {
                        sysImageInfo.setIsSelected(true);
                        if (showPopWin) {
                            onShow(sysImageInfo);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears every flag on the AppContext list; mInfos entries that are different objects keep
     * theirs.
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
    public void onSystemImageReadyEvent(SystemImageReadyEvent event) {
        // The image cache is ready, so a full sort is run.
        loadPhotosData(true);
    }

    @Subscribe
    public void onReloadBDPhotosEvent(ReloadBDPhotosSuccessEvent event) {
        logger.e("onReloadBDPhotosEvent");
        // Drops every session pick and its strip thumbnail before a full reload, because the
        // cached infos may have been replaced.
        removeAllPicFromDeque();
        if (popupWindow.isShowing()) {
            for (int i = 0; i < lly_photos.getChildCount(); i++) {
                PopWinPhotoView popWinPhotoView = (PopWinPhotoView) lly_photos.getChildAt(i);
                mSelectedPhotos.remove(popWinPhotoView.getTag());
            }
        }
        lly_photos.removeAllViews();
        if (lly_photos.getChildCount() == 0) {
            onHide();
        }
        loadPhotosData(true);
    }


    /**
     * Every stored photo of the work is first posted as removed, and then the picks are re-added
     * through onShow, which reuses database records that have a thumbnail.
     */
    private void reselectPhotos(List<SysImageInfo> cacheImageList) {
        PhotoDao photoDao = PhotoDao.me();
        List<UserPhoto> userPhotoList = new ArrayList<>();
        userPhotoList.addAll(photoDao.getAllByWorkLocalId(mWork.getLocalId()));
        for (UserPhoto userPhoto : userPhotoList) {
            BusProvider.getInstance().post(new RemovePhotoEvent(userPhoto));
        }
        // The first-selection list, when enabled and non-empty, is restored instead of the stored
        // photos.
        if (useFirstSelectPhotos && !CollectionUtils.isEmpty(tempFirstUserSelectPhotos)) {
            setSelectPhotos(cacheImageList, tempFirstUserSelectPhotos, true);
        } else {
            setSelectPhotos(cacheImageList, userPhotoList, true);
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                UIHelper.hideMaterLoading();
            }
        });
    }

    private void computeImages(List<SysImageInfo> cacheImageList) {
        //对cacheImageList全局加锁
        synchronized (cacheImageList) {
            Benchmark.start("imgg_photos");
            try {
                // Selections are flagged without touching the popup, because this runs off the UI
                // thread.
                setSelectPhotos(cacheImageList, mUserPhotoList, false);
                PhotoSortUtil.setColumn(column);
                HashMap<String, HashMap<String, List<SysImageInfo>>> infoMaps = PhotoSortUtil.initMap(cacheImageList);
                final List<SysImageInfo> newInfos = PhotoSortUtil.mergeMapAndSort(infoMaps);
                // The new list is swapped in on AppContext's handler so the adapter's data changes
                // where it is drawn.
                AppContext.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mInfos.clear();
                        mInfos.addAll(newInfos);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                logger.e("failed to computeImages cause:", e);
            } finally {
                // Always scheduled, even after a failure, so the loading dialog is hidden 100 ms
                // later in every case.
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
        PhotoDao photoDao = PhotoDao.me();
        UserPhoto userPhoto = null;
        List<UserPhoto> compressedImgList = null;
        // The lookup runs only when StringUtils.isNotEmpty accepts both the work's local id and
        // the image path.
        if (StringUtils.isNotEmpty(mWork.getLocalId(), sysImageInfo.getPath())) {
            compressedImgList = photoDao.getByWorkLocalIdAndImgPath(mWork.getLocalId(), sysImageInfo.getPath());
        }
        if (CollectionUtils.isNotEmpty(compressedImgList)) {
            UserPhoto found = compressedImgList.get(0);
            // A record with a thumbnail path is reused and its removed flag cleared; a record
            // without one is dropped from the database and replaced by a new one.
            if (!StringUtils.isEmpty(found.getThumbPath())) {
                // 存在压缩路径就复用该项,恢复其删除标记
                found.getUserPhotoExtra1().setIsRemoved(false);
                photoDao.removeItem(found);
                userPhoto = found;
                logger.d("found reusable userPhoto:" + userPhoto);
            } else {
                // 不能重用的旧的无效数据, 清除之
                photoDao.removeItem(found);
            }
        }
        if (null == userPhoto) {
            // A new record gets a random UUID, sync status NOT, and the name, date, path, size,
            // EXIF and location copied from the info.
            userPhoto = new UserPhoto();
            userPhoto.setId(TelnetiaUtils.randomUUID());
            userPhoto.setName(sysImageInfo.getName());
            userPhoto.setDate(sysImageInfo.getDate());
            userPhoto.setPath(sysImageInfo.getPath());
            userPhoto.setWorkId(mWork.getWorkId());
            userPhoto.setWorkLocalId(mWork.getLocalId());
            userPhoto.setSyncStatus(SyncStatus.NOT);
            userPhoto.setWidth(sysImageInfo.getWidth());
            userPhoto.setHeight(sysImageInfo.getHeight());
            userPhoto.setExifInfo(sysImageInfo.getExifInfo());
            userPhoto.setLocationInfo(sysImageInfo.getLocationInfo());
        }
        // Set on reused and new records alike.
        userPhoto.setSense(Sense.PHOTO);

        // Ad info is copied unless it is empty or the "null_distance_pic" marker.
        if (hasAdInfo(sysImageInfo)) {
            userPhoto.setInfo(sysImageInfo.getAdInfo());
        }

        // 放入选择队列
        tempSaveUserSelectPhotos.add(userPhoto);
        // The count change is posted before the add event, carrying the same UserPhoto.
        BusProvider.getInstance().post(new PhotoCountChangeEvent(true, sysImageInfo, userPhoto));
        BusProvider.getInstance().post(new AddPhotoEvent(userPhoto, mGoods, isUploadPhoto()));
    }

    private void removePicFromDeque(String url) {
        int temp = -1;
        // The loop does not break, so the last match wins: with paths a, b, a, removing a picks
        // index 2.
        for (int i = 0; i < tempSaveUserSelectPhotos.size(); i++) {
            if (StringUtils.equals(tempSaveUserSelectPhotos.get(i).getPath(), url)) {
                temp = i;
            }
        }
        if (temp != -1) {
            BusProvider.getInstance().post(new RemovePhotoEvent(tempSaveUserSelectPhotos.get(temp)));
            mRemoveUserPhoto = tempSaveUserSelectPhotos.get(temp);
            tempSaveUserSelectPhotos.remove(temp);
        }
    }

    private void removeAllPicFromDeque() {
        // Each session record is posted as removed before the list is cleared.
        for (int i = 0; i < tempSaveUserSelectPhotos.size(); i++) {
            BusProvider.getInstance().post(new RemovePhotoEvent(tempSaveUserSelectPhotos.get(i)));
        }
        tempSaveUserSelectPhotos.clear();
    }

    private boolean isUploadPhoto() {
        // False only when a TemplateHelper is set and in edit mode; in multi mode the helper is
        // null, so this is true.
        return !(mTemplateHelper != null && mTemplateHelper.isEditMode());
    }

    private boolean hasAdInfo(SysImageInfo sysImageInfo) {
        return StringUtils.isNotEmpty(sysImageInfo.getAdInfo()) && !StringUtils.equals(sysImageInfo.getAdInfo(), "null_distance_pic");
    }

    /**
     * 如果tempSaveUserSelectPhotos大小不为0，即有残留就清除,并清除PopWindow以及视图
     */
    private void UICleaner() {
        // Empties the session record list and the strip, dismissing the popup only when it is
        // showing or still holds thumbnails.
        if (tempSaveUserSelectPhotos != null) {
            if (tempSaveUserSelectPhotos.size() != 0) {
                tempSaveUserSelectPhotos.clear();
            }
        }
        if (popupWindow.isShowing() || lly_photos.getChildCount() != 0) {
            lly_photos.removeAllViews();
            popupWindow.dismiss();
        }
    }

}
