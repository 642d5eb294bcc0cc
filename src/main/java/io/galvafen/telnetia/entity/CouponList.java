/*
 * Holds two Coupon lists read from the keys useful_coupon_list and coupon_list. The lists are
 * independent fields, so nothing here keeps them disjoint or derives one from the other. Unlike
 * Coupon, this class is not Serializable. toString prints couponList first.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponList {
    @SerializedName("useful_coupon_list")
    private List<Coupon> usefulCouponList;
    @SerializedName("coupon_list")
    private List<Coupon> couponList;

    public List<Coupon> getUsefulCouponList() {
        return usefulCouponList;
    }

    public void setUsefulCouponList(List<Coupon> usefulCouponList) {
        this.usefulCouponList = usefulCouponList;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<Coupon> couponList) {
        this.couponList = couponList;
    }

    @Override
    public String toString() {
        return "CouponList{" +
                "couponList=" + couponList +
                ", usefulCouponList=" + usefulCouponList +
                '}';
    }
}
