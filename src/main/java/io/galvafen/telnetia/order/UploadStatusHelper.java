/*
 * Drives an upload status bar for a user's works using work info from the server and photo upload
 * results from the Otto event bus. setWorkInfos stores each work's states locally, collects the
 * photos the server reports as missing, and computes a percentage. It then posts events to upload
 * unsynced works and missing photos. onUploadPhotoResult moves photos out of missPhotoList or into
 * failList and updates the bar; at 100 it calls onUploadFinish. The constructor registers on the
 * bus, so finish() must be called to unregister, and the listener must be set before any result
 * event arrives.
 */
package io.galvafen.telnetia.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.Sense;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.UploadStatus;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.dto.WorkInfo;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.ContinueUploadEvent;
import io.galvafen.telnetia.event.UploadWorkEvent;
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.event.photo.UploadPhotoResultEvent;
import io.galvafen.telnetia.template.UploadHelper;
import io.galvafen.telnetia.util.GoodsUtil;
import io.galvafen.telnetia.util.Utils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品状态显示帮助类
 */
public class UploadStatusHelper implements View.OnClickListener {
    /**
     * Percentage from 0 to MAX_PROGRESS, derived from mTotalPicCount and the pending and failed
     * list sizes.
     */
    private int mProgressStatus;
    private Context mContext;
    private TextView tv_upload_pic;
    private TextView action_reupload;
    private TextView tv_progress_status;
    private ProgressBar upload_progress_bar;
    private View view_parent;
    private Logger logger = LoggerFactory.getLogger(this.getClass()
            .getSimpleName());
    // 进度条最大值
    private final int MAX_PROGRESS = 100;
    // 成功提示
    private final String STRING_SUCCESS = "图片上传完毕 ";
    // 上传中
    private final String STRING_UPLOADING = "图片上传中";
    // 网络断开
    private final String STRING_NETWORK_ERROR = "图片上传暂停，网络无连接";
    // 等待WIFI
    private final String STRING_PAUSE_WIFI = "图片上传暂停，等待WIFI连接";
    // 上传暂停
    private final String STRING_PAUSE_MISS = "图片上传暂停";
    // 数据错误
    private final String STRING_ERROR = "图片上传错误，照片数据丢失";
    // 总照片数量
    private int mTotalPicCount = 0;
    // 未上传照片数量
    private int mMissPhotoCount = 0;

    private PhotoDao mPhotoDao = PhotoDao.me();
    private WorkDao mWorkDao = new WorkDao();
    private GoodsDao mGoodsDao = new GoodsDao();
    /**
     * Photos still waiting for a result. OK and NOT results remove entries, and unsynced failures
     * are put back at the end of a round.
     */
    private List<UserPhoto> missPhotoList = new ArrayList<>();
    // 失败照片
    private List<UserPhoto> failList = new ArrayList<>();

    /**
     * The view is inflated before bus registration so handlers that touch the text views find
     * them. The upload helper's asked flag starts from whether the app is already uploading.
     */
    public UploadStatusHelper(Context context, UploadStatusListener listener) {
        mContext = context;
        initView();
        setUploadStatusListener(listener);
        BusProvider.getInstance().register(this);
        UploadHelper.setIsAsked(AppContext.me().isUploading());
    }

    public void finish() {
        // Without unregistering, the bus keeps this helper and its handlers keep updating the
        // view.
        BusProvider.getInstance().unregister(this);
    }

    private void initView() {
        view_parent = View.inflate(mContext, R.layout.item_upload_status_bar,
                null);
        tv_upload_pic = (TextView) view_parent.findViewById(R.id.tv_upload_pic);
        action_reupload = (TextView) view_parent
                .findViewById(R.id.action_reupload);
        tv_progress_status = (TextView) view_parent
                .findViewById(R.id.tv_progress_status);
        upload_progress_bar = (ProgressBar) view_parent
                .findViewById(R.id.upload_progress_bar);
        action_reupload.setOnClickListener(this);
    }

    /**
     * Lets only the first uploadMissPhoto call skip the network check while an app-wide upload is
     * running. It is never reset to false.
     */
    private boolean checkUploading = false;

    /**
     * 添加未上传的图片
     *
     * @param workInfoList
     */
    private void parseMissPhoto(List<WorkInfo> workInfoList) {
        // Counters and the pending list are reset so repeated setWorkInfos calls do not add onto
        // old totals.
        mTotalPicCount = 0;
        mMissPhotoCount = 0;
        missPhotoList.clear();
        int count = 0;
        for (WorkInfo workInfo : workInfoList) {
            logger.d("workInfo_" + workInfo);
            String dataState = workInfo.getWorkDataState();
            String error = workInfo.getError();
            // Either of these two server errors stops the whole parse, so later works are skipped
            // and the progress bar is not updated.
            if (StringUtils.equals(error, "没有相应的作品数据") || StringUtils.equals(error, "查询作品数据失败")) {
                UIHelper.toastMessageMiddle(mContext, error);
                getUploadStatusListener().onUploadError();
                return;
            }
            if (StringUtils.isNotEmpty(dataState)
                    && StringUtils.equals(dataState, "incomplete")) {
                // 未完成
                List<String> photoIdList = workInfo.getWorkMissInfo()
                        .getPicidMiss();
                // Duplicate ids are skipped through contains. An id with no local photo posts
                // ERROR straight into onUploadPhotoResult, which shows the data error and calls
                // onUploadError, but the loop keeps going.
                for (String id : photoIdList) {
                    UserPhoto userPhoto = mPhotoDao.getPhotoById(id);
                    if (userPhoto != null && !missPhotoList.contains(userPhoto)) {
                        missPhotoList.add(userPhoto);
                    } else if (userPhoto == null) {
                        logger.d("not found userPhotoId_" + id);
                        onUploadPhotoResult(new UploadPhotoResultEvent(
                                UploadStatus.ERROR));
                    }
                }
                // The counts come as strings, so a non-numeric value throws NumberFormatException
                // from Integer.valueOf.
                mTotalPicCount += Integer.valueOf(workInfo.getWorkMissInfo()
                        .getPicCount());
                mMissPhotoCount += Integer.valueOf(workInfo.getWorkMissInfo()
                        .getMissCount());
            } else if (StringUtils.isNotEmpty(dataState)
                    && StringUtils.equals(dataState, "complete")) {
                // 完成
                count++;
                logger.d("complete_count_" + count);
            }
        }
        // Example: 3 works, 2 complete, and one incomplete with picCount 10, missCount 4 and 4
        // local photos found gives (10-4)/10*100 = 60. If no local photos were found, the server's
        // missCount is used instead.
        if (count != workInfoList.size()) {
            if (missPhotoList.size() == 0) {
                // Float division then a truncating cast gives 2 of 3 uploaded as 66. A total of 0
                // gives NaN, which casts to 0.
                double temp = (mTotalPicCount - mMissPhotoCount) / (float) mTotalPicCount * 100;
                mProgressStatus = (int) temp;
            } else {
                double temp = (mTotalPicCount - missPhotoList.size()) / (float) mTotalPicCount * 100;
                mProgressStatus = (int) temp;
            }
            updateProgressStatus();
        } else {
            logger.d("Upload_Already_complete");
            missPhotoList.clear();
            // 到此表示全部上传完成
            mProgressStatus = MAX_PROGRESS;
            updateProgressStatus();
        }
    }

    /**
     * 上传未上传的图片
     */
    public void uploadMissPhoto() {
        // With nothing pending, the bar and its text are left as they are.
        if (CollectionUtils.isNotEmpty(missPhotoList)) {
            getViewUploadBar().setVisibility(View.VISIBLE);
            tv_upload_pic.setText(STRING_UPLOADING);
            action_reupload.setVisibility(View.GONE);
            boolean check = false;
            // The first call during an app-wide upload proceeds without a network check and marks
            // the question as already asked. Any other call proceeds only if checkOrderNetwork
            // returns true.
            if (AppContext.me().isUploading() && !checkUploading) {
                check = true;
                UploadHelper.setIsAsked(true);
            } else {
                if (UploadHelper.checkOrderNetwork()) {
                    check = true;
                }
            }
            // Set before the check result is used, so even a refused first call ends the bypass.
            checkUploading = true;
            if (check) {
                // Each photo is tagged Sense.ORDER and posted with the goods of its work; results
                // come back as UploadPhotoResultEvents.
                for (UserPhoto photo : missPhotoList) {
                    photo.setSense(Sense.ORDER);
                    BusProvider.getInstance().post(
                            new AddPhotoEvent(photo, getGoodsInfo(photo), true));
                }
            }
        }
    }

    @Subscribe
    public void onUploadPhotoResult(UploadPhotoResultEvent event) {
        // The status is turned into an UploadStatus through its string name. Statuses with no case
        // here leave the view unchanged.
        switch (Enum.valueOf(UploadStatus.class,
                String.valueOf(event.getUploadStatus()))) {
            case OK:
                tv_upload_pic.setText(STRING_UPLOADING);
                UserPhoto userPhoto = event.getUserPhoto();
                missPhotoList.remove(userPhoto);
                // Failed photos count as not done. For example, total 10 with 3 pending and 1
                // failed gives 60.
                double temp = (mTotalPicCount - missPhotoList.size() - failList
                        .size()) / (float) mTotalPicCount * 100;
                mProgressStatus = (int) temp;
                updateProgressStatus();
                break;
            case NOT:
                logger.d("upload_photo_id_" + event.getUserPhoto().getId()
                        + "_failed");
                // The failure moves from pending to failed. Progress is redrawn only when the last
                // pending photo reports, and updateProgressStatus then queues the failures again.
                failList.add(event.getUserPhoto());
                missPhotoList.remove(event.getUserPhoto());
                if (missPhotoList.size() == 0) {
                    updateProgressStatus();
                }
                break;
            case NETWORK_ERROR:
                showReupload(STRING_NETWORK_ERROR);
                break;
            case WAIT_WIFI:
                showReupload(STRING_PAUSE_WIFI);
                break;
            case ERROR:
                // An error leaves the progress value as it was and shows the bar with the
                // data-loss message.
                tv_upload_pic.setText(STRING_ERROR);
                getViewUploadBar().setVisibility(View.VISIBLE);
                getUploadStatusListener().onUploadError();
                break;
        }
    }

    /**
     * 显示重新上传按钮
     *
     * @param tips
     */
    private void showReupload(String tips) {
        tv_upload_pic.setText(tips);
        action_reupload.setVisibility(View.VISIBLE);
    }

    /**
     * 更新进度条显示
     */
    private void updateProgressStatus() {
        tv_progress_status
                .setText(mContext.getString(R.string.progress_status,
                        mProgressStatus));
        upload_progress_bar.setProgress(mProgressStatus);
        logger.d("mProgressStatus_" + mProgressStatus);
        // Only exactly 100 counts as done: the text turns white with a 15dp success icon, the
        // percent and button are hidden, and the listener is told. This runs again each time 100
        // is redrawn.
        if (mProgressStatus == MAX_PROGRESS) {
            tv_upload_pic.setText(STRING_SUCCESS);
            tv_upload_pic.setTextColor(Color.WHITE);
            int wh = Utils.dip2px(mContext, 15);
            Drawable drawable = mContext.getResources().getDrawable(
                    R.mipmap.upload_yes);
            drawable.setBounds(0, 0, wh, wh);
            tv_upload_pic.setCompoundDrawables(null, null, drawable, null);
            tv_progress_status.setVisibility(View.GONE);
            action_reupload.setVisibility(View.GONE);
            getUploadStatusListener().onUploadFinish();
        } else {
            // When the round ends with failures, each failed photo not yet synced OK goes back to
            // pending, and the retry button appears with the pause text.
            if (missPhotoList.size() == 0 && failList.size() > 0) {
                logger.d("Please_Reupload_fail_photo");
                for (UserPhoto userPhoto : failList) {
                    if (userPhoto.getSyncStatus() != SyncStatus.OK) {
                        missPhotoList.add(userPhoto);
                    }
                }
                failList.clear();
                showReupload(STRING_PAUSE_MISS);
            }
        }
    }

    /**
     * 更新本地作品的状态
     *
     * @param workInfos 服务端作品信息
     */
    private void updateWorkStatus(List<WorkInfo> workInfos) {
        for (WorkInfo workInfo : workInfos) {
            String workId = workInfo.getWorkId();
            String workDataState = workInfo.getWorkDataState();
            String workState = workInfo.getWorkState();
            // Works are matched by server id. A work with no local record is skipped; otherwise
            // both states are stored under its local id.
            Work work = mWorkDao.getWorkById(workId);
            if (work != null) {
                String workLocalId = work.getLocalId();
                mWorkDao.updateWorkDataState(workLocalId, workDataState);
                mWorkDao.updateWorkState(workLocalId, workState);
            }

        }
    }

    /**
     * 遍历作品照片集
     *
     * @param workInfos
     */
    public void setWorkInfos(List<WorkInfo> workInfos) {
        // The order matters: states are stored first, then missing photos are collected and
        // progress is set, unsynced works are posted, and last the pending photos are uploaded. An
        // empty list does nothing.
        if (CollectionUtils.isNotEmpty(workInfos)) {
            updateWorkStatus(workInfos);
            parseMissPhoto(workInfos);
            uploadWorkData(workInfos);
            uploadMissPhoto();
        }
    }

    /**
     * 上传未同步的作品数据
     *
     * @param workInfos 服务端作品信息
     */
    private void uploadWorkData(List<WorkInfo> workInfos) {
        for (WorkInfo workInfo : workInfos) {
            Work work = mWorkDao.getWorkById(workInfo.getWorkId());
            // Posts an UploadWorkEvent for each local work whose sync status is not OK.
            if (work != null && !work.getWorkStatus().equals(SyncStatus.OK)) {
                BusProvider.getInstance().post(new UploadWorkEvent(work));
            }
        }
    }

    /**
     * 判断照片属于哪种商品
     *
     * @param userPhoto
     * @return
     */
    private Goods getGoodsInfo(UserPhoto userPhoto) {
        String localId = userPhoto.getWorkLocalId();
        logger.d("userPhoto_" + userPhoto);
        // Goes from the photo to its work by local id, then to the work's goods id, then to the
        // goods through GoodsUtil.
        String goodsId = mWorkDao.getWorkByLocalId(localId).getGoodsId();
        logger.d("goodsId_" + goodsId);
        return GoodsUtil.getGoodsById(goodsId, mGoodsDao, new GoodsChildDao());
    }

    @Override
    public void onClick(View v) {
        // 立即上传
        tv_upload_pic.setText(STRING_UPLOADING);
        action_reupload.setVisibility(View.GONE);
        // The asked flag is cleared before checkOrderNetwork runs. Only if that returns true does
        // the listener get onUpdateMissInfo; otherwise the bar keeps the uploading text with the
        // button hidden.
        UploadHelper.setIsAsked(false);
        if (UploadHelper.checkOrderNetwork()) {
            getUploadStatusListener().onUpdateMissInfo();
        }
    }

    /**
     * 继续上传
     *
     * @param event ContinueUploadEvent
     */
    @Subscribe
    public void onContinueUpload(ContinueUploadEvent event) {
        // Unlike the button, a ContinueUploadEvent asks the listener for fresh miss info with no
        // network check.
        tv_upload_pic.setText(STRING_UPLOADING);
        action_reupload.setVisibility(View.GONE);
        getUploadStatusListener().onUpdateMissInfo();
    }

    public View getViewUploadBar() {
        return view_parent;
    }

    public UploadStatusListener getUploadStatusListener() {
        return uploadStatusListener;
    }

    public void setUploadStatusListener(
            UploadStatusListener uploadStatusListener) {
        this.uploadStatusListener = uploadStatusListener;
    }

    private UploadStatusListener uploadStatusListener;

    /**
     * onUpdateMissInfo asks for fresh work info, onUploadFinish fires at 100 percent, and
     * onUploadError fires on missing work or photo data.
     */
    public static interface UploadStatusListener {
        void onUpdateMissInfo();

        void onUploadFinish();

        void onUploadError();
    }
}
