package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization succeeds only while paymentDetail is null, since PaymentInfo does not
 * implement Serializable.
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
