/*
 * Two separate requests through RequestData. checkUpdate compares the server's version_code with
 * the installed one and offers a download dialog for a newer build, keeping quiet in background
 * mode except for that dialog. getCollectionShare stores the data object of the app init reply as
 * a JSON string under the Config key collection.
 */
package io.telnetia.jianyin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.HttpResponseYZListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.util.AndroidUtils;
import io.telnetia.jianyin.rquest.RequestData;
import io.telnetia.jianyin.ui.dialog.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新检查，以及应用初始化数据（app/init，存为 Config "collection"）
 */
public class UpdateHelper {

    /**
     * 检查更新：服务端的 version_code 比本应用的大时提示下载（打开 download 地址）
     *
     * @param isBackground 后台检查时不显示加载框、"已经是最新版本"和错误提示
     */
    public void checkUpdate(final Activity activity, final boolean isBackground) {
        if (!isBackground) {
            UIHelper.showMaterLoading(activity, "正在检查更新...");
        }
        RequestData.checkUpdate(new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                    // Only a strictly higher code prompts: server 12 against installed 11 shows
                    // the dialog, 11 against 11 counts as up to date.
                    if (data.getInt("version_code") > AndroidUtils.getAppVersionCode(activity)) {
                        // download is required and a missing one throws, ending in the log below
                        // with no dialog; a missing content becomes an empty string.
                        showUpdateDialog(activity, data.getString("download"), data.optString("content"));
                    } else if (!isBackground) {
                        UIHelper.toastMessage(activity, "已经是最新版本");
                    }
                } catch (JSONException e) {
                    LogUtil.d("UpdateHelper", "version " + e);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (!isBackground) {
                    // The base listener's failure handling runs only for a foreground check.
                    super.onFailure(error);
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the loading shown for a foreground check is
                // dismissed either way; in background mode nothing was shown by this method.
                UIHelper.hideMaterLoading();
            }
        });
    }

    private void showUpdateDialog(final Activity activity, final String url, String content) {
        TipDialog tipDialog = new TipDialog(activity, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
            }

            @Override
            public void clickM() {
            }

            @Override
            public void clickR() {
                // Only the right button acts, opening the download link with whichever app handles
                // that URL.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setTipText("检查更新");
        tipDialog.setBtnContent("稍后再说", "马上升级");
        tipDialog.setMessage(content);
    }

    /**
     * 取应用初始化数据，存到 Config "collection"（各 tab 的页面、帮助等页面地址、分享内容）
     */
    public void getCollectionShare() {
        RequestData.Conetcion(new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // A reply without a data object is only logged, leaving any value stored
                    // earlier in place.
                    Config.putString("collection", new JSONObject(response.getResponse()).getJSONObject("data").toString());
                } catch (JSONException e) {
                    LogUtil.d("UpdateHelper", "init " + e);
                }
            }
        });
    }
}
