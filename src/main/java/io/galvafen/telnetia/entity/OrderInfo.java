package io.galvafen.telnetia.entity;

import io.galvafen.telnetia.bean.CouponsGoods;

import java.util.List;

/**
 * The order sent as JSON with coupon requests: its total and its goods.
 */
public class OrderInfo {

    private String total;
    private List<CouponsGoods> goods;

    public void setTotal(String total) {
        this.total = total;
    }

    public void setGoods(List<CouponsGoods> goods) {
        this.goods = goods;
    }
}
