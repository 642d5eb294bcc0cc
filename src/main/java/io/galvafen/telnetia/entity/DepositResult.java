/*
 * Carries an order id and three amount fields, payed, not_payed and total_amount, all stored as
 * strings. Because they are strings, no relation among them is checked here. Any arithmetic, such
 * as adding payed to notPayed to compare with totalAmount, needs parsing by the caller and fails
 * on non-numeric text. Gson maps the snake_case keys onto camel-case fields, and payed keeps its
 * own name.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DepositResult implements Serializable {
    @SerializedName("not_payed")
    private String notPayed;
    @SerializedName("order_id")
    private String orderId;
    private String payed;
    @SerializedName("total_amount")
    private String totalAmount;

    public String getNotPayed() {
        return notPayed;
    }

    public void setNotPayed(String notPayed) {
        this.notPayed = notPayed;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayed() {
        return payed;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public String toString() {
        return "DepositResult{" +
                "notPayed='" + notPayed + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payed='" + payed + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                '}';
    }
}
