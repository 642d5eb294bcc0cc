package io.galvafen.telnetia.entity;

import java.io.Serializable;

/**
 * An order promotion of the price check; solution is its description.
 */
public class PromotionOrder implements Serializable {

    private String solution;

    public String getSolution() {
        return solution;
    }
}
