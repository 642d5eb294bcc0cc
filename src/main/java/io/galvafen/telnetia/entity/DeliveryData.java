package io.galvafen.telnetia.entity;

import java.util.List;

/**
 * The delivery types available for an address and its goods.
 */
public class DeliveryData {

    private List<Delivery> delivery;

    public List<Delivery> getDelivery() {
        return delivery;
    }
}
