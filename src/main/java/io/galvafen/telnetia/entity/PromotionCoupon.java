package io.galvafen.telnetia.entity;

/**
 * A goods promotion of the price check; solution is its description.
 */
public class PromotionCoupon {

    private String solution;

    public String getSolution() {
        return solution;
    }
}
