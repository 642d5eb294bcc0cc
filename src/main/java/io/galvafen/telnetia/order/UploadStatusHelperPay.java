/*
 * Drives an upload-status bar shown after payment. setWorkInfos takes the server's report on each
 * work, writes its states to the local works and collects the missing photos. It then works out a
 * starting percentage, posts the unsynced works and posts each missing photo on the event bus.
 * Upload results come back through onUploadPhotoResult: they shrink missPhotoList and move
 * failures to failList, and updateProgressStatus redraws the bars. The reupload button and
 * ContinueUploadEvent ask the listener to refresh the missing-photo info. The constructor
 * registers with the bus, and finish() must be called to unregister.
 */
package io.galvafen.telnetia.order;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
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
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：用于支付后的照片同步
 */
public class UploadStatusHelperPay implements View.OnClickListener {
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private Context mContext;
    private View view_parent;
    private TextView tv_upload_pic;
    private TextView action_reupload;
    private TextView tv_progress_status;
    private ProgressBar upload_progress_bar;//进度条
    private CircleProgressView mCircleBar;//活动环形进度条
    private ImageView iv_finish;

    /**
     * Percentage from 0 to 100 shown by the text, the bar and the ring; reaching exactly
     * MAX_PROGRESS switches the view to its finished state.
     */
    private int mProgressStatus;//进度
    private UploadStatusListener uploadStatusListener;

    private int mTotalPicCount = 0;//照片的总数目
    private int mMissPhotoCount = 0;//先判断一次有多少张照片需要上传
    /**
     * Set by the first uploadMissPhoto call, so only that first call may skip the network check on
     * the strength of an upload already running.
     */
    private boolean checkUploading = false;

    private PhotoDao mPhotoDao = PhotoDao.me();
    private WorkDao mWorkDao = new WorkDao();
    private GoodsDao mGoodsDao = new GoodsDao();

    /**
     * Photos still awaited: an OK or NOT result removes its photo, and updateProgressStatus
     * refills the list from failList for a retry.
     */
    private List<UserPhoto> missPhotoList = new ArrayList<UserPhoto>();//储存照片丢失的信息
    /**
     * Photos reported NOT; they count as not done in the OK-branch percentage until they are moved
     * back into missPhotoList.
     */
    private List<UserPhoto> failList = new ArrayList<UserPhoto>();

    private final int MAX_PROGRESS = 100;

    private final String STRING_SUCCESS = "图片上传完成，您的订单进入制作阶段";
    private final String STRING_UPLOADING = "图片上传中,请勿退出应用";
    private final String STRING_NETWORK_ERROR = "图片上传暂停，网络无连接";
    private final String STRING_PAUSE_WIFI = "图片上传暂停，等待WIFI连接";
    private final String STRING_PAUSE_MISS = "图片上传暂停";
    private final String STRING_ERROR = "图片上传错误，照片数据丢失";

    /**
     * onUploadError fires on a server query error or a photo missing locally, onUploadFinish at
     * 100, and onUpdateMissInfo when a retry or continue is requested.
     */
    public interface UploadStatusListener {
        void onUploadError();
        void onUploadFinish();
        void onUpdateMissInfo();
    }

    /**
     * The view is inflated before bus registration, so any result delivered right after
     * registering already finds its widgets.
     */
    public UploadStatusHelperPay(Context context, UploadStatusListener listener) {
        mContext = context;
        initView();
        setUploadStatusListener(listener);
        BusProvider.getInstance().register(this);
        //正在上传时视为已询问过用户，避免重复弹窗
        UploadHelper.setIsAsked(AppContext.me().isUploading());
    }

    /**
     * Otto keeps registered subscribers, so without this call the helper keeps receiving results
     * and updating a detached view.
     */
    public void finish() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Inflates a detached layout that the caller obtains through getViewUploadBar; the ring starts
     * at 0 and this object handles clicks on the reupload button.
     */
    private void initView(){
        view_parent = View.inflate(mContext, R.layout.item_upload_status_bar_pay,null);
        tv_upload_pic = (TextView)view_parent.findViewById(R.id.tv_upload_pic);
        action_reupload = (TextView)view_parent.findViewById(R.id.action_reupload);
        tv_progress_status = (TextView)view_parent.findViewById(R.id.tv_progress_status);
        upload_progress_bar = (ProgressBar)view_parent.findViewById(R.id.upload_progress_bar);
        mCircleBar = (CircleProgressView) view_parent.findViewById(R.id.circleProgressbar);
        iv_finish = (ImageView)view_parent.findViewById(R.id.iv_finish);
        mCircleBar.setProgress(0);
        action_reupload.setOnClickListener(this);
    }

    /**
     * 获取照片的总数目和miss数目
     */
    private void parseMissPhoto(List<WorkInfo> workInfoList) {
        // Counters and the list are reset on every call because the same helper is reused each
        // time fresh server info arrives.
        mTotalPicCount = 0;
        mMissPhotoCount = 0;
        missPhotoList.clear();
        int completeCount = 0;

        for (WorkInfo workInfo:workInfoList) {
            logger.d("workInfo_" + workInfo);
            String dataState = workInfo.getWorkDataState();
            String error = workInfo.getError();

            // Either of these two server error texts stops the whole parse: the text is toasted,
            // the error reported and no progress is computed.
            if (StringUtils.equals(error, "没有相应的作品数据") ||
                    StringUtils.equals(error, "查询作品数据失败")) {
                UIHelper.toastMessageMiddle(mContext,error);
                getUploadStatusListener().onUploadError();
                return;
            }

            // For an incomplete work, each missing id is looked up locally; the contains check
            // keeps a photo listed once, and an unknown id runs the ERROR branch of
            // onUploadPhotoResult directly.
            if(StringUtils.isNotEmpty(dataState) && StringUtils.equals(dataState, "incomplete")) {
                List<String> photoIdList = workInfo.getWorkMissInfo().getPicidMiss();
                for (String id:photoIdList) {
                    UserPhoto userPhoto = mPhotoDao.getPhotoById(id);

                    if(userPhoto != null && !missPhotoList.contains(userPhoto)) {
                        missPhotoList.add(userPhoto);
                    } else if (userPhoto == null) {
                        logger.d("not found userPhotoId_" + id);
                        onUploadPhotoResult(new UploadPhotoResultEvent(UploadStatus.ERROR));
                    }
                }
                // Server counts arrive as strings and are parsed here; totals add up across all
                // incomplete works.
                mTotalPicCount += Integer.valueOf(workInfo.getWorkMissInfo().getPicCount());
                mMissPhotoCount += Integer.valueOf(workInfo.getWorkMissInfo().getMissCount());

            } else if(StringUtils.isNotEmpty(dataState) && StringUtils.equals(dataState, "complete")) {
                completeCount += 1;
                logger.d("complete_count_" + completeCount);
            }
        }

        // Example: 10 photos with a server miss count of 4 and no local matches gives
        // (10-4)/10*100 = 60; with 3 local matches it gives (10-3)/10*100 = 70. The float cast
        // stops integer division from truncating to 0.
        if(completeCount != workInfoList.size()) {
            //进度初始化
            if(missPhotoList.size() == 0) {
                mProgressStatus = (int) ((float)(mTotalPicCount - mMissPhotoCount) / mTotalPicCount * 100);
            } else {
                mProgressStatus = (int) ((float)(mTotalPicCount - missPhotoList.size()) / mTotalPicCount * 100);
            }

            updateProgressStatus();

        } else {//作品已经上传成功
            logger.d("Upload_Already_complete");
            missPhotoList.clear();
            mProgressStatus = MAX_PROGRESS;
            updateProgressStatus();
        }
    }

    /**
     * 开始上传miss的照片
     */
    public void uploadMissPhoto() {

        // With nothing missing this does nothing, leaving the bar as parseMissPhoto set it.
        if (CollectionUtils.isNotEmpty(missPhotoList)) {
            getViewUploadBar().setVisibility(View.VISIBLE);
            tv_upload_pic.setText(STRING_UPLOADING);

            action_reupload.setVisibility(View.GONE);

            //判断是否要询问用户网络状态决定下一次流程
            boolean canUpload = false;

            // Only the first call, made while an upload is already running, proceeds without
            // asking UploadHelper.checkOrderNetwork; every other call posts photos only if that
            // check returns true.
            if (AppContext.me().isUploading() && !checkUploading) {//当前正在上传并且为未询问过用户
                canUpload = true;
                UploadHelper.setIsAsked(true);//设置为已经询问过该用户
            } else if (UploadHelper.checkOrderNetwork()) {
                canUpload = true;
            }

            // Set whatever canUpload turned out to be, so later calls always go through the
            // network check.
            checkUploading = true;

            if (canUpload) {
                // Each photo is tagged with the ORDER sense and posted together with the goods of
                // its work.
                for (UserPhoto photo : missPhotoList) {
                    photo.setSense(Sense.ORDER);
                    BusProvider.getInstance().post(new AddPhotoEvent(photo,getGoodsInfo(photo),true));
                }
            }
        }
    }

    /**
     * 上传照片结果
     */
    @Subscribe
    public void onUploadPhotoResult(UploadPhotoResultEvent event) {
        switch (event.getUploadStatus()){
            case OK:
                tv_upload_pic.setText(STRING_UPLOADING);
                UserPhoto userPhoto = event.getUserPhoto();
                // Removal relies on the event's photo being equal to the listed instance; the
                // percentage then counts both pending and failed photos as not done.
                missPhotoList.remove(userPhoto);

                // Example: 10 photos, 2 still pending and 1 failed gives (10-2-1)/10*100 = 70.
                mProgressStatus = (int) ((float)(mTotalPicCount - missPhotoList.size() -failList.size())
                        / mTotalPicCount * MAX_PROGRESS);
                updateProgressStatus();
                break;

            case NETWORK_ERROR:
                showReupload(STRING_NETWORK_ERROR);
                break;
            case WAIT_WIFI:
                showReupload(STRING_PAUSE_WIFI);
                break;
            case ERROR:
                // Makes the bar visible and leaves the reaction to the listener.
                tv_upload_pic.setText(STRING_ERROR);
                getViewUploadBar().setVisibility(View.VISIBLE);
                getUploadStatusListener().onUploadError();
                break;
            // A failed photo moves from pending to failList; the bar is redrawn only once nothing
            // is pending, which enters the retry branch of updateProgressStatus.
            case NOT:
                logger.d("upload_photo_id_" + event.getUserPhoto().getId() + "_failed");
                failList.add(event.getUserPhoto());
                missPhotoList.remove(event.getUserPhoto());

                if(missPhotoList.size() == 0) {
                    updateProgressStatus();
                }
                break;
        }
    }

    /**
     * 显示提示信息和重新上传按钮
     * @param tips 显示提示的信息
     */
    private void showReupload(String tips) {
        tv_upload_pic.setText(tips);
        action_reupload.setVisibility(View.VISIBLE);
    }

    private void updateProgressStatus(){

        tv_progress_status.setText(mContext.getString(R.string.progress_status,mProgressStatus));
        upload_progress_bar.setProgress(mProgressStatus);
        mCircleBar.setProgress(mProgressStatus);
        logger.d("mProgressStatus_" + mProgressStatus);
        // The finished state hides the percentage text, the button and the ring, shows the finish
        // icon and tells the listener.
        if (mProgressStatus == MAX_PROGRESS) {
            tv_upload_pic.setText(STRING_SUCCESS);
            tv_progress_status.setVisibility(View.GONE);
            action_reupload.setVisibility(View.GONE);
            mCircleBar.setVisibility(View.GONE);
            iv_finish.setVisibility(View.VISIBLE);
            getUploadStatusListener().onUploadFinish();
        } else if(missPhotoList.size() == 0 && failList.size() > 0) {
            logger.d("Please_Reupload_fail_photo");
            for (UserPhoto userPhoto:failList) {
                if(userPhoto.getSyncStatus() != SyncStatus.OK) {
                    missPhotoList.add(userPhoto);
                }
            }
            failList.clear();
            showReupload(STRING_PAUSE_MISS);//让用户点击重传
        }
    }

    /**
     * 根据服务器查询结果更新作品状态
     */
    private void updateWorkStatus(List<WorkInfo> workInfos) {
        // Works unknown locally are skipped; both states are written under the work's local id.
        for (WorkInfo workInfo : workInfos) {
            String workId = workInfo.getWorkId();
            String workDataState = workInfo.getWorkDataState();
            String workState = workInfo.getWorkState();
            Work work = mWorkDao.getWorkById(workId);

            if (work != null) {
                String workLocalId = work.getLocalId();
                mWorkDao.updateWorkDataState(workLocalId, workDataState);
                mWorkDao.updateWorkState(workLocalId, workState);
            }
        }
    }

    /**
     * public interface
     * 处理任务，做界面进度更新
     */
    public void setWorkInfos(List<WorkInfo> workInfos) {
        // An empty list does nothing. Local states are written first, then the missing photos are
        // parsed, then works are posted before their photos.
        if(CollectionUtils.isNotEmpty(workInfos)) {
            //更新作品相应状态未数据
            updateWorkStatus(workInfos);
            //解析出丢失的照片的数目
            parseMissPhoto(workInfos);
            //先发布作品
            uploadWorkData(workInfos);
            //再传照片
            uploadMissPhoto();
        }
    }

    /**
     * 上传未同步的作品
     */
    private void uploadWorkData(List<WorkInfo> workInfos) {
        // Only works whose status is not OK are posted for upload.
        for (WorkInfo workInfo:workInfos) {
            Work work = mWorkDao.getWorkById(workInfo.getWorkId());
            if(work != null && !work.getWorkStatus().equals(SyncStatus.OK)) {
                BusProvider.getInstance().post(new UploadWorkEvent(work));
            }
        }
    }

    /**
     * 获取并封装商品信息
     */
    private Goods getGoodsInfo(UserPhoto userPhoto) {
        // Follows photo to work by its local id, then work to goods id, then builds the goods
        // through GoodsUtil.
        String localId = userPhoto.getWorkLocalId();
        logger.d("userPhoto_" + userPhoto);
        String goodsId = mWorkDao.getWorkByLocalId(localId).getGoodsId();
         logger.d("goodsId_" + goodsId);
        return GoodsUtil.getGoodsById(goodsId, mGoodsDao, new GoodsChildDao());
    }

    /**
     * 点击重新上传
     */
    @Override
    public void onClick(View v) {
        // Clearing the asked flag lets the network check prompt again; the listener is asked for
        // fresh info only if that check returns true.
        tv_upload_pic.setText(STRING_UPLOADING);
        action_reupload.setVisibility(View.GONE);

        UploadHelper.setIsAsked(false);//让询问框弹出

        if (UploadHelper.checkOrderNetwork()) {
            getUploadStatusListener().onUpdateMissInfo();
        }
    }

    //继续上传
    @Subscribe
    public void onContinueUpload(ContinueUploadEvent event) {
        // Unlike onClick, this asks the listener for fresh info without any network check.
        tv_upload_pic.setText(STRING_UPLOADING);
        action_reupload.setVisibility(View.GONE);
        getUploadStatusListener().onUpdateMissInfo();
    }

    /**
     * The caller must add this view to its own layout; the helper only toggles visibility.
     */
    public View getViewUploadBar() {
        return view_parent;
    }

    public UploadStatusListener getUploadStatusListener() {
        return uploadStatusListener;
    }

    public void setUploadStatusListener(UploadStatusListener uploadStatusListener) {
        this.uploadStatusListener = uploadStatusListener;
    }
}
