/*
 * Parses server or bundled JSON with Gson and writes goods, child goods, templates, soups and
 * backgrounds through the DAOs, each batch inside its own DAO transaction. An update time stored
 * in Config gates most payloads: a payload older than the stored time is skipped, and the goods
 * savers store the payload's time once they have applied it. Order-id lists in a payload then
 * drive pruning and ordering. Rows at a level that are missing from the list are deleted, and
 * listed rows are numbered by their position; for child goods the order is kept as a JSON array
 * string in Prefs under the parent id. Images are downloaded only after the writing transaction
 * has ended, using PhotoLoader's synchronous calls, so every public method blocks its caller.
 */
package io.galvafen.telnetia.util.data;

import io.galvafen.telnetia.bean.GoodsConstants;
import io.galvafen.telnetia.dao.BackgroundDao;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.SoupDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.dto.GoodsChildDTO;
import io.galvafen.telnetia.dto.GoodsDTO;
import io.galvafen.telnetia.dto.SoupDTO;
import io.galvafen.telnetia.dto.TemplateDTO;
import io.galvafen.telnetia.entity.Displays;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Soup;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.util.Prefs;
import io.galvafen.library.Config;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * 商品数据库操作
 */
public class Data2DbHelper {

    private Logger logger = LoggerFactory.getLogger(Data2DbHelper.class);

    /**
     * Each DAO is created once in the constructor and reused by every call on this helper.
     */
    private GoodsDao mGoodsDao;
    private GoodsChildDao mGoodsChildDao;
    private TemplateDao mTemplateDao;
    private BackgroundDao mBackgroundDao;
    private SoupDao mSoupDao;

    public Data2DbHelper() {
        // 初始化DAO相关
        mGoodsDao = new GoodsDao();
        mGoodsChildDao = new GoodsChildDao();
        mTemplateDao = new TemplateDao();
        mBackgroundDao = new BackgroundDao();
        mSoupDao = new SoupDao();
    }

    /**
     * @Description 保存商品
     */
    public void saveGoods(String json, boolean isDownloadImage, String signUpdateTime) {
        // Empty input returns before anything is parsed, so the stored update time is left
        // unchanged.
        if (StringUtils.isEmpty(json)) return;
        //解析Json
        GoodsDTO data = GsonUtils.fromJson(json, GoodsDTO.class);
        // Covers both a failed parse that yields null and a payload without a result object.
        if (data == null || data.getResult() == null) return;
        long localTime = Config.getLong(signUpdateTime);
        long jsonTime = data.getResult().getUpdate_time();
        List<Goods> goodsList = data.getResult().getGoods_list();
        List<Displays> displayList = data.getResult().getDisplay_list();
        List<String> order_goods_ids = data.getResult().getD_order_goods_id();
        List<String> display_ids = data.getResult().getOrder_display_id();
        //如果没有更新
        if (goodsList == null) {
            logger.d("goods list has no update, skipped handle data.");
            // Even when the goods list is absent, the order lists are applied: unlisted rows at
            // that level are deleted, then the listed ones are renumbered.
            if (order_goods_ids != null) {
                deleteNoGoods(order_goods_ids, GoodsConstants.LEVEL_GOOD_CHILD, false);
                sortGoodsList(order_goods_ids);
            }

            if (display_ids != null) {
                deleteNoGoods(display_ids, GoodsConstants.LEVEL_GOOD_PARENT, true);
                sortGoodsList(display_ids);
            }
            // With no goods list and no display list the method stops here, without checking or
            // advancing the stored time. A display list on its own falls through to the time check
            // and the save.
            if (displayList == null) return;
        }
        // Equal times pass, so a payload with the stored time is applied again. For example, a
        // local time of 100 lets a JSON time of 100 through and rejects 99.
        if (jsonTime < localTime) {   //更新时间比本地旧，则跳过
            logger.i("goods list is older, skipped handle data.");
            return;
        }
        try {
            // All display and goods rows are written in one transaction. endTransaction sits in
            // finally, so the transaction is closed even if a save throws.
            mGoodsDao.beginTransaction();
            if (!CollectionUtils.isEmpty(displayList)) {
                for (Displays displays : displayList) {
                    // Displays are stored as parent-level goods rows. Their id becomes the goods
                    // id, their name becomes the title, and they are always marked marketable.
                    displays.setGoodsLevel(GoodsConstants.LEVEL_GOOD_PARENT);
                    displays.setGoodsId(displays.getId());
                    displays.setMarketable(true);
                    displays.setTitle(displays.getName());
                    displays.setPageLevel(GoodsConstants.PAGE_GOOD_PARENT);
                    mGoodsDao.saveOrUpdate(displays);
                }
            }
            if (goodsList != null) {
                for (Goods goods : goodsList) {
                    // Items from the goods list are stored as child-level rows, but with the
                    // parent page level.
                    goods.setGoodsLevel(GoodsConstants.LEVEL_GOOD_CHILD);
                    goods.setPageLevel(GoodsConstants.PAGE_GOOD_PARENT);
                    mGoodsDao.saveOrUpdate(goods);

                }
            }
            mGoodsDao.setTransactionSuccessful();
        } finally {
            mGoodsDao.endTransaction();
        }
        // Images are downloaded after the transaction: Glide starts each download on the main
        // thread, which may be waiting for the database meanwhile.
        if (isDownloadImage) {
            if (displayList != null) for (Displays displays : displayList) downloadImages(displays);
            if (goodsList != null) for (Goods goods : goodsList) downloadImages(goods);
        }
        // Pruning and ordering run after the save, so rows inserted just now receive an order, and
        // rows the server no longer lists are removed.
        if (order_goods_ids != null) {
            deleteNoGoods(order_goods_ids, GoodsConstants.LEVEL_GOOD_CHILD, false);
            sortGoodsList(order_goods_ids);
        }
        if (display_ids != null) {
            // For displays, deleteNoGoods is passed true, so removing a parent row also removes
            // the child-table rows under that parent id.
            deleteNoGoods(display_ids, GoodsConstants.LEVEL_GOOD_PARENT, true);
            sortGoodsList(display_ids);
        }
        // The time is stored last, so an exception thrown earlier leaves the old time in place and
        // the same payload is accepted on the next call.
        Config.putLong(signUpdateTime, jsonTime);
    }


    /**
     * @Description 保存子商品
     */
    public boolean saveChildGoods(String parentId, String json, boolean isDownloadImage, String signUpdateTime) {
        // Returns true when items were saved and no order list came with them, or when the child
        // order stored in Prefs changed. Every other path returns false.
        if (StringUtils.isEmpty(json)) return false;
        //解析Json
        GoodsChildDTO data = GsonUtils.fromJson(json, GoodsChildDTO.class);
        if (data == null || data.getResult() == null) return false;
        long localTime = Config.getLong(signUpdateTime);
        long jsonTime = data.getResult().getUpdate_time();
        List<Goods> goodsList = data.getResult().getItems();
        List<String> order_goods_ids = data.getResult().getD_order_goods_id();
        //如果没有更新
        if (CollectionUtils.isEmpty(goodsList)) {
            logger.d("goods list has no update, skipped handle data.");
            if (order_goods_ids == null) return false;
            deleteChildGoods(order_goods_ids, parentId);
            return saveSortGoodsChild(parentId, order_goods_ids);
        } else if (jsonTime < localTime) {   //更新时间比本地旧，则跳过
            logger.i("goods list is older, skipped handle data.");
            return false;
        }
        try {
            mGoodsChildDao.beginTransaction();
            for (Goods goods : goodsList) {
                goods.setGoodsLevel(GoodsConstants.LEVEL_GOOD_CHILD);
                // The child page level separates these rows from the goods that saveGoods writes.
                goods.setPageLevel(GoodsConstants.PAGE_GOOD_CHILD);
                mGoodsChildDao.saveOrUpdate(goods);
            }
            mGoodsChildDao.setTransactionSuccessful();
        } finally {
            mGoodsChildDao.endTransaction();
        }
        if (isDownloadImage) for (Goods goods : goodsList) downloadImages(goods);
        // Unlike saveGoods, the time here is stored before the child rows are pruned and the order
        // is saved.
        Config.putLong(signUpdateTime, jsonTime);
        if (order_goods_ids != null) {
            deleteChildGoods(order_goods_ids, parentId);
            return saveSortGoodsChild(parentId, order_goods_ids);
        } else {
            return true;
        }
    }

    /**
     * @Description 商品更新顺序
     */
    private void sortGoodsList(List<String> goodsId) {
        // Every goods row is loaded. Nothing happens if the table or the id list is empty.
        List<Goods> goodsList = mGoodsDao.getAll();
        if (CollectionUtils.isEmpty(goodsList)) return;
        if (CollectionUtils.isEmpty(goodsId)) return;
        try {
            mGoodsDao.beginTransaction();
            // An id's index in the list becomes its order: the list [b, a] gives b order 0 and a
            // order 1. Ids without a row are skipped but still use up their index, so the order
            // values can have gaps.
            for (int i = 0; i < goodsId.size(); i++) {
                for (Goods good : goodsList) {
                    if (StringUtils.equals(good.getGoodsId(), goodsId.get(i))) {
                        mGoodsDao.setOrderById(good.getGoodsId(), i);
                        break;
                    }
                }
            }
            mGoodsDao.setTransactionSuccessful();
        } finally {
            mGoodsDao.endTransaction();
        }

    }

    /**
     * @Description 商品更新顺序
     */
    private boolean saveSortGoodsChild(String parentId, List<String> goodsId) {
        // The ids are serialised to a JSON array string, such as ["a","b"], and compared with the
        // string stored under parentId. The default of "" never equals an array string, so the
        // first call for a parent always stores it and returns true.
        JSONArray jsonArray = new JSONArray();
        for (String id : goodsId) {
            jsonArray.put(id);
        }
        String cJson = Prefs.get(parentId, "");
        String jsonArrayStr = jsonArray.toString();
        if (cJson.equals(jsonArrayStr)) {
            return false;
        }
        Prefs.set(parentId, jsonArray.toString());
        return true;
    }

    /**
     * @Description 删除不在列表中的数据
     */
    private void deleteNoGoods(List<String> showIds, int signLevel, boolean isDisplays) {
        try {
            mGoodsDao.beginTransaction();
            // Lists the goods ids currently stored at the given level.
            List<String> sqlHasIds = mGoodsDao.getLevelIds(signLevel);
            // Returning inside try still runs finally, which ends the transaction; nothing has
            // been written at this point.
            if (CollectionUtils.isEmpty(sqlHasIds)) return;
            for (String sqlid : sqlHasIds) {
                boolean has = false;
                // Matching is a plain linear scan, so duplicate ids in showIds have no further
                // effect.
                for (String sid : showIds) {
                    if (sid.equals(sqlid)) {
                        has = true;
                    }
                }
                if (!has) {
                    mGoodsDao.delete("goods_id=?", sqlid);
                    if (isDisplays) mGoodsChildDao.deleteByPId(sqlid);
                }
            }
            mGoodsDao.setTransactionSuccessful();
        } finally {
            mGoodsDao.endTransaction();
        }
    }

    /**
     * @Description 删除不在列表中的数据
     */
    private void deleteChildGoods(List<String> showIds, String parentId) {
        try {
            mGoodsChildDao.beginTransaction();
            // Only the children under parentId are considered; children of other parents are left
            // alone.
            List<Goods> goods = mGoodsChildDao.getSecondList(parentId);
            for (Goods g : goods) {
                boolean has = false;
                String gid = g.getGoodsId();
                for (String sid : showIds) {
                    if (sid.equals(gid)) {
                        has = true;
                    }
                }
                if (!has) {
                    mGoodsChildDao.deleteByGIdPId(gid, parentId);
                }
            }
            mGoodsChildDao.setTransactionSuccessful();
        } finally {
            mGoodsChildDao.endTransaction();
        }
    }


    private void downloadImages(Goods goods) {
        String urlImg;
        // The default image URL is preferred, and the main image is used only when it is empty.
        // Each description entry is downloaded as an image too.
        if (StringUtils.isEmpty(goods.getDefaultImgUrl())) {
            urlImg = goods.getImage();
        } else {
            urlImg = goods.getDefaultImgUrl();
        }
        if (StringUtils.isNotEmpty(urlImg)) PhotoLoader.downloadSync(urlImg);
        if (!CollectionUtils.isEmpty(goods.getDescription())) {
            for (String url : goods.getDescription()) {
                PhotoLoader.downloadSync(url);
            }
        }
    }

    /**
     * Downloads all three background variants one after another on the calling thread.
     */
    private void downloadImages(TemplateBg templateBg) {
        PhotoLoader.downloadSync(templateBg.getBgTemplateUrl());
        PhotoLoader.downloadSync(templateBg.getBgTemplateAirUrl());
        PhotoLoader.downloadSync(templateBg.getBgTemplateSmallUrl());
    }

    /**
     * @Description 保存模板
     */
    public void saveTemplate(String json, String goodsId) {
        if (StringUtils.isEmpty(json)) return;
        //解析Json
        TemplateDTO data = GsonUtils.fromJson(json, TemplateDTO.class);
        if (data == null || data.getResult() == null) return;
        // The time is read from a key built from the goods id, for example "config_theme_update_7"
        // for goods id 7.
        long localTime = Config.getLong("config_theme_update_" + goodsId);
        long jsonTime = data.getResult().getUpdateTime();
        if (jsonTime < localTime) {   //更新时间比本地旧，则跳过
            logger.e("template_" + goodsId + " is older, skipped handle data.");
            return;
        } else if (CollectionUtils.isEmpty(data.getResult().getTemplateItems())) {
            logger.d("template_" + goodsId + " has no update, skipped handle data.");
            return;
        }
        try {
            mTemplateDao.beginTransaction();
            // Templates are ordered by their position in the payload, with the first one at 0.
            int i = 0;
            for (Template template : data.getResult().getTemplateItems()) {
                // 排序
                template.setOrder(i);
                mTemplateDao.saveOrUpdate(template);
                i++;
            }
            mTemplateDao.setTransactionSuccessful();
        } finally {
            mTemplateDao.endTransaction();
        }

    }

    /**
     * @Description 保存心灵鸡汤模板
     */
    public void saveSoup(String json, String goodsId, String categoryId) {
        if (StringUtils.isEmpty(json)) return;
        //解析Json
        SoupDTO dto = GsonUtils.fromJson(json, SoupDTO.class);
        if (dto.result == null) return;
        // The soup transaction starts before the branch and is ended once both branches are done.
        mSoupDao.beginTransaction();
        if (CollectionUtils.isNotEmpty(dto.result.soup_list)) {
            try {
                Map<String, List<Soup>> map = dto.result.soup_list;
                if (map != null) {
                    Set<String> sets = map.keySet();
                    // Each map key becomes the type of every soup in its list.
                    for (String key : sets) {
                        List<Soup> soups = map.get(key);
                        for (Soup soup : soups) {
                            soup.setType(key);
                            mSoupDao.saveOrUpdate(soup);
                        }
                    }
                    // Success is marked only if every soup saves. An exception is logged and
                    // swallowed, so the backgrounds are still processed.
                    mSoupDao.setTransactionSuccessful();
                }
            } catch (Exception e) {
                logger.e("更新心灵鸡汤失败", e);
            }
        } else {
            //清空数据
            mSoupDao.clearAll();
            logger.d("soup_" + goodsId + " has no update, skipped handle data.");
        }
        mSoupDao.endTransaction();
        // Collects the backgrounds written in the loop, so their images are downloaded only after
        // the background transaction ends.
        List<TemplateBg> saved = new ArrayList<>();
        mBackgroundDao.beginTransaction();
        if (CollectionUtils.isNotEmpty(dto.result.bg_template_list)) {
            try {
                // The existing backgrounds for this goods id and category (column extras_2) are
                // deleted first, so the payload's list replaces them.
                mBackgroundDao.delete("goods_id=? and extras_2=?", goodsId, categoryId);
                for (TemplateBg bg : dto.result.bg_template_list) {
                    // A background is kept only if all three of its URLs end in ".jpg". For
                    // example, a small URL ending in ".png" drops the whole entry.
                    if (!bg.getBgTemplateAirUrl().endsWith(".jpg")) continue;
                    if (!bg.getBgTemplateSmallUrl().endsWith(".jpg")) continue;
                    if (!bg.getBgTemplateUrl().endsWith(".jpg")) continue;
                    bg.setGoodsId(goodsId);
                    bg.setCategoryId(categoryId);
                    mBackgroundDao.saveOrUpdate(bg);
                    saved.add(bg);
                }
                mBackgroundDao.setTransactionSuccessful();
                // The key joins the goods id and the category id directly: "g1" and "c2" give
                // "config_soup_goods_updateg1c2". It is written only when the list is non-empty.
                Config.putLong("config_soup_goods_update" + goodsId + categoryId, dto.result.update_time);
            } catch (Exception e) {
                logger.e("更新背景失败", e);
            }
        } else {
            // An empty or missing background list still clears this goods and category pair and
            // commits the deletion.
            mBackgroundDao.delete("goods_id=? and extras_2=?", goodsId, categoryId);
            mBackgroundDao.setTransactionSuccessful();
            logger.d("bg_template_list" + goodsId + " has no update, skipped handle data.");
        }
        mBackgroundDao.endTransaction();
        for (TemplateBg bg : saved) downloadImages(bg);
    }
}
