/*
 * Downloads goods lists from the server and stores them locally, reporting progress through
 * OnUpdateListener. Each update method starts a GoodsModule request; on success the response
 * string goes to a TaskUtil background task and is saved through the shared Data2DbHelper. After a
 * save, the listener is called through AppContext.handler(). On every shown path, a success or
 * failure call comes first and onUpdateFinish comes last, so callers can clear loading state in
 * onUpdateFinish. The first-page update can also start the asynchronous template and soup refresh
 * in UpdateTemplateAndSoup2Cache.
 */
package io.galvafen.telnetia.util.data;

import android.content.Context;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.module.GoodsModule;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/** 更新商品文件到本地 */
public class UpdateGoodsHelper {
    private static Logger logger = LoggerFactory.getLogger(UpdateGoodsHelper.class);
    /**
     * One helper per instance, reused by both update methods and by their background tasks.
     */
    private Data2DbHelper helper = new Data2DbHelper();

    /**
     *
     * @param context
     * @param isUpdateTheme 是否更新主题-模板信息
     * @param onUpdateListener
     */
    public void updateGoodsList(final Context context, final boolean isUpdateTheme, final OnUpdateListener onUpdateListener) {
        GoodsModule.getGoodsFirstPage(context, new StringHttpListener() {
            @Override
            public void onSuccess(final String response) {
                // Saving is moved into a background task, and the listener calls are posted back
                // through the app handler.
                TaskUtil.submits(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If saving throws, the template refresh and the success callback are
                            // both skipped and control goes to the catch below.
                            helper.saveGoods(response, true, "config_goods_first_update");
                            if (isUpdateTheme) {
                                // start() reads the stored goods on this thread, then queues its
                                // network work and returns. The success callback does not wait for
                                // templates or soups, and their failures never reach this
                                // listener.
                                new UpdateTemplateAndSoup2Cache().start();
                            }
                            AppContext.handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onUpdateListener.onUpdateSuccess();
                                    onUpdateListener.onUpdateFinish();
                                }
                            });
                        } catch (final Exception e) {
                            // e.getMessage() can be null for some exceptions, so onUpdateFailure
                            // may receive null.
                            logger.e("update_Goods_List failed:", e);
                            AppContext.handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onUpdateListener.onUpdateFailure(e.getMessage());
                                    onUpdateListener.onUpdateFinish();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                // HTTP failures skip the background task and call the listener directly, not
                // through AppContext.handler().
                onUpdateListener.onUpdateFailure(error.getMessage());
                onUpdateListener.onUpdateFinish();
            }
        });
    }

    public void updateSecondGoodsList(final Context context, final String parentId, final OnUpdateListener onUpdateListener) {
        GoodsModule.getGoodsSecondPage(context, parentId, new StringHttpListener() {
            @Override
            public void onSuccess(final String response) {
                TaskUtil.submits(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The boolean from saveChildGoods decides the callback: false gives
                            // only onUpdateFinish, with neither a success nor a failure call.
                            boolean needRefresh = helper.saveChildGoods(parentId, response, true, "config_goods_second_update");
                            AppContext.handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (needRefresh) {
                                        onUpdateListener.onUpdateSuccess();
                                    }
                                    onUpdateListener.onUpdateFinish();
                                }
                            });
                        } catch (final Exception e) {
                            logger.e("update_Goods_List failed:", e);
                            AppContext.handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onUpdateListener.onUpdateFailure(e.getMessage());
                                    onUpdateListener.onUpdateFinish();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                onUpdateListener.onUpdateFailure(error.getMessage());
                onUpdateListener.onUpdateFinish();
            }
        });
    }

    /**
     * At most one of onUpdateSuccess or onUpdateFailure is called per update, and onUpdateFinish
     * follows it.
     */
    public interface OnUpdateListener {
        void onUpdateSuccess();

        void onUpdateFailure(String msg);

        void onUpdateFinish();
    }
}
