package io.galvafen.telnetia.bean;

import io.galvafen.telnetia.entity.Goods;

import java.util.List;

/**
 * Payload of a second goods page: the child goods of one display and their order.
 */
public class GoodsChildData {

    private long update_time;
    private List<Goods> items;
    private List<String> d_order_goods_id;

    public long getUpdate_time() {
        return update_time;
    }

    public List<Goods> getItems() {
        return items;
    }

    public List<String> getD_order_goods_id() {
        return d_order_goods_id;
    }
}
