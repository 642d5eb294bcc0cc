package io.galvafen.telnetia.bean;

import java.io.Serializable;

/**
 * One ordered item sent with a coupon request. Field names are the JSON keys.
 */
public class CouponsGoods implements Serializable {

    private String product_id;
    private String goods_id;
    private String quantity;

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
