package io.galvafen.telnetia.entity;

import java.util.List;

/**
 * One page of the order list.
 */
public class OrderResult {

    private List<OrderData> orderData;

    public List<OrderData> getOrderData() {
        return orderData;
    }
}
