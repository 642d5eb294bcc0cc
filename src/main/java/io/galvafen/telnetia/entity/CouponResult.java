/*
 * Extends BaseDTO with a single Coupon named useful. It has no @SerializedName, so its JSON key is
 * the field name itself. toString prints only that coupon.
 */
package io.galvafen.telnetia.entity;

import io.galvafen.telnetia.dto.BaseDTO;

import java.io.Serializable;

public class CouponResult extends BaseDTO implements Serializable {
    private Coupon useful;

    public Coupon getUseful() {
        return useful;
    }

    public void setUseful(Coupon useful) {
        this.useful = useful;
    }

    @Override
    public String toString() {
        return "CouponResult{" +
                "useful=" + useful +
                '}';
    }
}
