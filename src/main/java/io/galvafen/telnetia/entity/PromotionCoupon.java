package io.galvafen.telnetia.entity;

import java.io.Serializable;

/**
 * A goods promotion of the price check; solution is its description.
 */
public class PromotionCoupon implements Serializable {

    private String solution;

    public String getSolution() {
        return solution;
    }
}
