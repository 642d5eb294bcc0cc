/*
 * Holds one line of an order as read from JSON with Gson: goods and product ids, price and name,
 * spec text, quantity, cashback flag, picture, item type and work info. The name and spec getters
 * adjust what they return for certain goodsId values, while the stored fields keep the raw text.
 * Position flags and an index sit beside the JSON data; they have no annotations and default to
 * false and 0 until set.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import io.galvafen.telnetia.dto.WorkInfo;
import io.galvafen.library.util.StringUtils;

import java.io.Serializable;

public class OrderItem implements Serializable {

    @SerializedName("goods_id")
    private int goodsId;
    @SerializedName("spec_info")
    private String specInfo;
    @SerializedName("product_id")
    private int productId;
    @SerializedName("goods_price")
    private String goodsPrice;
    @SerializedName("goods_name")
    private String goodsName;
    private int quantity;
    /**
     * Kept as an int, not a boolean; the JSON key is is_cashback as written.
     */
    private int is_cashback;
    @SerializedName("goods_pic")
    private GoodsPic goodsPic;
    @SerializedName("item_type")
    private String itemType;
    @SerializedName("work_info")
    private WorkInfo workInfo;

    /**
     * Gson sets these only if the JSON has keys named exactly like the fields; otherwise they
     * change only through their setters.
     */
    private boolean isFirstItem = false;
    private boolean isLastItem = false;
    private boolean isOnlyItem = false;

    public boolean isOnlyItem() {
        return isOnlyItem;
    }

    public void setIsOnlyItem(boolean isOnlyItem) {
        this.isOnlyItem = isOnlyItem;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public WorkInfo getWorkInfo() {
        return workInfo;
    }

    public void setWorkInfo(WorkInfo workInfo) {
        this.workInfo = workInfo;
    }

    /**
     * For goodsId 363 returns an empty string instead of the stored name; other ids return
     * goodsName unchanged, null included.
     */
    public String getGoodsName() {
        String name = goodsName;
        if("363".equals(String.valueOf(goodsId)))
            name = "";
        return name;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public GoodsPic getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(GoodsPic goodsPic) {
        this.goodsPic = goodsPic;
    }

    public boolean isFirstItem() {
        return isFirstItem;
    }

    public void setIsFirstItem(boolean isFirstItem) {
        this.isFirstItem = isFirstItem;
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    public void setIsLastItem(boolean isLastItem) {
        this.isLastItem = isLastItem;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Declared among the methods but an ordinary field; defaults to 0 and has no annotation.
     */
    private int orderIndex;

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSpecInfo() {
        String specInfos = specInfo;
        // goodsId 363 gives an empty string, as in getGoodsName.
        if("363".equals(String.valueOf(goodsId)))
            specInfos = "";
        else if (StringUtils.isNotEmpty(String.valueOf(goodsId))&&(StringUtils.equals("0",String.valueOf(goodsId))
                ||StringUtils.equals("0",String.valueOf(goodsId)))){
            // Reached when goodsId is 0: each "16" in the spec text becomes "13", e.g. "16x16"
            // gives "13x13", and a null specInfo throws NullPointerException here.
            specInfos = specInfos.replace("16","13");
        }
        return specInfos;
    }

    public void setSpecInfo(String specInfo) {
        this.specInfo = specInfo;
    }

    @Override
    public String toString() {
        // Prints the raw goodsName and specInfo fields, not the adjusted values the getters
        // return.
        return "OrderItem{" +
                "goodsId=" + goodsId +
                ", specInfo='" + specInfo + '\'' +
                ", productId=" + productId +
                ", goodsPrice='" + goodsPrice + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", quantity=" + quantity +
                ", is_cashback=" + is_cashback +
                ", goodsPic=" + goodsPic +
                ", itemType='" + itemType + '\'' +
                ", workInfo=" + workInfo +
                ", isFirstItem=" + isFirstItem +
                ", isLastItem=" + isLastItem +
                ", isOnlyItem=" + isOnlyItem +
                ", orderIndex=" + orderIndex +
                '}';
    }

    public int getIs_cashback() {
        return is_cashback;
    }

    public void setIs_cashback(int is_cashback) {
        this.is_cashback = is_cashback;
    }
}
