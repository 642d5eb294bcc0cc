package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.Coupon;

import java.util.List;

/**
 * Response wrapper whose result holds the user's coupons of one status.
 */
public class CouponCenterDTO extends BaseDTO {

    private List<Coupon> result;

    public List<Coupon> getResult() {
        return result;
    }
}
