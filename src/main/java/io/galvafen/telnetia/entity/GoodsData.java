/*
 * Maps one goods line of an order detail from JSON. SerializedName turns the snake_case keys into
 * camelCase fields, while quantity, price and is_cashback keep their key names. The class is
 * Serializable and has no setters, so it stays as parsed.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import io.galvafen.telnetia.dto.WorkInfo;

import java.io.Serializable;

/**
 * One goods line of an order detail. quantity and price stay strings as received.
 */
public class GoodsData implements Serializable {

    @SerializedName("goods_id")
    private String goodsId;
    @SerializedName("goods_name")
    private String goodsName;
    private String quantity;
    @SerializedName("spec_info")
    private String specInfo;
    private String price;
    /**
     * Kept as an int under the raw key is_cashback, and its getter keeps the underscore name.
     */
    private int is_cashback;
    @SerializedName("work_info")
    private WorkInfo workInfo;

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSpecInfo() {
        return specInfo;
    }

    public String getPrice() {
        return price;
    }

    public int getIs_cashback() {
        return is_cashback;
    }

    public WorkInfo getWorkInfo() {
        return workInfo;
    }
}
