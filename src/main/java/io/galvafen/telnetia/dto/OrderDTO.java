/*
 * Extends BaseDTO with a result field holding an OrderResult, exposed through a getter and a
 * setter and printed by toString.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.OrderResult;

public class OrderDTO extends BaseDTO {

    private OrderResult result;

    public OrderResult getResult() {
        return result;
    }

    public void setResult(OrderResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "OrderDTO{" +
                ", result=" + result +
                '}';
    }

}
