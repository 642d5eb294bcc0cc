package io.galvafen.telnetia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The goods lines of an order detail.
 */
public class GoodsInfo implements Serializable {

    private List<GoodsData> goods;

    public List<GoodsData> getGoods() {
        return goods;
    }
}
