package io.galvafen.telnetia.bean;

import io.galvafen.telnetia.entity.Displays;
import io.galvafen.telnetia.entity.Goods;

import java.util.List;

/**
 * Payload of the first goods page. A null goods_list means nothing changed. The two id lists give
 * the display order; ids missing from them are deleted locally.
 */
public class GoodsData {

    private long update_time;
    private List<Goods> goods_list;
    private List<Displays> display_list;
    private List<String> d_order_goods_id;
    private List<String> order_display_id;

    public long getUpdate_time() {
        return update_time;
    }

    public List<Goods> getGoods_list() {
        return goods_list;
    }

    public List<Displays> getDisplay_list() {
        return display_list;
    }

    public List<String> getD_order_goods_id() {
        return d_order_goods_id;
    }

    public List<String> getOrder_display_id() {
        return order_display_id;
    }
}
