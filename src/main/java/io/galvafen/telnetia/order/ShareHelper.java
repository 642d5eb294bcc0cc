/*
 * Lets the user share a work to one of four targets and sends the share through the server. Each
 * dialog callback maps its target to a fixed platform code (0 to 3) and passes the text the user
 * typed to shareWork. shareWork sends that code with the order and work ids through
 * OrderModule.shareWork and shows a loading indicator while the request runs. On success it parses
 * the response and hands the share data to the TelnetiaUtils call that matches the code.
 */
package io.galvafen.telnetia.order;

import android.app.Activity;

import io.galvafen.telnetia.dto.ShareWorkDTO;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.ui.dialog.ShareDialog;
import io.galvafen.telnetia.ui.dialog.ShareWxDialog;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;

/**
 * 分享帮助类.
 */
public class ShareHelper {

    /**
     * 分享对话框.
     *
     * @param context   the context
     * @param orderId   the order id
     * @param workId    the work id
     * @param goodsName the goods name
     */
    public static void showShareDialog(final Activity context, final String orderId, final String workId, final String goodsName) {
        // Each callback passes a fixed platform code, and that code must match a case in the
        // switch inside shareWork or the server reply is never shared.
        ShareDialog shareDialog = new ShareDialog(context, true, new ShareDialog.ShareDialogListener() {
            @Override
            public void toWeiBo(String content) {
                shareWork(context, orderId, workId, content, 0);
            }

            @Override
            public void toWeChat(String content) {
                shareWork(context, orderId, workId, content, 1);
            }

            @Override
            public void toMoment(String content) {
                shareWork(context, orderId, workId, content, 2);
            }

            @Override
            public void toQQ(String content) {
                shareWork(context, orderId, workId, content, 3);
            }
        });
        shareDialog.show();
        // goodsName is put into the #…# slot of the hint; a null goodsName is formatted as the
        // text "null" by String.format.
        shareDialog.setEtHint(String.format("我在简印三分钟制作了一本#%s#，赶快来帮我点赞吧！", goodsName));
    }

    /**
     * 分享对话框.
     *
     * @param context   the context
     * @param orderId   the order id
     * @param workId    the work id
     * @param goodsName the goods name
     */
    public static void showShareDialogWx(final Activity context, final String orderId, final String workId, final String goodsName) {
        // This dialog offers only the moment target, so only platform code 2 can reach shareWork
        // from it.
        ShareWxDialog shareDialog = new ShareWxDialog(context, true, new ShareWxDialog.ShareDialogWxListener() {
            @Override
            public void toMoment(String content) {
                shareWork(context, orderId, workId, content, 2);
            }
        });
        shareDialog.show();
        shareDialog.setEtHint(String.format("我在简印三分钟制作了一本#%s#，赶快来帮我点赞吧！", goodsName));
    }

    /**
     * shareWork.
     *
     * @param context  the context
     * @param orderId  the order id
     * @param workId   the work id
     * @param content  the content
     * @param platform the platform (0: weibo, 1: wechat, 2: moment, 3: qq)
     */
    private static void shareWork(final Activity context, String orderId, String workId, final String content, final int platform) {
        // onStart shows the loading indicator and onFinish hides it, so the indicator is cleared
        // whether or not onSuccess runs.
        OrderModule.shareWork(orderId, workId, platform, new StringHttpListener() {
            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(context, "请稍后...");
            }

            @Override
            public void onSuccess(String response) {
                ShareWorkDTO shareWorkDTO = GsonUtils.fromJson(response, ShareWorkDTO.class);
                // An empty input keeps the share text the server returned, and non-empty input
                // replaces it; for example, typed text "hi" becomes the shared content.
                if (StringUtils.isNotEmpty(content)) {
                    shareWorkDTO.getResult().setContent(content);
                }
                // A platform code outside 0 to 3 still sends the server request but shares nothing
                // afterwards.
                switch (platform) {
                    case 0:
                        TelnetiaUtils.weiBoShare(context, shareWorkDTO.getResult());
                        break;
                    case 1:
                        TelnetiaUtils.weChatShare(context, shareWorkDTO.getResult(), true);
                        break;
                    case 2:
                        TelnetiaUtils.momentShare(context, shareWorkDTO.getResult());
                        break;
                    case 3:
                        TelnetiaUtils.qqShare(context, shareWorkDTO.getResult(), true);
                        break;
                }
            }
        });
    }
}
