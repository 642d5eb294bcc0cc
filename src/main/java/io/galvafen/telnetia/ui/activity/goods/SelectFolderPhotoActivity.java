/*
 * Shows the images of one device folder in a grid so the user can pick photos for a work, and
 * tracks the picks in three places: selection flags on the folder's SysImageInfo entries, the
 * SysImageInfo list mSelectedPhotos, and the UserPhoto list tempSaveUserSelectPhotos that is
 * handed onward. The adapter reports taps through onShow and onRemove, which build or drop
 * UserPhoto records, post bus events, update a thumbnail strip in a bottom popup and refresh the
 * count in the title. In single-select mode the first pick returns at once through an event.
 * Otherwise the next button checks the count against the template and opens the editor, photo list
 * or order screen. Returning from those screens reloads the selection from PhotoDao.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.event.photo.PhotoCountChangeEvent;
import io.galvafen.telnetia.event.photo.RemovePhotoEvent;
import io.galvafen.telnetia.event.photo.SelectedPhotoEvent;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.activity.work.ShowPhotosActivity;
import io.galvafen.telnetia.ui.adapter.SelectFPhotoAdapter;
import io.galvafen.telnetia.ui.widget.PopWinPhotoView;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.PhotoFolderUtil;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.telnetia.util.Thumbnails;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectFolderPhotoActivity extends BaseActivity implements SelectFPhotoAdapter.OnImgSelectedListener {
    private TextView tv_title;
    private LinearLayout action_next;
    private GridView mGv;
    private SelectFPhotoAdapter mFPhotoAdapter;
    /**
     * Images of the chosen folder, taken from the shared folder map; the grid adapter and every
     * re-marking pass work on this list.
     */
    private ArrayList<SysImageInfo> mInfos;
    /**
     * Selected images as SysImageInfo; removePopWinView drops entries by the tag stored on each
     * strip thumbnail.
     */
    private List<SysImageInfo> mSelectedPhotos = new ArrayList<SysImageInfo>();
    private Work mWork;
    private Goods mGoods;
    private Template mTemplate;
    /**
     * UserPhoto records for the current picks, in pick order until actionSelectMultiPic sorts them
     * by date; this is the list passed to the next screen.
     */
    private ArrayList<UserPhoto> tempSaveUserSelectPhotos = new ArrayList<UserPhoto>();
    private List<UserPhoto> tempFirstUserSelectPhotos = new ArrayList<UserPhoto>();
    private boolean useFirstSelectPhotos = true;
    private PopupWindow popupWindow;
    private View popView;
    private LinearLayout lly_photos;
    private HorizontalScrollView hsv_container;
    private int column = 4;
    private int mMinPhotos = 0;
    private int mMaxPhotos = 0;
    /**
     * Number of photos currently selected, not a page index; onShow and onRemove move it by one
     * and initData resets it from the UserPhoto list size.
     */
    private int mCurrentPage = 0;
    private boolean isHorizontalVis = false;
    private LinearLayout action_back;
    // 是否为单选模式
    private boolean isSelectOnePic = false;
    private List<UserPhoto> mUserPhotoList;
    private TemplateHelper mTemplateHelper;
    private UserPhoto mRemoveUserPhoto;
    /**
     * Kept in a field so loadPop can cancel a dismiss that onHide already queued.
     */
    private final Runnable mDismissPopRunnable = new Runnable() {
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_select_fphoto);

        // All extras are read from the caller's bundle; if the folder name is not a key of the
        // folder map, mInfos is null until initData replaces it with an empty list.
        mWork = (Work) getIntent().getExtras().get("param_work");
        mGoods = (Goods) getIntent().getExtras().get("param_goods");
        mTemplate = (Template) getIntent().getExtras().get("param_template");
        isSelectOnePic = getIntent().getExtras().getBoolean("sign_photo_single");
        tempSaveUserSelectPhotos = (ArrayList<UserPhoto>) getIntent().getExtras().get("sign_photo_selected");
        String folderName = (String) getIntent().getExtras().get("sign_photo_data");
        HashMap<String, ArrayList<SysImageInfo>> map = PhotoFolderUtil.init().getAllFolderMap();
        mInfos = map.get(folderName);

        mSelectedPhotos = (ArrayList<SysImageInfo>) getIntent().getExtras().get("sign_photo_selected_sys");
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        action_next = (LinearLayout) findViewById(R.id.action_next);
        action_back = (LinearLayout) findViewById(R.id.action_back);
        mGv = (GridView) findViewById(R.id.gv_view);
        mGv.setNumColumns(column);
        popView = View.inflate(this, R.layout.popup_window_seleced_photo, null);
        lly_photos = (LinearLayout) popView.findViewById(R.id.lly_photos);
        hsv_container = (HorizontalScrollView) popView.findViewById(R.id.hsv_container);
        // The strip popup spans the full width and is 86dp tall; loadPop uses this height as the
        // grid's bottom padding.
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_86));
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    @Override
    protected void initListener() {
        action_next.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Photos are only handed on when the count passes the template rule; the strip is
                // hidden first so its queued dismiss runs after the next screen opens.
                if (checkPhotoLimit()) {
                    onHide();
                    doActionNext();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached after ShowPhotosActivity or OrderInfoActivity returns OK, because both are
        // started with this request code; the stored photos of the work become the new selection.
        if (requestCode == TemplateUI.REFRESH_REQUEST_CODE && resultCode == RESULT_OK) {
            //刷新
            mUserPhotoList = PhotoDao.me().getAllByWorkLocalId(mWork.getLocalId());
            List<SysImageInfo> cachList = AppContext.me().getSysImageInfoList();
            if (mSelectedPhotos != null) mSelectedPhotos.clear();
            else mSelectedPhotos = new ArrayList<>();

            // Rebuilds mSelectedPhotos from the app-wide image cache, adding the first cache entry
            // whose path matches each stored photo.
            for (UserPhoto userPhoto : mUserPhotoList) {
                for (SysImageInfo info : cachList) {
                    if (StringUtils.equals(userPhoto.getPath(), info.getPath())) {
                        info.setIsSelected(true);
                        mSelectedPhotos.add(info);
                        break;
                    }
                }
            }

            // All flags in this folder are cleared before re-marking, so photos removed on the
            // later screen no longer appear selected.
            for (SysImageInfo info : mInfos) {
                info.setIsSelected(false);
            }

            for (UserPhoto userPhoto : mUserPhotoList) {
                for (SysImageInfo imageInfo : mInfos) {
                    if (StringUtils.equals(userPhoto.getPath(), imageInfo.getPath())) {
                        imageInfo.setIsSelected(true);
                        break;
                    }
                }
            }

            // The strip is emptied and the UserPhoto list replaced before initData, which creates
            // a new adapter, sets the count to the stored photo count and re-adds thumbnails.
            lly_photos.removeAllViews();
            tempSaveUserSelectPhotos.clear();
            tempSaveUserSelectPhotos.addAll(mUserPhotoList);
            initData();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // UICleaner resets the count, clears the UserPhoto list and dismisses the popup before the
        // thumbnail cache is cleared.
        UICleaner();
        resetSelectPhotos();
        Thumbnails.clear();
        RecycleUtil.delayedSystemGC();
    }

    private void resetSelectPhotos() {
        List<SysImageInfo> cacheImageList = AppContext.me().getSysImageInfoList();
        if (CollectionUtils.isEmpty(cacheImageList)) return;
    }

    /**
     * 初始化 数据 及 UI
     */
    private void UICleaner() {
        // The count is set to zero before setPageLimit so the title falls back to the plain "可选"
        // text.
        mCurrentPage = 0;
        setPageLimit();
        if (tempSaveUserSelectPhotos != null && tempSaveUserSelectPhotos.size() != 0) {
            tempSaveUserSelectPhotos.clear();
        }
        if (popupWindow.isShowing() || lly_photos.getChildCount() != 0) {
            lly_photos.removeAllViews();
            popupWindow.dismiss();
        }
    }

    /**
     * 下一步
     */
    private void doActionNext() {
        // 先清除图片内存缓存
        GGlide.clearMemory();
        if (isSelectOnePic) {
            actionSelectOnePic();
        } else {
            actionSelectMultiPic();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-requests the orientation chosen by setScreenOrientation one second after any
        // configuration change, so a rotation does not stick.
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

    /**
     * 重新选择照片
     *
     * @param cacheImageList
     */
    private void reselectPhotos(List<SysImageInfo> cacheImageList) {
        // Every stored photo of the work is announced as removed, then the selection is rebuilt;
        // onShow creates a fresh UserPhoto for each match.
        PhotoDao photoDao = PhotoDao.me();
        List<UserPhoto> userPhotoList = new ArrayList<>();
        userPhotoList.addAll(photoDao.getAllByWorkLocalId(mWork.getLocalId()));
        for (UserPhoto userPhoto : userPhotoList) {
            BusProvider.getInstance().post(new RemovePhotoEvent(userPhoto));
        }

        if (useFirstSelectPhotos) {
            // The useFirstSelectPhotos flag picks which list to restore: the first-selection list
            // or the records just read from PhotoDao.
            setSelectPhotos(cacheImageList, tempFirstUserSelectPhotos, true);
        } else {
            setSelectPhotos(cacheImageList, userPhotoList, true);
        }

        // Adapter refresh and hiding the loading dialog must happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFPhotoAdapter.notifyDataSetChanged();
                UIHelper.hideMaterLoading();
            }
        });
    }

    /**
     * 重新选择相册里的照片
     *
     * @param cacheImageList
     * @param mUserPhotoList
     * @param showPopWin
     */
    private void setSelectPhotos(final List<SysImageInfo> cacheImageList, final List<UserPhoto> mUserPhotoList, boolean showPopWin) {
        if (!CollectionUtils.isEmpty(mUserPhotoList)) {
            // Cleared first because each onShow call appends the matching photo again; with
            // showPopWin false only the flags are set and the list stays empty.
            tempSaveUserSelectPhotos.clear();
            for (UserPhoto userPhoto : mUserPhotoList) {
                for (SysImageInfo sysImageInfo : cacheImageList) {
                    if (StringUtils.equals(sysImageInfo.getPath(), userPhoto.getPath())) {
                        sysImageInfo.setIsSelected(true);
                        if (showPopWin) {
                            onShow(sysImageInfo);
                        }
                        // Only the first folder image with a matching path is marked for each
                        // stored photo.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 选中照片跳转
     */
    private void actionSelectMultiPic() {
        if (CollectionUtils.isEmpty(tempSaveUserSelectPhotos)) {
            UIHelper.toastMessageMiddle(this, "请选择照片");
        } else {
            // 根据拍摄时间来排序，
            Collections.sort(tempSaveUserSelectPhotos, new Comparator<UserPhoto>() {
                @Override
                public int compare(UserPhoto lhs, UserPhoto rhs) {
                    return lhs.getDate().compareTo(rhs.getDate());
                }
            });

            // The work's photo count is set from the final selection before any route is taken.
            mWork.setWorkPhotos(tempSaveUserSelectPhotos.size());

            if (mGoods.isTemplateDisplay()) {
                TemplateUI.displayTemplateContent(this, mGoods, mTemplate, mWork, tempSaveUserSelectPhotos, false, false);
            } else if (StringUtils.equals(mGoods.getGoodsId(), "363")) {
                Intent in = new Intent(this, ShowPhotosActivity.class);
                in.putExtra("sign_in", "sign_photo_make");
                in.putExtra("param_goods", mGoods);
                in.putExtra("param_work", mWork);
                in.putExtra("param_template", mTemplate);
                in.putExtra("param_photos", tempSaveUserSelectPhotos);
                startActivityForResult(in, TemplateUI.REFRESH_REQUEST_CODE);
            } else {
                TemplateUI.setPhotoPrintsData(SelectFolderPhotoActivity.this, mWork, mGoods, mTemplate, tempSaveUserSelectPhotos);
                Intent intent = new Intent();
                intent.putExtra("param_goods", mGoods);
                intent.putExtra("param_work_local_id", mWork.getLocalId());
                intent.putExtra("param_template", mTemplate);
                intent.setClass(this, OrderInfoActivity.class);
                startActivityForResult(intent, TemplateUI.REFRESH_REQUEST_CODE);
            }
        }
    }

    /**
     * 选择一张照片
     */
    private void actionSelectOnePic() {
        String notifyId = getIntent().getStringExtra("param_pic_uuid");
        // onShow adds the picked photo before calling here and reSelectPhoto clears the list in
        // this mode, so index 0 is the photo just tapped; the uuid from the intent tells listeners
        // which slot to fill.
        BusProvider.getInstance().post(new SelectedPhotoEvent(notifyId, tempSaveUserSelectPhotos.get(0)));
        setResult(RESULT_OK);
        finish();
        if (isSelectOnePic) TemplateUI.showEditModeTransition(this);
    }

    /**
     * 检查照片限制
     *
     * @return
     */
    private boolean checkPhotoLimit() {
        boolean doNext = false;
        // When the template allows only specific counts, the count must equal one of them;
        // otherwise it only has to reach the minimum, and the maximum is not checked here.
        if (mTemplate.getTemplateInfo().isMaxEqualsMin()) {
            // 可选张数 是具体的某个数值，要做特别处理
            boolean pageNumPass = false;
            Integer[] values = mTemplate.getTemplateInfo().getPageArray();
            String pagesString = "";
            for (Integer integer : values) {
                // Builds a list such as "8 或 10 或 12 或 "; cutting the last two characters drops
                // the trailing separator for the toast.
                pagesString += integer + " 或 ";

                // Example: with page values 8, 10 and 12 and a count of 9 no value matches, so a
                // toast lists the allowed counts and false is returned.
                if (mCurrentPage == integer) {
                    pageNumPass = true;
                }
            }

            if (!pageNumPass) {
                UIHelper.toastMessageMiddle(getAppContext(), "只能选择 " + pagesString.substring(0, pagesString.length() - 2) + " 张");
            } else {
                doNext = true;
            }
        } else {
            if (mCurrentPage < mMinPhotos) {
                UIHelper.toastMessageMiddle(getAppContext(), "至少选择" + mMinPhotos + "张");
            } else {
                doNext = true;
            }
        }
        return doNext;
    }

    @Override
    protected void initData() {
        if (mInfos == null) {
            mInfos = new ArrayList<SysImageInfo>();
        }

        // In single-select mode both limits are 1, the stored selection comes from the shared
        // TemplateHelper, and the next button is hidden because a tap finishes the screen.
        if (!isSelectOnePic) {
            mMinPhotos = mTemplate.getTemplateInfo().getMinPhotos();
            mMaxPhotos = mTemplate.getTemplateInfo().getMaxPhotos();
            action_next.setVisibility(View.VISIBLE);
        } else {
            mMinPhotos = 1;
            mMaxPhotos = 1;
            mTemplateHelper = AppContext.me().getTemplateHelper();
            mUserPhotoList = mTemplateHelper.getSelectedPhotos();
            // Must run before the adapter is built, because it sets the column count that the
            // adapter receives.
            setScreenOrientation(mTemplate);
            action_next.setVisibility(View.GONE);
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The adapter is given the screen width and column count, presumably to size its cells.
        mFPhotoAdapter = new SelectFPhotoAdapter(SelectFolderPhotoActivity.this, mInfos, mGoods, outMetrics.widthPixels, column, this);
        mGv.setAdapter(mFPhotoAdapter);

        if (tempSaveUserSelectPhotos != null) {
            // The count starts at the number of photos passed in, so the title and the limit check
            // include the earlier picks.
            mCurrentPage = tempSaveUserSelectPhotos.size();
        }

        setPageLimit();
        reSelectPhoto();
    }

    /**
     * 已选择的照片，再次选择打开时仍然展示
     */
    private void reSelectPhoto() {
        if (isSelectOnePic) {
            // In single-select mode the pending list is emptied and only the grid flags are
            // restored from the stored photos, so a new tap replaces rather than adds.
            tempSaveUserSelectPhotos.clear();
            for (UserPhoto userPhoto : mUserPhotoList) {
                for (int i = 0; i < mInfos.size(); i++) {
                    if (StringUtils.equals(mInfos.get(i).getPath(), userPhoto.getPath())) {
                        mInfos.get(i).setIsSelected(true);
                        break;
                    }
                }
            }
        } else {
            // In multi-select mode, restoration waits one second on a Handler bound to the UI
            // thread that creates it; each previously selected image gets its flag back and a
            // strip thumbnail, but the count is left unchanged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSelectedPhotos != null) {
                        for (SysImageInfo info : mSelectedPhotos) {
                            for (int i = 0; i < mInfos.size(); i++) {
                                if (StringUtils.equals(mInfos.get(i).getPath(), info.getPath())) {
                                    // No break here, so every folder entry with the same path is
                                    // marked.
                                    mInfos.get(i).setIsSelected(true);
                                }
                            }
                            loadPop(info);
                        }
                        mFPhotoAdapter.updateAllData(mInfos);
                    }
                }
            }, 1000);
        }
    }

    /**
     * 设置页数限制
     */
    private void setPageLimit() {
        // Range mode is used unless the template fixes its counts, and also whenever either limit
        // is 1.
        if (!mTemplate.getTemplateInfo().isMaxEqualsMin() || mMaxPhotos == 1 || mMinPhotos == 1) {
            // With both limits at 1 the title only shows "可选1张" and never the count.
            if (mMaxPhotos == 1 && mMinPhotos == 1) {
                tv_title.setText("可选" + mMinPhotos + "张");
            } else {
                if (mCurrentPage == 0) {
                    tv_title.setText("可选" + mMinPhotos + "-" + mMaxPhotos + "张");
                } else if (mCurrentPage > 0 && mCurrentPage < mMinPhotos) {
                    // Example: minimum 2, maximum 5, count 3 shows "已选3张/可选2-5张"; below and above
                    // the minimum the text is the same.
                    tv_title.setText("已选" + mCurrentPage + "张/可选" + mMinPhotos + "-" + mMaxPhotos + "张");
                } else {
                    tv_title.setText("已选" + mCurrentPage + "张/可选" + mMinPhotos + "-" + mMaxPhotos + "张");
                }
            }
        } else { // 可选张数 是具体的某个数值，要做特别处理
            // 如：已选10张/可选8,10,12,15张
            String leftPartString = "已选" + mCurrentPage + "张/";
            String visContent;
            if (mCurrentPage == 0) {
                visContent = "可选";
            } else {
                visContent = leftPartString + "可选";
            }

            Integer[] values = mTemplate.getTemplateInfo().getPageArray();
            // Example: values 8, 10, 12 with a count of 10 give "已选10张/可选8,10,12张"; the final
            // comma is replaced by "张".
            for (Integer integer : values) {
                visContent += integer + ",";
            }
            visContent = visContent.substring(0, visContent.length() - 1) + "张";
            tv_title.setText(visContent);
        }

    }

    /**
     * 设置横竖屏
     *
     * @param mTemplate
     */
    private void setScreenOrientation(final Template mTemplate) {
        float screenWidth = AndroidUtils.getScreenWidth(this);
        float screenHeight = AndroidUtils.getScreenHeight(this);
        // Measured in the current orientation, so a screen already in landscape gives a ratio
        // below 1 and is set to portrait.
        float scale = screenHeight / screenWidth;

        // Landscape needs a "horizontal" template and a ratio above 1.33: 1920×1080 gives about
        // 1.78 and turns landscape with 5 columns; 1280×1024 gives 1.25 and stays portrait with 4.
        if (StringUtils.equals(mTemplate.getTemplateInfo().getOrientation(), "horizontal") && scale > 1.33) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isHorizontalVis = true;
            column = 5;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isHorizontalVis = false;
            column = 4;
        }

        mGv.setNumColumns(column);
    }

    @Override
    public void onShow(final SysImageInfo info) {
        // Called by the adapter when an image is picked; the UserPhoto is built before the mode is
        // checked, so single-select mode finishes with it already in the list.
        mSelectedPhotos.add(info);
        addPicToDeque(info);
        if (isSelectOnePic) {
            doActionNext();
        } else {
            loadPop(info);
            mCurrentPage++;
            setPageLimit();
        }
    }

    private void loadPop(SysImageInfo info) {
        if (!this.isFinishing()) {
            // Cancels a dismiss queued by onHide, so a pick made within 200 ms of the strip hiding
            // keeps it on screen.
            AppContext.handler().removeCallbacks(mDismissPopRunnable);
            // The popup is shown again when it is hidden, or when the grid padding was reset by
            // onHide while the popup was still closing.
            if (!popupWindow.isShowing() || mGv.getPaddingBottom() == 0) {
                int offset = 0;
                // On Lollipop and later the popup is raised by the navigation bar height so it
                // sits above that bar.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    offset = TelnetiaUtils.getNavigationBarSize(SelectFolderPhotoActivity.this);
                }
                popupWindow.showAtLocation(mGv, Gravity.BOTTOM, 0, offset);
                // Bottom padding equal to the popup height keeps the last grid row from being
                // covered.
                mGv.setPadding(0, 0, 0, popupWindow.getHeight());

                // If the grid was already scrolled to its last item, it is moved there again so
                // that item stays visible above the new padding.
                if (mGv.getLastVisiblePosition() == mGv.getCount() - 1) {
                    mGv.setSelection(mGv.getCount() - 1);
                }
            }

            lly_photos.addView(initPopWinPhotoView(info));
            // Scrolling is posted so it runs after the new thumbnail has been laid out and the
            // strip has grown.
            lly_photos.post(new Runnable() {
                @Override
                public void run() {
                    hsv_container.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });
        }
    }

    @Override
    public void onRemove(SysImageInfo info, String url) {
        // Must run first: it sets mRemoveUserPhoto, which the event below carries; if no record
        // matches, the event carries the previously removed photo.
        removePicFromDeque(url);
        removePopWinView(url);
        mCurrentPage--;
        setPageLimit();
        BusProvider.getInstance().post(new PhotoCountChangeEvent(false, info, mRemoveUserPhoto));
    }

    @Override
    public void onHide() {
        // Padding is removed at once, but the popup closes after 200 ms unless loadPop cancels the
        // dismiss.
        mGv.setPadding(0, 0, 0, 0);
        AppContext.handler().postDelayed(mDismissPopRunnable, 200);
    }

    private PopWinPhotoView initPopWinPhotoView(final SysImageInfo info) {
        PopWinPhotoView imageView = new PopWinPhotoView(SelectFolderPhotoActivity.this, info);
        // The tag lets removePopWinView find the SysImageInfo to drop from mSelectedPhotos.
        imageView.setTag(info);
        imageView.setImageUrl(info.getPath());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a thumbnail clears the grid flag and runs the same removal path as
                // deselecting in the grid.
                info.setIsSelected(false);
                mFPhotoAdapter.notifyDataSetChanged();
                onRemove(info, info.getPath());
            }
        });
        return imageView;
    }

    private void removePopWinView(String url) {
        for (int i = 0; i < lly_photos.getChildCount(); i++) {
            PopWinPhotoView imageView = (PopWinPhotoView) lly_photos.getChildAt(i);
            // Thumbnails are matched by image path; when the last one goes, the popup is hidden.
            if (imageView.getImageUrl().equals(url)) {
                mSelectedPhotos.remove(imageView.getTag());
                lly_photos.removeView(imageView);
                if (lly_photos.getChildCount() == 0) {
                    onHide();
                }
            }
        }
    }

    private void addPicToDeque(SysImageInfo sysImageInfo) {
        PhotoDao photoDao = PhotoDao.me();
        List<UserPhoto> compressedImgList = null;
        // The stored-record lookup only runs when both the work's local id and the image path are
        // non-empty.
        if (StringUtils.isNotEmpty(mWork.getLocalId(), sysImageInfo.getPath())) {
            compressedImgList = photoDao.getByWorkLocalIdAndImgPath(
                    mWork.getLocalId(), sysImageInfo.getPath());
        }
        UserPhoto userPhoto = null;
        if (CollectionUtils.isNotEmpty(compressedImgList)) {
            userPhoto = compressedImgList.get(0);

            // 没有缩略图的旧记录删掉后重新创建
            if (StringUtils.isEmpty(userPhoto.getThumbPath())) {
                photoDao.removeItem(userPhoto);
                userPhoto = null;
            } else {
                // A record with a thumbnail is reused: its removed flag is cleared and its
                // database row is deleted, while the object itself continues to the list and
                // events.
                userPhoto.getUserPhotoExtra1().setIsRemoved(false);
                photoDao.removeItem(userPhoto);
            }
        }

        if (null == userPhoto) {
            userPhoto = new UserPhoto();
            // New records get a random id and SyncStatus.NOT, and copy name, date, path, size,
            // EXIF and location from the folder image.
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

        // 标记用户照片，种类为照片
        userPhoto.setSense(Sense.PHOTO);

        // 是否有附加信息
        if (hasAdInfo(sysImageInfo)) {
            userPhoto.setInfo(sysImageInfo.getAdInfo());
        }

        tempSaveUserSelectPhotos.add(userPhoto);

        BusProvider.getInstance().post(new PhotoCountChangeEvent(true, sysImageInfo, userPhoto));
        // The upload flag comes from isUploadPhoto, so photos picked while editing are added
        // without upload.
        BusProvider.getInstance().post(new AddPhotoEvent(userPhoto, mGoods, isUploadPhoto()));
    }

    /**
     * 将对应路径的照片从已选列表中删除
     *
     * @param url
     */
    private void removePicFromDeque(String url) {
        int temp = -1;
        // There is no break, so if several records share the path, the last one is removed.
        for (int i = 0; i < tempSaveUserSelectPhotos.size(); i++) {
            if (StringUtils.equals(tempSaveUserSelectPhotos.get(i).getPath(), url)) {
                temp = i;
            }
        }
        if (temp != -1) {
            // The removal event is posted while the record is still in the list.
            BusProvider.getInstance().post(new RemovePhotoEvent(tempSaveUserSelectPhotos.get(temp)));
            mRemoveUserPhoto = tempSaveUserSelectPhotos.get(temp);
            tempSaveUserSelectPhotos.remove(temp);
        }
    }

    private boolean hasAdInfo(SysImageInfo sysImageInfo) {
        // Extra info counts only when it is non-empty and is not the marker "null_distance_pic".
        return StringUtils.isNotEmpty(sysImageInfo.getAdInfo()) && !StringUtils.equals(sysImageInfo.getAdInfo(), "null_distance_pic");
    }

    /**
     * 判断是否需要上传照片
     *
     * @return
     */
    private boolean isUploadPhoto() {
        // Only the single-select branch of initData assigns the helper in this class, so in
        // multi-select mode this always returns true.
        if (mTemplateHelper == null) return true;
        return !mTemplateHelper.isEditMode();
    }

    /**
     * Public read access to the maximum photo count and the current selection count.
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
