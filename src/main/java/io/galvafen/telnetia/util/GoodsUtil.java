/*
 * Looks up a product by id, first in the goods table and then in the child goods table.
 */
package io.galvafen.telnetia.util;

import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.entity.Goods;

public class GoodsUtil {

    /**
     * 通过id获取商品，先查商品表，找不到再查子商品表
     */
    public static Goods getGoodsById(String id, GoodsDao goodsDao, GoodsChildDao goodsChildDao) {
        Goods goods = goodsDao.getGoodsById(id);
        if (goods == null)
            goods = goodsChildDao.getGoodsById(id);
        return goods;
    }

}
