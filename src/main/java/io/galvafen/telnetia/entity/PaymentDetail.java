/*
 * Wraps one PaymentInfo under the JSON key payment_detail, so Gson reads {"payment_detail": {...}}
 * into this object.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The payment_detail of a price check.
 */
public class PaymentDetail implements Serializable {

    @SerializedName("payment_detail")
    private PaymentInfo paymentDetail;

    public PaymentInfo getPaymentDetail() {
        return paymentDetail;
    }

    public void setPaymentDetail(PaymentInfo paymentDetail) {
        this.paymentDetail = paymentDetail;
    }
}
