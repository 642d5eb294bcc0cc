/*
 * Decides whether photo and order uploads may start, from the network state and the wifi-only
 * setting. When a check cannot decide alone it posts a dialog to the main handler, and the user's
 * answer arrives later as bus events (UploadPhotoResultEvent, ContinueUploadEvent) and a changed
 * setting. Static flags shared across calls stop a dialog from opening twice and remember that the
 * user was already asked. Other methods query the database on a TaskUtil worker, then return to
 * the handler to ask the server for a work's status or to replay pending photos as AddPhotoEvents.
 */
package io.galvafen.telnetia.template;

import android.app.Activity;
import android.content.DialogInterface;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Settings;
import io.galvafen.telnetia.bean.Sense;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.UploadStatus;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.entity.WorkStatusResult;
import io.galvafen.telnetia.event.BaseCallback;
import io.galvafen.telnetia.event.CallbackAdapter;
import io.galvafen.telnetia.event.ContinueUploadEvent;
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.event.photo.UploadPhotoResultEvent;
import io.galvafen.telnetia.module.WorkModule;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.util.GoodsUtil;
import io.galvafen.library.AppManager;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class UploadHelper {
    private static final Logger LOG = LoggerFactory.getLogger(UploadHelper.class);

    private static final String ORDER_CONTENT = "当前在移动网络下，是否继续上传数据";
    private static final String PHOTO_CONTENT = "设备未连接wifi，上传会在连接wifi后自动上传。（设置关闭仅在wifi下上传，可在移动网络下立即上传）";
    private static final String DEFAULT_CONTENT = "未连接wifi, 上传照片会消耗流量";
    private static final String SET_NOW = "立即设置";
    private static final String CONTINUE_UPLOAD = "继续上传";

    private static final String TIP_ALLOW_UPLOAD_HD = "设置成功，允许照片在移动网络下上传";

    /**
     * Set while the wifi dialog or the tip dialog is on screen so repeated checks do not stack a
     * second one; cleared by the dialog's buttons, dismiss or cancel.
     */
    private static boolean isOpenWifiDialogShowing = false;
    private static boolean isTipDialogShowing = false;
    /**
     * isAsked is set when the user picks either wifi-dialog button (cancel does not set it);
     * afterwards photo checks post WAIT_WIFI silently and order checks proceed. isAskedTip is only
     * set to true in this class, so the data-usage tip is not shown again once closed.
     */
    public static boolean isAsked = false;
    public static boolean isAskedTip = false;

    /**
     * True on wifi, or on mobile data with wifi-only off (then a one-time data tip is shown). With
     * no connection it posts NETWORK_ERROR and returns false. On mobile data with wifi-only on it
     * returns false and either opens the wifi dialog or, once asked, posts WAIT_WIFI; uploading
     * resumes only through the ContinueUploadEvent from the dialog's set-now button.
     */
    public static boolean checkPhotoNetwork() {
        boolean flag = false;
        if (!NetworkUtils.isNetworkConnected(AppContext.me())) {
            LOG.d("network unavailable");
            onUploadResult(UploadStatus.NETWORK_ERROR);
        } else {
            LOG.d("network: " + NetworkUtils.getNetworkType(AppContext.me()));
            if (NetworkUtils.isWifiAvailable(AppContext.me())) {
                LOG.d("network isWifiAvailable");
                flag = true;
            } else if (Settings.isUseWifi()) {
                LOG.d("network wait wifi connected");
                if (!isAsked) {
                    photoDialog();
                } else {
                    onUploadResult(UploadStatus.WAIT_WIFI);
                }
            } else if (!Settings.isUseWifi()) {
                LOG.d("network isAskedUseWifi");
                photoTipDialog();
                flag = true;
            } else {
                LOG.d("network GPRS");
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Same checks as checkPhotoNetwork, but with wifi-only on and the user already asked it
     * returns true instead of waiting for wifi, and no tip is shown when wifi-only is off. The
     * first time on mobile data with wifi-only on, it opens the wifi dialog in order mode and
     * returns false.
     */
    public static boolean checkOrderNetwork() {
        boolean flag = false;
        if (!NetworkUtils.isNetworkConnected(AppContext.me())) {
            LOG.d("network unavailable");
            onUploadResult(UploadStatus.NETWORK_ERROR);
        } else {
            LOG.d("network: " + NetworkUtils.getNetworkType(AppContext.me()));
            if (NetworkUtils.isWifiAvailable(AppContext.me())) {
                LOG.d("network isWifiAvailable");
                flag = true;
            } else if (!Settings.isUseWifi()) {
                LOG.d("network GPRS_1");
                flag = true;
            } else if (Settings.isUseWifi() && !isAsked) {
                LOG.d("network AskContinue upload");
                orderDialog();
            } else if (Settings.isUseWifi() && isAsked) {
                LOG.d("network GPRS_2");
                flag = true;
            } else {
                LOG.d("unknown situation");
            }
        }
        return flag;
    }

    private static void onUploadResult(UploadStatus status) {
        postEvent(new UploadPhotoResultEvent(status));
    }

    /**
     * The bus post is deferred to the AppContext handler, so subscribers get the event on the
     * handler's thread after the current check has returned.
     */
    private static void postEvent(final Object event) {
        AppContext.handler().post(new Runnable() {

            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * The flags are read inside the posted runnable, on the thread where showTipDialog also sets
     * them, so two checks posted back to back still open one dialog.
     */
    private static void photoTipDialog() {
        AppContext.handler().post(new Runnable() {

            @Override
            public void run() {
                if (!isTipDialogShowing) {
                    if (!isAskedTip) {
                        showTipDialog(DEFAULT_CONTENT);
                    }
                }
            }
        });
    }

    /**
     * isModify true makes the set-now choice resume with Sense.PHOTO.
     */
    private static void photoDialog() {
        AppContext.handler().post(new Runnable() {

            @Override
            public void run() {
                if (!isOpenWifiDialogShowing) {
                    showDialog(PHOTO_CONTENT, "暂不上传", SET_NOW, true);
                }
            }
        });
    }

    /**
     * isModify false makes the set-now choice resume with Sense.ORDER.
     */
    private static void orderDialog() {
        AppContext.handler().post(new Runnable() {

            @Override
            public void run() {
                if (!isOpenWifiDialogShowing) {
                    showDialog(ORDER_CONTENT, "暂不上传", SET_NOW, false);
                }
            }
        });
    }

    /**
     * Single-button notice on the current activity; its button, dismiss and cancel all mark the
     * tip as asked and free the showing flag, so it stays closed whichever way it ends.
     */
    private static void showTipDialog(String content) {
        isTipDialogShowing = true;
        final Activity activity = AppManager.getInstance().currentActivity();
        TipDialog dialog = new TipDialog(activity, new TipDialog.TipDialogListener() {

            @Override
            public void clickR() {
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickL() {
                isAskedTip = true;
                isTipDialogShowing = false;
            }
        }, TipDialog.CountBtn.ONE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isAskedTip = true;
                isTipDialogShowing = false;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isAskedTip = true;
                isTipDialogShowing = false;
            }
        });
        dialog.show();
        dialog.setBtnContent("确定");
        dialog.setMessage(content);
    }

    /**
     * clickR turns off wifi-only, marks the user as asked and posts ContinueUploadEvent for photo
     * or order by isModify. clickL marks asked and posts WAIT_WIFI. Cancel posts WAIT_WIFI without
     * marking asked, so the next check asks again; dismiss only frees the showing flag. pText and
     * nText become the button labels.
     */
    private static void showDialog(String content, String pText, String nText, final boolean isModify) {
        isOpenWifiDialogShowing = true;
        final Activity activity = AppManager.getInstance().currentActivity();
        TipDialog dialog = new TipDialog(activity, new TipDialog.TipDialogListener() {

            @Override
            public void clickR() {
                Settings.setUseWifi(false);// 选择立即设置时，关闭仅WiFi下上传照片的功能
                setIsAsked(true);
                BusProvider.getInstance().post(new ContinueUploadEvent(isModify ? Sense.PHOTO : Sense.ORDER));
                UIHelper.toastMessage(activity, "设置成功");
                isOpenWifiDialogShowing = false;
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickL() {
                setIsAsked(true);
                BusProvider.getInstance().post(new UploadPhotoResultEvent(UploadStatus.WAIT_WIFI));
                isOpenWifiDialogShowing = false;

            }
        }, TipDialog.CountBtn.TWO);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LOG.d("open_wifi_dialog_dismiss");
                isOpenWifiDialogShowing = false;

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                BusProvider.getInstance().post(new UploadPhotoResultEvent(UploadStatus.WAIT_WIFI));
                isOpenWifiDialogShowing = false;
            }
        });
        dialog.show();
        dialog.setBtnContent(pText, nText);
        dialog.setMessage(content);
    }

    /**
     * Instance accessor for the static flag, so every instance sees the same value.
     */
    public boolean isAsked() {
        return isAsked;
    }

    public static void setIsAsked(boolean ask) {
        isAsked = ask;
    }

    /**
     * 照片完成后检查作品状态，如果照片已完成并且已经上传，则继续监测作品状态
     */
    public static void checkWorkStatus(UserPhoto userPhoto) {
        // Delegates by the photo's work id; userPhoto must not be null.
        checkWorkStatus(userPhoto.getWorkId());
    }

    /**
     * On a worker it loads the work and stops unless its status is SyncStatus.OK. It then collects
     * the work's photos not yet uploaded, and back on the handler, only when none remain, asks the
     * server for the work's status via WorkModule. The reply is parsed into WorkStatusResult and
     * only logged, as is a failure; nothing is stored or posted.
     */
    public static void checkWorkStatus(String workId) {
        final String _workId = workId;
        TaskUtil.submit(new Runnable() {

            @Override
            public void run() {
                WorkDao workDao = new WorkDao();
                PhotoDao photoDao = PhotoDao.me();
                final Work work = workDao.getWorkById(_workId);
                boolean isWorkOK = false;
                final List<UserPhoto> notUploadPhotos;
                if (work != null && work.getWorkStatus() != null && work.getWorkStatus() == SyncStatus.OK) {
                    isWorkOK = true;
                }
                if (isWorkOK) {
                    notUploadPhotos = photoDao.getAllNotUploaded(work.getLocalId());
                    AppContext.handler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (CollectionUtils.isEmpty(notUploadPhotos) && StringUtils.isNotEmpty(_workId)) {
                                WorkModule.checkWorkStatus(_workId, new StringHttpListener() {

                                    @Override
                                    public void onSuccess(String response) {
                                        WorkStatusResult bean = GsonUtils.fromJson(response, WorkStatusResult.class);
                                        if (bean != null) {
                                            LOG.d("workStatus workId: " + _workId + ", code: " + bean.getError() + ", msg: " + bean.getMsg());
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpError error) {
                                        LOG.d("workStatus error: " + error.getMessage());
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs only for a logged-in account with a non-empty id. Each AddPhotoEvent from
     * getNotUploadPhotos is reposted on the bus, except events missing goods or photo, which are
     * only logged.
     */
    public static void checkNotUpload() {
        String accountId = null;
        if (AppContext.me().isLogined()) {
            accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        }
        if (StringUtils.isNotEmpty(accountId)) {
            getNotUploadPhotos(accountId, new CallbackAdapter<List<AddPhotoEvent>>() {

                @Override
                public void onSuccess(List<AddPhotoEvent> result) {
                    super.onSuccess(result);
                    if (CollectionUtils.isNotEmpty(result)) {
                        for (final AddPhotoEvent event : result) {
                            if (event.getGoods() != null && event.getUserPhoto() != null) {
                                BusProvider.getInstance().post(event);
                            } else {
                                LOG.d("event not valid goods is null: " + (event.getGoods() == null) + ", photo is null: " + (event.getUserPhoto() == null));
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * An empty account id fails at once through callback.onFailed on the handler. Otherwise a
     * worker collects the not-uploaded photos of every work of the account, tags each with
     * Sense.ORDER, wraps it with its goods in an AddPhotoEvent and hands the list to
     * callback.onSuccess on the handler. With no works or no pending photos the callback is never
     * called.
     */
    public static void getNotUploadPhotos(final String accountId, final BaseCallback<List<AddPhotoEvent>> callback) {
        if (StringUtils.isNotEmpty(accountId)) {
            final WorkDao workDao = new WorkDao();
            final PhotoDao photoDao = PhotoDao.me();

            TaskUtil.submit(new Runnable() {

                @Override
                public void run() {
                    List<Work> works = workDao.getWorkByAccount(accountId, true);
                    final List<AddPhotoEvent> addPhotoEvents = new ArrayList<AddPhotoEvent>();
                    List<UserPhoto> notUploadPhotos = new ArrayList<UserPhoto>();
                    if (CollectionUtils.isNotEmpty(works)) {
                        for (Work work : works) {
                            notUploadPhotos.addAll(photoDao.getAllNotUploaded(work.getLocalId()));
                        }
                        LOG.d("not upload photo count: " + notUploadPhotos.size());
                        if (CollectionUtils.isNotEmpty(notUploadPhotos)) {
                            for (UserPhoto photo : notUploadPhotos) {
                                // Goods and photo are set after construction; getGoodsInfo may
                                // give null goods, which checkNotUpload filters out.
                                final AddPhotoEvent photoEvent = new AddPhotoEvent(null, null, true);
                                photo.setSense(Sense.ORDER);
                                photoEvent.setGoods(getGoodsInfo(photo));
                                photoEvent.setUserPhoto(photo);
                                addPhotoEvents.add(photoEvent);
                            }
                            AppContext.handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onSuccess(addPhotoEvents);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            AppContext.handler().post(new Runnable() {

                @Override
                public void run() {
                    callback.onFailed("Not a valid account");
                }
            });
        }
    }

    /**
     * Follows photo to work (by the photo's work local id), then to its goods id, then to the
     * GoodsUtil lookup. Returns null for a null photo or a work without a goods id; the photo's
     * work must exist in WorkDao.
     */
    public static Goods getGoodsInfo(UserPhoto userPhoto) {
        Goods goods = null;
        if (userPhoto != null) {
            WorkDao workDao = new WorkDao();
            GoodsDao goodsDao = new GoodsDao();
            String localId = userPhoto.getWorkLocalId();
            String goodsId = workDao.getWorkByLocalId(localId).getGoodsId();
            if (StringUtils.isNotEmpty(goodsId)) {
                goods = GoodsUtil.getGoodsById(goodsId, goodsDao, new GoodsChildDao());
            }
        }
        return goods;
    }
}
