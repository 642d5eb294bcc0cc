/*
 * Extends BaseDTO with a result field holding a PaymentDetail, exposed through a getter and a
 * setter and printed by toString.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.PaymentDetail;

/**
 * 支付DTO
 */
public class PaymentInfoDTO extends BaseDTO {
    private PaymentDetail result;

    public PaymentDetail getResult() {
        return result;
    }

    public void setResult(PaymentDetail result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "PaymentInfoDTO{" +
                "result=" + result +
                '}';
    }
}
