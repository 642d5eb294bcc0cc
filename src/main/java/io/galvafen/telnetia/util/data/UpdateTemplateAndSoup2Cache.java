/*
 * Refreshes the templates and soup data of every goods item already stored, then caches the images
 * those responses reference. start() reads goods IDs on the calling thread and hands them to one
 * background task, which skips everything when offline. That task requests each template, then
 * each soup per template category, and posts every request to the main looper through the shared
 * static handler. Responses are saved with the shared Data2DbHelper and their images are
 * downloaded in further background tasks. Failures are only logged, and no caller is notified.
 */
package io.galvafen.telnetia.util.data;

import android.os.Handler;
import android.os.Looper;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.module.GoodsModule;
import io.galvafen.telnetia.module.TemplateModule;
import io.galvafen.telnetia.util.GoodsUtil;
import io.galvafen.library.Config;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

//商品更新后，异步更新到本地缓存现有商品对应的模板以及花絮图片
public class UpdateTemplateAndSoup2Cache {
    private static Logger logger = LoggerFactory.getLogger(UpdateTemplateAndSoup2Cache.class);

    /**
     * Main-looper handler: the requests below are started on the main thread even when called from
     * a background task.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every instance and both static load methods share one helper.
     */
    private static Data2DbHelper mData2DbHelper = new Data2DbHelper();

    public void start() {
        List<Goods> items = new GoodsDao().getAll();
        // With no stored goods there is nothing to refresh, and no task is queued.
        if (CollectionUtils.isEmpty(items)) {
            logger.d("empty goods list, finished async job.");
            return;
        }
        //收集商品ID
        final List<String> goodsIds = new ArrayList<String>();
        for (Goods item : items) {
            goodsIds.add(item.getGoodsId());
        }
        TaskUtil.submits(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection is checked once, before any request; when offline the whole
                    // refresh is skipped, not retried.
                    if (NetworkUtils.isNetworkConnected(AppContext.me())) {
                        loadTemplates(goodsIds);
                        // Template requests are only posted to the handler, so their saves may
                        // still be pending when loadSoups reads the stored template lists.
                        loadSoups(goodsIds);
                    }
                } catch (Exception e) {
                    // An exception here, for example from getCategoryIds, ends the walk and skips
                    // the remaining goods.
                    logger.e("OnlineImage2Cache failed:", e);
                }
            }
        });
    }

    private void loadTemplates(List<String> goodsIds) {
        logger.d("background loadTemplates start.");
        for (String goodsId : goodsIds) {
            loadTemplate(goodsId);
        }
    }

    private void loadSoups(List<String> goodsIds) {
        logger.d("background loadSoups start.");
        for (String goodId : goodsIds) {
            // A goods item with N templates yields N soup requests, one per template's category
            // ID; repeated category IDs are requested again.
            List<String> categoryIds = getCategoryIds(goodId);
            for (String categoryId : categoryIds) {
                loadSoup(goodId, categoryId);
            }
        }
    }

    private List<String> getCategoryIds(String goodsId) {
        GoodsDao goodsDao = new GoodsDao();
        // Reads the goods again at this moment instead of reusing the list from start(), so it
        // sees whatever templates are stored now.
        Goods   goods = GoodsUtil.getGoodsById(goodsId, goodsDao, new GoodsChildDao());
        List<String> categoryIds = new ArrayList<String>();
        for (Template template : goods.getTemplateList()) {
            categoryIds.add(template.getTemplateInfo().getCategoryId());
        }
        return categoryIds;
    }

    public static void loadTemplate(final String goodsId) {
        // The stored time for this goods ID is read on the caller's thread and passed to the
        // request; nothing in this class writes that key back.
        final long   lastUpdateTime = Config.getLong("config_theme_update_" + goodsId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GoodsModule.updateGoodsTheme(goodsId, lastUpdateTime, new StringHttpListener() {
                    @Override
                    public void onSuccess(final String response) {
                        TaskUtil.submits(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The save comes before the image download; if saving throws,
                                    // no images from that response are downloaded.
                                    mData2DbHelper.saveTemplate(response, goodsId);
                                    DownloadImgUtils.downloadImg(response);
                                } catch (Exception e) {
                                    logger.e("failed to save template or download imgs:", e);
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailure(HttpError error) {
                        logger.v("loadTemplates goodsId:" + goodsId + ", failed to sync template data:", error);
                    }
                });
            }
        });
    }

    public static void loadSoup(final String goodsId, final String categoryId) {
        logger.d("loadSoup:categoryId:" + categoryId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike templates, soups are always requested with an update time of 0L instead
                // of a stored one.
                TemplateModule.updateSoupAndBg(goodsId, categoryId, 0L, new HttpResponseListener() {
                    @Override
                    public void onSuccess(final HttpResponse response) {
                        TaskUtil.submits(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The raw response body is saved first, then scanned for
                                    // images.
                                    mData2DbHelper.saveSoup(response.getResponse(), goodsId, categoryId);
                                    DownloadImgUtils.downloadImg(response.getResponse());
                                } catch (Exception e) {
                                    logger.e("failed to save soup or download imgs:", e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        logger.v("loadSoups goodsId:" + goodsId +", failed to sync template data:", error);
                    }
                });
            }
        });
    }
}
