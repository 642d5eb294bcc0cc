/*
 * Holds a set of money and score totals, such as item, freight, tax, payment and protection costs,
 * a discount and an overall amount, as decoded from JSON by Gson. Snake_case keys are mapped
 * through @SerializedName. Every amount is a String taken as-is from the JSON, so callers must
 * parse it before doing arithmetic. A key missing from the JSON leaves its field null.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Total implements Serializable {

    /**
     * consumeScore, totalGainScore and discountPrice carry no annotation, so under Gson's default
     * naming they are filled from keys spelled exactly as the field names rather than in
     * snake_case.
     */
    private String consumeScore;
    /**
     * total_amount is read alongside the individual cost parts, and nothing here checks that the
     * parts add up to it.
     */
    @SerializedName("total_amount")
    private String totalAmount;
    private String totalGainScore;
    @SerializedName("cost_payment")
    private String costPayment;
    @SerializedName("cost_tax")
    private String costTax;
    @SerializedName("cost_freight")
    private String costFreight;
    @SerializedName("cost_item")
    private String costItem;
    private String discountPrice;
    @SerializedName("cost_protect")
    private String costProtect;


    public String getConsumeScore() {
        return consumeScore;
    }

    public void setConsumeScore(String consumeScore) {
        this.consumeScore = consumeScore;
    }

    public String getCostFreight() {
        return costFreight;
    }

    public void setCostFreight(String costFreight) {
        this.costFreight = costFreight;
    }

    public String getCostItem() {
        return costItem;
    }

    public void setCostItem(String costItem) {
        this.costItem = costItem;
    }

    public String getCostPayment() {
        return costPayment;
    }

    public void setCostPayment(String costPayment) {
        this.costPayment = costPayment;
    }

    public String getCostProtect() {
        return costProtect;
    }

    public void setCostProtect(String costProtect) {
        this.costProtect = costProtect;
    }

    public String getCostTax() {
        return costTax;
    }

    public void setCostTax(String costTax) {
        this.costTax = costTax;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalGainScore() {
        return totalGainScore;
    }

    public void setTotalGainScore(String totalGainScore) {
        this.totalGainScore = totalGainScore;
    }

    /**
     * Prints every field in declaration order, quoting each value, so a null field shows as 'null'
     * in quotes.
     */
    @Override
    public String toString() {
        return "Total{" +
                "consumeScore='" + consumeScore + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", totalGainScore='" + totalGainScore + '\'' +
                ", costPayment='" + costPayment + '\'' +
                ", costTax='" + costTax + '\'' +
                ", costFreight='" + costFreight + '\'' +
                ", costItem='" + costItem + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", costProtect='" + costProtect + '\'' +
                '}';
    }
}
