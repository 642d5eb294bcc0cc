/*
 * Queues user photos for upload and runs a background loop that sends each one to OSS object
 * storage, then registers its URL with the app's server. Otto events add, remove or re-trigger
 * photos, and a single-thread runner waits on the shared deque, polls one photo at a time and
 * calls uploadPhotoOSS. A separate monitor thread blocks on that runner and resubmits it whenever
 * it ends. Success flows from the OSS callback through toUploadPicUrl to onUploadResult, while
 * failures go through uploadFail, which retries before marking the photo failed. The deque also
 * serves as the lock for wait/notify between listen and notifyUpload.
 */
package io.galvafen.telnetia.ui.service;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.Sense;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.UploadPicurlBean;
import io.galvafen.telnetia.bean.UploadStatus;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.ContinueUploadEvent;
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.event.photo.RemovePhotoEvent;
import io.galvafen.telnetia.event.photo.UploadPhotoEvent;
import io.galvafen.telnetia.event.photo.UploadPhotoResultEvent;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.telnetia.oss.STSGetter;
import io.galvafen.telnetia.oss.UIDisplayer;
import io.galvafen.telnetia.template.UploadHelper;
import io.galvafen.telnetia.util.LogUtil;
import io.galvafen.telnetia.util.UploadPhotoUtils;
import io.galvafen.library.Config;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseService;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class UserPhotoService extends BaseService {

    /**
     * Read only by startMonitor, which returns at once when this is false.
     */
    private static final boolean isWorking = true;
    /**
     * Retries allowed after the first attempt: uploadFail counts failures per photo, and the
     * fourth consecutive failure marks the photo failed.
     */
    private static final int RETRY_MAX_TIME = 3;
    private OSS oss;
    private Logger logger = LoggerFactory.getLogger(UserPhotoService.class);
    /**
     * Compared against mMonitorTime, which startMonitor increments on every call, including each
     * runner restart.
     */
    private static final int MAX_START_MONITOR_TIMES = Integer.MAX_VALUE;
    private int mMonitorTime = 0;
    /**
     *  上传队列
     */
    private Deque<UserPhoto> mUploadStack = new LinkedBlockingDeque<>();
    /**
     *  上传记录
     */
    private Map<UserPhoto, Integer> mReUploadMap = new ConcurrentHashMap<>();
    /**
     * 线程池
     */
    private ExecutorService poolExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs the monitor task that blocks on the runner, while poolExecutor runs the runner itself.
     * Both are single-threaded, so at most one runner executes at a time.
     */
    private ExecutorService mMonitor = Executors.newSingleThreadExecutor();

    private ImgCompressor mImgCompressor = new ImgCompressor(this);

    private PhotoDao mPhotoDao;
    private WorkDao mWorkDao;

    /**
     * Shutting down interrupts the monitor and the runner and accepts no new runner restarts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMonitor.shutdownNow();
        poolExecutor.shutdownNow();
        mImgCompressor.destroy();
    }

    public UserPhotoService() {
        mPhotoDao = PhotoDao.me();
        mWorkDao = new WorkDao();
    }

    /**
     * Returns the same deque object that listen polls and notifyUpload locks, not a copy.
     */
    public Deque<UserPhoto> getUploadStack() {
        return this.mUploadStack;
    }

    /**
     * Persists the photo first, then hands it to the compressor with the event's goods and its
     * isUpload flag.
     */
    @Subscribe
    public void onAddPhoto(AddPhotoEvent event) {
        UserPhoto userPhoto = event.getUserPhoto();
        logger.d("isUpload:" + event.isUpload() + " " + "onAddPhoto:" + userPhoto.getId());
        mPhotoDao.saveOrUpdate(userPhoto);
        mImgCompressor.compressAndSave(userPhoto, event.getGoods(), event.isUpload());
    }

    /**
     * Dropping the photo from the deque only stops photos not yet polled. The isRemoved flag is
     * what makes in-flight OSS callbacks and uploadFail skip a photo already being uploaded. A
     * null photo is ignored.
     */
    @Subscribe
    public void onRemovePhoto(RemovePhotoEvent event) {
        UserPhoto userPhoto = event.getUserPhoto();
        if (userPhoto == null) {
            return;
        }
        mUploadStack.remove(userPhoto);
        userPhoto.getUserPhotoExtra1().setIsRemoved(true);
        mPhotoDao.saveOrUpdate(userPhoto);
        logger.d("onRemovePhoto:" + userPhoto.getId());
    }

    /**
     * Same compressor path as onAddPhoto, but with upload forced to true and without saving the
     * photo first.
     */
    @Subscribe
    public void onNotifyUpload(UploadPhotoEvent event) {
        UserPhoto userPhoto = event.getUserPhoto();
        logger.d("onNotifyUpload:" + userPhoto.getId());
        mImgCompressor.compressAndSave(userPhoto, event.getGoods(), true);
    }
    /**
     * Builds the client only on the first call; later calls keep the existing one. Credentials
     * come from STSGetter. The SDK's own two retries come on top of the retries in uploadFail.
     */
    public void initOSS(String endpoint, String bucket,
                        final UIDisplayer displayer) {
        if (oss == null) {
            // 使用STS访问OSS
            OSSCredentialProvider credentialProvider = new STSGetter();

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时
            conf.setSocketTimeout(15 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数
            conf.setHttpDnsEnable(false); // 域名按本机的 hosts 解析, 不走 HTTPDNS 的固定 IP
            oss = new OSSClient(this.getApplicationContext(), endpoint, credentialProvider, conf );
        }

    }
    /**
     * Checks run in a fixed order: network for the photo's sense, then already-synced, then work
     * id, then thumbnail file. Every failed check except already-synced reports NOT. An
     * already-synced photo returns with no result event.
     */
    private void uploadPhotoOSS(final UserPhoto userPhoto) {
        if (!checkUpload(userPhoto.getSense())) {
            onUploadResult(userPhoto, UploadStatus.NOT);
            return;
        }
        if (userPhoto.getSyncStatus() == SyncStatus.OK) {
            return;
        }
        String workId = loadWorkId(userPhoto);
        if (StringUtils.isEmpty(workId)) {
            onUploadResult(userPhoto, UploadStatus.NOT);
            return;
        }
        // Only the thumbnail is uploaded. A missing or empty thumbnail is rejected here so no
        // zero-byte object is sent.
        File thumbFile = new File(userPhoto.getThumbPath());
        if (!thumbFile.exists() || thumbFile.length() <= 0) {
            logger.e("cannot upload zero size of img:" + userPhoto.getThumbPath());
            onUploadResult(userPhoto, UploadStatus.NOT);
            return;
        }
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.put("file", thumbFile, "image/jpeg");
        } catch (FileNotFoundException e) {
            logger.w("FileNotFoundException", e);
        }
        requestParams.add("work_id", workId);
        requestParams.add("pic_id", userPhoto.getId());
        requestParams.add("pic_name", userPhoto.getName());
        requestParams.add("pic_info", userPhoto.getInfo());
        logger.d("uploadPhoto File Length: " + FileUtils.formatFileSize(thumbFile.length()) +" "+requestParams);
        // The generated string becomes the OSS object key. It is built from the work id, the photo
        // id and the stored server time.
        String url = UploadPhotoUtils.getUploadPicUrl(workId, userPhoto.getId(), Config.getLong("config_server_time"));
        asyncPutImage(userPhoto,url, userPhoto.getThumbPath()
        );
    }

    /**
     * Starts a non-blocking put. Results arrive later on the SDK callbacks, not on the calling
     * runner thread. An empty key or a missing local file is only logged, and the method returns.
     */
    public void asyncPutImage(final UserPhoto userPhoto, final String object, String localFile) {


        if (object.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        // 构造上传请求
        File file = new File(localFile);
        if (file.exists()) {
            PutObjectRequest put = new PutObjectRequest("gzhc3-img3", object, localFile);
            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Integer percentage, for example 512 of 2048 bytes gives 100*512/2048 = 25.
                    int progress = (int) (100 * currentSize / totalSize);

                }
            });



            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    LogUtil.d("PutObject", "UploadSuccess");

                    LogUtil.d("ETag", result.getETag());
                    LogUtil.d("RequestId", result.getRequestId());

                    // A photo removed while its upload was in flight is not registered with the
                    // server, and no result is posted for it.
                    if (!userPhoto.getUserPhotoExtra1().isRemoved()) {
                        toUploadPicUrl(userPhoto,object);
                        LogUtil.d("Bucket: gzhc3-img3" + "\n" + "Object: " + request.getObjectKey()
                                + "\n" + "ETag: " + result.getETag()
                                + "\n" + "RequestId: " + result.getRequestId()
                                + "\n" + "Callback: " + result.getServerCallbackReturnBody());
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                        String info = clientExcepion.toString();
                        LogUtil.e("OSS:" + info);
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtil.e("ErrorCode", serviceException.getErrorCode());
                        LogUtil.e("RequestId", serviceException.getRequestId());
                        LogUtil.e("HostId", serviceException.getHostId());
                        LogUtil.e("RawMessage", serviceException.getRawMessage());
                        String info = serviceException.toString();
                    }
                    // uploadFail may call uploadPhotoOSS again directly on this callback thread
                    // rather than re-queueing the photo.
                    uploadFail(userPhoto);
                }
            });
        } else {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localFile);
        }

    }

    /**
     * Second stage after the OSS put: tells the server where the image is stored. Only this
     * stage's success sets the photo to OK.
     */
    private void toUploadPicUrl(final UserPhoto userPhoto, String obj) {
        final UploadPicurlBean bean = new UploadPicurlBean();
        bean.setPic_id(userPhoto.getId());
        bean.setPic_name(userPhoto.getName());
        // An empty info is sent as an empty string.
        if (StringUtils.isEmpty(userPhoto.getInfo())) bean.setPic_info("");
        else {
            bean.setPic_info(userPhoto.getInfo());
        }
        bean.setWork_id(userPhoto.getWorkId());
        // The full image address is a fixed host prefix followed by the object key used for the
        // put.
        bean.setBig_img("http://p3.photo-host.example/" + obj);
        // Milliseconds to whole seconds, for example 1700000000999 ms gives 1700000000.
        bean.setFiledate(userPhoto.getDate().getTime() / 1000);
        // Runs the server call from the app handler rather than from the OSS callback thread.
        AppContext.handler().post(new Runnable() {
            @Override
            public void run() {
                UserModule.uploadPicUrl(bean, new StringHttpListener() {

                    @Override
                    public void onSuccess(String data) {
                        onUploadResult(userPhoto, UploadStatus.OK);
                        // Clears the global uploading flag only when nothing else is waiting in
                        // the deque.
                        if (mUploadStack.size() == 0) {
                            AppContext.me().setIsUploading(false);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        super.onFailure(error);
                        uploadFail(userPhoto);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });
            }
        });
    }

    /**
     * Trace for one photo: failures 1 to 3 store counts 1 to 3 and retry, and failure 4 gives time
     * 4 > 3, which reports NOT and clears the count. Removed photos are neither retried nor
     * reported.
     */
    private void uploadFail(UserPhoto userPhoto) {
        if (!userPhoto.getUserPhotoExtra1().isRemoved()) {
            Integer integer = mReUploadMap.get(userPhoto);
            int time = 0;
            if (integer != null) {
                time = integer;
            }
            time++;
            // Runs before the limit check, so the flag is cleared on every failure that leaves the
            // deque empty.
            if (mUploadStack.size() == 0) {
                AppContext.me().setIsUploading(false);
            }
            if (time > RETRY_MAX_TIME) {
                logger.e("have retried 3 times, stop upload this photo.");
                onUploadResult(userPhoto, UploadStatus.NOT);
                return;
            }
            mReUploadMap.put(userPhoto, time);
            logger.d("start to retry the " + time + " times");

            uploadPhotoOSS(userPhoto);
        }
    }

    /**
     * Ends a photo's upload cycle: clears its retry count, so a later attempt starts from zero. It
     * then sets OK or FAIL, persists the photo and posts the result event on the main thread. On
     * OK it also asks UploadHelper to check the work's status.
     */
    public void onUploadResult(UserPhoto userPhoto, UploadStatus uploadStatus) {
        mReUploadMap.remove(userPhoto);
        if (uploadStatus == UploadStatus.OK) {
            userPhoto.setSyncStatus(SyncStatus.OK);
            UploadHelper.checkWorkStatus(userPhoto);
        } else {
            if (mUploadStack.size() == 0) {
                AppContext.me().setIsUploading(false);
            }

            userPhoto.setSyncStatus(SyncStatus.FAIL);
        }
        mPhotoDao.update(userPhoto);
        logger.d("onUploadResult " + "isSuccess: " + uploadStatus + " photoId: " + userPhoto.getId());
        postEventOnMain(new UploadPhotoResultEvent(userPhoto, uploadStatus));
    }

    /**
     * Prefers the server work id already on the photo. Otherwise it looks up the Work by its local
     * id and, if found, copies that id onto the photo and saves it, so later attempts skip the
     * lookup. With no match it returns the photo's empty or null id, which the caller treats as
     * not uploadable.
     */
    private String loadWorkId(UserPhoto userPhoto) {
        String workId = userPhoto.getWorkId();
        String localWorkId = userPhoto.getWorkLocalId();
        if (!StringUtils.isEmpty(workId)) {
            return workId;
        }
        Work work = mWorkDao.getWorkByLocalId(localWorkId);
        if (work != null) {
            workId = work.getWorkId();
            userPhoto.setWorkId(workId);
            mPhotoDao.saveOrUpdate(userPhoto);
        }
        return workId;
    }
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOSS("oss-cn-hangzhou.aliyuncs.com", "gzhc3-img3",
                null);
        startMonitor();
    }

    /**
     * Each call counts toward MAX_START_MONITOR_TIMES, then queues one uploadManage task on
     * mMonitor.
     */
    private void startMonitor() {
        if (!isWorking) {
            return;
        }
        mMonitorTime++;
        if (mMonitorTime > MAX_START_MONITOR_TIMES) {
            logger.e("stop photo upload manager, due to start-runner more than " + MAX_START_MONITOR_TIMES + " times.");
            return;
        }
        mMonitor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadManage();
                } catch (Exception e) {
                    logger.e("failed to start uploadManage:", e);
                }
            }
        });


    }

    /**
     * Hands the runner to poolExecutor and blocks the monitor thread until it ends. listen only
     * ends by throwing or on interrupt, and call always returns false, so any finish leads to startMonitor
     * resubmitting a fresh runner.
     */
    private void uploadManage() {
        // The runner swallows every exception from listen and returns false, so the result check
        // below always sees a finished runner as crashed.
        FutureTask<Boolean> runnerTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    listen();
                } catch (Exception e) {
                    logger.e("Runner crashed:", e);
                }
                return false;
            }
        });
        poolExecutor.execute(runnerTask);

        try {
            // Blocks the monitor thread for as long as listen runs.
            Boolean aBoolean = runnerTask.get();
            if (aBoolean == null || !aBoolean) {
                logger.e("Runner crashed, " + " start it again.");
                // Called from inside a mMonitor task, so the new uploadManage is queued and starts
                // only after this one returns. After onDestroy the submit is rejected, and the
                // exception lands in the catch below.
                startMonitor();
            }
        } catch (Exception e) {
            logger.e("failed to get result from task:", e);
        }
    }

    /**
     * Endless consumer loop. It returns only when interrupted while waiting, and any exception
     * from uploadPhotoOSS propagates to the runner task.
     */
    private void listen() {
        logger.d("Runner run()");
        do {
            //同步
            synchronized (mUploadStack) {
                //等待
                if (mUploadStack.isEmpty()) {
                    logger.d("Runner wait()");
                    try {
                        mUploadStack.wait();
                        // Clears the uploading flag after each wake-up, before polling.
                        AppContext.me().setIsUploading(false);
                    } catch (InterruptedException e) {
                        logger.w("InterruptedException", e);
                        return;
                    }
                }
            }
            logger.d("Runner ready to poll, " + "last size:" + mUploadStack.size());
            // Polls outside the lock, so onRemovePhoto can empty the deque in between. A null
            // result just goes back to the top and waits again.
            UserPhoto userPhoto = mUploadStack.poll();
            if (userPhoto == null) {
                // 重新来一遍
                continue;
            }
            uploadPhotoOSS(userPhoto);
        } while (true);
    }

    /**
     * Wakes at most one waiting runner, and only when checkUpload passes for the given sense.
     * Otherwise queued photos stay until a later call.
     */
    public void notifyUpload(Sense sense) {
        synchronized (mUploadStack) {
            if (checkUpload(sense)) {
                mUploadStack.notify();
            }
        }
    }

    @Subscribe
    public void onContinueUpload(ContinueUploadEvent event) {
        notifyUpload(event.getSense());
    }

    /**
     * Maps a sense to its network check, and any other sense yields false. A null sense becomes
     * the string "null", which makes Sense.valueOf throw IllegalArgumentException instead of
     * reaching the default branch.
     */
    private boolean checkUpload(Sense sense) {
        boolean isUpload;
        switch (Sense.valueOf(String.valueOf(sense))) {
            case PHOTO:
                isUpload = UploadHelper.checkPhotoNetwork();
                break;
            case ORDER:
                isUpload = UploadHelper.checkOrderNetwork();
                break;
            default:
                isUpload = false;
                break;
        }
        return isUpload;
    }
}
