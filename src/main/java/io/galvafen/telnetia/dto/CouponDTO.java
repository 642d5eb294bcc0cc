package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.CouponResult;

/**
 * Response wrapper of a coupon code check. result holds the coupon under "useful".
 */
public class CouponDTO extends BaseDTO {

    private CouponResult result;

    public CouponResult getResult() {
        return result;
    }
}
