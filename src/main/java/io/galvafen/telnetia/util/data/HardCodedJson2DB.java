/*
 * Loads bundled asset JSON for goods, templates and soups into the database through Data2DbHelper,
 * once for each new installed version. start posts load onto AppContext's handler with a
 * one-second delay, and load hands the work on to TaskUtil. A version code stored in Config gates
 * the run: loading happens only when that stored code is below the app's version code, and the new
 * code is stored once all three loads have finished. The order of the loads matters. Templates are
 * looked up per goods row read back from the database, and soups per template saved by
 * loadTemplates.
 */
package io.galvafen.telnetia.util.data;

import android.content.Context;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.library.Config;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.util.List;

/**
 * 解析json插入本地数据库,当前安装第一次启动时load
 */
public class HardCodedJson2DB {
    private Logger logger = LoggerFactory.getLogger(HardCodedJson2DB.class);
    private GoodsDao mGoodsDao;
    private TemplateDao mTemplateDao;
    private Data2DbHelper mData2DbHelper;
    /**
     * Taken from AppContext.me() and used for asset access and for reading the app version code.
     */
    private final Context mContext;

    public HardCodedJson2DB() {
        mGoodsDao = new GoodsDao();
        mTemplateDao = new TemplateDao();
        mData2DbHelper = new Data2DbHelper();
        mContext = AppContext.me();
    }

    /**
     * @Description 开始后台处理
     */
    public void start() {
        // 延时进行读取
        AppContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread after 1000 ms; load only queues the real work.
                load();
            }
        }, 1000);
    }

    /**
     * @Description 处理本地JSON文件，并将数据存入数据库 目前处理：商品列表、模板、心灵鸡汤
     */
    private void load() {
        // 交给子线程处理
        TaskUtil.submits(new Runnable() {
            @Override
            public void run() {
                try {
                    int v = Config.getInt("hardcode_version_code");
                    int currentV = AndroidUtils.getAppVersionCode(mContext);
                    // For example, a stored code of 12 with app version 12 skips loading, while
                    // app version 13 loads.
                    if (v >= currentV) {
                        logger.v("not new installed or updated, skipped handle hard-code data.");
                        return;
                    } else {
                        // 更新时间置为0
                        Config.putLong("config_goods_first_update", 0);
                        Config.putLong("config_goods_second_update", 0);
                        loadGoodsList();
                        loadTemplates();
                        loadSoups();
                        // This is reached only if the three loads do not throw. Otherwise the code
                        // stays old and the next start tries again.
                        Config.putInt("hardcode_version_code", currentV);
                    }
                } catch (Exception e) {
                    logger.e("failed to insert hard code data into db:", e);
                }
            }
        });
    }

    private void loadGoodsList() {
        String json = loadGoodsJson();
        // Images are not downloaded here. If the asset is missing, json is null and saveGoods
        // returns without changes.
        mData2DbHelper.saveGoods(json, false, "config_goods_first_update");
        logger.v("saveGoods finished");
    }

    /**
     * @Description 加载模板的json文件到本地的数据库
     */
    private void loadTemplates() {
        // Reads every goods row in the database, both rows that were already there and those just
        // saved.
        List<Goods> goodsList = mGoodsDao.getAll();
        if (CollectionUtils.isEmpty(goodsList)) {
            logger.d("empty goods list, skipped load templates.");
            return;
        }
        // 加载相关商品的模板信息
        for (Goods goods : goodsList) {
            // A missing asset gives null, and saveTemplate then returns without changing anything.
            String json = loadTemplateJson(mContext, goods.getGoodsId());
            mData2DbHelper.saveTemplate(json, goods.getGoodsId());
        }
        logger.v("saveTemplate finished");
    }

    /**
     * @Description 加载心灵鸡汤的json文件到本地的数据库
     */
    private void loadSoups() {
        List<Goods> goodsList = mGoodsDao.getAll();
        if (CollectionUtils.isEmpty(goodsList)) {
            logger.d("empty goods list, skipped load templates.");
            return;
        }
        // 按商品的每个模板分类保存心灵鸡汤
        for (Goods goods : goodsList) {
            String json = loadSoupJson(goods.getGoodsId());
            // The same soup JSON is saved once per template of the goods, each time with that
            // template's category id, so backgrounds are replaced per goods and category pair.
            List<Template> templateList = mTemplateDao.getItemsByGoodsId(goods.getGoodsId());
            for (Template template : templateList) {
                mData2DbHelper.saveSoup(json, goods.getGoodsId(), template.getTemplateInfo().getCategoryId());
            }
        }
        logger.v("saveSoup finished");
    }


    /**
     * 加载商品json
     *
     * @return json
     */
    private String loadGoodsJson() {
        String json = null;
        // On Android the separator is "/", so the asset path is json/good_modify_list.json.
        String jsonFile = "json" + File.separator + "good_modify_list.json";
        if (!FileUtils.isAssetFileExists(mContext, jsonFile)) {
            logger.d(jsonFile + " do not exist, skipped handle hard-code data.");
            return null;
        } else {
            json = FileUtils.assetsToString(mContext, jsonFile);
            return json;
        }
    }

    /**
     * 加载模板json
     *
     * @param context
     * @param goods_id 商品id
     * @return json
     */
    private String loadTemplateJson(Context context, String goods_id) {

        String json = null;
        // For example, goods id 7 maps to json/good_template_7.json.
        String jsonFile = "json" + File.separator + "good_template_" + goods_id + ".json";
        if (!FileUtils.isAssetFileExists(context, jsonFile)) {
            logger.e(jsonFile + " do not exist, skipped handle hard-code data.");
            return null;
        } else {
            json = FileUtils.assetsToString(context, jsonFile);
            return json;
        }
    }

    /**
     * 加载心灵鸡汤json
     *
     * @return json
     */
    private String loadSoupJson(String goods_id) {
        String json = null;
        // For example, goods id 7 maps to json/soup_7.json.
        String jsonFile = "json" + File.separator + "soup_" + goods_id + ".json";
        if (!FileUtils.isAssetFileExists(mContext, jsonFile)) {
            logger.e(jsonFile + " do not exist, skipped handle hard-code data.");
            return null;
        } else {
            json = FileUtils.assetsToString(mContext, jsonFile);
            return json;
        }
    }
}
