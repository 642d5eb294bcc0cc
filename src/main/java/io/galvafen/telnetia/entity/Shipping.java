/*
 * Holds shipping cost, a protect flag and a shipping name as strings read from snake_case JSON
 * keys with Gson.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shipping  implements Serializable {
    /**
     * Kept as the string sent; parse it before arithmetic.
     */
    @SerializedName("cost_shipping")
    private String costShipping;
    /**
     * A string, not a boolean, so compare its text; Gson leaves it null when is_protect is absent.
     */
    @SerializedName("is_protect")
    private String isProtect;
    @SerializedName("shipping_name")
    private String shippingName;

    public String getCostShipping() {
        return costShipping;
    }

    public void setCostShipping(String costShipping) {
        this.costShipping = costShipping;
    }

    public String getIsProtect() {
        return isProtect;
    }

    public void setIsProtect(String isProtect) {
        this.isProtect = isProtect;
    }

    public String getShippingName() {
        return shippingName;
    }

    public void setShippingName(String shippingName) {
        this.shippingName = shippingName;
    }

    @Override
    public String toString() {
        // All three fields appear, and null ones print as null.
        return "Shipping{" +
                "costShipping='" + costShipping + '\'' +
                ", isProtect='" + isProtect + '\'' +
                ", shippingName='" + shippingName + '\'' +
                '}';
    }
}
