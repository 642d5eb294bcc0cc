/*
 * Holds the cost parts, scores, total and promotions of a payment as read from JSON with Gson. The
 * cost fields and totalAmount come from snake_case keys such as cost_freight, while consumeScore,
 * discountPrice and totalGainScore are matched by their camelCase field names. Nothing is computed
 * here; each getter returns the stored field, so any total or check must be done by the caller.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Payment breakdown. Every amount and score is kept as the string the server sent, so parse before
 * summing or comparing.
 */
public class PaymentInfo implements Serializable {

    /**
     * Read from the key consumeScore exactly; a snake_case key in the JSON would leave it null.
     */
    private String consumeScore;

    @SerializedName("cost_item")
    private String costItem;

    @SerializedName("cost_freight")
    private String costFreight;

    @SerializedName("cost_protect")
    private String costProtect;

    /**
     * Same camelCase matching as consumeScore; null when the key is absent.
     */
    private String discountPrice;

    @SerializedName("cost_payment")
    private String costPayment;

    @SerializedName("cost_tax")
    private String costTax;

    /**
     * Also matched by its camelCase name, like consumeScore.
     */
    private String totalGainScore;

    /**
     * Stored as sent; nothing here checks it against the cost fields above.
     */
    @SerializedName("total_amount")
    private String totalAmount;

    /**
     * Nested object with coupon and order lists, read from the key promotion; null when absent.
     */
    private Promotion promotion;

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public String getCostItem() {
        return costItem;
    }

    public void setCostItem(String costItem) {
        this.costItem = costItem;
    }

    public String getCostFreight() {
        return costFreight;
    }

    public void setCostFreight(String costFreight) {
        this.costFreight = costFreight;
    }

    public String getCostProtect() {
        return costProtect;
    }

    public void setCostProtect(String costProtect) {
        this.costProtect = costProtect;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getCostPayment() {
        return costPayment;
    }

    public void setCostPayment(String costPayment) {
        this.costPayment = costPayment;
    }

    public String getCostTax() {
        return costTax;
    }

    public void setCostTax(String costTax) {
        this.costTax = costTax;
    }

    public String getConsumeScore() {
        return consumeScore;
    }

    public void setConsumeScore(String consumeScore) {
        this.consumeScore = consumeScore;
    }

    public String getTotalGainScore() {
        return totalGainScore;
    }

    public void setTotalGainScore(String totalGainScore) {
        this.totalGainScore = totalGainScore;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    @Override
    public String toString() {
        // Prints every field, with promotion shown through Promotion's own toString.
        return "PaymentInfo{" +
                "consumeScore='" + consumeScore + '\'' +
                ", costItem='" + costItem + '\'' +
                ", costFreight='" + costFreight + '\'' +
                ", costProtect='" + costProtect + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", costPayment='" + costPayment + '\'' +
                ", costTax='" + costTax + '\'' +
                ", totalGainScore='" + totalGainScore + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", promotion=" + promotion +
                '}';
    }
}
