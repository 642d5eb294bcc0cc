/*
 * Lists the device's image folders and opens a per-folder picker for the tapped folder. On init a
 * background task counts MediaStore images of at least 40960 bytes and compares that count with
 * the image list cached in AppContext. Only when the two counts match does it group the cached
 * images by parent folder name, store the map in PhotoFolderUtil and pass it to the adapter on the
 * UI thread. A count mismatch posts ReloadBDPhotosEvent instead, and an empty cache is only
 * logged. The selection is rebuilt in onResume and updated by PhotoCountChangeEvent, then handed
 * to the picker; a RESULT_OK for request 12000 finishes the host activity.
 */
package io.galvafen.telnetia.ui.activity.goods.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.ReloadBDPhotosEvent;
import io.galvafen.telnetia.event.photo.PhotoCountChangeEvent;
import io.galvafen.telnetia.ui.activity.goods.SelectFolderPhotoActivity;
import io.galvafen.telnetia.ui.adapter.SelectPhotoFolderAdapter;
import io.galvafen.telnetia.util.PhotoFolderUtil;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BasePagerFragment;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc 选择照片的相册文件夹面板
 */
public class SelectPhotoFragment2 extends BasePagerFragment {
    private Logger logger = LoggerFactory.getLogger(SelectPhotoFragment2.class);
    private ListView mLv;
    /**
     * Folder name mapped to its images. updateFolderList replaces the whole reference rather than
     * filling it, so clearAndNotify always clears the map the adapter last received.
     */
    private HashMap<String, ArrayList<SysImageInfo>> mInfos;
    private SelectPhotoFolderAdapter mFolderAdapter;
    private Work mWork;
    private Goods mGoods;
    private Template mTemplate;
    /**
     * Read from the arguments. When true, onResume leaves both selection lists untouched.
     */
    private boolean isSelectOnePic = false;
    /**
     * The work's stored photos plus additions and removals from events; sent to the picker as
     * "sign_photo_selected".
     */
    private ArrayList<UserPhoto> tempSaveUserSelectPhotos;
    /**
     * Cached SysImageInfo entries whose path matches a stored photo; sent as
     * "sign_photo_selected_sys".
     */
    private ArrayList<SysImageInfo> mSelectedPhotos;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_select_photo2;
    }

    @Override
    protected void initView() {
        // Looks the list up through the host activity rather than the fragment's own view, so
        // list_view2 must already be in the activity's hierarchy when initView runs.
        mLv = (ListView) getActivity().findViewById(R.id.list_view2);
    }

    @Override
    protected void initListener() {
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SelectFolderPhotoActivity.class);
                intent.putExtra("param_work", mWork);
                intent.putExtra("param_goods", mGoods);
                intent.putExtra("param_template", mTemplate);
                String name = mFolderAdapter.getItem(position);
                intent.putExtra("sign_photo_data", name);
                intent.putExtra("sign_photo_selected", tempSaveUserSelectPhotos);
                intent.putExtra("sign_photo_selected_sys", mSelectedPhotos);
                intent.putExtra("sign_photo_single", isSelectOnePic);
                // 12000 is the request code that onActivityResult checks.
                startActivityForResult(intent, 12000);
            }
        });
    }

    @Override
    protected void initData() {
        // The lists and the adapter are created before the arguments are read. The adapter starts
        // on an empty map until the background load delivers folders.
        tempSaveUserSelectPhotos = new ArrayList<>();
        mSelectedPhotos = new ArrayList<>();
        mInfos = new HashMap<>();
        mFolderAdapter = new SelectPhotoFolderAdapter(getActivity(), mInfos);
        Bundle bundle = getArguments();
        // The arguments bundle must be set. mWork is later used without a null check in onResume.
        mWork = (Work) bundle.get("param_work");
        mGoods = (Goods) bundle.get("param_goods");
        mTemplate = (Template) bundle.get("param_template");
        isSelectOnePic = bundle.getBoolean("sign_photo_single");
        mLv.setAdapter(mFolderAdapter);
        // load photo
        loadPhotosData(true);
    }

    @Override
    public String getTitle() {
        return "相册";
    }

    @Override
    public void onResume() {
        super.onResume();
        // In multi-select mode, both lists are rebuilt from storage on every resume. For each
        // stored photo the cache is scanned linearly for the same path; the first match is flagged
        // selected and collected. A stored photo with no cached match is still kept in
        // tempSaveUserSelectPhotos.
        if (!isSelectOnePic && mFolderAdapter != null) {
            List<UserPhoto> userPhotos = PhotoDao.me().getAllByWorkLocalId(mWork.getLocalId());
            List<SysImageInfo> cachList = AppContext.me().getSysImageInfoList();
            if (mSelectedPhotos != null) {
                mSelectedPhotos.clear();
            } else {
                mSelectedPhotos = new ArrayList<>();
            }
            if (tempSaveUserSelectPhotos != null) {
                tempSaveUserSelectPhotos.clear();
            } else {
                tempSaveUserSelectPhotos = new ArrayList<>();
            }
            for (UserPhoto userPhoto : userPhotos) {
                tempSaveUserSelectPhotos.add(userPhoto);
                for (SysImageInfo info : cachList) {
                    if (StringUtils.equals(userPhoto.getPath(), info.getPath())) {
                        info.setIsSelected(true);
                        mSelectedPhotos.add(info);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Only RESULT_OK is handled. Cancelling the picker leaves this screen open.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case 12000:
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Runs on a TaskUtil worker. Any exception while loading empties the folder list and hides the
     * loading indicator.
     */
    private void loadPhotosData(final boolean needRefreshList) {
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
     * Groups by the parent directory's name only. /a/Camera/x.jpg and /b/Camera/y.jpg therefore
     * both land under "Camera". Entries with an empty path or a missing file are skipped.
     */
    private HashMap<String, ArrayList<SysImageInfo>> getFolderList(List<SysImageInfo> allImgs) {
        HashMap<String, ArrayList<SysImageInfo>> folderImg = new HashMap<>();
        for (SysImageInfo info : allImgs) {
            String path = info.getPath();
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    String folder = file.getParentFile().getName();
                    if (folderImg.containsKey(folder)) {
                        folderImg.get(folder).add(info);
                    } else {
                        ArrayList<SysImageInfo> list = new ArrayList<>();
                        list.add(info);
                        folderImg.put(folder, list);
                    }
                }
            }
        }
        return folderImg;
    }

    private void asyncLoadPhotos(final boolean needRefreshList) {
        // 从sqllite中读取最新相册数量。
        final String where = MediaStore.Images.Media.SIZE + " >= 40960.0";
        // The projection asks for a single aggregate row holding the count instead of per-image
        // rows.
        Cursor countCursor = getActivity().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"count(*) AS count"}, where, null, null);
        if (countCursor == null) {
            logger.e("failed to queryDbCount");
            clearAndNotify();
            return;
        }
        countCursor.moveToFirst();
        final int dbCount = countCursor.getInt(0);
        countCursor.close();
        List<SysImageInfo> cacheImageList = AppContext.me().getSysImageInfoList();
        // now compare.
        logger.d("dbCount:" + dbCount + ", loaded count:" + cacheImageList.size());
        // Four outcomes. A count of zero or less empties the list. An empty cache only logs,
        // leaving the list as it was. Different sizes, for example 120 in the database and 118
        // cached, post a reload request and leave the list unchanged. Equal sizes build the
        // folders.
        if (dbCount <= 0) {
            clearAndNotify();
        } else if (cacheImageList.size() == 0) {
            logger.e("empty ready images and dbCount:" + dbCount + ", wait for service.");
        } else if (dbCount != cacheImageList.size()) {
            // notify service to reload.
            notifyCheckPhotos(dbCount, cacheImageList.size());
        } else {
            logger.d("needRefreshList:" + needRefreshList);
            // Cached entries whose files have vanished still count toward the size match but are
            // dropped here, so folders can hold fewer images than dbCount.
            final HashMap<String, ArrayList<SysImageInfo>> map = getFolderList(cacheImageList);
            // 初始化系统相册数据
            PhotoFolderUtil.init().setmPhotoFInfos(map);
            // The adapter must be updated on the UI thread, so the finished map is handed over
            // there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFolderList(map);
                }
            });
        }
    }

    private void clearAndNotify() {
        // Clears the current map, refreshes the adapter and hides the loading indicator, all on
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfos.clear();
                mFolderAdapter.notifyDataSetChanged();
                UIHelper.hideMaterLoading();
            }
        });
    }

    private void notifyCheckPhotos(final int dbCount, final int loadedCount) {
        logger.e("images may be changed, try to notify service to reload them, dbCount:" + dbCount
                + ", loadedCount:" + loadedCount);
        // check if update media db.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted from the UI thread; whichever subscriber handles ReloadBDPhotosEvent is
                // expected to refresh the cache.
                BusProvider.getInstance().post(new ReloadBDPhotosEvent());
            }
        });
    }

    private void updateFolderList(HashMap<String, ArrayList<SysImageInfo>> folders) {
        mInfos = folders;
        // The adapter receives the same map object that this fragment now holds.
        mFolderAdapter.updateFolders(mInfos);
    }

    @Subscribe
    public void onPhotoCountChangedEvent(PhotoCountChangeEvent event) {
        if (event.isAdd()) {
            // Adds append entries even if they are already present. Removes drop the first element
            // equal to the event's value.
            tempSaveUserSelectPhotos.add(event.getUserPhoto());
            mSelectedPhotos.add(event.getSysImageInfo());
        } else {
            tempSaveUserSelectPhotos.remove(event.getUserPhoto());
            mSelectedPhotos.remove(event.getSysImageInfo());
        }
    }
}
