/*
 * Holds one SKU as Gson parses it from a server reply. It has no setters, so its values are only
 * read after parsing.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product (SKU) of a goods. properties is its page count as text; only marketable SKUs are
 * offered.
 */
public class Skus implements Serializable {

    /**
     * The JSON key product_id is renamed to productId. The other fields take their JSON keys from
     * their own names, such as goods_id.
     */
    @SerializedName("product_id")
    private String productId;
    private String goods_id;
    private double price;
    private String properties;
    private boolean marketable;

    public String getProductId() {
        return productId;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public double getPrice() {
        return price;
    }

    public String getProperties() {
        return properties;
    }

    public boolean isMarketable() {
        return marketable;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order.
        return "Skus{" +
                "productId='" + productId + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", price=" + price +
                ", properties='" + properties + '\'' +
                ", marketable=" + marketable +
                '}';
    }
}
