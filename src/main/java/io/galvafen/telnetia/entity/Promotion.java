/*
 * Groups two lists from JSON, coupon and order, of PromotionCoupon and PromotionOrder items; a
 * list stays null rather than empty when its key is missing, so check before iterating.
 */
package io.galvafen.telnetia.entity;

import java.io.Serializable;
import java.util.List;

public class Promotion implements Serializable {

    private List<PromotionCoupon> coupon;
    private List<PromotionOrder> order;

    public List<PromotionOrder> getOrder() {
        return order;
    }

    public void setOrder(List<PromotionOrder> order) {
        this.order = order;
    }

    public List<PromotionCoupon> getCoupon() {
        return coupon;
    }

    public void setCoupon(List<PromotionCoupon> coupon) {
        this.coupon = coupon;
    }

    @Override
    public String toString() {
        return "Promotion{" +
                "coupon=" + coupon +
                ", order=" + order +
                '}';
    }
}
