/*
 * Checks a server for a newer app build, offers it in a dialog, downloads the package with
 * DownloadManager into a fixed file under Config.getDataPath(), and opens the installer for it.
 * checkUpdate sends the current version code through CommonModule.checkUpdate; on a reply with
 * has_update it calls showUpdateDialog. That dialog's upgrade button starts downloadApk or, if the
 * downloads provider is disabled, opens the URL in another app. As a BroadcastReceiver, onReceive
 * calls install, which opens the installer only for a non-empty file with this app's package name
 * and signatures.
 */
package io.galvafen.telnetia.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.dto.VersionDTO;
import io.galvafen.telnetia.module.CommonModule;
import io.galvafen.telnetia.template.UploadHelper;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.library.AppManager;
import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.util.Arrays;

public class UpdateHelper extends BroadcastReceiver {
    private final static Logger logger = LoggerFactory.getLogger(UploadHelper.class);
    /**
     * downloadApk writes to this path and install reads from it, so a download must complete here
     * before install can find the file.
     */
    private File apkFile = new File(Config.getDataPath(), "update.apk");

    /**
     * 收到广播后调用install执行安装
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        install(context);
    }

    /**
     * 执行apk文件的安装
     */
    public void install(Context context) {
        Intent intent = new Intent();
        // E.g. a zero-length download fails length() > 0, and an APK from another package or
        // signer fails hasSameSignature; both cases only log "install fail".
        if (apkFile != null && apkFile.exists() && apkFile.length() > 0 && apkFile.isFile()
                && hasSameSignature(context, apkFile)) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is required because the context can be the receiver's context, which is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            logger.i("install success " + apkFile.getAbsolutePath());
        } else {
            logger.i("install fail " + apkFile.getAbsolutePath());
        }
    }

    /**
     * 检查apk文件与当前应用的包名和签名是否一致
     */
    private boolean hasSameSignature(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the package name and signatures from the archive without installing it; a null
            // result means the archive could not be parsed.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the Signature arrays element by element, so the archive must
            // carry the same signatures in the same order as the installed app.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            // Any exception, including a missing installed package, counts as a mismatch.
            logger.w("hasSameSignature", e);
        }
        return false;
    }

    /**
     * 应用内的apk更新下载提示框
     */
    public void showUpdateDialog(final Activity context, final int version, final boolean forceUpdate,
                                 final String url, final String content) {
        TipDialog tipDialog = new TipDialog(context, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {//稍后再说
                // When the update is forced, declining exits the whole app through AppManager;
                // otherwise nothing happens here.
                if (forceUpdate) {
                    AppManager.getInstance().appExit(AppContext.me());
                }
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickR() {//马上升级
                // Forced updates show a loading indicator, optional ones only a toast.
                if (forceUpdate) {
                    UIHelper.showMaterLoading(context, "正在下载更新...");
                } else {
                    UIHelper.toastMessage(context, "正在下载更新...");
                }
                if (StringUtils.isNotEmpty(url)) {
                    if (checkDownloadManagerEnable(context)) {
                        downloadApk(context, url, content);
                    } else {
                        // Fallback when the downloads provider is disabled: the URL goes to any
                        // app that can view it, so nothing is saved to apkFile for install.
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    }
                } else {
                    UIHelper.toastMessage(context, "更新地址为空，下载失败");
                    // An empty URL ends the app even when the update is optional.
                    AppManager.getInstance().appExit(AppContext.me());
                }
                logger.i("url:" + url);
            }
        }, TipDialog.CountBtn.TWO);

        tipDialog.show();
        // A forced update's dialog cannot be dismissed by the back key or an outside touch.
        tipDialog.setCancelable(!forceUpdate);
        tipDialog.setBtnContent("稍后再说", "马上升级");
        // The concatenation turns a null content into the text "null".
        tipDialog.setMessage("" + content);
        tipDialog.setTipText("检查更新");
    }

    /**
     * 检查download apk 是否可用(是否被禁用)
     *
     * @param context
     * @return
     */
    public boolean checkDownloadManagerEnable(Context context) {
        try {
            // Looks up the system downloads provider by package name; a missing package throws and
            // the catch returns false.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    "com.android.providers.downloads", 0);
            return ai.enabled;
        } catch (Exception e) {
            logger.w("checkDownloadManagerEnable", e);
        }
        return false;
    }

    /**
     * 直接下载apk
     *
     * @param apkUrl
     */
    private void downloadApk(Context context, String apkUrl, String content) {
        if (apkFile.exists()) {
            // Any earlier file at this path is removed before the new download is queued.
            apkFile.delete();
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.allowScanningByMediaScanner();
        request.setTitle("简印，新版本正在下载中...");
        request.setDescription(content);
        request.setDestinationUri(Uri.fromFile(apkFile));
        // enqueue returns at once and the download id is not kept; installation happens only when
        // a broadcast reaches onReceive.
        downloadManager.enqueue(request);
    }

    /**
     * 检查更新
     */
    public void checkUpdate(final Activity activity, final boolean isBackground) {
        if (!isBackground) {
            UIHelper.showMaterLoading(activity, "正在检查更新...");
        }

        // This version code is sent to CommonModule.checkUpdate; the reply's has_update and
        // force_update flags decide whether the dialog appears and whether it is forced.
        int version = AndroidUtils.getAppVersionCode(activity);
        CommonModule.checkUpdate(version, new StringHttpListener() {
            @Override
            public void onSuccess(final String response) {
                LogUtil.d("更新:" + response);
                VersionDTO dto = GsonUtils.fromJson(response, VersionDTO.class);
                VersionDTO.Result result = dto.result;
                final int version = NumberUtils.toInt(result.version);
                final boolean hasUpdate = result.has_update;
                final boolean forceUpdate = result.force_update;
                if (hasUpdate) {//检查更新
                    showUpdateDialog(activity, version, forceUpdate, result.download, result.content);
                } else {
                    // Background checks stay silent both when already up to date and on failure;
                    // foreground checks show a toast or the listener's default failure handling.
                    if (!isBackground) {
                        UIHelper.toastMessage(activity, "已经是最新版本");
                    }
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (!isBackground) {
                    super.onFailure(error);
                }
            }

            @Override
            public void onFinish() {
                // Hides the loading indicator; this also runs for background checks, for which
                // checkUpdate showed none.
                UIHelper.hideMaterLoading();
            }
        });

    }
}
