package io.galvafen.telnetia.entity;

/**
 * An order promotion of the price check; solution is its description.
 */
public class PromotionOrder {

    private String solution;

    public String getSolution() {
        return solution;
    }
}
